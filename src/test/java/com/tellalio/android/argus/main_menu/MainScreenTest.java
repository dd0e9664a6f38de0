/*
 * Drives the app's main screen from the launcher for a signed-in user against the test backend.
 * Each test edits the backend's app settings while holding that settings node, opens the launcher,
 * and reads the started intents to reach the main screen and the starter kit it opens; a finally
 * block puts the settings back. The first test checks the starter kit's rows, the coaching-offer
 * button, each tab's page and each add-menu item's screen through helpers that act on the main
 * field. The second replaces the starter kit's details with four cards and checks their rows.
 */
package com.tellalio.android.argus.main_menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.google.android.material.tabs.TabLayout;
import com.tellalio.android.argus.AppEntry;
import com.tellalio.android.argus.R;
import com.tellalio.android.argus.addmulticheckin.AddMultiCheckinActivity;
import com.tellalio.android.argus.calories.activity.GoalWeightSetupActivity;
import com.tellalio.android.argus.check_ins.details.CompletionBodyWeightActivity;
import com.tellalio.android.argus.coaching.diabetesCoaching.offer.DiabetesCoachingOfferActivity;
import com.tellalio.android.argus.glucose.GlucoseFragment;
import com.tellalio.android.argus.insights.GBInsightsFragment;
import com.tellalio.android.argus.moreTab.MoreFragment;
import com.tellalio.android.argus.plans.GlucosePlanCompositeFragment;
import com.tellalio.android.argus.view.FabWithCounter;
import com.tellalio.android.argus.widget.NonSwipableViewPager;
import com.tellalio.android.instantheartrate.activity.UpgradeStarterKitActivity;
import com.tellalio.backend.BackendServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;

