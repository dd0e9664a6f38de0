/*
 * Checks what the create button of the custom workouts screens refuses under Robolectric. An empty
 * name, and then a missing exercise, are refused with a toast and leave nothing stored locally or
 * on the server. A free user who already has two workouts on the server gets a premium popup,
 * whose buy button opens PremiumPurchaseActivity. A user with an active premium asset reaches the
 * create screen anyway. The helpers open the list through the workout link; the second first seeds
 * two workouts and launches the app, so its start loads the remote settings and the premium
 * status.
 */
package com.tellalio.android.argus.customworkouts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.JsonNodeFactory;
import com.tellalio.android.argus.AppEntry;
import com.tellalio.android.argus.R;
import com.tellalio.android.argus.api.model.PremiumStatus;
import com.tellalio.android.argus.api.model.UserProfile;
import com.tellalio.android.argus.main_menu.MainActivity;
import com.tellalio.android.argus.premium.PremiumPurchaseActivity;
import com.tellalio.backend.Store;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** What the custom workout screens refuse to create, and to whom. */
@RunWith(RobolectricTestRunner.class)
public class CustomWorkoutRulesTest {
    @After
    public void tearDown() {
        // Also closes the main screen that listWithTheFreeNumberOfWorkouts launches.
        AppEntry.closeScreens();
    }

    /** The custom workouts list, opened by the workout link once the server's list is in. */
    private Activity customWorkoutsList(Application app) throws Exception {
        // Needs a signed-in user. The progress view going GONE is the sign that the server's list
        // has arrived, so callers can rely on the workout count.
        AppEntry.openLink("com.cyvoria.glucosebuddyfree://workout/custom");
        Activity list = AppEntry.open(AppEntry.nextStarted(10000));
        assertTrue(AppEntry.waitFor(() -> list.findViewById(R.id.full_screen_progress).getVisibility() == View.GONE, 10000));
        return list;
    }

    /** The list of a user with the free number of custom workouts on the server, after the app's start. */
    private Activity listWithTheFreeNumberOfWorkouts(Application app, Store.User user) throws Exception {
        // Reuses the user's custom_workouts array or creates one, then adds two entries, each with
        // an id, a name, a creation value and an empty exercise list.
        ArrayNode workouts = (ArrayNode) user.data.computeIfAbsent("custom_workouts", k -> JsonNodeFactory.instance.arrayNode());
        workouts.addObject().put("id", 1).put("workout_name", "Leg Day").put("created", 1).putArray("workout_exercises");
        workouts.addObject().put("id", 2).put("workout_name", "Arm Day").put("created", 1).putArray("workout_exercises");
        // The seeded workouts must be on the server before this launch, because the app's start
        // loads them; the launcher intent must lead to MainActivity within 15 seconds.
        AppEntry.open(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        assertEquals(MainActivity.class.getName(), AppEntry.nextStarted(15000).getComponent().getClassName());
        Activity list = customWorkoutsList(app);
        RecyclerView shown = list.findViewById(R.id.workoutsList);
        // The check is for at least two rows rather than exactly two, so the wait ends once both
        // seeded workouts are shown.
        assertTrue(AppEntry.waitFor(() -> shown.getAdapter() != null && shown.getAdapter().getItemCount() >= 2, 10000));
        return list;
    }

    @Test
    public void aWorkoutNeedsANameAndAnExercise() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppEntry.prepareDevice(app);
        Store.User user = AppEntry.signIn("custom.rules" + System.nanoTime() + "@example.com");
        Activity list = customWorkoutsList(app);
        list.findViewById(R.id.itemWorkoutsCreateCustom).performClick();
        CustomWorkoutActivity create = (CustomWorkoutActivity) AppEntry.open(AppEntry.nextStarted(5000));

        // The name is checked first, so with both the name and the exercises missing, the
        // empty-name toast is the one shown.
        create.findViewById(R.id.customWorkoutCreateButton).performClick();
        assertEquals(create.getString(R.string.fb_custom_workout_empty_name), ShadowToast.getTextOfLatestToast());

        ((EditText) create.findViewById(R.id.customWorkoutName)).setText("No Moves");
        // With a name set but no exercise, the second rule is the one reported.
        create.findViewById(R.id.customWorkoutCreateButton).performClick();
        assertEquals(create.getString(R.string.fb_custom_workout_no_exercises), ShadowToast.getTextOfLatestToast());

        // This wait always runs its full 500 ms, giving any asynchronous save or finish time to
        // happen before the checks that none did.
        AppEntry.waitFor(() -> false, 500);
        assertFalse(create.isFinishing());
        assertTrue(new com.tellalio.android.argus.customworkouts.repository.CustomWorkoutsRepositoryImpl().getWorkouts().stream()
                .noneMatch(workout -> "No Moves".equals(workout.getWorkoutName())));
        assertEquals(0, user.data.get("custom_workouts") == null ? 0 : user.data.get("custom_workouts").size());
    }

