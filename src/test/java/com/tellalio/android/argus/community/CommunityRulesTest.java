/*
 * Tests community behaviour through the app's own screens against the in-process BackendServer.
 * Each test seeds server users and check-ins by writing into Store users directly, signs a fresh
 * reader in, opens a screen from a deep link and drives it with clicks. It then checks both what
 * the screen shows and what the server holds. setUp and tearDown run around every test. The
 * helpers build on one another: post seeds a tagged post, reader fixes the phone's profile, follow
 * opens a link and waits for a screen, feed waits for the post list, and likes and likesReach read
 * the server's like list over HTTP.
 */
package com.tellalio.android.argus.community;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.tellalio.android.argus.AppEntry;
import com.tellalio.android.argus.R;
import com.tellalio.android.argus.api.model.NewsFeed;
import com.tellalio.android.argus.api.model.UserProfile;
import com.tellalio.android.argus.authentication.TestProfileRepositoryImpl;
import com.tellalio.android.argus.check_ins.details.UserDetailsActivity;
import com.tellalio.android.argus.settings.SocialSettingsActivity;
import com.tellalio.android.argus.testing.Screens;
import com.tellalio.backend.BackendServer;
import com.tellalio.backend.Store;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The rules the community screens rest on: liking needs a finished social profile (name and
 * picture), a second tap takes the like back at the stand-in, and a friend is not followed.
 */
@RunWith(RobolectricTestRunner.class)
public class CommunityRulesTest {
    /**
     * One Jackson mapper serves both to build the seeded check-in JSON and to parse the likes
     * responses.
     */
    private final ObjectMapper json = new ObjectMapper();

