/*
 * Drives the coaching chat endpoints of a BackendServer through the app's own CoachingChatApi
 * interface, built with Retrofit over OkHttp. Each test signs users up by posting to v2/token. It
 * then builds an API whose client sends that user's access token. Posting and loading go through
 * the same interface, and the refusal case uses a second user's token against the first user's
 * chat.
 */
package com.tellalio.android.argus.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.tellalio.android.argus.api.apis.CoachingChatApi;
import com.tellalio.android.argus.api.model.ChatComment;
import com.tellalio.android.argus.api.model.ChatCommentPostRequest;
import com.tellalio.android.argus.api.model.ChatComments;
import com.tellalio.backend.BackendServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.util.Collections;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import retrofit2.HttpException;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * The coaching chat on the backend stand-in, through the app's CoachingChatApi: a posted comment
 * comes back in the chat with its sender, and another user's chat is refused.
 */
public class BackendChatRulesTest {
    /**
     * A new server for each test: started in setUp and stopped in tearDown.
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
     * Creates an account by posting the password grant with createAccount=true as a form. The
     * parsed token response supplies access_token and user_id to the tests. The try-with-resources
     * closes the response once its body has been read.
     */
    private JsonNode signUp(String email) throws Exception {
        FormBody form = new FormBody.Builder().add("grant_type", "password").add("email", email)
                .add("password", "secret1").add("createAccount", "true").build();
        try (Response response = client.newCall(new Request.Builder().url(server.baseUrl() + "v2/token")
                .post(form).build()).execute()) {
            return new ObjectMapper().readTree(response.body().string());
        }
    }

    /**
     * The interceptor adds an Authorization header of the form OAuth <token> to every request. The
     * RxJava2 adapter lets tests block on each call with blockingGet, and Gson maps the JSON onto
     * the app's chat model classes.
     */
    private CoachingChatApi api(String accessToken) {
        OkHttpClient authorized = client.newBuilder().addInterceptor(chain -> chain.proceed(
                chain.request().newBuilder().header("Authorization", "OAuth " + accessToken).build())).build();
        return new Retrofit.Builder().baseUrl(server.baseUrl()).client(authorized)
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create()).build().create(CoachingChatApi.class);
    }

    @Test
    public void postedCommentIsLoadedBackWithItsSender() throws Exception {
        JsonNode user = signUp("chat@example.com");
        CoachingChatApi api = api(user.get("access_token").asText());
        String userId = user.get("user_id").asText();

        // Posts the comment with an empty attachment list, then reads the same user's chat back.
        // The new account's chat is expected to hold exactly this one comment, with matching id,
        // text and sender id.
        ChatComment posted = api.postComment(userId,
                new ChatCommentPostRequest("Hello coach", Collections.emptyList())).blockingGet();
        ChatComments comments = api.getComments(userId).blockingGet();

        assertEquals(1, comments.getComments().size());
        assertEquals(posted.getId(), comments.getComments().get(0).getId());
        assertEquals("Hello coach", comments.getComments().get(0).getComment());
        assertEquals(userId, comments.getComments().get(0).getFrom().getId());
    }

    @Test
    public void anotherUsersChatIsRefused() throws Exception {
        JsonNode owner = signUp("owner@example.com");
        JsonNode other = signUp("other@example.com");
        try {
            // The other user's token asks for the owner's comments. A non-2xx reply surfaces from
            // blockingGet as Retrofit's HttpException. The AssertionError is not an HttpException,
            // so a successful read escapes the catch and fails the test.
            api(other.get("access_token").asText()).getComments(owner.get("user_id").asText()).blockingGet();
            throw new AssertionError("expected a refusal");
        } catch (HttpException e) {
            assertTrue(e.code() == 403);
        }
    }
}
