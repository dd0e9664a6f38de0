/*
 * Robolectric tests that drive the Google Fit screen the way a user would, using the AppEntry
 * helpers for sign-in, opening screens, waiting and reading Fit's stored rows. The first test
 * refuses the account chooser, the second connects and then disconnects, and the third sends
 * logged exercises to Fit and reads back the data points it stored. Each test signs in before it
 * opens any screen, and the looper is idled after each click so that the queued work runs before
 * anything is checked.
 */
package com.tellalio.android.argus.googlefit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.fitness.Fitness;
import com.google.android.gms.fitness.RecordingClient;
import com.tellalio.android.argus.AppEntry;
import com.tellalio.android.argus.R;
import com.tellalio.android.argus.fitnessbuddy.exercises.NamedExerciseWithSeries;
import com.tellalio.android.argus.fitnessbuddy.exercises.storage.db.LoggedExercise;
import com.tellalio.android.argus.fitnessbuddy.exercises.storage.db.LoggedSeries;
import com.tellalio.android.argus.main_menu.MainActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/**
 * The Google Fit screen the More tab's row opens (the step settings open it too): without a signed-in account it
 * shows Fit disconnected; connecting asks the account chooser for the Fit scopes, and a refused
 * chooser leaves it disconnected with the permission message; once connected, Disconnect drops the account's Fit data
 * and shows it disconnected.
 */
@RunWith(RobolectricTestRunner.class)
public class GoogleFitIntegrationJobTest {

    /**
     * Runs after every test so that screens left open by one test are closed before the next one
     * starts.
     */
    @After
    public void tearDown() {
        AppEntry.closeScreens();
    }

    @Test
    public void connectAsksForTheAccountAndARefusalKeepsItDisconnected() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The app account has to be signed in before the main screen is opened; the Fit account is
        // a separate, later choice.
        AppEntry.signIn("googlefit@example.com");
        // Granted up front so that the activity started for a result after the connect click is
        // the account chooser checked below, not a runtime permission request.
        shadowOf(app).grantPermissions("android.permission.BODY_SENSORS",
                "android.permission.ACTIVITY_RECOGNITION",
                "com.google.android.gms.permission.ACTIVITY_RECOGNITION",
                "android.permission.GET_ACCOUNTS");

        // The More tab's Google Fit row.
        MainActivity main = AppEntry.mainScreen();
        // The row is found by the screen's title text and must start GoogleFitIntegrationActivity;
        // that intent is then opened as a real activity.
        Intent opened = AppEntry.moreRow(main, app.getString(R.string.google_fit_integration_activity_title), GoogleFitIntegrationActivity.class);
        GoogleFitIntegrationActivity activity = (GoogleFitIntegrationActivity) AppEntry.open(opened);

