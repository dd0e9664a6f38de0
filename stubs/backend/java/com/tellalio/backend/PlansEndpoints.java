package com.tellalio.backend;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

/**
 * The diabetes plan and its lessons, the coaching status and questionnaire, and the social graph
 * (friends, friend requests, following, user and hashtag search).
 *
 * A curriculum has {@link #WEEKS} weeks of one lesson a day; it starts with POST
 * "v2/curriculum/{type}/{user}" (start_timestamp in milliseconds) and each lesson is scheduled on
 * its day, counted in days since the epoch, or on the day the lesson before it was done if that
 * is earlier (a lesson done unlocks the next). A lesson's page is served under "lessons/{id}";
 * opening it with "done=1" marks the lesson completed. The lesson player (BuildConfig's
 * CURRICULUMS_URL, "curriculums/?id=<lesson link>") is a plain page showing the lesson with a done
 * link to it. Before the start the curriculum has no lessons.
 *
 * Friends are mutual: a friend request becomes a friendship for both users when it is accepted,
 * and its sender may revoke it. A user's record names a pending request between the caller and
 * that user (incomingFriendRequest, outgoingFriendRequest).
 * Following is one-way. Check-in tags are the hashtags searched.
 */
final class PlansEndpoints {
    static final int WEEKS = 12;

    private PlansEndpoints() {
    }

