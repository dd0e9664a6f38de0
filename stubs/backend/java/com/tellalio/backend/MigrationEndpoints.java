package com.tellalio.backend;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The legacy-app migration: v2/glucose takes the legacy database ("upload", an SQLite file) and
 * its preferences ("plist") as a multipart form and imports the database's glucose readings as the
 * user's check-ins, and v2/connect/glucosebuddy/status reports the import of what was uploaded.
 */
final class MigrationEndpoints {
    static final String UPLOAD_KEY = "legacyUpload";
    private static final byte[] SQLITE_HEADER = "SQLite format 3\0".getBytes(StandardCharsets.US_ASCII);

    private MigrationEndpoints() {
    }

    static void register(BackendServer server) {
        server.on("POST", "v2/glucose", call -> {
            Store.User user = call.requireUser();
            Map<String, byte[]> parts = multipart(call);
            byte[] db = parts.get("upload");
            if (db == null || db.length < SQLITE_HEADER.length
                    || !Arrays.equals(Arrays.copyOf(db, SQLITE_HEADER.length), SQLITE_HEADER)) {
                throw ApiError.inBody(400, "INVALID_DATABASE", "The uploaded database could not be read.");
            }
            for (ObjectNode reading : glucoseReadings(db)) {
                CheckInEndpoints.store(user, reading);
            }
            ObjectNode upload = BackendServer.object();
            upload.put("created", System.currentTimeMillis());
            upload.put("databaseSize", db.length);
            byte[] prefs = parts.get("plist");
            upload.put("preferences", prefs == null ? "" : new String(prefs, StandardCharsets.UTF_8));
            user.data.put(UPLOAD_KEY, upload);
            return BackendServer.JSON.getNodeFactory().textNode("uploaded");
        });
        server.on("GET", "v2/connect/glucosebuddy/status", call -> {
            Store.User user = call.requireUser();
            JsonNode upload = user.data.get(UPLOAD_KEY);
            ObjectNode answer = BackendServer.object();
            answer.put("service", "glucosebuddy");
            answer.put("is_connected", upload != null);
            answer.put("created", upload == null ? 0 : upload.path("created").asLong());
            ObjectNode status = answer.putObject("status");
            status.put("code", 200);
            // 0: the uploaded database is imported; 1: nothing was uploaded yet.
            status.put("database_import_status", upload == null ? 1 : 0);
            status.put("last_sync_time", upload == null ? 0 : upload.path("created").asLong());
            return answer;
        });
    }

    /**
     * The legacy database's glucose readings as glucose check-ins: the rows of its logs table with
     * dataType 0 that are not deleted, as the legacy app's GBLogs writes them (value in mmol/L, shown
     * in mg/dL as value x 18 rounded; reading_on in ms; uuid; notes).
     */
    private static List<ObjectNode> glucoseReadings(byte[] db) throws Exception {
        Path file = Files.createTempFile("legacy", ".sqlite");
        List<ObjectNode> readings = new ArrayList<>();
        try {
            Files.write(file, db);
            try (Connection sqlite = new org.sqlite.JDBC().connect("jdbc:sqlite:" + file, new Properties());
                 ResultSet rows = sqlite.createStatement().executeQuery(
                         "SELECT uuid, value, notes, reading_on FROM logs WHERE dataType = 0 AND deleted_on = 0")) {
                while (rows.next()) {
                    ObjectNode reading = BackendServer.object();
                    reading.put("type", "glucose");
                    reading.put("value", Math.round(rows.getFloat("value") * 18));
                    reading.put("timestamp", rows.getLong("reading_on"));
                    reading.put("remoteid", rows.getString("uuid"));
                    reading.put("note", rows.getString("notes"));
                    readings.add(reading);
                }
            }
        } catch (SQLException e) {
            throw ApiError.inBody(400, "INVALID_DATABASE", "The uploaded database could not be read.");
        } finally {
            Files.delete(file);
        }
        return readings;
    }

    /** The parts of a multipart/form-data body by their field name. */
    static Map<String, byte[]> multipart(Call call) {
        Map<String, byte[]> parts = new LinkedHashMap<>();
        String type = call.header("Content-Type");
        int at = type == null ? -1 : type.indexOf("boundary=");
        if (at < 0) {
            return parts;
        }
        byte[] delimiter = ("--" + type.substring(at + 9).replace("\"", "").trim()).getBytes(StandardCharsets.US_ASCII);
        byte[] body = call.body();
        int start = indexOf(body, delimiter, 0);
        while (start >= 0) {
            int headersStart = start + delimiter.length + 2;
            int next = indexOf(body, delimiter, headersStart);
            int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.US_ASCII), headersStart);
            if (next < 0 || headersEnd < 0 || headersEnd > next) {
                break;
            }
            String headers = new String(body, headersStart, headersEnd - headersStart, StandardCharsets.UTF_8);
            int name = headers.indexOf("name=\"");
            if (name >= 0) {
                String field = headers.substring(name + 6, headers.indexOf('"', name + 6));
                // The content ends before the CRLF that precedes the next delimiter.
                parts.put(field, Arrays.copyOfRange(body, headersEnd + 4, next - 2));
            }
            start = next;
        }
        return parts;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }
}
