/*
 * Drives a follow through the app's screens against the in-process BackendServer. Two users are
 * signed in and the phone keeps the follower's profile; a deep link opens the followed user's
 * profile screen. A tap on the follow button is checked first on the button and the follower
 * count, then on the followers list screen that the count opens. The finally block closes every
 * opened screen even when an assertion fails.
 */
package com.tellalio.android.argus.community;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.widget.Checkable;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.tellalio.android.argus.AppEntry;
import com.tellalio.android.argus.R;
import com.tellalio.android.argus.api.model.UserPointer;
import com.tellalio.android.argus.authentication.TestProfileRepositoryImpl;
import com.tellalio.android.argus.check_ins.details.UserDetailsActivity;
import com.tellalio.android.argus.settings.UserProfileFragment;
import com.tellalio.android.argus.testing.Screens;
import com.tellalio.backend.Store;

import hell.views.CollectionView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Community: a user link opens another user's profile; following that user reaches the stand-in,
 * the profile then shows it followed, and its followers list holds the follower.
 */
@RunWith(RobolectricTestRunner.class)
public class FollowJobTest {

    @Test
    public void followingAUserListsTheFollower() throws Exception {
        // The follower signs in second, so it is the phone's account; the followed user needs only
        // a first name for the title check.
        Store.User other = AppEntry.signIn("followed" + System.nanoTime() + "@example.com");
        other.profile.put("first_name", "Olive");
        Store.User me = AppEntry.signIn("follower" + System.nanoTime() + "@example.com");
        me.profile.put("name", "Follower").put("first_name", "Fern").put("picture", "me.jpg");
        Application app = RuntimeEnvironment.getApplication();
        AppEntry.prepareDevice(app);
        TestProfileRepositoryImpl.INSTANCE.refresh(); // as signing in does: the phone keeps the server's profile
        // Waiting for the name rather than the id confirms the refreshed profile holds the fields
        // set above.
        assertTrue(AppEntry.waitFor(() -> "Follower".equals(TestProfileRepositoryImpl.INSTANCE.getUser().blockingGet().getName()), 10000));
        AppEntry.bindSyncService(app);
        try {
            Activity link = AppEntry.openLink("com.cyvoria.glucosebuddyfree://user/" + other.id);
            UserDetailsActivity profile = (UserDetailsActivity) AppEntry.open(Screens.next(link, UserDetailsActivity.class));
            android.view.View follow = profile.findViewById(R.id.activity_user_details_right_button);
            UserProfileFragment page = (UserProfileFragment) profile.getSupportFragmentManager().findFragmentById(R.id.fragment_user_profile);
            TextView title = profile.findViewById(R.id.user_details_title);
            CollectionView timeline = profile.findViewById(R.id.collection_view);
            // the user is shown, and the timeline with the phone's own profile, which the follow button reads
            assertTrue(AppEntry.waitFor(() -> "Olive".equals(title.getText().toString()) && follow.isEnabled()
                    && timeline.getAdapter() != null, 10000));
            // Before the tap the follow button is unchecked.
            assertFalse(((Checkable) follow).isChecked());
            follow.performClick();
            // The follow is done once the button is enabled and checked again and the followers
            // text begins with "1 ".
            assertTrue(AppEntry.waitFor(() -> follow.isEnabled() && ((Checkable) follow).isChecked()
                    && page.followers.getText().toString().startsWith("1 "), 10000));

            // Tapping the followers count opens the list screen, whose single entry must carry the
            // follower's id.
            page.followers.performClick();
            FragmentActivity list = (FragmentActivity) AppEntry.open(Screens.next(profile, UserPointerListActivity.class));
            ListView followers = list.findViewById(R.id.fragment_friend_request_listview);
            assertTrue(AppEntry.waitFor(() -> followers.getAdapter() != null && followers.getAdapter().getCount() == 1, 10000));
            assertEquals(me.id, ((UserPointer) followers.getAdapter().getItem(0)).getId());
        } finally {
            // In finally so the opened activities never outlive this test.
            AppEntry.closeScreens();
        }
    }
}
