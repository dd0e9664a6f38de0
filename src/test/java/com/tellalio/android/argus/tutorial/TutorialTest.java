package com.tellalio.android.argus.tutorial;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.testing.Screens;

import android.content.Intent;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The main screen's tutorial: its first page's "next" opens the log tutorial page. */
@RunWith(RobolectricTestRunner.class)
public class TutorialTest {
    @Test
    public void firstTutorialPageLeadsToTheLogPage() throws Exception {
        android.app.Activity main = Robolectric.buildActivity(android.app.Activity.class).setup().get();
        GBTutorialActivity.start(main, 0); // as MainActivity opens it
        Intent started = org.robolectric.Shadows.shadowOf(main).getNextStartedActivity();
        GBTutorialActivity page = Robolectric.buildActivity(GBTutorialActivity.class, started).setup().get();
        page.findViewById(R.id.nextButton).performClick();
        Screens.next(page, GBLogTutorialActivity.class);
    }
}
