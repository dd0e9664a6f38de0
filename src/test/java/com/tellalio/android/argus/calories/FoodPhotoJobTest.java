package com.tellalio.android.argus.calories;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.LinearLayout;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.tellalio.android.argus.R;
import com.tellalio.android.argus.api.model.CheckIn;
import com.tellalio.android.argus.api.model.Session;
import com.tellalio.android.argus.authentication.SessionController;
import com.tellalio.android.argus.calories.classify.FoodPhotoActivity;
import com.tellalio.android.argus.utils.AppContextProvider;
import com.tellalio.backend.BackendServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Food photo recognition: the picked photo goes to the stand-in's v2/photos?foodrecognition=true
 * and the food groups it answers with are offered as bubbles to pick the foods from.
 */
@RunWith(RobolectricTestRunner.class)
public class FoodPhotoJobTest {

    @After
    public void endServices() {
        com.tellalio.android.argus.AppEntry.closeScreens();
    }

    @Test
    public void aPhotoIsRecognisedIntoFoodGroups() throws Exception {
        BackendServer server = BackendServer.startDefault();
        Application app = RuntimeEnvironment.getApplication();
        AppContextProvider.setContext(app);
        com.tellalio.android.argus.AppEntry.prepareDevice(app);
        com.tellalio.android.argus.AppEntry.bindSyncService(app);
        JsonNode token;
        try (Response response = new OkHttpClient().newCall(new Request.Builder().url(server.baseUrl() + "v2/token")
                .post(new FormBody.Builder().add("grant_type", "password").add("email", "photo@example.com")
                        .add("password", "secret1").add("createAccount", "true").build()).build()).execute()) {
            token = new ObjectMapper().readTree(response.body().string());
        }
        SessionController.setDefaultSession(new Session(token.get("user_id").asText(), token.get("access_token").asText()));
        File photo = new File(app.getCacheDir(), "meal.jpg");
        javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(8, 8, java.awt.image.BufferedImage.TYPE_INT_RGB), "jpg", photo);

        android.app.Activity diary = Robolectric.buildActivity(android.app.Activity.class).setup().get();
        FoodPhotoActivity.Companion.start(diary, photo, new CheckIn("consumedcalories"), "lunch");
        Intent intent = shadowOf(diary).getNextStartedActivity();
        FoodPhotoActivity screen = (FoodPhotoActivity) com.tellalio.android.argus.AppEntry.open(intent);
        LinearLayout groups = screen.findViewById(R.id.group_bubbles_container);
        com.tellalio.android.argus.AppEntry.waitFor(() -> groups.getChildCount() > 0, 5000);
        assertEquals(5, groups.getChildCount()); // one bubble per food group the stand-in answers with
        groups.getChildAt(0).findViewById(R.id.group_text).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(((androidx.recyclerview.widget.RecyclerView) screen.findViewById(R.id.food_recycler_view)).getAdapter().getItemCount() > 0);
    }
}
