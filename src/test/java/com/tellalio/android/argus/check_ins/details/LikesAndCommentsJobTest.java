/*
 * Three end-to-end tests run the app's comments screen against a local backend server. Each test
 * signs a user in, posts one weight check-in to the server, prepares the device and binds the
 * check-ins sync service. It then reaches the comments screen through commentsScreen, which goes
 * from the main screen to the check-in's details and then to comments. Results are checked by
 * polling the server's comments-and-likes thread through thread, and the screen's views through
 * AppEntry.waitFor, with timeouts in milliseconds. The sync service is unbound in every test's
 * finally block, and closeScreens runs after every test.
 */
package com.tellalio.android.argus.check_ins.details;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.tellalio.android.argus.AppEntry;
import com.tellalio.android.argus.R;
import com.tellalio.android.argus.api.model.Comment;
import com.tellalio.android.argus.authentication.TestProfileRepositoryImpl;
import com.tellalio.android.argus.check_ins.CheckinDetailActivity;
import com.tellalio.android.argus.check_ins.LikesAndCommentsDetailsActivity;
import com.tellalio.android.argus.check_ins.sync.CheckInsSyncService;
import com.tellalio.android.argus.check_ins.timeline.TimelineJobTest;
import com.tellalio.android.argus.main_menu.MainActivity;
import com.tellalio.android.argus.settings.SocialSettingsActivity;
import com.tellalio.backend.BackendServer;
import com.tellalio.backend.Store;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/** From a check-in's details, its comments screen posts a comment to the backend and lists it with its author; a like reaches it too. */
@RunWith(RobolectricTestRunner.class)
public class LikesAndCommentsJobTest {

    @After
    public void closeScreens() {
        AppEntry.closeScreens(); // the screens it opened would otherwise keep listening in later tests
    }

