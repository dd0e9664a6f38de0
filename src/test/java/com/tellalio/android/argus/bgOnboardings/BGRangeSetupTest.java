package com.tellalio.android.argus.bgOnboardings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.preferences.GlucoseBuddyParameters;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The blood-glucose range set-up the main screen opens while no range is set: set range -> low/high
 * values -> better insights -> very low/very high values, each answer saved in GlucoseBuddyParameters.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class) // the app's own Application joins the build with the start issue
public class BGRangeSetupTest {
    private static Intent next(Activity activity, Class<?> expected) {
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(expected.getName(), next.getComponent().getClassName());
        return next;
    }

    @Test
    public void rangeScreensSaveTheEnteredValues() {
        SetBGRangeActivity range = Robolectric.buildActivity(SetBGRangeActivity.class).setup().get();
        range.findViewById(R.id.setBGRange).performClick();
        Intent inputIntent = next(range, SetInputBGValuesActivity.class);
        assertTrue(range.isFinishing());

        SetInputBGValuesActivity input = Robolectric.buildActivity(SetInputBGValuesActivity.class, inputIntent).setup().get();
        ((EditText) input.findViewById(R.id.lowBGValue)).setText("70");
        ((EditText) input.findViewById(R.id.highBGValue)).setText("180");
        input.findViewById(R.id.continuebtn).performClick();
        Intent insightsIntent = next(input, GetBetterInsightsActivity.class);

        GlucoseBuddyParameters parameters = new GlucoseBuddyParameters(input);
        assertEquals("70", parameters.getBGLowValue());
        assertEquals("180", parameters.getBGHighValue());

        GetBetterInsightsActivity insights = Robolectric.buildActivity(GetBetterInsightsActivity.class, insightsIntent).setup().get();
        insights.findViewById(R.id.yesOfCourse).performClick();
        Intent lowIntent = next(insights, SetLowBGValuesActivity.class);

        SetLowBGValuesActivity low = Robolectric.buildActivity(SetLowBGValuesActivity.class, lowIntent).setup().get();
        ((EditText) low.findViewById(R.id.veryLowBgValue)).setText("54");
        ((EditText) low.findViewById(R.id.veryHighBGValue)).setText("250");
        low.findViewById(R.id.continuebtn).performClick();
        assertTrue(low.isFinishing());

        parameters = new GlucoseBuddyParameters(low);
        assertEquals("54", parameters.getBGVeryLowValue());
        assertEquals("250", parameters.getBGVeryHighValue());
    }
}
