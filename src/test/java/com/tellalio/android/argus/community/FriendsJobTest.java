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
import com.tellalio.android.argus.check_ins.sync.CheckInsSyncService;
import com.tellalio.android.argus.testing.Screens;
import com.tellalio.backend.Store;

import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Community: the find-friends link opens the friend finder, and searching a name lists the users
 * the social endpoints find.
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
}
