/*
 * Two Robolectric tests drive the heart-rate resolver activity directly, with no other screen
 * starting it. Each test first gives the application to the context provider and then prepares the
 * device. The first test builds the activity from a bare intent and checks that it is already
 * finishing after create. The second test signs a user in, sets the first-launch flag and passes
 * the heart-rate activity definition. It then checks that full setup started the heart-rate info
 * activity for a result and left the resolver in its tutorial state.
 */
package com.tellalio.android.argus.check_ins.details;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Parcelable;

import com.tellalio.android.argus.AppEntry;
import com.tellalio.android.argus.heartrateinfo.InstantHeartRateInfoActivity;
import com.tellalio.android.argus.preferences.IHRPreferencesImpl;
import com.tellalio.android.argus.utils.AppContextProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowChoreographer;

/** The heart-rate resolver's own rules: it needs an activity definition, and a first launch shows the tutorial before measuring. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class HeartRateResolverRulesTest {

    @Test
    public void withoutAnActivityDefinitionItClosesAtOnce() {
        Application app = RuntimeEnvironment.getApplication();
        // The context provider is given the application before the device is prepared and before
        // any activity is built from it.
        AppContextProvider.setContext(app);
        AppEntry.prepareDevice(app);
        // Only create runs here, so the finishing state can only come from onCreate, with the
        // intent carrying no definition extra.
        HeartRateResolverActivity resolver = Robolectric.buildActivity(HeartRateResolverActivity.class,
                new Intent(app, HeartRateResolverActivity.class)).create().get();
        assertTrue(resolver.isFinishing());
    }

    @Test
    public void aFirstLaunchShowsTheTutorialBeforeMeasuring() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppContextProvider.setContext(app);
        AppEntry.prepareDevice(app);
        AppEntry.signIn("tutorial@example.com");
        // The flag is set before the activity is built, so setup sees a first launch and takes the
        // tutorial path.
        new IHRPreferencesImpl().setIsFirstLaunch(true);
        // As on a phone, animation frames come with the clock (the monitor's pulse animation repeats).
        ShadowChoreographer.setPaused(true);
        Intent open = new Intent(app, HeartRateResolverActivity.class).putExtra(
                HeartRateResolverActivity.EXTRA_ACTIVITY_DEFINITION_KEY, (Parcelable)
                        ActivityDefinitionsProvider.getInstance().getActivityForType("heartrate", null));
        ActivityController<HeartRateResolverActivity> controller = Robolectric.buildActivity(HeartRateResolverActivity.class, open);
        try {
            HeartRateResolverActivity resolver = controller.setup().get();
            // This returns the earliest intent started for a result, so the tutorial has to be the
            // resolver's first such start.
            Intent tutorial = shadowOf(resolver).getNextStartedActivityForResult().intent;
            assertNotNull(tutorial);
            assertEquals(InstantHeartRateInfoActivity.class.getName(), tutorial.getComponent().getClassName());
            assertTrue(resolver.isShowingTutorial());
        } finally {
            // The activity is paused, stopped and destroyed even when an assertion fails, so it
            // does not outlive the test.
            controller.pause().stop().destroy();
        }
    }
}
