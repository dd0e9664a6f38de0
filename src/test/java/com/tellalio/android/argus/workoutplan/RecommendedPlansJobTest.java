package com.tellalio.android.argus.workoutplan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;

import androidx.viewpager.widget.ViewPager;

import com.tellalio.android.argus.AppEntry;
import com.tellalio.android.argus.R;
import com.tellalio.android.argus.deeplink.ParseDeepLinkActivity;
import com.tellalio.android.argus.premium.PremiumPurchaseActivity;
import com.tellalio.android.argus.sensor.MotionMonitorService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * The recommended plans: the plans deep link opens the recommended programs, which lists the programs the
 * backend offers (programs/v1/programs); a free user choosing one is sent to the premium purchase screen.
 */
@RunWith(RobolectricTestRunner.class)
public class RecommendedPlansJobTest {

    private MotionMonitorService motion;
    private ActivityController<ParseDeepLinkActivity> link;

    @After
    public void tearDown() {
        if (link != null) {
            link.pause().stop().destroy();
        }
        if (motion != null) {
            motion.onDestroy();
        }
        AppEntry.closeScreens();
    }

    @Test
    public void deepLinkListsTheProgramsAndAProgramAsksAFreeUserToUpgrade() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppEntry.prepareDevice(app);
        AppEntry.signIn("plans" + System.nanoTime() + "@example.com");
        // The deep link screen hands the link over once the motion monitor service is bound.
        Intent bind = new Intent(app, MotionMonitorService.class);
        motion = Robolectric.buildService(MotionMonitorService.class, bind).create().get();
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind, new ComponentName(app, MotionMonitorService.class), motion.onBind(bind));

        link = Robolectric.buildActivity(ParseDeepLinkActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.fitnessbuddyapp.com/d=3"))).setup();
        Intent recommended = AppEntry.nextStarted(5000);
        assertNotNull(recommended);
        assertEquals(PlanRecommendationActivity.class.getName(), recommended.getComponent().getClassName());
        Activity screen = AppEntry.open(recommended);

        ViewPager programs = screen.findViewById(R.id.viewpager);
        assertTrue(AppEntry.waitFor(() -> programs.getAdapter() != null && programs.getChildCount() > 0, 15000));
        assertEquals(2, programs.getAdapter().getCount()); // the stand-in's two programs

        programs.getChildAt(0).findViewById(R.id.mainImg).performClick();
        Intent next = AppEntry.nextStarted(5000);
        assertNotNull(next);
        assertEquals(PremiumPurchaseActivity.class.getName(), next.getComponent().getClassName());
    }
}