    static void register(BackendServer server) {
        server.on("GET", "v2/curriculum/{type}/{user}", call -> curriculum(call, ownUser(call, "user"), call.path("type")));
        server.on("POST", "v2/curriculum/{type}/{user}", call -> {
            Store.User user = ownUser(call, "user");
            long start = call.json().path("start_timestamp").asLong(System.currentTimeMillis());
            synchronized (PlansEndpoints.class) {
                user.data.put("curriculum_start", BackendServer.JSON.getNodeFactory().numberNode(start));
            }
            return curriculum(call, user, call.path("type"));
        });
        server.on("GET", "lessons/{id}", call -> {
            Store.User user = call.store().userById(call.query("user") == null ? "" : call.query("user"));
            if (user != null && "1".equals(call.query("done"))) {
                synchronized (PlansEndpoints.class) {
                    completed(user).put(call.path("id"), System.currentTimeMillis());
                }
            }
            return Reply.text(200, "text/html; charset=utf-8",
                    "<html><body><h1>Lesson " + call.path("id") + "</h1></body></html>");
        });
        server.on("GET", "curriculums", call -> {
            String link = call.query("id") == null ? "" : call.query("id");
            String done = link + (link.contains("?") ? "&" : "?") + "done=1";
            return Reply.text(200, "text/html; charset=utf-8", "<html><head><title>Lesson</title></head><body>"
                    + "<iframe src=\"" + attribute(link) + "\"></iframe>"
                    + "<p><a id=\"done\" href=\"" + attribute(done) + "\">Done</a></p></body></html>");
        });


        server.on("GET", "v2/users/{id}", call -> {
            // A user's public record: the coach of every chat, or another user of the store with the
            // sizes of its friends, following and followers lists and whether the caller follows or
            // is a friend of that user.
            ObjectNode record = BackendServer.object();
            if (ChatEndpoints.COACH_ID.equals(call.path("id")) && call.requireUser() != null) {
                return record.put("id", ChatEndpoints.COACH_ID).put("name", "Coach");
            }
            Store.User other = other(call);
            Store.User me = call.requireUser();
            record.put("id", other.id).put("name", name(other)).put("first_name", other.profile.path("first_name").asText(""))
                    .put("username", other.profile.path("username").asText(""));
            synchronized (PlansEndpoints.class) {
                record.putObject("friends").put("count", ids(other, "friends").size());
                record.putObject("following").put("count", ids(other, "following").size());
                record.putObject("followers").put("count", followers(call, other).size());
                record.put("isFollowing", contains(ids(me, "following"), other.id));
                record.put("isFriend", contains(ids(me, "friends"), other.id));
                // A pending request between the two, named by that user (what Accept and Revoke send back).
                if (pending(me, other.id)) {
                    record.put("incomingFriendRequest", other.id);
                }
                if (pending(other, me.id)) {
                    record.put("outgoingFriendRequest", other.id);
                }
            }
            return record;
        });
        server.on("GET", "v2/coaching/me", call -> coaching(call.requireUser()));
        server.on("GET", "v2/coaching", call -> {
            ObjectNode answer = BackendServer.object();
            answer.putArray("data").add(coaching(call.requireUser()));
            return answer;
        });

        server.on("GET", "v2/friends", call -> pointers(call, ids(call.requireUser(), "friends")));
        server.on("GET", "v2/users/{id}/friends", call -> pointers(call, ids(other(call), "friends")));
        server.on("GET", "v2/following", call -> pointers(call, ids(call.requireUser(), "following")));
        server.on("GET", "v2/users/{id}/following", call -> pointers(call, ids(other(call), "following")));
        server.on("GET", "v2/followers", call -> pointers(call, followers(call, call.requireUser())));
        server.on("GET", "v2/users/{id}/followers", call -> pointers(call, followers(call, other(call))));
        server.on("POST", "v2/following", call -> {
            Store.User user = call.requireUser();
            String id = call.json().path("followUserId").asText("");
            if (call.store().userById(id) == null) {
                throw new ApiError(404, 404, "NOT_FOUND", "No such user.");
            }
            synchronized (PlansEndpoints.class) {
                add(ids(user, "following"), id);
            }
            ObjectNode answer = BackendServer.object();
            answer.put("id", id);
            return answer;
        });
        server.on("DELETE", "v2/following/{id}", call -> {
            synchronized (PlansEndpoints.class) {
                remove(ids(call.requireUser(), "following"), call.path("id"));
            }
            return true;
        });
        server.on("GET", "v2/users", call -> {
            call.requireUser();
            String text = call.query("s") == null ? "" : call.query("s").toLowerCase(Locale.US);
            ArrayNode found = BackendServer.JSON.createArrayNode();
            for (Store.User user : call.store().users()) {
                if (!text.isEmpty() && name(user).toLowerCase(Locale.US).contains(text)) {
                    found.add(user.id);
                }
            }
            return pointers(call, found);
        });
        server.on("GET", "v2/friendrequests", call -> {
            ObjectNode answer = BackendServer.object();
            ArrayNode data = answer.putArray("data");
            synchronized (PlansEndpoints.class) {
                for (JsonNode request : requests(call.requireUser())) {
                    if ("pending".equals(request.path("status").asText())) {
                        data.add(request.deepCopy());
                    }
                }
            }
            return answer;
        });
        server.on("POST", "v2/friendrequests", call -> {
            Store.User user = call.requireUser();
            String to = call.json().path("to").path(0).asText("").replaceFirst("^id:", "");
            Store.User friend = call.store().userById(to);
            if (friend == null) {
                throw new ApiError(404, 404, "NOT_FOUND", "No such user.");
            }
            ObjectNode request = BackendServer.object();
            request.put("id", user.id);
            request.put("from", user.id);
            request.put("status", "pending");
            request.put("name", name(user));
            synchronized (PlansEndpoints.class) {
                requests(friend).add(request);
            }
            return request;
        });
        server.on("PUT", "v2/friendrequest/{id}", call -> {
            Store.User user = call.requireUser();
            String status = call.json().path("status").asText("");
            Store.User from = call.store().userById(call.path("id"));
            synchronized (PlansEndpoints.class) {
                for (JsonNode request : requests(user)) {
                    if (request.path("from").asText().equals(call.path("id"))) {
                        ((ObjectNode) request).put("status", status);
                    }
                }
                // The caller's own request to that user (revoked by its sender).
                for (JsonNode request : from == null ? List.<JsonNode>of() : requests(from)) {
                    if (request.path("from").asText().equals(user.id)) {
                        ((ObjectNode) request).put("status", status);
                    }
                }
                if (from != null && status.startsWith("accept")) {
                    add(ids(user, "friends"), from.id);
                    add(ids(from, "friends"), user.id);
                }
            }
            return true;
        });
        server.on("DELETE", "v2/friend/{id}", call -> {
            Store.User user = call.requireUser();
            Store.User friend = call.store().userById(call.path("id"));
            synchronized (PlansEndpoints.class) {
                remove(ids(user, "friends"), call.path("id"));
                if (friend != null) {
                    remove(ids(friend, "friends"), user.id);
                }
            }
            return true;
        });
        server.on("GET", "v2/hashtags", call -> {
            call.requireUser();
            String text = call.query("s") == null ? "" : call.query("s").replaceFirst("^#", "").toLowerCase(Locale.US);
            ObjectNode answer = BackendServer.object();
            ArrayNode hashtags = answer.putArray("hashtags");
            for (Store.User user : call.store().users()) {
                JsonNode checkIns = user.data.get("checkins");
                if (checkIns == null) {
                    continue;
                }
                for (JsonNode checkIn : checkIns) {
                    for (JsonNode tag : checkIn.path("tags")) {
                        String value = tag.asText();
                        if (value.toLowerCase(Locale.US).startsWith(text) && !contains(hashtags, value)) {
                            hashtags.add(value);
                        }
                    }
                }
            }
            return answer;
        });
    }

