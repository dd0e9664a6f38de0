package com.tellalio.android.argus.community;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentActivity;

import com.tellalio.android.argus.AppEntry;
import com.tellalio.android.argus.R;
import com.tellalio.android.argus.api.model.UserPointer;
import com.tellalio.android.argus.authentication.TestProfileRepositoryImpl;
import com.tellalio.android.argus.check_ins.details.UserDetailsActivity;
import com.tellalio.android.argus.check_ins.sync.CheckInsSyncService;
import com.tellalio.android.argus.testing.Screens;
import com.tellalio.android.argus.view.CenteredCustomFontViewWithText;
import com.tellalio.backend.Store;

import hell.views.CollectionView;

import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Community: the find-friends link opens the friend finder, and searching a name lists the users
 * the social endpoints find; a friend request sent from a profile can be revoked, and accepted from
 * the sender's profile it makes the two friends.
 */
@RunWith(RobolectricTestRunner.class)
public class FriendsJobTest {

    @After
    public void closeScreens() {
        AppEntry.closeScreens(); // the screens it opened would otherwise keep listening in later tests
    }

    @Test
    public void theFriendFinderFindsAUserByName() throws Exception {
        Store.User me = AppEntry.signIn("finder" + System.nanoTime() + "@example.com");
        me.profile.put("name", "Finder").put("picture", "me.jpg");
        Store.User friend = AppEntry.signIn("found" + System.nanoTime() + "@example.com");
        friend.profile.put("first_name", "Zelda").put("last_name", "Quill" + friend.id);
        AppEntry.signIn(me.email);
        Application app = RuntimeEnvironment.getApplication();
        AppEntry.prepareDevice(app);
        TestProfileRepositoryImpl.INSTANCE.refresh(); // as signing in does: the phone keeps the server's profile
        assertTrue(AppEntry.waitFor(() -> "Finder".equals(TestProfileRepositoryImpl.INSTANCE.getUser().blockingGet().getName()), 10000));
        CheckInsSyncService sync = Robolectric.buildService(CheckInsSyncService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, CheckInsSyncService.class),
                sync.onBind(new Intent(app, CheckInsSyncService.class)));
        try {
            Activity link = AppEntry.openLink("com.cyvoria.glucosebuddyfree://friends/find");
            FragmentActivity finder = (FragmentActivity) AppEntry.open(Screens.next(link, FriendsActivity.class));
            android.view.View page = finder.getSupportFragmentManager().findFragmentByTag(AbstractFriendsFragment.TAG).requireView();
            Toolbar toolbar = page.findViewById(com.cyvoria.glucosebuddyfree.R.id.main_menu_toolbar);
            SearchView search = (SearchView) toolbar.getMenu().findItem(R.id.action_search).getActionView();
            search.setQuery("quill" + friend.id, false);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2)); // the finder waits for typing to pause
            ListView found = page.findViewById(R.id.fragment_friend_finder_listview);
            assertTrue(AppEntry.waitFor(() -> found.getAdapter().getCount() - found.getHeaderViewsCount() == 1, 10000));
            assertEquals(friend.id, ((UserPointer) found.getAdapter().getItem(found.getHeaderViewsCount())).getId());
        } finally {
            sync.onDestroy();
        }
    }

    /** Signs the user in and opens the other's profile from a user link; its friend button, once it reads the label and the timeline is shown. */
    private static CenteredCustomFontViewWithText friendButton(Store.User user, Store.User other, String label) throws Exception {
        AppEntry.signIn(user.email);
        TestProfileRepositoryImpl.INSTANCE.refresh(); // as signing in does: the phone keeps the server's profile
        assertTrue(AppEntry.waitFor(() -> user.id.equals(TestProfileRepositoryImpl.INSTANCE.getUser().blockingGet().getId()), 10000));
        Activity link = AppEntry.openLink("com.cyvoria.glucosebuddyfree://user/" + other.id);
        Activity profile = AppEntry.open(Screens.next(link, UserDetailsActivity.class));
        CenteredCustomFontViewWithText button = profile.findViewById(R.id.activity_user_details_left_button);
        CollectionView timeline = profile.findViewById(R.id.collection_view); // shown with the phone's own profile, which the button reads
        assertTrue(label, AppEntry.waitFor(() -> button.isEnabled() && label.equals(button.getText()) && timeline.getAdapter() != null, 10000));
        return button;
    }

    @Test
    public void anAcceptedFriendRequestMakesTwoFriends() throws Exception {
        Store.User other = AppEntry.signIn("asked" + System.nanoTime() + "@example.com");
        other.profile.put("name", "Asked").put("picture", "other.jpg");
        Store.User me = AppEntry.signIn("asking" + System.nanoTime() + "@example.com");
        me.profile.put("name", "Asking").put("picture", "me.jpg");
        Application app = RuntimeEnvironment.getApplication();
        AppEntry.prepareDevice(app);
        AppEntry.bindSyncService(app);

        CenteredCustomFontViewWithText ask = friendButton(me, other, "Add Friend");
        ask.performClick();
        assertTrue(AppEntry.waitFor(() -> ask.isEnabled() && "Revoke".equals(ask.getText()), 10000));
        ask.performClick(); // taken back, the request can be sent again
        assertTrue(AppEntry.waitFor(() -> ask.isEnabled() && "Add Friend".equals(ask.getText()), 10000));
        ask.performClick();
        assertTrue(AppEntry.waitFor(() -> ask.isEnabled() && "Revoke".equals(ask.getText()), 10000));

        CenteredCustomFontViewWithText accept = friendButton(other, me, "Accept");
        accept.performClick();
        assertTrue(AppEntry.waitFor(() -> accept.isEnabled() && "Friend".equals(accept.getText()), 10000));
        assertEquals("[\"" + other.id + "\"]", me.data.get("friends").toString());
        assertEquals("[\"" + me.id + "\"]", other.data.get("friends").toString());
    }
}
