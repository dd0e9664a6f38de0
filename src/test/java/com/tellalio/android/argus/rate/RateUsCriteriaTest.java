/*
 * Checks GlucoseBuddyDialogShowCriteria against RateUsSharedPreferences on the Robolectric
 * application: the prompt is off with no events, on after nine events, and off again once the rate
 * button is recorded.
 */
package com.tellalio.android.argus.rate;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The app's rate-us rule: the prompt waits for nine distinct significant events and never returns once rated. */
@RunWith(RobolectricTestRunner.class)
public class RateUsCriteriaTest {

    @Test
    public void promptAfterNineEventsUntilRated() {
        RateUsSharedPreferences prefs = new RateUsSharedPreferences(RuntimeEnvironment.getApplication());
        GlucoseBuddyDialogShowCriteria criteria = new GlucoseBuddyDialogShowCriteria(prefs);
        assertFalse(criteria.shouldShowRateDialog());
        for (int i = 0; i < 9; i++) {
            // The index in each name makes the nine events distinct.
            prefs.reportSignificantEvent("check-in " + i);
        }
        assertTrue(criteria.shouldShowRateDialog());
        prefs.userClickedOnRateButton();
        assertFalse(criteria.shouldShowRateDialog());
    }
}
