package com.tellalio.android.argus.check_ins.details;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.tellalio.android.argus.AppEntry;
import com.tellalio.android.argus.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Every check-in a resolver makes is built from its activity definition: started without one, it closes at once. */
@RunWith(RobolectricTestRunner.class)
public class ResolverRulesTest {

    @Test
    public void aResolverStartedWithoutAnActivityDefinitionClosesWithoutItsScreen() throws Exception {
        AppEntry.signIn("norule" + System.nanoTime() + "@example.com");
        Application app = RuntimeEnvironment.getApplication();
        AppEntry.prepareDevice(app);
        for (Class<? extends Activity> resolver : java.util.List.of(UserActivityResolverActivity.class,
                HeartRateResolverActivity.class, SleepTimeResolverActivity.class)) {
            // As on a phone, an activity finishing in onCreate is neither started nor resumed: it is destroyed.
            ActivityController<? extends Activity> screen = Robolectric.buildActivity(resolver, new Intent(app, resolver)).create();
            assertTrue(resolver.getSimpleName(), screen.get().isFinishing());
            assertNull(resolver.getSimpleName(), screen.get().findViewById(R.id.frame_layout));
            screen.destroy();
        }
    }
}
