package com.tellalio.backend;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.Locale;
import java.util.UUID;

/**
 * Insight reports (v2/glucosereport, v2/heartratereport, v2/sleeptimereport). POST with the form
 * fields from, to (epoch ms), email, name, gender and birthday orders a report over that range and
 * answers it with its shareLink; GET with from and to answers {"data": [...]}, the user's reports
 * whose range starts inside [from, to]. The shareLink (reports/{user}/{id}) is a page with the count,
 * minimum, average and maximum of the user's check-ins of the report's type in its range.
 */
final class ReportEndpoints {

    private static final String KEY = "reports";
    /** Kept by the check-in endpoints under this key: id to check-in. */
    private static final String CHECK_INS_KEY = "checkins";

    private ReportEndpoints() {
    }

    static void register(BackendServer server) {
        register(server, "v2/glucosereport", "glucose");
        register(server, "v2/heartratereport", "heartrate");
        register(server, "v2/sleeptimereport", "sleepreport");
        server.on("GET", "reports/{user}/{id}", ReportEndpoints::page);
    }

    private static void register(BackendServer server, String path, String checkInType) {
        server.on("POST", path, call -> order(call, checkInType));
        server.on("GET", path, call -> {
            Store.User user = call.requireUser();
            long from = range(call, "from");
            long to = range(call, "to");
            ArrayNode data = BackendServer.JSON.createArrayNode();
            synchronized (user) {
                for (JsonNode report : reports(user)) {
                    long start = report.path("fromDate").asLong();
                    if (checkInType.equals(report.path("checkInType").asText()) && start >= from && start <= to) {
                        data.add(report);
                    }
                }
            }
            ObjectNode answer = BackendServer.object();
            answer.set("data", data);
            return answer;
        });
    }

    private static Object order(Call call, String checkInType) {
        Store.User user = call.requireUser();
        long from = range(call, "from");
        long to = range(call, "to");
        if (from > to) {
            throw new ApiError(400, 400, "BAD_REQUEST", "The report range ends before it starts.");
        }
        ObjectNode report = BackendServer.object();
        String id = UUID.randomUUID().toString();
        report.put("id", id);
        report.put("checkInType", checkInType);
        report.put("fromDate", from);
        report.put("toDate", to);
        report.put("created", System.currentTimeMillis());
        report.put("status", 0);
        for (String field : new String[] {"email", "name", "gender", "birthday"}) {
            String value = call.param(field);
            if (value != null) {
                report.put(field, value);
            }
        }
        report.put("shareLink", "http://127.0.0.1:" + call.localPort() + "/reports/" + user.id + "/" + id);
        synchronized (user) {
            reports(user).add(report);
        }
        return report;
    }

    private static Object page(Call call) {
        Store.User user = call.store().userById(call.path("user"));
        if (user != null) {
            synchronized (user) {
                for (JsonNode report : reports(user)) {
                    if (report.path("id").asText().equals(call.path("id"))) {
                        return Reply.text(200, "text/html; charset=utf-8", html(user, report));
                    }
                }
            }
        }
        throw new ApiError(404, 404, "NOT_FOUND", "This report does not exist.");
    }

    private static String html(Store.User user, JsonNode report) {
        String type = report.path("checkInType").asText();
        long from = report.path("fromDate").asLong();
        long to = report.path("toDate").asLong();
        int count = 0;
        double min = Double.MAX_VALUE;
        double max = -Double.MAX_VALUE;
        double sum = 0;
        JsonNode checkIns = user.data.get(CHECK_INS_KEY);
        if (checkIns != null) {
            for (JsonNode checkIn : checkIns) {
                long time = checkIn.path("timestamp").asLong();
                if (!type.equals(checkIn.path("type").asText()) || checkIn.path("deleted").asBoolean()
                        || time < from || time > to || !checkIn.has("value")) {
                    continue;
                }
                double value = checkIn.path("value").asDouble();
                count++;
                sum += value;
                min = Math.min(min, value);
                max = Math.max(max, value);
            }
        }
        StringBuilder page = new StringBuilder("<html><body><h1>Insight report</h1>")
                .append("<p>").append(escape(report.path("name").asText(""))).append("</p>")
                .append("<p>Check-ins: ").append(count).append("</p>");
        if (count > 0) {
            page.append(String.format(Locale.US, "<p>Lowest: %.1f</p><p>Average: %.1f</p><p>Highest: %.1f</p>",
                    min, sum / count, max));
        }
        return page.append("</body></html>").toString();
    }

    private static ArrayNode reports(Store.User user) {
        return (ArrayNode) user.data.computeIfAbsent(KEY, k -> BackendServer.JSON.createArrayNode());
    }

    private static long range(Call call, String name) {
        String value = call.param(name);
        try {
            return Long.parseLong(value);
        } catch (NumberFormatException | NullPointerException e) {
            throw new ApiError(400, 400, "BAD_REQUEST", "The report needs a " + name + " time.");
        }
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
