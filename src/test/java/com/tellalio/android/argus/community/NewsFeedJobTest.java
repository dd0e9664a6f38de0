/*
 * Runs one long scenario through the discover feed. Two public check-ins of one poster, each with
 * its own fresh tag, are seeded in the store, and the reader signs in with a name and a picture. A
 * deep link then opens the feed for the first tag. The test checks the row's message, author and
 * relative time, that loading the next page adds nothing, that a like reaches the server, and that
 * a hashtag search switches the feed to the second post. The likes helper reads the server
 * directly with a token issued for the reader.
 */
package com.tellalio.android.argus.community;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.text.format.DateUtils;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.tellalio.android.argus.AppEntry;
import com.tellalio.android.argus.R;
import com.tellalio.android.argus.api.model.NewsFeed;
import com.tellalio.android.argus.api.model.UserPointer;
import com.tellalio.android.argus.authentication.TestProfileRepositoryImpl;
import com.tellalio.android.argus.testing.Screens;
import com.tellalio.backend.BackendServer;
import com.tellalio.backend.Store;

import java.net.HttpURLConnection;
import java.net.URL;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Community: a hashtag link opens the discover feed of that tag with the posts the stand-in holds;
 * liking one reaches the stand-in, and searching another hashtag and picking it shows its posts.
 */
@RunWith(RobolectricTestRunner.class)
public class NewsFeedJobTest {

    @Test
    public void theFeedShowsPostsTakesALikeAndSearchesAHashtag() throws Exception {
        // Both tags carry nanoTime, so each run's feed and search results hold only these posts.
        String walk = "walk" + System.nanoTime();
        String swim = "swim" + System.nanoTime();
        ObjectMapper json = new ObjectMapper();
        Store.User poster = AppEntry.signIn("poster" + System.nanoTime() + "@example.com");
        // An hour back gives a fixed age that the row's time label is compared against below.
        long hourAgo = System.currentTimeMillis() - 3600_000L;
        ObjectNode checkIns = json.createObjectNode();
        checkIns.set("71", json.readTree("{\"id\":\"71\",\"type\":\"status\",\"timestamp\":" + hourAgo + ",\"modified\":" + hourAgo + ","
                + "\"privacy\":1,\"note\":\"Morning #" + walk + "\",\"tags\":[\"" + walk + "\"]}"));
        checkIns.set("72", json.readTree("{\"id\":\"72\",\"type\":\"status\",\"timestamp\":" + hourAgo + ",\"modified\":" + (hourAgo + 1) + ","
                + "\"privacy\":1,\"note\":\"Lake #" + swim + "\",\"tags\":[\"" + swim + "\"]}"));
        poster.data.put("checkins", checkIns);
        // The reader signs in last, making it the phone's account.
        Store.User me = AppEntry.signIn("reader" + System.nanoTime() + "@example.com");
        me.profile.put("name", "Reader").put("picture", "me.jpg");
        Application app = RuntimeEnvironment.getApplication();
        AppEntry.prepareDevice(app);
        TestProfileRepositoryImpl.INSTANCE.refresh(); // as signing in does: the phone keeps the server's profile
        assertTrue(AppEntry.waitFor(() -> "Reader".equals(TestProfileRepositoryImpl.INSTANCE.getUser().blockingGet().getName()), 10000));
        AppEntry.bindSyncService(app);
        try {
            Activity link = AppEntry.openLink("com.cyvoria.glucosebuddyfree://discover?tag=" + walk);
            HashTagSearcherActivity feed = (HashTagSearcherActivity) AppEntry.open(Screens.next(link, HashTagSearcherActivity.class));
            ListView posts = feed.findViewById(R.id.fragment_newsfeed_expandable_list_view);
            // The walk feed must hold exactly post 71, with its note as the message and the poster
            // as its author.
            assertTrue(AppEntry.waitFor(() -> posts.getAdapter() != null && posts.getAdapter().getCount() == 1, 10000));
            NewsFeed post = (NewsFeed) posts.getAdapter().getItem(0);
            assertEquals("Morning #" + walk, post.getMessage());
            assertEquals(poster.id, post.getFromId());
            TextView when = posts.getAdapter().getView(0, null, posts).findViewById(R.id.expandable_group_row_newsfeed_when);
            // The label must equal DateUtils output with minute resolution and the abbreviated
            // format, so a post one hour old shows the abbreviated form of one hour ago.
            assertEquals(DateUtils.getRelativeTimeSpanString(hourAgo, System.currentTimeMillis(), DateUtils.MINUTE_IN_MILLIS,
                    DateUtils.FORMAT_ABBREV_RELATIVE).toString(), when.getText().toString());
            // Scrolling to the last row asks for the next page; once refreshing stops, the count
            // is still 1, so no extra or repeated post was added.
            posts.smoothScrollToPosition(posts.getAdapter().getCount() - 1); // the next page
            assertTrue(AppEntry.waitFor(() -> !((SwipeRefreshLayout) feed.findViewById(R.id.swipe_container)).isRefreshing(), 10000));
            assertEquals(1, posts.getAdapter().getCount());

            CheckBox like = posts.getAdapter().getView(0, null, posts).findViewById(R.id.likes);
            like.performClick();
            // The token is issued for the reader only to read the likes; the wait passes once the
            // JSON holds an entry with the reader's id.
            String token = BackendServer.startDefault().store().newToken(me);
            assertTrue(AppEntry.waitFor(() -> likes(post.getId(), token).contains("\"id\":\"" + me.id + "\""), 10000));

            Toolbar toolbar = feed.findViewById(R.id.activity_hashtag_searcher_toolbar);
            SearchView search = (SearchView) toolbar.getMenu().findItem(R.id.action_search).getActionView();
            // Dropping the last two characters means the search must match a prefix: for a tag
            // swim12345 the query is #swim123.
            search.setQuery("#" + swim.substring(0, swim.length() - 2), false);
            ListView found = feed.findViewById(R.id.hash_tag_searcher_listview);
            // The suggestion list must hold one entry named with the full hashtag, including the
            // #.
            assertTrue(AppEntry.waitFor(() -> found.getAdapter().getCount() == 1
                    && ("#" + swim).equals(((UserPointer) found.getAdapter().getItem(0)).getName()), 10000));
            // Clicking the suggestion reloads the same posts list, which must then show the swim
            // post.
            found.getAdapter().getView(0, null, found).performClick();
            assertTrue(AppEntry.waitFor(() -> posts.getAdapter().getCount() == 1
                    && ((NewsFeed) posts.getAdapter().getItem(0)).getMessage().equals("Lake #" + swim), 10000));
        } finally {
            // In finally so the opened screens are closed even when an assertion fails.
            AppEntry.closeScreens();
        }
    }

    /** The likes the stand-in holds for a news item, as its JSON. */
    private static String likes(String newsId, String token) {
        // Any failure, an HTTP error status included, is rethrown as an AssertionError, so callers
        // such as the waitFor lambda need not handle a checked exception.
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(
                    BackendServer.startDefault().baseUrl() + "v2/newsfeed/" + newsId + "/likes").openConnection();
            connection.setRequestProperty("Authorization", "OAuth " + token);
            return new String(connection.getInputStream().readAllBytes(), "UTF-8");
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