    /**
     * The path asks the server for both the comments and the likes of the check-in with that id.
     * Any failure of the request is rethrown as an AssertionError, so it fails the test wherever
     * the helper is polled.
     */
    private static String thread(BackendServer server, String id) {
        try {
            return CheckInDetailsJobTest.get(server, "v2/checkins/" + id + "/comments,likes");
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** The comments screen of the user's one check-in, opened from its details on the timeline. */
    private static LikesAndCommentsDetailsActivity commentsScreen(Application app) throws Exception {
        MainActivity main = CheckInDetailsJobTest.mainScreen(app);
        // The details screen is opened from the timeline, and its comment button then starts the
        // next screen. That intent is checked to name the comments screen before it is opened.
        CheckinDetailActivity details = (CheckinDetailActivity) AppEntry.open(CheckInDetailsJobTest.openFromTimeline(main, app, 1));
        details.findViewById(R.id.fragment_check_in_details_comment).performClick();
        // This waits up to 5000 ms for the intent that the click started.
        Intent opened = AppEntry.nextStarted(5000);
        assertEquals(LikesAndCommentsDetailsActivity.class.getName(), opened.getComponent().getClassName());
        LikesAndCommentsDetailsActivity screen = (LikesAndCommentsDetailsActivity) AppEntry.open(opened);
        // The comment field being found shows that the comments screen has built its input row.
        assertTrue(AppEntry.waitFor(() -> screen.findViewById(R.id.expandable_child_row_newsfeed_edit_text) != null, 10000));
        // A user comments once the comments have loaded: a load still under way would replace the list after the comment's reload.
        assertTrue(AppEntry.waitFor(() -> screen.findViewById(R.id.fragment_like_and_comments_details_toolbar)
                .findViewById(R.id.activity_with_fragment_progressbar).getVisibility() == View.GONE, 10000));
        return screen;
    }

    @Test
    public void commentAndLikeReachTheBackend() throws Exception {
        BackendServer server = BackendServer.startDefault();
        // System.nanoTime in the email makes a new user on each run, so earlier runs against the
        // default server leave no comments on this user's check-in.
        Store.User user = AppEntry.signIn("comments" + System.nanoTime() + "@example.com");
        // A user who comments has set up the social profile (name and picture).
        user.profile.put("name", "Ann");
        user.profile.put("picture", server.baseUrl() + "ann.png");
        long now = System.currentTimeMillis();
        // The remote id carries the current time, so it differs on each run. The timestamp is one
        // minute in the past: now = 1000000 gives 940000. The returned id is the server's id for
        // the check-in, and the thread URL uses it.
        String id = CheckInDetailsJobTest.post(server, "{\"type\":\"weight\",\"remoteid\":\"lc-" + now + "\",\"value\":70,\"timestamp\":" + (now - 60_000) + "}");
        Application app = RuntimeEnvironment.getApplication();
        AppEntry.prepareDevice(app);
        TestProfileRepositoryImpl.INSTANCE.refresh(); // the profile the app keeps for the signed-in user
        // The app's kept profile must report the name before the screen opens, so the sent comment
        // can carry its author's name.
        assertTrue(AppEntry.waitFor(() -> "Ann".equals(TestProfileRepositoryImpl.INSTANCE.getUser().blockingGet().getName()), 10000));
        // Binding happens before any screen opens; endSync in finally unbinds even when an
        // assertion fails.
        CheckInsSyncService sync = TimelineJobTest.bindSync(app);
        try {
            LikesAndCommentsDetailsActivity screen = commentsScreen(app);
            ((EditText) screen.findViewById(R.id.expandable_child_row_newsfeed_edit_text)).setText("Well done");
            screen.findViewById(R.id.button).performClick();
            // First the server must hold the text; only then is the on-screen list checked.
            assertTrue(AppEntry.waitFor(() -> thread(server, id).contains("Well done"), 10000));
            ListView comments = screen.findViewById(R.id.fragment_like_and_comments_details_listview);
            // Exactly one row is expected, because the check-in was new and had no comments before
            // this one.
            assertTrue(AppEntry.waitFor(() -> comments.getAdapter() != null && comments.getAdapter().getCount() == 1, 10000));
            // Once the stand-in's copy replaces the one shown while sending, it names its author.
            assertTrue(AppEntry.waitFor(() -> comments.getAdapter().getCount() == 1
                    && !"id".equals(((Comment) comments.getAdapter().getItem(0)).getId()), 10000));
            // Passing null as the recycled view makes the adapter build a fresh row for the first
            // comment, whose name field is then read.
            View comment = comments.getAdapter().getView(0, null, comments);
            assertEquals("Ann", ((TextView) comment.findViewById(R.id.newsfeed_comment_user_name)).getText().toString());

            // The like button is on the same screen. The thread's JSON then holding a non-empty
            // likes array shows that the like reached the server.
            screen.findViewById(R.id.fragment_check_in_details_likes).performClick();
            assertTrue(AppEntry.waitFor(() -> thread(server, id).contains("\"likes\":[{"), 10000));
        } finally {
            TimelineJobTest.endSync(sync);
        }
    }

    /** A user without a name and picture opens the comments screen; its comment field sends them to set those up. */
    @Test
    public void aUserWithoutNameIsSentToSocialSetup() throws Exception {
        BackendServer server = BackendServer.startDefault();
        // No profile name or picture is set for this user.
        AppEntry.signIn("nameless" + System.nanoTime() + "@example.com");
        long now = System.currentTimeMillis();
        CheckInDetailsJobTest.post(server, "{\"type\":\"weight\",\"remoteid\":\"nn-" + now + "\",\"value\":70,\"timestamp\":" + (now - 60_000) + "}");
        Application app = RuntimeEnvironment.getApplication();
        AppEntry.prepareDevice(app);
        CheckInsSyncService sync = TimelineJobTest.bindSync(app);
        try {
            LikesAndCommentsDetailsActivity screen = commentsScreen(app);
            View field = screen.findViewById(R.id.expandable_child_row_newsfeed_edit_text);
            field.requestFocus();
            // The field refuses focus. Instead, the next started screen must be the social
            // settings, within 5000 ms.
            assertFalse(field.hasFocus());
            assertEquals(SocialSettingsActivity.class.getName(), AppEntry.nextStarted(5000).getComponent().getClassName());
        } finally {
            TimelineJobTest.endSync(sync);
        }
    }

    /** A friend who commented is picked from the hints and tagged in the reply only: the next comment goes without tags. */
    @Test
    public void aTagGoesOnlyWithItsComment() throws Exception {
        BackendServer server = BackendServer.startDefault();
        Store.User user = AppEntry.signIn("tagging" + System.nanoTime() + "@example.com");
        user.profile.put("name", "Ann");
        user.profile.put("picture", server.baseUrl() + "ann.png");
        long now = System.currentTimeMillis();
        String id = CheckInDetailsJobTest.post(server, "{\"type\":\"weight\",\"remoteid\":\"tg-" + now + "\",\"value\":70,\"timestamp\":" + (now - 60_000) + "}");
        // Bob, a friend, commented from his phone.
        Store.User bob = server.store().createUser("bob" + System.nanoTime() + "@example.com", "secret1");
        bob.profile.put("name", "Bob");
        // A plain HTTP POST with an OAuth header sends Bob's JSON comment. The assertion on 200
        // makes sure the comment exists before the app loads the thread.
        HttpURLConnection post = (HttpURLConnection) new URL(server.baseUrl() + "v2/checkins/" + id + "/comments").openConnection();
        post.setRequestMethod("POST");
        post.setDoOutput(true);
        post.setRequestProperty("Authorization", "OAuth " + server.store().newToken(bob));
        post.setRequestProperty("Content-Type", "application/json");
        try (OutputStream out = post.getOutputStream()) {
            out.write("{\"comment\":\"Nice\"}".getBytes(StandardCharsets.UTF_8));
        }
        assertEquals(200, post.getResponseCode());
        Application app = RuntimeEnvironment.getApplication();
        AppEntry.prepareDevice(app);
        TestProfileRepositoryImpl.INSTANCE.refresh();
        assertTrue(AppEntry.waitFor(() -> "Ann".equals(TestProfileRepositoryImpl.INSTANCE.getUser().blockingGet().getName()), 10000));
        CheckInsSyncService sync = TimelineJobTest.bindSync(app);
        try {
            LikesAndCommentsDetailsActivity screen = commentsScreen(app);
            EditText field = screen.findViewById(R.id.expandable_child_row_newsfeed_edit_text);
            ListView hints = screen.findViewById(R.id.fragment_newsfeed_hint);
            // Typing a name offers the people of the thread as hints.
            assertTrue(AppEntry.waitFor(() -> {
                field.setText("Bob");
                return hints.getVisibility() == View.VISIBLE && hints.getAdapter().getCount() > 0;
            }, 10000));
            // Clicking the first hint replaces the typed name with "Bob " plus a trailing space,
            // ready for the rest of the reply.
            hints.getAdapter().getView(0, null, hints).performClick();
            assertEquals("Bob ", field.getText().toString());
            screen.findViewById(R.id.button).performClick();
            // The server's thread holds Bob's user path once the reply has been sent with his tag.
            assertTrue(AppEntry.waitFor(() -> thread(server, id).contains("/user/" + bob.id), 10000));

            field.setText("Well done");
            screen.findViewById(R.id.button).performClick();
            assertTrue(AppEntry.waitFor(() -> thread(server, id).contains("Well done"), 10000));
            JsonNode comments = new ObjectMapper().readTree(thread(server, id)).path("comments");
            // Index 2 is the third comment in the thread: Bob's "Nice", then the tagged reply,
            // then "Well done". The last one's tags array must be empty.
            assertEquals("Well done", comments.get(2).path("comment").asText());
            assertEquals(0, comments.get(2).path("tags").size());
        } finally {
            TimelineJobTest.endSync(sync);
            TestProfileRepositoryImpl.INSTANCE.updateUser(null); // the next test's user is a new one
        }
    }
}
