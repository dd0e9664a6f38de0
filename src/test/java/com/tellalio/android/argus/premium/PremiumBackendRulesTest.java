/*
 * Checks two backend rules over HTTP against a BackendServer that is started before each test and
 * stopped after it. The promo test builds the POST from the app's own PromoCodeRequest and feeds
 * the raw body to that request's parser, which must throw an APIServerException naming
 * INVALID_CODE. The referral test first gets an access token through a password-grant form, then
 * calls the app's Retrofit ReferralsApi through a client that adds that token to every request.
 * That account must show zero credits, and redeeming them must fail with HTTP 400.
 */
package com.tellalio.android.argus.premium;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.tellalio.android.argus.api.APIServerException;
import com.tellalio.android.argus.api.ReferralsApi;
import com.tellalio.android.argus.api.request.PromoCodeRequest;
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
 * The stand-in holds no promo codes and grants no premium: a code comes back as the error the app's
 * promo screen turns into its "invalid code" message, and redeeming invite rewards with none earned
 * fails.
 */
public class PremiumBackendRulesTest {
    private BackendServer server;
    private final OkHttpClient client = new OkHttpClient();

    @Before
    public void setUp() throws Exception {
        // Each test gets its own server, and baseUrl() is read from it rather than from a fixed
        // address.
        server = new BackendServer(0).start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void everyPromoCodeIsRefusedAsInvalid() throws Exception {
        PromoCodeRequest request = new PromoCodeRequest("FREEYEAR", 0.0, 0.0, false);
        Request post = new Request.Builder().url(server.baseUrl() + request.getEncodedPath())
                .post(request.getRequestBody()).build();
        try (Response response = client.newCall(post).execute()) {
            // parseResponse must throw here; the AssertionError on the next line is reached only
            // if it returns normally.
            request.parseResponse(response.body().byteStream());
            throw new AssertionError("a promo code was accepted");
        } catch (APIServerException refused) {
            // RedeemPromoCodeActivity picks its message by this text.
            assertTrue(refused.toString().contains("INVALID_CODE"));
        }
    }

    @Test
    public void redeemingInviteRewardsWithNoneEarnedFails() throws Exception {
        String token;
        FormBody form = new FormBody.Builder().add("grant_type", "password").add("email", "dee@example.com")
                .add("password", "pw").add("createAccount", "true").build();
        try (Response response = client.newCall(new Request.Builder().url(server.baseUrl() + "v2/token")
                .post(form).build()).execute()) {
            // Jackson's get returns null for a missing field, so a token response without
            // access_token ends in a NullPointerException here.
            token = new com.fasterxml.jackson.databind.ObjectMapper().readTree(response.body().string())
                    .get("access_token").asText();
        }
        // The authorized client is derived from the shared one, and its interceptor rewrites every
        // outgoing request to carry "OAuth <token>".
        OkHttpClient authorized = client.newBuilder().addInterceptor(chain -> chain.proceed(
                chain.request().newBuilder().header("Authorization", "OAuth " + token).build())).build();
        ReferralsApi api = new Retrofit.Builder().baseUrl(server.baseUrl()).client(authorized)
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create()).build().create(ReferralsApi.class);
        // With no credits earned, the count must be zero before the redeem call below.
        assertEquals(0, api.getAvailableCredits().blockingFirst().credits);
        // blockingGet hands back the terminal error instead of throwing it; on success it would be
        // null, and the code() call below would fail.
        Throwable error = api.redeemReferrals().blockingGet();
        // Retrofit reports a non-2xx reply as an HttpException, whose code() is the status, here
        // 400.
        assertEquals(400, ((HttpException) error).code());
    }
}
