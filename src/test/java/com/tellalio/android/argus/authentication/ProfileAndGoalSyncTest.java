package com.tellalio.android.argus.authentication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.ViewSwitcher;

import com.tellalio.android.argus.AppEntry;
import com.tellalio.android.argus.R;
import com.tellalio.android.argus.api.model.UserProfile;
import com.tellalio.android.argus.calories.common.CaloriesManager;
import com.tellalio.android.argus.goal.AZGoal;
import com.tellalio.android.argus.goal.GoalCache;
import com.tellalio.android.argus.main_menu.MainActivity;
import com.tellalio.android.argus.settings.CaloriesSettingsActivity;
import com.tellalio.android.argus.settings.SettingsActivity;
import com.tellalio.android.argus.settings.SettingsHelper;
import com.tellalio.android.argus.testing.Screens;
import com.tellalio.backend.Store;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Settings from the More tab: the name and units edited there, and the calorie budget its calorie
 * screen saves as the calorie goal: all three reach the backend stand-in's v2/users/me when the user
 * leaves settings.
 */
@RunWith(RobolectricTestRunner.class)
public class ProfileAndGoalSyncTest {
    private ActivityController<SettingsActivity> screen;

    @After
    public void closeScreens() {
        if (screen != null && !screen.get().isDestroyed()) {
            screen.destroy(); // a settings screen left alive keeps storing every profile it is shown
        }
        AppEntry.closeScreens();
        AZGoal goal = GoalCache.Companion.getInstance().getGoal("consumedcalories", null);
        if (goal != null) {
            GoalCache.Companion.getInstance().removeGoal(goal); // the process-wide goal cache outlives the test
        }
    }

    @Test
    public void nameAndUnitsAreUploadedAndTheCalorieBudgetBecomesTheGoal() throws Exception {
        Store.User user = AppEntry.signIn("editor" + System.nanoTime() + "@example.com");
        // Weighed and measured before: the calorie screen offers its Done once they are known.
        user.profile.put("weight", 80.0).put("height", 1.8).put("units", "metric");
        AppEntry.prepareDevice(RuntimeEnvironment.getApplication());
        TestProfileRepositoryImpl.INSTANCE.refresh(); // as signing in does: the phone keeps the server's profile
        assertTrue(AppEntry.waitFor(() -> Double.valueOf(1.8).equals(TestProfileRepositoryImpl.INSTANCE.getUser().blockingGet().getHeight()), 10000));
        MainActivity main = AppEntry.mainScreen();
        Intent opened = AppEntry.moreTabRow(main, main.getString(R.string.activity_title_settings));
        screen = Robolectric.buildActivity(SettingsActivity.class, opened).setup();
        SettingsActivity settings = screen.get();
        ViewSwitcher rows = settings.findViewById(R.id.view_switcher_progress_settings);
        assertTrue(AppEntry.waitFor(() -> rows.getDisplayedChild() == 1, 15000));

        settings.findViewById(R.id.action_setup_calories).performClick();
        Intent caloriesScreen = Screens.next(settings, CaloriesSettingsActivity.class);
        screen.pause(); // the calorie screen comes over it
        CaloriesSettingsActivity calories = (CaloriesSettingsActivity) AppEntry.open(caloriesScreen);
        View done = calories.findViewById(R.id.toolbar_done);
        assertTrue(AppEntry.waitFor(() -> done.getVisibility() == View.VISIBLE, 15000));
        done.performClick();
        assertTrue(calories.isFinishing());

        screen.resume(); // back from the calorie screen
        View unitsName = AppEntry.rowWithText(settings.findViewById(R.id.fragment_settings_units).getRootView(),
                settings.getString(R.string.activity_settings_option_units_title));
        ((Spinner) ((View) unitsName.getParent()).findViewById(R.id.spinner_option)).setSelection(0); // imperial
        shadowOf(Looper.getMainLooper()).idle(); // the spinner reports the choice once laid out
        ((EditText) settings.findViewById(R.id.edit_text_user_full_name)).setText("Edited Name");
        settings.onBackPressed();
        screen.pause().stop().destroy();
        assertTrue(AppEntry.waitFor(() -> "Edited Name".equals(user.profile.path("name").asText()), 10000));
        assertEquals("english", user.profile.path("units").asText());
        // The calorie budget is the user's calorie goal, uploaded with the profile.
        double goal = GoalCache.Companion.getInstance().getGoal("consumedcalories", null).getValue();
        assertTrue(goal > 0);
        assertEquals(goal, user.profile.path("goals").path("consumedcalories").path("value.sum.daily").asDouble(), 0);
    }

    @Test
    public void maintainingTheWeightBudgetsTheMaintenanceCalories() {
        Application app = RuntimeEnvironment.getApplication();
        UserProfile profile = new UserProfile();
        profile.setWeight(82.0);
        profile.setHeight(1.8);
        SettingsHelper helper = new SettingsHelper(profile, app);
        SharedPreferences prefs = app.getSharedPreferences(CaloriesManager.SHARED_PREFERENCES_CALORIES_WEIGHT, Context.MODE_PRIVATE);
        prefs.edit().putFloat(CaloriesManager.CALORIES_GAIN_LOSE_WEIGHT, 82f).commit(); // the goal weight reached
        int maintenance = CaloriesManager.getDailyCalories(app, profile, helper);
        // Keeping 80 kg (no change a week), now at 82 kg.
        prefs.edit().putFloat(CaloriesManager.CALORIES_GAIN_LOSE_WEIGHT, 80f).putFloat(CaloriesManager.CALORIES_PER_WEEK, 0f).commit();
        assertEquals(maintenance, CaloriesManager.getDailyCalories(app, profile, helper));
    }
}
