package com.tellalio.android.argus.heart_rate_details;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.google.android.material.chip.ChipGroup;
import com.tellalio.android.argus.AppEntry;
import com.tellalio.android.argus.R;
import com.tellalio.android.argus.api.model.CheckIn;
import com.tellalio.android.argus.api.model.Session;
import com.tellalio.android.argus.authentication.SessionController;
import com.tellalio.android.argus.utils.AppContextProvider;
import com.tellalio.backend.BackendServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * The details of a saved heart-rate reading, as the timeline opens them: the beats per minute and
 * the zone the reading falls in for the profile's resting and maximum rates, shown as the first
 * tag.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class HeartRateDetailsJobTest {

    private com.tellalio.android.argus.check_ins.sync.CheckInsSyncService syncService;

    /** The session and the sync service outlive the test: ended and signed out after it. */
    @org.junit.After
    public void endSyncAndSignOut() {
        AppEntry.closeScreens();
        if (syncService != null) {
            syncService.onDestroy();
        }
        SessionController.setDefaultSession(null);
    }

    @Test
    public void showsTheReadingAndItsZone() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppContextProvider.setContext(app);
        BackendServer server = BackendServer.startDefault(); // where R.string.API_SERVER points the app
        // A phone has an ANDROID_ID; the API sends it as the device UUID header.
        android.provider.Settings.Secure.putString(app.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID, "0123456789abcdef");
        // The sync service the PPG section binds to answers with its binder, as on a device.
        Intent sync = new Intent(app, com.tellalio.android.argus.check_ins.sync.CheckInsSyncService.class);
        syncService = Robolectric.buildService(com.tellalio.android.argus.check_ins.sync.CheckInsSyncService.class, sync).create().get();
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(sync, sync.getComponent(), syncService.onBind(sync));
        FormBody form = new FormBody.Builder().add("grant_type", "password").add("email", "heart@example.com")
                .add("password", "secret1").add("createAccount", "true").build();
        com.fasterxml.jackson.databind.JsonNode account;
        try (Response response = new OkHttpClient().newCall(new Request.Builder().url(server.baseUrl() + "v2/token").post(form).build()).execute()) {
            account = new com.fasterxml.jackson.databind.ObjectMapper().readTree(response.body().string());
        }
        SessionController.setDefaultSession(new Session(account.get("user_id").asText(), account.get("access_token").asText()));

        // The profile's date of birth gives the maximum rate the zones are drawn for.
        com.tellalio.android.argus.api.model.UserProfile profile =
                com.tellalio.android.argus.authentication.TestProfileRepositoryImpl.INSTANCE.getUser().blockingGet();
        profile.setBirthday(new java.util.GregorianCalendar(1980, 3, 15).getTime());
        com.tellalio.android.argus.authentication.TestProfileRepositoryImpl.INSTANCE.updateUser(profile, true, true);
        CheckIn reading = new CheckIn("heartrate", null);
        reading.setValue(142);
        reading.setTimestamp(System.currentTimeMillis());
        HeartRateDetailsActivity.Companion.start(reading);
        Intent opened = shadowOf(app).getNextStartedActivity();
        HeartRateDetailsActivity details = (HeartRateDetailsActivity) AppEntry.open(opened);
        TextView bpm = details.findViewById(R.id.heart_rate_fragment_textview);
        ChipGroup tags = details.findViewById(R.id.tagsView);
        // The reading and its zone tag are shown once the profile's rates are in (the clock runs on meanwhile).
        AppEntry.waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return bpm.getText().toString().startsWith("142") && tags.getChildCount() > 0;
        }, 10000);

        assertTrue(bpm.getText().toString(), bpm.getText().toString().startsWith("142"));
        assertTrue("the zone tag comes first", tags.getChildCount() > 0);
        assertEquals(true, ((TextView) tags.getChildAt(0)).getText().length() > 0);
    }
}
