/*
 * Exercises BackendServer's coaching endpoints over HTTP with OkHttp. Each test starts a fresh
 * server, creates a user and token in its store, and sends requests through call. call returns the
 * JSON body with the status code added under "http". One test changes the user's assets directly
 * in the store to grant coaching premium. The other saves, replaces and reads the onboarding
 * questionnaire.
 */
package com.tellalio.android.argus.coaching;

import static org.junit.Assert.assertEquals;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.tellalio.backend.BackendServer;
import com.tellalio.backend.Store;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * The rules the coach-chat decision rests on, on the backend stand-in: coaching premium is unpaid
 * until granted, and only for the product granted; the client questionnaire is empty until saved,
 * a save is kept under its id, and only a saved id can be replaced.
 */
public class BackendCoachingRulesTest {
    /**
     * A new server per test, started on port 0 so a free port is picked, and stopped after each
     * test.
     */
    private BackendServer server;
    private final OkHttpClient client = new OkHttpClient();

    @Before
    public void setUp() throws Exception {
        server = new BackendServer(0).start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * JSON goes as the form field "json". A non-GET call without JSON sends an empty body, because
     * OkHttp requires a body for POST and PUT. The cast assumes every response body is a JSON
     * object.
     */
    private JsonNode call(String method, String path, String token, String json) throws Exception {
        Request.Builder request = new Request.Builder().url(server.baseUrl() + path).header("Authorization", "OAuth " + token);
        if (json != null) {
            request.method(method, new FormBody.Builder().add("json", json).build());
        } else if (!"GET".equals(method)) {
            request.method(method, RequestBody.create(new byte[0]));
        }
        try (Response response = client.newCall(request.build()).execute()) {
            JsonNode body = new ObjectMapper().readTree(response.body().string());
            ((ObjectNode) body).put("http", response.code());
            return body;
        }
    }

    @Test
    public void coachingPremiumIsUnpaidUntilGrantedAndOnlyForItsProduct() throws Exception {
        Store.User user = server.store().createUser("assets@example.com", "secret1");
        String token = server.store().newToken(user);
        // A new user has no assets, so status is "inactive".
        assertEquals("inactive", call("GET", "v2/assets/coachingpremium", token, null).path("status").asText());

        // Granted by writing the assets into the user's stored data, with no request involved.
        user.data.put("assets", new ObjectMapper().readTree("[{\"id\":\"a1\",\"type\":\"coachingpremium\"}]"));
        JsonNode coaching = call("GET", "v2/assets/coachingpremium", token, null);
        assertEquals("active", coaching.path("status").asText());
        assertEquals("coachingpremium", coaching.path("assets").path(0).path("type").asText());
        // A coaching premium asset does not count for the premium product.
        assertEquals(0, call("GET", "v2/assets/premium", token, null).path("assets").size());
    }

    @Test
    public void theQuestionnaireIsKeptUnderItsIdAndOnlyASavedOneIsReplaced() throws Exception {
        Store.User user = server.store().createUser("survey@example.com", "secret1");
        String token = server.store().newToken(user);
        String path = "v2/data/coaching_survey_onboarding";
        // A new user has no saved questionnaire.
        assertEquals(0, call("GET", path, token, null).path("data").size());

        String id = call("POST", path, token, "{\"diabetes_type\":\"type2\"}").path("id").asText();
        // Replacing uses the id returned by the save, and the reply holds the same id.
        JsonNode replaced = call("PUT", path + "/" + id, token, "{\"diabetes_type\":\"type1\"}");
        assertEquals(id, replaced.path("data").path(0).path("id").asText());

        JsonNode saved = call("GET", path, token, null).path("data");
        // The PUT replaced the save in place; there is still one entry, now type1.
        assertEquals(1, saved.size());
        assertEquals("type1", saved.path(0).path("diabetes_type").asText());
        // An id never saved gives error code 404 in the body.
        assertEquals(404, call("PUT", path + "/unknown", token, "{}").at("/error/code").asInt());
    }
}