    private static ObjectNode curriculum(Call call, Store.User user, String type) {
        ObjectNode answer = BackendServer.object();
        answer.put("curriculum_id", type);
        ArrayNode lessons = answer.putArray("lessons");
        synchronized (PlansEndpoints.class) {
            JsonNode start = user.data.get("curriculum_start");
            if (start == null) {
                answer.putNull("start_timestamp");
                return answer;
            }
            answer.put("start_timestamp", start.asLong());
            long firstDay = TimeUnit.MILLISECONDS.toDays(start.asLong());
            ObjectNode completed = completed(user);
            long doneBefore = Long.MAX_VALUE; // the day the lesson before was done
            for (int week = 1; week <= WEEKS; week++) {
                for (int day = 1; day <= 7; day++) {
                    String id = "w" + week + "d" + day;
                    String page = "http://127.0.0.1:" + call.localPort() + "/lessons/" + id + "?user=" + user.id;
                    ObjectNode lesson = lessons.addObject();
                    lesson.put("lesson_id", id);
                    lesson.put("week", week);
                    lesson.put("day", day);
                    lesson.put("title", "Week " + week + ", day " + day);
                    lesson.put("lesson", 1);
                    lesson.put("pages", 1);
                    lesson.put("link", page);
                    lesson.put("folder", page);
                    lesson.put("scheduled_day", Math.min(firstDay + (week - 1) * 7L + (day - 1), doneBefore));
                    lesson.put("remoteid", id);
                    doneBefore = Long.MAX_VALUE;
                    if (completed.has(id)) {
                        lesson.put("completed_timestamp", completed.get(id).asLong());
                        doneBefore = TimeUnit.MILLISECONDS.toDays(completed.get(id).asLong());
                    } else {
                        lesson.putNull("completed_timestamp");
                    }
                }
            }
        }
        return answer;
    }

    private static ObjectNode coaching(Store.User user) {
        ObjectNode detail = BackendServer.object();
        detail.put("userId", user.id);
        detail.put("coachId", ChatEndpoints.COACH_ID);
        detail.put("status", user.data.containsKey("chat") ? "ACTIVE" : "NOT_AVAILABLE");
        return detail;
    }

    private static ObjectNode pointers(Call call, ArrayNode ids) {
        ObjectNode answer = BackendServer.object();
        ArrayNode data = answer.putArray("data");
        synchronized (PlansEndpoints.class) {
            for (JsonNode id : ids) {
                Store.User user = call.store().userById(id.asText());
                if (user != null) {
                    ObjectNode pointer = data.addObject();
                    pointer.put("id", user.id);
                    pointer.put("name", name(user));
                    pointer.put("username", user.profile.path("username").asText(""));
                    pointer.put("has_argus", true);
                    pointer.put("privacy_group", "friends");
                }
            }
        }
        return answer;
    }

    private static ArrayNode followers(Call call, Store.User user) {
        ArrayNode found = BackendServer.JSON.createArrayNode();
        synchronized (PlansEndpoints.class) {
            for (Store.User other : call.store().users()) {
                if (contains(ids(other, "following"), user.id)) {
                    found.add(other.id);
                }
            }
        }
        return found;
    }

    private static Store.User ownUser(Call call, String name) {
        Store.User user = call.requireUser();
        if (!user.id.equals(call.path(name))) {
            throw new ApiError(403, 403, "FORBIDDEN", "This plan belongs to another user.");
        }
        return user;
    }

    private static Store.User other(Call call) {
        call.requireUser();
        Store.User user = call.store().userById(call.path("id"));
        if (user == null) {
            throw new ApiError(404, 404, "NOT_FOUND", "No such user.");
        }
        return user;
    }

    private static String name(Store.User user) {
        String first = user.profile.path("first_name").asText("");
        String last = user.profile.path("last_name").asText("");
        String name = (first + " " + last).trim();
        return name.isEmpty() ? user.email : name;
    }

    private static ArrayNode ids(Store.User user, String key) {
        return (ArrayNode) user.data.computeIfAbsent(key, k -> BackendServer.JSON.createArrayNode());
    }

    /** Whether the user holds a pending friend request from that user id. */
    private static boolean pending(Store.User user, String from) {
        for (JsonNode request : requests(user)) {
            if (request.path("from").asText().equals(from) && "pending".equals(request.path("status").asText())) {
                return true;
            }
        }
        return false;
    }

    private static ArrayNode requests(Store.User user) {
        return (ArrayNode) user.data.computeIfAbsent("friendrequests", k -> BackendServer.JSON.createArrayNode());
    }

    /** The user's saved coaching questionnaires (answers of the client questionnaire). */
    private static ObjectNode completed(Store.User user) {
        return (ObjectNode) user.data.computeIfAbsent("lessons_completed", k -> BackendServer.object());
    }

    /** The text as an HTML attribute value. */
    private static String attribute(String text) {
        return text.replace("&", "&amp;").replace("\"", "&quot;").replace("<", "&lt;");
    }

    private static boolean contains(ArrayNode values, String value) {
        for (JsonNode node : values) {
            if (node.asText().equals(value)) {
                return true;
            }
        }
        return false;
    }

    private static void add(ArrayNode values, String value) {
        if (!contains(values, value)) {
            values.add(value);
        }
    }

    private static void remove(ArrayNode values, String value) {
        for (int i = values.size() - 1; i >= 0; i--) {
            if (values.get(i).asText().equals(value)) {
                values.remove(i);
            }
        }
    }
}
