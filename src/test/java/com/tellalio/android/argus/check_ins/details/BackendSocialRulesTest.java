/*
 * Checks likes and comments on a check-in against a BackendServer started for each test, over
 * OkHttp with JSON answers. signUp creates an account and returns its token, call adds that token
 * as an OAuth header, and at builds URLs under check-in c1. The test has a friend like twice and
 * comment, the owner read both lists and fail to delete the friend's comment, then the friend
 * remove both.
 */
package com.tellalio.android.argus.check_ins.details;

import static org.junit.Assert.assertEquals;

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

/** The stand-in's likes and comments on a check-in: one like a user, comments deleted by their author. */
public class BackendSocialRulesTest {
    private BackendServer server;
    private final OkHttpClient client = new OkHttpClient();
    private final ObjectMapper mapper = new ObjectMapper();

    @Before
    public void setUp() throws Exception {
        server = new BackendServer(0).start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private String signUp(String email) throws Exception {
        FormBody form = new FormBody.Builder().add("grant_type", "password").add("email", email)
                .add("password", "secret1").add("createAccount", "true").build();
        // A null token sends the sign-up request without an Authorization header.
        return call(null, new Request.Builder().url(server.baseUrl() + "v2/token").post(form)).get("access_token").asText();
    }

    private JsonNode call(String token, Request.Builder request) throws Exception {
        if (token != null) {
            request.header("Authorization", "OAuth " + token);
        }
        try (Response response = client.newCall(request.build()).execute()) {
            return mapper.readTree(response.body().string());
        }
    }

    /**
     * Every request targets the fixed check-in id c1, which the test does not create first.
     */
    private Request.Builder at(String path) {
        return new Request.Builder().url(server.baseUrl() + "v2/checkins/c1/" + path);
    }

    @Test
    public void likesAndCommentsOfACheckIn() throws Exception {
        String owner = signUp("owner@example.com");
        String friend = signUp("friend@example.com");
        // OkHttp needs a body for POST, so the likes requests send an empty JSON-typed one.
        RequestBody empty = RequestBody.create("", MediaType.get("application/json"));
        call(friend, at("likes").post(empty));
        // A second like by the same user; the thread read below counts only one.
        call(friend, at("likes").post(empty));
        String commentId = call(friend, at("comments").post(RequestBody.create("{\"comment\":\"Well done\"}",
                MediaType.get("application/json")))).get("id").asText();

        // The comma-joined path asks for both lists in a single answer.
        JsonNode thread = call(owner, at("comments,likes"));
        assertEquals(1, thread.get("likes").size());
        assertEquals("Well done", thread.at("/comments/0/comment").asText());

        // The owner is not the comment's author, so deleting it is refused with 403 and it stays.
        assertEquals(403, call(owner, at("comments/" + commentId).delete()).at("/error/code").asInt());
        call(friend, at("comments/" + commentId).delete());
        call(friend, at("likes").delete());
        thread = call(owner, at("comments,likes"));
        assertEquals(0, thread.get("likes").size());
        assertEquals(0, thread.get("comments").size());
    }
}