    /**
     * Runs before every test, so each one starts on a prepared device with the check-in sync
     * service bound.
     */
    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        AppEntry.prepareDevice(app);
        AppEntry.bindSyncService(app);
    }

    @After
    public void tearDown() {
        // Closes the screens a test opened so none of them keeps reacting to data in the next
        // test.
        AppEntry.closeScreens();
    }

    /** Signs the reader in with the given profile name and picture (null: none), as the phone then holds it. */
    private Store.User reader(String name, String picture) throws Exception {
        // The timestamped address makes each call a new server user, so likes and profile fields
        // from earlier runs don't carry over.
        Store.User me = AppEntry.signIn("reader" + System.nanoTime() + "@example.com");
        // Fields go straight into the server-side profile before the phone refreshes; a null
        // argument leaves the field absent rather than empty.
        if (name != null) {
            me.profile.put("name", name);
        }
        if (picture != null) {
            me.profile.put("picture", picture);
        }
        TestProfileRepositoryImpl.INSTANCE.updateUser(null); // a fresh phone: no picture left from an earlier user
        // refresh pulls the server profile, and the wait of up to 10 seconds confirms the phone
        // holds this user's id before any screen reads it.
        TestProfileRepositoryImpl.INSTANCE.refresh();
        assertTrue(AppEntry.waitFor(() -> me.id.equals(TestProfileRepositoryImpl.INSTANCE.getUser().blockingGet().getId()), 10000));
        return me;
    }

    /** A public post of another user tagged with a new hashtag; returns the tag. */
    private String post() throws Exception {
        // nanoTime makes the tag new for each call, so a search for it finds just the post seeded
        // here.
        String tag = "tag" + System.nanoTime();
        // The poster is created in the store directly rather than through AppEntry.signIn, so the
        // reader signed in afterwards stays the phone's account.
        Store.User poster = BackendServer.startDefault().store().createUser("poster" + System.nanoTime() + "@example.com", "secret1");
        ObjectNode checkIns = json.createObjectNode();
        // The check-in is keyed by its own id; the note holds the hashtag text and the tags array
        // holds the bare tag that the discover link searches for.
        checkIns.set("81", json.readTree("{\"id\":\"81\",\"type\":\"status\",\"timestamp\":1000,\"modified\":1000,"
                + "\"privacy\":1,\"note\":\"Post #" + tag + "\",\"tags\":[\"" + tag + "\"]}"));
        poster.data.put("checkins", checkIns);
        return tag;
    }

    /**
     * Opens the deep link, waits through Screens.next for an intent to the given screen class, and
     * opens that activity.
     */
    private static Activity follow(String link, Class<?> screen) throws Exception {
        return AppEntry.open(Screens.next(AppEntry.openLink(link), screen));
    }

    /** The discover feed of the tag, once it shows its one post. */
    private static ListView feed(Activity screen) throws Exception {
        // Waits up to 10 seconds for an adapter with exactly one item; a feed still loading or
        // holding other posts fails the assertion.
        ListView posts = screen.findViewById(R.id.fragment_newsfeed_expandable_list_view);
        assertTrue(AppEntry.waitFor(() -> posts.getAdapter() != null && posts.getAdapter().getCount() == 1, 10000));
        return posts;
    }

    /**
     * Calls the server's likes endpoint for the news id with a newly issued OAuth token for the
     * user and returns the raw body; an HTTP error status makes getInputStream throw.
     */
    private static String likes(String newsId, Store.User user) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(
                BackendServer.startDefault().baseUrl() + "v2/newsfeed/" + newsId + "/likes").openConnection();
        connection.setRequestProperty("Authorization", "OAuth " + BackendServer.startDefault().store().newToken(user));
        return new String(connection.getInputStream().readAllBytes(), "UTF-8");
    }

    /** Waits for the stand-in to hold this many likes of the post by the user. */
    private static boolean likesReach(String newsId, Store.User user, int count) throws Exception {
        // Polls until the likes array has exactly count entries; a failed request or parse is
        // rethrown as an AssertionError instead of returning false.
        return AppEntry.waitFor(() -> {
            try {
                return new ObjectMapper().readTree(likes(newsId, user)).get("likes").size() == count;
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        }, 10000);
    }

    /** A like without a name and picture sends nothing and opens the social settings; once a name and a picture are done there, it goes through. */
    @Test
    public void likingWithoutAPictureAsksForTheSocialProfileThenLikes() throws Exception {
        // The post is seeded before the reader signs in, and this reader has neither a name nor a
        // picture.
        String tag = post();
        Store.User me = reader(null, null);
        Activity screen = follow("com.cyvoria.glucosebuddyfree://discover?tag=" + tag, HashTagSearcherActivity.class);
        ListView posts = feed(screen);
        NewsFeed post = (NewsFeed) posts.getAdapter().getItem(0);
        // Clicks the like box on a row view freshly built for item 0.
        posts.getAdapter().getView(0, null, posts).findViewById(R.id.likes).performClick();
        // Instead of sending a like, the click must start the social settings screen.
        Intent socialSettings = Screens.next(screen, SocialSettingsActivity.class);
        // The pause gives any like request time to arrive, so a zero count shows nothing was sent,
        // both on the server and in the post's own likes header.
        Thread.sleep(300);
        assertEquals(0, json.readTree(likes(post.getId(), me)).get("likes").size());
        assertEquals(0, post.getLikesHeader().getCount());

        Activity settings = AppEntry.open(socialSettings);
        EditText name = settings.findViewById(R.id.edit_text_user_full_name);
        assertTrue(name.isShown() && name.getText().length() == 0); // on screen (not inside a hidden parent), empty
        assertEquals("Your name", String.valueOf(name.getHint())); // the empty fields say what they are for
        assertEquals("Write something about yourself", String.valueOf(((EditText) settings.findViewById(R.id.edit_text_user_quote)).getHint()));
        assertEquals(View.VISIBLE, settings.findViewById(R.id.toolbar_done).getVisibility());
        name.setText("Pat Pictured");
        // The chooser dialog's item at position 1 starts the picker intent, which then receives
        // the temp file's URI as its RESULT_OK data; three bytes are enough for that file.
        settings.findViewById(R.id.image_view_user_picture).performClick(); // the avatar: a photo from the gallery
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
        File photo = File.createTempFile("photo", ".jpg");
        Files.write(photo.toPath(), new byte[] {1, 2, 3});
        shadowOf(settings).receiveResult(shadowOf(settings).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        // Done must close the screen and save both fields on the phone; the picture is kept as the
        // picked local file URI, hence the file: prefix.
        settings.findViewById(R.id.toolbar_done).performClick();
        assertTrue(settings.isFinishing());
        UserProfile profile = TestProfileRepositoryImpl.INSTANCE.getUser().blockingGet();
        assertEquals("Pat Pictured", profile.getName());
        assertTrue(profile.getPicture().startsWith("file:"));

        ListView again = feed(follow("com.cyvoria.glucosebuddyfree://discover?tag=" + tag, HashTagSearcherActivity.class)); // with the new profile
        // This time the like goes through, so the server ends with exactly one like by the reader.
        again.getAdapter().getView(0, null, again).findViewById(R.id.likes).performClick();
        assertTrue(likesReach(post.getId(), me, 1));
    }

    @Test
    public void aSecondTapTakesTheLikeBack() throws Exception {
        String tag = post();
        // With both a name and a picture set, the first tap likes at once.
        Store.User me = reader("Liker", "me.jpg");
        ListView posts = feed(follow("com.cyvoria.glucosebuddyfree://discover?tag=" + tag, HashTagSearcherActivity.class));
        NewsFeed post = (NewsFeed) posts.getAdapter().getItem(0);
        CheckBox like = posts.getAdapter().getView(0, null, posts).findViewById(R.id.likes);
        like.performClick();
        // After the first tap the server holds one like and the post's header marks the reader's
        // own like.
        assertTrue(likesReach(post.getId(), me, 1));
        assertTrue(post.getLikesHeader().isUserLiked());
        // A second tap on the same box removes the like: the server count returns to zero and the
        // header neither counts nor marks the reader.
        like.performClick();
        assertTrue(likesReach(post.getId(), me, 0));
        assertEquals(0, post.getLikesHeader().getCount());
        assertTrue(!post.getLikesHeader().isUserLiked());
    }

    @Test
    public void aFriendIsNotFollowed() throws Exception {
        // The friend has only a first name, which the title check uses.
        Store.User friend = BackendServer.startDefault().store().createUser("friend" + System.nanoTime() + "@example.com", "secret1");
        friend.profile.put("first_name", "Frida");
        Store.User me = reader("Friend", "me.jpg");
        // Friendship is written on both sides in the store after the reader signs in, before the
        // profile screen loads.
        friend.data.put("friends", json.createArrayNode().add(me.id));
        me.data.put("friends", json.createArrayNode().add(friend.id));
        UserDetailsActivity profile = (UserDetailsActivity) follow("com.cyvoria.glucosebuddyfree://user/" + friend.id, UserDetailsActivity.class);
        TextView title = profile.findViewById(R.id.user_details_title);
        android.view.View follow = profile.findViewById(R.id.activity_user_details_right_button);
        assertTrue(AppEntry.waitFor(() -> "Frida".equals(title.getText().toString()) && follow.isEnabled(), 10000)); // the friend is shown
        follow.performClick();
        // The click ends in a toast that names the friend.
        assertTrue(ShadowToast.getTextOfLatestToast().contains("Frida"));
        // After a pause for any request, the reader's following list on the server is still
        // missing or empty.
        Thread.sleep(300);
        assertEquals(0, me.data.getOrDefault("following", json.createArrayNode()).size());
    }
}