    @Test
    public void aFreeUserAtTheLimitIsOfferedPremiumByTheSettingsPopup() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppEntry.prepareDevice(app);
        Store.User user = AppEntry.signIn("custom.limit" + System.nanoTime() + "@example.com");
        // The app's start loads the remote settings (the popup's texts) and the premium status (unpaid).
        Activity list = listWithTheFreeNumberOfWorkouts(app, user);
        // With two workouts the free user is at the limit, so the click shows a popup instead of
        // starting the create screen.
        list.findViewById(R.id.itemWorkoutsCreateCustom).performClick();
        assertTrue(AppEntry.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing(), 5000));
        Dialog popup = ShadowDialog.getLatestDialog();
        // The popup's title, message, subtitle color and offer text are checked against the remote
        // settings loaded at the app's start.
        assertEquals("Unlimited custom workouts", ((TextView) popup.findViewById(R.id.welcomeText)).getText().toString());
        assertEquals("A free account keeps 2 custom workouts.", ((TextView) popup.findViewById(R.id.textMessage)).getText().toString());
        assertEquals(0xFF757575, ((TextView) popup.findViewById(R.id.subtitle)).getCurrentTextColor());
        assertEquals("Go Premium", ((TextView) popup.findViewById(R.id.specialOffer)).getText().toString());

        // Buying opens the purchase screen and dismisses the popup; the status stays unpaid, since
        // only the start of a purchase is checked.
        popup.findViewById(R.id.purchasebtn).performClick();
        Intent next = AppEntry.nextStarted(5000);
        assertEquals(PremiumPurchaseActivity.class.getName(), next.getComponent().getClassName());
        assertFalse(popup.isShowing());
        assertFalse(PremiumStatus.isPremium(UserProfile.Companion.getPremiumStatus()));
    }

    @Test
    public void aPremiumUserCreatesPastTheFreeNumber() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppEntry.prepareDevice(app);
        Store.User user = AppEntry.signIn("custom.premium" + System.nanoTime() + "@example.com");
        // The active premium asset is put in the user's server data before the app starts, so the
        // premium status loaded at start is paid.
        user.data.put("assets", JsonNodeFactory.instance.arrayNode().add(JsonNodeFactory.instance.objectNode()
                .put("id", "a1").put("type", "com.fitnessbuddy.premium").put("status", "active")));
        // The premium status lives in UserProfile's static state, so the finally block clears it
        // even when an assertion fails.
        try {
            Activity list = listWithTheFreeNumberOfWorkouts(app, user);
            assertTrue(PremiumStatus.isPremium(UserProfile.Companion.getPremiumStatus()));
            list.findViewById(R.id.itemWorkoutsCreateCustom).performClick();
            // The user has the two workouts that fill a free account, yet the premium user is
            // still sent to the create screen.
            assertEquals(CustomWorkoutActivity.class.getName(), AppEntry.nextStarted(5000).getComponent().getClassName());
        } finally {
            UserProfile.Companion.setPremiumStatus(null); // the next test's user starts unknown, as on a fresh install
        }
    }
}