/**
 * The main screen of a signed-in free user, reached from the launcher: it opens the starter kit with the
 * remote settings' features, each tab opens its page, each add-menu item its screen (the menu hidden on the
 * insights tab, shown again on the glucose tab), and the coach-chat button the coaching offer.
 */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    /**
     * Set only by the first test once the main screen is built; assertTabOpens and
     * assertAddsCheckIn read it, so they work only after that.
     */
    private MainActivity main;

    @Test
    public void tabsAddMenuAndCoachChatOpenTheirScreens() throws Exception {
        AppEntry.signIn("main.screen@example.com");
        Context context = RuntimeEnvironment.getApplication();
        AppEntry.prepareDevice(context);
        AppEntry.bindSyncService(context);
        // A free user sees the chat button where the app's settings offer coaching: in the phone's country.
        ObjectNode settings = BackendServer.startDefault().store().appSettings;
        // Both keys are put while holding the settings node's lock, so other code that locks it
        // never sees just one of them set.
        synchronized (settings) {
            settings.putObject("show-chat-bubble").put("value", true);
            settings.putObject("chat-country-codes").put("value", context.getResources().getConfiguration().getLocales().get(0).getCountry());
        }
        // Stays null until the activity is built, so the finally block tears it down only if
        // building got that far.
        ActivityController<MainActivity> screen = null;
        try {
            AppEntry.open(context.getPackageManager().getLaunchIntentForPackage(context.getPackageName()));
            // The launcher's screen starts the next one; that intent, waited for up to 15 s, is
            // built into the main activity and taken through setup up to visible.
            screen = Robolectric.buildActivity(MainActivity.class, AppEntry.nextStarted(15000)).setup();
            main = screen.get();
            ListView features = starterKitFeatures();
            // The row count must equal the size of the settings' details array, and the first
            // row's title must equal the first detail's title.
            assertEquals(settings.at("/starterkit/value/configuration/details").size(), features.getChildCount());
            assertEquals(settings.at("/starterkit/value/configuration/details/0/title").asText(),
                    ((TextView) features.getChildAt(0).findViewById(R.id.text_title)).getText().toString());

            TabLayout tabs = main.findViewById(R.id.toolbar_tab_view);
            MainScreenViewPager pages = (MainScreenViewPager) ((NonSwipableViewPager) main.findViewById(R.id.view_pager)).getAdapter();
            // The tab bar is built once the user's profile has arrived.
            assertTrue(AppEntry.waitFor(() -> tabs.getTabCount() == pages.getCount()
                    && tabs.getTabAt(pages.getCount() - 1).getCustomView() != null, 15000));
            // A free user without coaching is offered it (the insights tab hides the button).
            FabWithCounter chat = main.findViewById(R.id.chatFab);
            assertTrue(AppEntry.waitFor(() -> chat.getVisibility() == View.VISIBLE, 15000));
            chat.findViewById(R.id.fab).performClick();
            // The coaching offer must be the next screen started within 10 s of the click.
            Intent opened = AppEntry.nextStarted(10000);
            assertNotNull(opened);
            assertEquals(DiabetesCoachingOfferActivity.class.getName(), opened.getComponent().getClassName());

            assertTabOpens(tabs, pages.getInsightsTabIndex(), GBInsightsFragment.class);
            assertEquals(View.GONE, main.findViewById(R.id.fab_menu).getVisibility()); // insights hide the add menu
            assertTabOpens(tabs, pages.getPlansTabIndex(), GlucosePlanCompositeFragment.class);
            // The pager reports NO_PAGE when it has no education library tab, so that tab is
            // checked only when it exists.
            if (pages.getEducationLibraryTabIndex() != MainScreenViewPager.NO_PAGE) {
                assertTabOpens(tabs, pages.getEducationLibraryTabIndex(), EduLibFragmentImpl.class);
            }
            assertTabOpens(tabs, pages.getMoreFragmentIndex(), MoreFragment.class);
            assertTabOpens(tabs, pages.getGlucoseFragmentIndex(), GlucoseFragment.class);
            assertEquals(View.VISIBLE, main.findViewById(R.id.fab_menu).getVisibility()); // and the glucose tab shows it again
            // Each wait lasts 500 ms, and the loop ends at the first wait with nothing new, which
            // clears leftover screens before the add-menu checks below read the intents their
            // items start.
            while (AppEntry.nextStarted(500) != null) {
                // the insights tab asks a new user for a blood-glucose range
            }

            assertAddsCheckIn(R.string.new_fab_glucose, "glucose");
            assertAddsCheckIn(R.string.new_fab_a1c, "a1c");
            assertAddsCheckIn(R.string.new_fab_medicine, "medicine");
            assertAddsCheckIn(R.string.blood_pressure_text, "bloodpressure");
            // A new user has no calorie goal yet: food asks for the goal first.
            assertEquals(GoalWeightSetupActivity.class.getName(), AppEntry.addMenuItem(main, R.string.new_fab_calories).getComponent().getClassName());
            assertEquals(CompletionBodyWeightActivity.class.getName(), AppEntry.addMenuItem(main, R.string.new_fab_body_weight).getComponent().getClassName());
            assertEquals(SelectMovableActivity.class.getName(), AppEntry.addMenuItem(main, R.string.new_fab_activity).getComponent().getClassName());
        } finally {
            if (screen != null) {
                // Runs the builder's lifecycle backwards before the other screens are closed.
                screen.pause().stop().destroy();
            }
            AppEntry.closeScreens();
            // The two keys are removed so the tests that follow see settings without them.
            synchronized (settings) {
                settings.remove("show-chat-bubble");
                settings.remove("chat-country-codes");
            }
        }
    }

    @Test
    public void starterKitListsFourCardsWithoutIconsOrColours() throws Exception {
        AppEntry.signIn("starter.kit@example.com");
        Context context = RuntimeEnvironment.getApplication();
        AppEntry.prepareDevice(context);
        AppEntry.bindSyncService(context);
        // The settings' starter kit has four features, none with an icon or an icon colour.
        ObjectNode kitSettings = (ObjectNode) BackendServer.startDefault().store().appSettings.at("/starterkit/value/configuration");
        // The original details node is kept so the finally block can put it back; putArray
        // replaces it with the four cards.
        JsonNode details;
        synchronized (kitSettings) {
            details = kitSettings.get("details");
            ArrayNode cards = kitSettings.putArray("details");
            for (String title : new String[] {"Reports", "Meal plans", "No ads", "Coaching"}) {
                cards.addObject().put("title", title).put("description", title + " with Premium.");
            }
        }
        try {
            AppEntry.open(context.getPackageManager().getLaunchIntentForPackage(context.getPackageName()));
            // Opened through AppEntry rather than built here, since this test only needs the
            // starter kit the main screen starts.
            AppEntry.open(AppEntry.nextStarted(15000));
            ListView features = starterKitFeatures();
            assertEquals(4, features.getChildCount());
            // Rows follow the order the cards were added in, so row 3 is the fourth card.
            assertEquals("Coaching", ((TextView) features.getChildAt(3).findViewById(R.id.text_title)).getText().toString());
        } finally {
            AppEntry.closeScreens();
            synchronized (kitSettings) {
                kitSettings.set("details", details);
            }
        }
    }

    /** The starter kit the main screen opens on its own at start (a free user's first), laid out: its rows are the settings' starter kit details. */
    private static ListView starterKitFeatures() throws Exception {
        Intent kit = null;
        // Takes started intents until none arrives within 500 ms, keeping the last one for the
        // starter kit; an intent with no component is passed over.
        for (Intent next = AppEntry.nextStarted(500); next != null; next = AppEntry.nextStarted(500)) {
            kit = next.getComponent() != null && UpgradeStarterKitActivity.class.getName().equals(next.getComponent().getClassName()) ? next : kit;
        }
        assertNotNull(kit);
        ListView features = AppEntry.open(kit).findViewById(R.id.listview);
        // A ListView creates child views only for rows it lays out, so measuring and laying it out
        // at 1080 by 1920 gives it the children that getChildCount and getChildAt read.
        features.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        features.layout(0, 0, 1080, 1920);
        return features;
    }

    /**
     * Clicks the tab's action_tabs view, waits up to 5 s for the pager to reach that index, then
     * checks that the adapter's page there is of the expected class, naming it in the failure
     * message.
     */
    private void assertTabOpens(TabLayout tabs, int index, Class<?> page) throws Exception {
        NonSwipableViewPager pager = main.findViewById(R.id.view_pager);
        tabs.getTabAt(index).getCustomView().findViewById(R.id.action_tabs).performClick();
        assertTrue(AppEntry.waitFor(() -> pager.getCurrentItem() == index, 5000));
        assertTrue(page.getSimpleName(), page.isInstance(((MainScreenViewPager) pager.getAdapter()).getItem(index)));
    }

    /**
     * Each check-in item of the add menu must start AddMultiCheckinActivity with its type in the
     * primaryCheckinType extra; for example, the glucose item gives glucose.
     */
    private void assertAddsCheckIn(int label, String type) throws Exception {
        Intent opened = AppEntry.addMenuItem(main, label);
        assertEquals(AddMultiCheckinActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(type, opened.getStringExtra("primaryCheckinType"));
    }
}
