/*
 * Two Robolectric tests of a free user's ads. The first starts the default backend, prepares the
 * device, signs in a new user and binds the sync service. It then follows the add-check-in deep
 * link to SelectActivity, taps the sleep button and builds the SleepTimeResolverActivity that tap
 * starts. On that screen it checks the ad container. The second builds AdsAdapter twice over the
 * same six titled ads and one IHRPreferencesImpl, and expects the second build to keep the
 * shuffled order the first one made.
 */
package com.tellalio.android.argus.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;
import com.tellalio.android.argus.AppEntry;
import com.tellalio.android.argus.R;
import com.tellalio.android.argus.check_ins.details.SleepTimeResolverActivity;
import com.tellalio.android.argus.deeplink.ParseDeepLinkActivity;
import com.tellalio.android.argus.main_menu.SelectActivity;
import com.tellalio.android.argus.main_menu.ads.AdsAdapter;
import com.tellalio.android.argus.preferences.IHRPreferencesImpl;
import com.tellalio.android.argus.testing.Screens;
import com.tellalio.backend.BackendServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * A free user's sleep screen, opened from the add-check-in selector the way the app opens it,
 * carries the ad switcher: the AdMob banner (through the ads stand-in) and the in-house banner.
 */
@RunWith(RobolectricTestRunner.class)
public class FreeUserAdsTest {

    @After
    public void endServices() {
        // Runs after each test, whether it passed or failed.
        AppEntry.closeScreens();
    }

    @Test
    public void aFreeUsersSleepScreenShowsTheBanners() throws Exception {
        BackendServer.startDefault();
        Application app = RuntimeEnvironment.getApplication();
        AppEntry.prepareDevice(app);
        // System.nanoTime() gives each run its own address, so an account left from an earlier run
        // is not reused.
        AppEntry.signIn("ads" + System.nanoTime() + "@example.com");
        AppEntry.bindSyncService(app);
        // Stays null until the sleep screen is built, so the finally block tears the screen down
        // only if setup got that far.
        ActivityController<SleepTimeResolverActivity> sleep = null;
        try {
            Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("com.cyvoria.glucosebuddyfree://checkins/add"));
            ParseDeepLinkActivity parse = Robolectric.buildActivity(ParseDeepLinkActivity.class, link).setup().get();
            SelectActivity select = (SelectActivity) AppEntry.open(Screens.next(parse, SelectActivity.class));
            View sleepButton = select.findViewById(R.id.sleep_button); // an image button that takes a tap on its picture
            // MotionEvent times are on the uptime clock, so both events are based on this reading.
            long now = SystemClock.uptimeMillis();
            float x = sleepButton.getWidth() / 2f;
            float y = sleepButton.getHeight() / 2f;
            // A down and then an up at the same point, 50 ms apart and sharing the same down time,
            // make one tap at the button's centre.
            sleepButton.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
            sleepButton.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
            // Screens.next gives the intent the tap started; setup() runs the new screen through
            // create, start and resume.
            sleep = Robolectric.buildActivity(SleepTimeResolverActivity.class, Screens.next(select, SleepTimeResolverActivity.class)).setup();

            ViewGroup ads = sleep.get().findViewById(R.id.my_ads_container);
            // The container holds exactly one child, the switcher, and both banners are found
            // inside it.
            assertEquals(1, ads.getChildCount());
            assertTrue(ads.getChildAt(0) instanceof AdSwitcherImpl);
            assertTrue(ads.findViewById(R.id.ad_view_banner) instanceof AdView);
            assertEquals(View.VISIBLE, ads.findViewById(R.id.inhouse_banner).getVisibility());
        } finally {
            if (sleep != null) {
                // Tears the screen down in lifecycle order: pause, then stop, then destroy.
                sleep.pause().stop().destroy();
            }
        }
    }

    /**
     * The in-house banner's ads in a shuffled order, as the banner builds them: the launch that turns shuffling on
     * stores a new order, and a later launch, shuffling still on, shows the stored one.
     */
    @Test
    public void theInHouseBannersShuffledOrderIsKeptForLaterLaunches() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        IHRPreferencesImpl prefs = new IHRPreferencesImpl(app);
        ArrayList<HashMap<String, Object>> ads = new ArrayList<>();
        List<String> listed = new ArrayList<>();
        for (int i = 1; i <= 6; i++) {
            HashMap<String, Object> ad = new HashMap<>();
            ad.put("title", "Ad " + i);
            ads.add(ad);
            listed.add("Ad " + i);
        }
        List<String> shuffled;
        // Six ads can shuffle back into their listed order, a 1 in 720 chance. Retrying until the
        // order differs means the later match can only come from the stored order.
        do {
            // Each adapter gets its own copy of the list, so any reordering it does leaves the ads
            // list in its listed order.
            shuffled = titles(new AdsAdapter(app, new ArrayList<>(ads), prefs, null, true, "", true));
        } while (shuffled.equals(listed));
        // The same inputs with the last flag false must give back the order the first adapter
        // produced, which both adapters reach through prefs.
        assertEquals(shuffled, titles(new AdsAdapter(app, new ArrayList<>(ads), prefs, null, true, "", false)));
    }

    /**
     * Instantiates every page into a throwaway FrameLayout and reads each ad_title, giving the
     * order in which the banner shows the ads.
     */
    private static List<String> titles(AdsAdapter banner) {
        FrameLayout pager = new FrameLayout(RuntimeEnvironment.getApplication());
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < banner.getCount(); i++) {
            titles.add(((TextView) ((View) banner.instantiateItem(pager, i)).findViewById(R.id.ad_title)).getText().toString());
        }
        return titles;
    }
}
