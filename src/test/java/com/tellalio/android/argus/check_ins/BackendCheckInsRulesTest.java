/*
 * Checks the check-ins rules of the backend started by BackendServer, over HTTP with OkHttp, and
 * parses every answer as JSON. setUp starts a server, creates an account through the v2/token
 * password grant and keeps its access token; tearDown stops the server. post and list go through
 * call, which adds the OAuth header once a token is held. The single test runs in a fixed order,
 * and each assertion depends on the check-ins posted before it.
 */
package com.tellalio.android.argus.check_ins;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.tellalio.backend.BackendServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/** The stand-in's v2/checkins rules: upsert by id, filters and paging, deletion as a mark. */
public class BackendCheckInsRulesTest {
    private BackendServer server;
    private final OkHttpClient client = new OkHttpClient();
    private final ObjectMapper mapper = new ObjectMapper();
    private String token;

    @Before
    public void setUp() throws Exception {
        server = new BackendServer(0).start();
        FormBody form = new FormBody.Builder().add("grant_type", "password").add("email", "c@example.com")
                .add("password", "secret1").add("createAccount", "true").build();
        // token is still null during this call, so the sign-up request goes out without an
        // Authorization header.
        token = call(new Request.Builder().url(server.baseUrl() + "v2/token").post(form)).get("access_token").asText();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private JsonNode call(Request.Builder request) throws Exception {
        if (token != null) {
            request.header("Authorization", "OAuth " + token);
        }
        // The body is parsed as JSON whatever the status, so error answers also come back as
        // trees; the last assertion reads /error/code from one.
        try (Response response = client.newCall(request.build()).execute()) {
            return mapper.readTree(response.body().string());
        }
    }

    private JsonNode post(String json) throws Exception {
        return call(new Request.Builder().url(server.baseUrl() + "v2/checkins")
                .post(RequestBody.create(json, MediaType.get("application/json"))));
    }

    /**
     * The query is appended as given after "?", so callers pass ready-made pairs such as a
     * comma-separated type list.
     */
    private JsonNode list(String query) throws Exception {
        return call(new Request.Builder().url(server.baseUrl() + "v2/checkins?" + query));
    }

    @Test
    public void upsertFilterPageAndDelete() throws Exception {
        // With no id in the body the server assigns one, which is kept for the update and the
        // delete.
        String id = post("{\"type\":\"glucose\",\"remoteid\":\"r1\",\"timestamp\":1000,\"value\":110}").get("id").asText();
        // Posting again with that id updates the same check-in: the id stays and the version goes
        // to 2.
        JsonNode updated = post("{\"id\":\"" + id + "\",\"type\":\"glucose\",\"timestamp\":1000,\"value\":120}");
        assertEquals(id, updated.get("id").asText());
        assertEquals(2, updated.get("version").asInt());
        post("{\"type\":\"weight\",\"timestamp\":2000,\"value\":70}");
        post("{\"type\":\"glucose\",\"timestamp\":3000,\"value\":90}");

        // The store now holds glucose at 1000 and 3000 and weight at 2000; both glucose match, and
        // the newest (3000) comes first.
        JsonNode glucose = list("type=glucose,a1c&_includeDeleted=false");
        assertEquals(2, glucose.get("checkins").size());
        assertEquals(3000, glucose.at("/checkins/0/timestamp").asLong());
        // beforeTimestamp=3000 leaves weight at 2000 and glucose at 1000; limit=1 returns only the
        // weight, and hasMore flags the rest.
        JsonNode page = list("limit=1&beforeTimestamp=3000");
        assertTrue(page.get("hasMore").asBoolean());
        assertEquals("weight", page.at("/checkins/0/type").asText());

        call(new Request.Builder().url(server.baseUrl() + "v2/checkins/" + id).delete());
        assertEquals(1, list("type=glucose").get("checkins").size());
        // With deleted check-ins included, both glucose entries return; path() yields false for
        // any entry without a deleted field, so only the deleted id may read true.
        JsonNode changes = list("modifiedAfter=0&_includeDeleted=true&type=glucose");
        assertEquals(2, changes.get("checkins").size());
        for (JsonNode checkIn : changes.get("checkins")) {
            assertEquals(id.equals(checkIn.get("id").asText()), checkIn.path("deleted").asBoolean());
        }
        assertFalse(changes.get("hasMore").asBoolean());
        assertEquals(404, call(new Request.Builder().url(server.baseUrl() + "v2/checkins/nope/")).at("/error/code").asInt());
    }
}
