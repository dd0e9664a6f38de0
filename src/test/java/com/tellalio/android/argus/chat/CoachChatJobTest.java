package com.tellalio.android.argus.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.tellalio.android.argus.AppEntry;
import com.tellalio.android.argus.R;
import com.tellalio.android.argus.authentication.SessionController;
import com.tellalio.android.argus.authentication.TestProfileRepositoryImpl;
import com.tellalio.android.argus.check_ins.sync.CheckInsSyncService;
import com.tellalio.android.argus.main_menu.MainActivity;
import com.tellalio.backend.BackendServer;
import com.tellalio.backend.Store;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Coaching: for a user with coaching premium and a completed questionnaire, the main screen's
 * coach-chat button opens ChatActivity, which loads the chat from v2/chat and sends a typed message.
 */
@RunWith(RobolectricTestRunner.class)
public class CoachChatJobTest {

    @After
    public void closeScreens() {
        AppEntry.closeScreens(); // the screens it opened would otherwise keep listening in later tests
    }

    private static String post(OkHttpClient http, String url, String token, String json) throws Exception {
        try (Response r = http.newCall(new Request.Builder().url(url).header("Authorization", "OAuth " + token)
                .post(new FormBody.Builder().add("json", json).build()).build()).execute()) {
            assertEquals(200, r.code());
            return r.body().string();
        }
    }

    @Test
    public void theCoachChatButtonOpensTheChatWhichLoadsAndSends() throws Exception {
        BackendServer server = BackendServer.startDefault();
        Store.User user = AppEntry.signIn("coached" + System.nanoTime() + "@example.com");
        String token = SessionController.getDefaultSession().getAccessToken();
        // Paid coaching, granted by the test (no purchase can be made against the stand-in).
        user.data.put("assets", new ObjectMapper().readTree("[{\"id\":\"a1\",\"type\":\"coachingpremium\",\"status\":\"active\"}]"));
        OkHttpClient http = new OkHttpClient();
        post(http, server.baseUrl() + "v2/data/coaching_survey_onboarding", token, "{\"diabetes_type\":\"type2\"}");
        post(http, server.baseUrl() + "v2/chat/coaching_" + user.id + "/comments", token, "{\"comment\":\"Hello coach\"}");

        Application app = RuntimeEnvironment.getApplication();
        AppEntry.prepareDevice(app);
        TestProfileRepositoryImpl.INSTANCE.refresh(); // as signing in does: the phone keeps the server's profile
        assertTrue(AppEntry.waitFor(() -> user.id.equals(TestProfileRepositoryImpl.INSTANCE.getUser().blockingGet().getId()), 10000));
        CheckInsSyncService sync = Robolectric.buildService(CheckInsSyncService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, CheckInsSyncService.class),
                sync.onBind(new Intent(app, CheckInsSyncService.class)));
        try {
            AppEntry.open(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
            MainActivity main = (MainActivity) AppEntry.open(AppEntry.nextStarted(15000));
            main.findViewById(R.id.chatFab).findViewById(R.id.fab).performClick();
            ChatActivity chat = (ChatActivity) AppEntry.open(AppEntry.nextStarted(main, ChatActivity.class));

            RecyclerView messages = chat.findViewById(R.id.messagesList);
            assertTrue(AppEntry.waitFor(() -> messages.getAdapter() != null && messages.getAdapter().getItemCount() > 0, 10000));
            ((EditText) chat.findViewById(R.id.messageInput)).setText("Is 7.2 after lunch fine?");
            chat.findViewById(R.id.messageSendButton).performClick();
            assertTrue(AppEntry.waitFor(() -> String.valueOf(user.data.get("chat")).contains("Is 7.2 after lunch fine?"), 10000));
            assertEquals("", ((EditText) chat.findViewById(R.id.messageInput)).getText().toString());
        } finally {
            sync.onDestroy();
        }
    }
}
