/*
 * Tests the blood-glucose range onboarding that the Insights tab starts for a newly signed-in
 * user. Each test signs in a fresh account, finds the Insights tab once the tabs are laid out, and
 * follows each screen to the next through the intent it started. The first test checks the low,
 * high, very low and very high values saved in GlucoseBuddyParameters. The second test checks that
 * a high value typed before Back is shown again later. Teardown closes every screen AppEntry
 * opened.
 */
package com.tellalio.android.argus.bgOnboardings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.material.tabs.TabLayout;
import com.tellalio.android.argus.AppEntry;
import com.tellalio.android.argus.R;
import com.tellalio.android.argus.main_menu.MainActivity;
import com.tellalio.android.argus.main_menu.MainScreenViewPager;
import com.tellalio.android.argus.preferences.GlucoseBuddyParameters;
import com.tellalio.android.argus.widget.NonSwipableViewPager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The insights tab asks a user with no blood-glucose range to set one: set range -> low/high values
 * -> better insights -> very low/very high values, each answer saved in GlucoseBuddyParameters.
 */
@RunWith(RobolectricTestRunner.class)
public class BGRangeSetupTest {

    @After
    public void closeScreens() {
        AppEntry.closeScreens();
    }

    /** The main screen's Insights tab, once the tabs are laid out. */
    private static View insightsTab(MainActivity main) throws InterruptedException {
        // The tab strip and the pager adapter are read together because the index of the Insights
        // tab comes from the adapter.
        TabLayout tabs = main.findViewById(R.id.toolbar_tab_view);
        MainScreenViewPager pages = (MainScreenViewPager) ((NonSwipableViewPager) main.findViewById(R.id.view_pager)).getAdapter();
        // Tabs get their custom views after layout, so this waits up to 15000 ms for a tab per
        // page and for the Insights tab's view.
        assertTrue(AppEntry.waitFor(() -> tabs.getTabCount() == pages.getCount()
                && tabs.getTabAt(pages.getInsightsTabIndex()).getCustomView() != null, 15000));
        // Touches go to the action_tabs view inside the tab's custom view, not to the tab itself.
        return tabs.getTabAt(pages.getInsightsTabIndex()).getCustomView().findViewById(R.id.action_tabs);
    }

    @Test
    public void rangeScreensSaveTheEnteredValues() throws Exception {
        // A new address gives a user with no range, so Insights starts the range screen.
        AppEntry.signIn("range" + System.nanoTime() + "@example.com");
        MainActivity main = AppEntry.mainScreen();
        insightsTab(main).performClick();

        SetBGRangeActivity range = (SetBGRangeActivity) AppEntry.open(AppEntry.nextStarted(main, SetBGRangeActivity.class));
        // The button labelled with bg_range_set shows that no range is stored yet.
        assertEquals(range.getString(R.string.bg_range_set), ((TextView) range.findViewById(R.id.startMeasuringBtn)).getText().toString());
        range.findViewById(R.id.setBGRange).performClick();
        SetInputBGValuesActivity input = (SetInputBGValuesActivity) AppEntry.open(AppEntry.nextStarted(range, SetInputBGValuesActivity.class));
        // The range screen finishes itself once it starts the input screen.
        assertTrue(range.isFinishing());

        ((EditText) input.findViewById(R.id.lowBGValue)).setText("70");
        ((EditText) input.findViewById(R.id.highBGValue)).setText("180");
        input.findViewById(R.id.continuebtn).performClick();
        GetBetterInsightsActivity insights = (GetBetterInsightsActivity) AppEntry.open(AppEntry.nextStarted(input, GetBetterInsightsActivity.class));
        // A fresh parameters object reads back what Continue stored; the values are compared as
        // strings.
        GlucoseBuddyParameters parameters = new GlucoseBuddyParameters(input);
        assertEquals("70", parameters.getBGLowValue());
        assertEquals("180", parameters.getBGHighValue());

        insights.findViewById(R.id.yesOfCourse).performClick();
        SetLowBGValuesActivity low = (SetLowBGValuesActivity) AppEntry.open(AppEntry.nextStarted(insights, SetLowBGValuesActivity.class));
        ((EditText) low.findViewById(R.id.veryLowBgValue)).setText("54");
        ((EditText) low.findViewById(R.id.veryHighBGValue)).setText("250");
        low.findViewById(R.id.continuebtn).performClick();
        // Continue on this last screen finishes it without another screen being checked.
        assertTrue(low.isFinishing());

        parameters = new GlucoseBuddyParameters(low);
        assertEquals("54", parameters.getBGVeryLowValue());
        assertEquals("250", parameters.getBGVeryHighValue());
    }

    /** The user types the high value, leaves with Back before the low one, and sets the range again later. */
    @Test
    public void rangeScreenShowsTheHighValueTypedBefore() throws Exception {
        AppEntry.signIn("range" + System.nanoTime() + "@example.com");
        MainActivity main = AppEntry.mainScreen();
        // The tab view is kept so the same Insights tab can be touched again after Back.
        View insightsTab = insightsTab(main);
        insightsTab.performClick();
        SetBGRangeActivity range = (SetBGRangeActivity) AppEntry.open(AppEntry.nextStarted(main, SetBGRangeActivity.class));
        range.findViewById(R.id.setBGRange).performClick();
        SetInputBGValuesActivity input = (SetInputBGValuesActivity) AppEntry.open(AppEntry.nextStarted(range, SetInputBGValuesActivity.class));
        ((EditText) input.findViewById(R.id.highBGValue)).setText("180");
        // Back is pressed with only the high value typed and the low one left empty.
        input.onBackPressed();

        ((TabLayout) main.findViewById(R.id.toolbar_tab_view)).getTabAt(0).getCustomView().findViewById(R.id.action_tabs).performClick();
        // After switching to the first tab, touching Insights again starts a new range screen.
        insightsTab.performClick();
        range = (SetBGRangeActivity) AppEntry.open(AppEntry.nextStarted(main, SetBGRangeActivity.class));
        range.findViewById(R.id.setBGRange).performClick();
        input = (SetInputBGValuesActivity) AppEntry.open(AppEntry.nextStarted(range, SetInputBGValuesActivity.class));
        // The new input screen must show the 180 typed before Back.
        assertEquals("180", ((EditText) input.findViewById(R.id.highBGValue)).getText().toString());
    }
}
