/*
 * Walks a signed-in user through the coach chat against the default BackendServer. The user is
 * given an active coachingpremium asset in the server's data; the phone then refreshes its profile
 * and binds the check-in sync service. The main screen's chat button leads through the get-started
 * screen into the questionnaire, which is driven by its ActivityController. Because of that, each
 * test must pause, stop and destroy the questionnaire in finally. The first test answers both
 * questions, accepts the closing dialog and sends a chat message; the others check Back after a
 * refused Next, and that a typed name reaches the profile.
 */
package com.tellalio.android.argus.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.tellalio.android.argus.AppEntry;
import com.tellalio.android.argus.R;
import com.tellalio.android.argus.authentication.SessionController;
import com.tellalio.android.argus.authentication.TestProfileRepositoryImpl;
import com.tellalio.android.argus.check_ins.sync.CheckInsSyncService;
import com.tellalio.android.argus.client_questionnaire.ClientQuestionnaireGetStartedActivity;
import com.tellalio.android.argus.client_questionnaire.ClientQuestionnairesActivity;
import com.tellalio.android.argus.main_menu.MainActivity;
import com.tellalio.backend.BackendServer;
import com.tellalio.backend.Store;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Coaching: for a user with coaching premium, the main screen's coach-chat button first asks the
 * client questionnaire (its questions from the stand-in's remote settings); the answers reach the
 * stand-in and the chat opens, loads from v2/chat and sends a typed message.
 */
@RunWith(RobolectricTestRunner.class)
public class CoachChatJobTest {

    @After
    public void closeScreens() {
        AppEntry.closeScreens(); // the screens it opened would otherwise keep listening in later tests
    }

    /**
     * Posts the JSON inside a form field named json, with the OAuth header. Any reply other than
     * 200 fails the test at once; otherwise the body text is returned.
     */
    private static String post(OkHttpClient http, String url, String token, String json) throws Exception {
        try (Response r = http.newCall(new Request.Builder().url(url).header("Authorization", "OAuth " + token)
                .post(new FormBody.Builder().add("json", json).build()).build()).execute()) {
            assertEquals(200, r.code());
            return r.body().string();
        }
    }

    /** From the launcher, the main screen's coach chat button, asking the questionnaire first (none answered yet). */
    private static ActivityController<ClientQuestionnairesActivity> openQuestionnaire(Application app) throws Exception {
        // The launcher intent opens the entry screen, which is expected to start MainActivity
        // next; the test then opens that started intent itself.
        AppEntry.open(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        MainActivity main = (MainActivity) AppEntry.open(AppEntry.nextStarted(15000));
        main.findViewById(R.id.chatFab).findViewById(R.id.fab).performClick();
        // No questionnaire answered yet: the button asks it first, with the stand-in's questions.
        Activity getStarted = AppEntry.open(AppEntry.nextStarted(main, ClientQuestionnaireGetStartedActivity.class));
        getStarted.findViewById(R.id.getstartedbtn).performClick();
        // Only creates the questionnaire, without starting it. Callers can then hook listeners
        // onto its views before it lays out, and must drive the rest of its lifecycle themselves.
        return Robolectric.buildActivity(ClientQuestionnairesActivity.class, AppEntry.nextStarted(getStarted, ClientQuestionnairesActivity.class)).create();
    }

    @Test
    public void theCoachChatButtonOpensTheChatWhichLoadsAndSends() throws Exception {
        BackendServer server = BackendServer.startDefault();
        Store.User user = AppEntry.signIn("coached" + System.nanoTime() + "@example.com");
        // Reads the session's token after sign-in, so the greeting below is posted as this user.
        String token = SessionController.getDefaultSession().getAccessToken();
        // Paid coaching, granted by the test (no purchase can be made against the stand-in).
        user.data.put("assets", new ObjectMapper().readTree("[{\"id\":\"a1\",\"type\":\"coachingpremium\",\"status\":\"active\"}]"));
        OkHttpClient http = new OkHttpClient();
        // Seeds the chat with one comment. This gives the chat screen at least one message to
        // load, so the later wait on its item count can end.
        post(http, server.baseUrl() + "v2/chat/coaching_" + user.id + "/comments", token, "{\"comment\":\"Hello coach\"}");

        Application app = RuntimeEnvironment.getApplication();
        AppEntry.prepareDevice(app);
        TestProfileRepositoryImpl.INSTANCE.refresh(); // as signing in does: the phone keeps the server's profile
        // Waits until the refresh has stored this user's profile before any screen is opened.
        assertTrue(AppEntry.waitFor(() -> user.id.equals(TestProfileRepositoryImpl.INSTANCE.getUser().blockingGet().getId()), 10000));
        CheckInsSyncService sync = Robolectric.buildService(CheckInsSyncService.class).create().get();
        // Robolectric builds the service, and its binder is registered so that a bindService call
        // for CheckInsSyncService is answered with it. sync.onDestroy in finally ends the service.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, CheckInsSyncService.class),
                sync.onBind(new Intent(app, CheckInsSyncService.class)));
        // Stays null until the questionnaire exists, so finally tears down only what was actually
        // opened.
        ActivityController<ClientQuestionnairesActivity> opening = null;
        try {
            opening = openQuestionnaire(app);
            int[] passes = {0}; // the screen's layout passes come to rest (a pass that changes the layout starts another)
            // Added before start and visible so that every pass is counted. The assertion throws
            // on pass 1000, which turns a layout that never settles into a test failure instead of
            // a hang.
            opening.get().findViewById(R.id.rootView).getViewTreeObserver().addOnGlobalLayoutListener(() -> assertTrue("layout passes without end", ++passes[0] < 1000));
            // Finishes the lifecycle that openQuestionnaire began with create. Visible attaches
            // the window, so the layout passes counted above begin here.
            ClientQuestionnairesActivity questions = opening.start().postCreate(null).resume().visible().get();
            ViewPager pages = questions.findViewById(R.id.viewpager);
            for (int page = 0; page < 2; page++) {
                // A final copy of page for the lambda, which cannot capture the changing loop
                // variable.
                int shown = page;
                assertTrue(AppEntry.waitFor(() -> pages.getCurrentItem() == shown, 5000));
                View question = ((Fragment) pages.getAdapter().instantiateItem(pages, page)).requireView();
                // The page's fragment view must show its three answer rows before the first is
                // picked and Next is pressed. Next moves on only once an answer is chosen, as the
                // Back test relies on.
                assertTrue(AppEntry.waitFor(() -> ((RecyclerView) question.findViewById(R.id.recyclerView)).getChildCount() == 3, 5000));
                ((RecyclerView) question.findViewById(R.id.recyclerView)).getChildAt(0).findViewById(R.id.mainView).performClick();
                questions.findViewById(R.id.nextButton).performClick();
            }
            // Waits until the server stores the answers under coaching_survey_onboarding,
            // containing the coaching_goal key, before the closing dialog is accepted.
            assertTrue(AppEntry.waitFor(() -> String.valueOf(user.data.get("coaching_survey_onboarding")).contains("coaching_goal"), 10000));
            assertTrue(AppEntry.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog, 5000));
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            // The dialog's positive button is what starts ChatActivity from the questionnaire.
            ChatActivity chat = (ChatActivity) AppEntry.open(AppEntry.nextStarted(questions, ChatActivity.class));

            RecyclerView messages = chat.findViewById(R.id.messagesList);
            // The adapter appears and fills only after the chat loads, here with the greeting
            // seeded above.
            assertTrue(AppEntry.waitFor(() -> messages.getAdapter() != null && messages.getAdapter().getItemCount() > 0, 10000));
            ((EditText) chat.findViewById(R.id.messageInput)).setText("Is 7.2 after lunch fine?");
            chat.findViewById(R.id.messageSendButton).performClick();
            // The sent text must reach the server's chat data, and the input field is then
            // expected to be empty.
            assertTrue(AppEntry.waitFor(() -> String.valueOf(user.data.get("chat")).contains("Is 7.2 after lunch fine?"), 10000));
            assertEquals("", ((EditText) chat.findViewById(R.id.messageInput)).getText().toString());
        } finally {
            // Runs even when an assertion fails, so the questionnaire and the sync service are
            // shut down before the next test.
            if (opening != null) opening.pause().stop().destroy();
            sync.onDestroy();
        }
    }

    /** A signed-in user with paid coaching, whose profile the phone has read, on a phone with the check-in sync service. */
    private static void signInCoachedUser(String name) throws Exception {
        // Same setup as the first test, but without the seeded greeting and with
        // AppEntry.bindSyncService in place of the inline binding.
        Store.User user = AppEntry.signIn(name + System.nanoTime() + "@example.com");
        user.data.put("assets", new ObjectMapper().readTree("[{\"id\":\"a1\",\"type\":\"coachingpremium\",\"status\":\"active\"}]"));
        Application app = RuntimeEnvironment.getApplication();
        AppEntry.prepareDevice(app);
        TestProfileRepositoryImpl.INSTANCE.refresh();
        assertTrue(AppEntry.waitFor(() -> user.id.equals(TestProfileRepositoryImpl.INSTANCE.getUser().blockingGet().getId()), 10000));
        AppEntry.bindSyncService(app);
    }

    @Test
    public void backAfterAnUnansweredNextReturnsToTheQuestionBefore() throws Exception {
        signInCoachedUser("coachedback");
        ActivityController<ClientQuestionnairesActivity> opening = null;
        try {
            opening = openQuestionnaire(RuntimeEnvironment.getApplication());
            ClientQuestionnairesActivity questions = opening.start().postCreate(null).resume().visible().get();
            ViewPager pages = questions.findViewById(R.id.viewpager);
            // Only the first page's rows are awaited; its first row is chosen so that Next can
            // move to page 1.
            View first = ((Fragment) pages.getAdapter().instantiateItem(pages, 0)).requireView();
            assertTrue(AppEntry.waitFor(() -> ((RecyclerView) first.findViewById(R.id.recyclerView)).getChildCount() == 3, 5000));
            ((RecyclerView) first.findViewById(R.id.recyclerView)).getChildAt(0).findViewById(R.id.mainView).performClick();
            questions.findViewById(R.id.nextButton).performClick();
            assertTrue(AppEntry.waitFor(() -> pages.getCurrentItem() == 1, 5000));
            questions.findViewById(R.id.nextButton).performClick(); // nothing chosen: the question stays
            // Asserted without waiting: Next with no answer must leave the pager on page 1, and
            // Back must then take it to 0.
            assertEquals(1, pages.getCurrentItem());
            questions.findViewById(R.id.backButton).performClick();
            assertEquals(0, pages.getCurrentItem());
        } finally {
            if (opening != null) opening.pause().stop().destroy();
        }
    }

    @Test
    public void aNameTypedForTheNameQuestionBecomesTheProfilesFirstName() throws Exception {
        // The settings' questionnaire asks the user's name first, as a text question.
        ObjectNode settings = BackendServer.startDefault().store().appSettings;
        // The questionnaire list lives in the running server's appSettings tree under
        // glucose_questionnaire/value/data.
        ArrayNode data = (ArrayNode) settings.at("/glucose_questionnaire/value/data");
        // Both this insert and the removal in finally hold the settings object's lock, because the
        // tree belongs to the running server.
        synchronized (settings) {
            // Inserted at index 0, so the text question becomes page 0; its answerKey and
            // serverKey are both name.
            data.insert(0, new ObjectMapper().readTree("{\"id\": \"0\", \"question\": \"What may your coach call you?\", \"type\": \"text\","
                    + " \"answerKey\": \"name\", \"serverKey\": \"name\", \"title\": \"Your name\"}"));
        }
        signInCoachedUser("coachedname");
        ActivityController<ClientQuestionnairesActivity> opening = null;
        try {
            opening = openQuestionnaire(RuntimeEnvironment.getApplication());
            ClientQuestionnairesActivity questions = opening.start().postCreate(null).resume().visible().get();
            ViewPager pages = questions.findViewById(R.id.viewpager);
            View first = ((Fragment) pages.getAdapter().instantiateItem(pages, 0)).requireView();
            ((EditText) first.findViewById(R.id.answer)).setText("Marisol");
            questions.findViewById(R.id.nextButton).performClick();
            assertTrue(AppEntry.waitFor(() -> pages.getCurrentItem() == 1, 5000));
            assertTrue(AppEntry.waitFor(() -> "Marisol".equals(TestProfileRepositoryImpl.INSTANCE.getUser().blockingGet().getFirstName()), 10000));
        } finally {
            if (opening != null) opening.pause().stop().destroy();
            // Removes the inserted question, so later tests on the default server see the
            // questionnaire as it was before.
            synchronized (settings) {
                data.remove(0);
            }
        }
    }
}
