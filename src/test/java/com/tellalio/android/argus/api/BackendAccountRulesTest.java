/*
 * Tests of the backend's account rules over HTTP. Each test starts its own BackendServer and stops
 * it afterwards. token posts the password-grant form to v2/token with OkHttp and parses any reply
 * into JSON, whether it is a success or an error. api builds one of the app's Retrofit interfaces
 * with an OAuth Authorization header, RxJava2 calls and Gson. Together they cover sign-up, the
 * email-exists lookup, a repeat sign-up, right and wrong passwords, an unknown user, premium
 * status with a good and a bad token, and a non-JSON page passing BodyErrorInterceptor.
 */
package com.tellalio.android.argus.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.tellalio.android.argus.api.apis.AuthenticationApi;
import com.tellalio.android.argus.api.apis.PremiumApi;
import com.tellalio.android.argus.api.interceptors.BodyErrorInterceptor;
import com.tellalio.android.argus.api.model.EmailExistsResponse;
import com.tellalio.backend.BackendServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import retrofit2.HttpException;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * The backend stand-in's account rules, through the app's own Retrofit interfaces where the app
 * has one, and the form the app's SignRequest posts to v2/token.
 */
public class BackendAccountRulesTest {
    /**
     * A new server per test.
     */
    private BackendServer server;
    private OkHttpClient client;
    /**
     * Parses raw bodies that do not go through Retrofit, namely the token replies and the premium
     * status.
     */
    private final ObjectMapper mapper = new ObjectMapper();

    @Before
    public void setUp() throws Exception {
        server = new BackendServer(0).start();
        client = new OkHttpClient();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * createAccount true signs up and false signs in. The body is parsed whatever the status, so
     * callers can read user_id on success or the error fields on failure.
     */
    private JsonNode token(String email, String password, boolean createAccount) throws Exception {
        FormBody form = new FormBody.Builder().add("grant_type", "password").add("email", email)
                .add("password", password).add("createAccount", String.valueOf(createAccount)).build();
        try (Response response = client.newCall(new Request.Builder().url(server.baseUrl() + "v2/token")
                .post(form).build()).execute()) {
            // Reads the body once, inside try-with-resources, so the response is closed after it.
            return mapper.readTree(response.body().string());
        }
    }

    /**
     * Every request through the returned service carries "OAuth " plus the given token in its
     * Authorization header.
     */
    private <T> T api(Class<T> type, String accessToken) {
        OkHttpClient authorized = client.newBuilder().addInterceptor(chain -> chain.proceed(
                chain.request().newBuilder().header("Authorization", "OAuth " + accessToken).build())).build();
        // The RxJava2 adapter lets the interface methods return values that are read with
        // blockingGet, and Gson maps the JSON bodies.
        return new Retrofit.Builder().baseUrl(server.baseUrl()).client(authorized)
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create()).build().create(type);
    }

    @Test
    public void signUpThenSignInAndWrongPassword() throws Exception {
        AuthenticationApi auth = api(AuthenticationApi.class, "");
        // Before sign-up the address is unknown.
        assertFalse(auth.getEmailExists("ann@example.com").blockingGet().getExists());

        JsonNode signUp = token("ann@example.com", "secret1", true);
        String userId = signUp.get("user_id").asText();
        // Looking the address up in a different case still finds the account, and it reports that
        // a password is set.
        EmailExistsResponse exists = auth.getEmailExists("ANN@example.com").blockingGet();
        assertTrue(exists.getExists() && exists.getHasPassword());

        // A second sign-up with a used address fails with EMAIL_EXISTS, whatever password it
        // gives.
        assertEquals("EMAIL_EXISTS", token("ann@example.com", "other", true).at("/error/errorDetail").asText());
        assertEquals(userId, token("ann@example.com", "secret1", false).get("user_id").asText());
        JsonNode wrong = token("ann@example.com", "nope", false);
        // A wrong password gives code 401 along with a message meant for Android.
        assertEquals(401, wrong.at("/error/code").asInt());
        assertEquals("The password you entered is incorrect.", wrong.at("/error/details/android").asText());
        assertEquals("USER_NOT_FOUND", token("bob@example.com", "secret1", false).at("/error/errorDetail").asText());
    }

    @Test
    public void premiumStatusIsUnpaidAndNeedsAToken() throws Exception {
        String accessToken = token("cy@example.com", "pw", true).get("access_token").asText();
        String status = api(PremiumApi.class, accessToken).getPremiumStatus().blockingGet().string();
        assertEquals("inactive", mapper.readTree(status).get("status").asText());
        try {
            // Retrofit's blockingGet throws HttpException on a non-2xx reply. The AssertionError
            // is not caught here, so a success fails the test.
            api(PremiumApi.class, "unknown").getPremiumStatus().blockingGet();
            throw new AssertionError("an unknown token was accepted");
        } catch (HttpException expected) {
            assertEquals(401, expected.code());
        }
    }

    /** A page that is not JSON, the stand-in's terms, passes the body error interceptor every Retrofit service has. */
    @Test
    public void aPageThatIsNoJsonPassesTheBodyErrorInterceptor() throws Exception {
        // The interceptor is added to a plain client, so the page is checked exactly as the app's
        // Retrofit services would see it.
        OkHttpClient checked = client.newBuilder().addInterceptor(new BodyErrorInterceptor()).build();
        try (Response response = checked.newCall(new Request.Builder().url(server.baseUrl() + "appsupport/terms").build()).execute()) {
            assertTrue(response.body().string().contains("Terms of service"));
        }
    }
}
