/*
 * Calls the local backend's legacy-import endpoints directly over HTTP with OkHttp, with no app
 * code involved. setUp starts a server on port 0 and gets an access token through a password grant
 * that also creates the account. call adds that token as an OAuth header and parses every reply
 * body as JSON. The test checks that the import status stays 1 through a refused upload, and
 * becomes 0 with is_connected true only after the legacy app's own empty database is accepted.
 */
package com.tellalio.android.argus.migration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.tellalio.backend.BackendServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * The backend stand-in's legacy migration: v2/glucose takes the multipart form UploadDatabaseRequest
 * builds; v2/connect/glucosebuddy/status reports the import only after a readable database came.
 */
public class BackendMigrationRulesTest {
    private BackendServer server;
    private final OkHttpClient client = new OkHttpClient();
    private final ObjectMapper mapper = new ObjectMapper();
    /**
     * Null while setUp's token request runs, so that request goes without an Authorization header.
     */
    private String token;

    @Before
    public void setUp() throws Exception {
        server = new BackendServer(0).start();
        FormBody form = new FormBody.Builder().add("grant_type", "password").add("email", "legacy@example.com")
                .add("password", "secret").add("createAccount", "true").build();
        token = call(new Request.Builder().url(server.baseUrl() + "v2/token").post(form)).path("access_token").asText();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private JsonNode call(Request.Builder request) throws Exception {
        if (token != null) {
            request.header("Authorization", "OAuth " + token);
        }
        try (Response response = client.newCall(request.build()).execute()) {
            // Reads the body whatever the HTTP status, since execute does not throw on error
            // codes, so refusals come back as JSON to inspect.
            return mapper.readTree(response.body().string());
        }
    }

    private JsonNode upload(byte[] db) throws Exception {
        // Two form parts: the database bytes under "upload" and a small preferences XML under
        // "plist".
        RequestBody body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("upload", "glucosebuddyupdated.sqlite",
                        RequestBody.create(db, MediaType.parse("application/octet-stream")))
                .addFormDataPart("plist", "GB_Pref.xml", RequestBody.create(
                        "<map><long name=\"launch_count\" value=\"3\" /></map>", MediaType.parse("application/xml")))
                .build();
        return call(new Request.Builder().url(server.baseUrl() + "v2/glucose").post(body));
    }

    private JsonNode status() throws Exception {
        return call(new Request.Builder().url(server.baseUrl() + "v2/connect/glucosebuddy/status"));
    }

    @Test
    public void importIsReportedOnlyAfterADatabaseUpload() throws Exception {
        // Before any upload, the import status is 1 and the account is not connected.
        assertEquals(1, status().path("status").path("database_import_status").asInt());
        assertFalse(status().path("is_connected").asBoolean());

        // Bytes that are not a database are refused with INVALID_DATABASE, and the status stays 1.
        JsonNode refused = upload("not a database".getBytes(StandardCharsets.US_ASCII));
        assertEquals("INVALID_DATABASE", refused.path("error").path("errorDetail").asText());
        assertEquals(1, status().path("status").path("database_import_status").asInt());

        byte[] db = Files.readAllBytes(Paths.get("src/main/assets/glucosebuddyupdated.sqlite")); // the legacy app's own, no readings yet
        // An accepted upload answers with the bare JSON string "uploaded".
        assertEquals("uploaded", upload(db).asText());
        JsonNode status = status();
        assertTrue(status.path("is_connected").asBoolean());
        assertEquals(0, status.path("status").path("database_import_status").asInt());
    }
}