        TextView status = activity.findViewById(R.id.curent_status);
        // Before any Fit account is chosen, the status reads disconnected, only Connect is
        // visible, and Disconnect is gone.
        assertEquals(app.getString(R.string.google_fit_integration_status_disconnect), status.getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.google_fit_connect_button).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.google_fit_disconnect_button).getVisibility());

        activity.findViewById(R.id.google_fit_connect_button).performClick();
        // The click only queues its work; idling the main looper runs it, so the chooser start is
        // recorded before it is read below.
        shadowOf(Looper.getMainLooper()).idle();

        ShadowActivity shadow = shadowOf(activity);
        // This returns null if nothing was started for a result, which the assertNotNull reports
        // with its message.
        ShadowActivity.IntentForResult chooser = shadow.getNextStartedActivityForResult();
        assertNotNull("the account chooser is asked for the Fit scopes", chooser);
        // The request code must equal the service's choose-account action; otherwise the cancelled
        // result below would not reach the handler being tested.
        assertEquals(GoogleFitServiceImpl.Companion.getGOOGLE_FIT_CHOOSE_ACCOUNT_ACTION(), chooser.requestCode);

        // RESULT_CANCELED with null data is what a refused chooser returns; the next idle lets the
        // screen handle it.
        shadow.receiveResult(chooser.intent, Activity.RESULT_CANCELED, null);
        shadowOf(Looper.getMainLooper()).idle();

        // The refusal shows this exact toast and leaves the screen exactly as it was before the
        // click.
        assertEquals("Accepting permission is required to use Google Fit", ShadowToast.getTextOfLatestToast());
        assertEquals(app.getString(R.string.google_fit_integration_status_disconnect), status.getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.google_fit_connect_button).getVisibility());
    }

    @Test
    public void connectThenDisconnect() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppEntry.signIn("googlefit@example.com");
        // connectGoogleFit runs the whole connect flow with this account and returns the opened
        // screen.
        GoogleFitIntegrationActivity activity = AppEntry.connectGoogleFit(AppEntry.mainScreen(), "fit@example.com");
        TextView status = activity.findViewById(R.id.curent_status);
        assertEquals(app.getString(R.string.google_fit_integration_status_connected), status.getText().toString());
        // Told Fit is on, the main screen's Glucose tab subscribes the account to its steps.
        RecordingClient fit = Fitness.getRecordingClient(app, GoogleSignIn.getLastSignedInAccount(app));
        // The subscription is made asynchronously by the Glucose tab, so this polls for up to
        // 10000 ms until the list is no longer empty.
        assertTrue(AppEntry.waitFor(() -> !fit.listSubscriptions().getResult().isEmpty(), 10000));

        activity.findViewById(R.id.google_fit_disconnect_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(app.getString(R.string.google_fit_integration_status_disconnect), status.getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.google_fit_connect_button).getVisibility());
        // Fit dropped the account's data, and the app no longer counts Fit on.
        assertTrue(fit.listSubscriptions().getResult().isEmpty());
        // A fresh service instance reads the stored flag, so this shows that the disconnect was
        // saved and not only shown on the screen.
        assertFalse(new GoogleFitServiceImpl().isIntegrationEnabled());
    }

    /** A workout's exercises named for a kind of clean, or a triceps dip, reach Fit as that kind, not as the plain clean or dip. */
    @Test
    public void aWorkoutsCleansAndDipsReachFitAsTheirKind() throws Exception {
        AppEntry.signIn("googlefit@example.com");
        AppEntry.connectGoogleFit(AppEntry.mainScreen(), "fit@example.com");
        List<NamedExerciseWithSeries> done = new ArrayList<>();
        // The plain names and their variants are mixed on purpose; each must map to its own
        // exercise kind.
        for (String name : List.of("Hang Power Clean", "Hang Clean", "Power Clean", "Clean", "Triceps Dip", "Dip")) {
            // Each exercise gets one series of 5 reps, marked logged, so that every data point
            // carries repetitions 5.
            LoggedExercise exercise = new LoggedExercise("0", name, true, 1, null, "");
            LoggedSeries series = new LoggedSeries();
            series.setReps(5);
            series.setLog(true);
            exercise.addSeries(series);
            done.add(exercise);
        }
        new GoogleFitServiceImpl().storeWorkout(600, done);
        // The template for one stored row: the type, then the JSON fields with the exercise kind
        // filled in.
        String point = "com.google.activity.exercise {\"exercise\":\"%s\",\"repetitions\":5}";
        // Rows come back sorted by the fields text, not in the order the exercises were logged;
        // for example "clean" sorts before "clean.hang" because the closing quote (0x22) sorts
        // below '.' (0x2E), and "clean.hang" sorts before "clean.hang_power" because '"' is below
        // '_'.
        assertEquals(List.of(String.format(point, "clean"), String.format(point, "clean.hang"), String.format(point, "clean.hang_power"),
                String.format(point, "clean.power"), String.format(point, "dip"), String.format(point, "dip.triceps")),
                AppEntry.fitRows("SELECT type, fields FROM point WHERE type = 'com.google.activity.exercise'"
                + " AND session IN (SELECT identifier FROM session WHERE account = ?) ORDER BY fields", "fit@example.com"));
    }
}
