/*
 * Job tests open the resolver screens the way a user or a link does, and check which fragment each
 * one shows. Screens are reached through the add selector, opened by a link, and through next,
 * which drains the intents the app started until one of the wanted type appears. The selector's
 * entries are found by entry, which matches each view's tagged ActivityDefinition; buttons that
 * react only to touches are pressed with tap. The heart-rate form test sets a reading of 64 in a
 * picker dialog and logs it. It then checks that the server's store holds exactly that one
 * check-in after the sync service has no uploads pending.
 */
package com.tellalio.android.argus.check_ins.details;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Parcelable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.tellalio.android.argus.AppEntry;
import com.tellalio.android.argus.R;
import com.tellalio.android.argus.api.model.ActivityDefinition;
import com.tellalio.android.argus.check_ins.sync.CheckInsSyncService;
import com.tellalio.android.argus.check_ins.timeline.TimelineJobTest;
import com.tellalio.android.argus.main_menu.SelectActivity;
import com.tellalio.android.instantheartrate.InstantHeartRateFragment;
import com.tellalio.android.sleeptime.FragmentClock;
import com.tellalio.backend.Store;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Objects;

/**
 * The resolver screens open their fragments: running chosen on the add selector opens the activity
 * resolver (record page), the heart-rate resolver its measuring fragment, and the add selector's
 * sleep button the sleep resolver with its clock; the selector's heart rate opens its form, whose Log
 * saves the reading picked there.
 */
@RunWith(RobolectricTestRunner.class)
public class ResolverScreensJobTest {

    /** The next screen of that type the app starts, past others it opens meanwhile (tutorials). */
    private static Intent next(Class<? extends Activity> type) throws InterruptedException {
        // This makes up to 400 rounds with a 25 ms sleep each, so it gives up after roughly ten
        // seconds plus idling time. Each round runs the main looper's queued work, then takes
        // every started intent. Intents of other types are dropped, so a tutorial started first
        // does not hide the wanted screen.
        Application app = RuntimeEnvironment.getApplication();
        for (int i = 0; i < 400; i++) {
            shadowOf(android.os.Looper.getMainLooper()).idle();
            for (Intent next = shadowOf(app).getNextStartedActivity(); next != null; next = shadowOf(app).getNextStartedActivity()) {
                if (type.getName().equals(next.getComponent().getClassName())) {
                    return next;
                }
            }
            Thread.sleep(25);
        }
        // Reaching here means no intent of the wanted type appeared within the 400 rounds.
        throw new AssertionError("no " + type.getSimpleName() + " started");
    }

    /** A finger taps the middle of the view (the selector's buttons hear touches, not clicks). */
    public static void tap(Activity screen, View view) {
        View root = screen.getWindow().getDecorView();
        // The decor view is measured and laid out at 1080 by 1920 first, so the target view has a
        // real size. Without this its width and height are 0, and the tap would land at its
        // corner. A button 200 wide and 100 high gets the tap at x = 100, y = 50.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        long down = SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f;
        float y = view.getHeight() / 2f;
        // The down and up events share one point, and the up comes 50 ms after the down, as a
        // short press.
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    /**
     * A fragment counts only once its view has been created; being added to the manager is not
     * enough.
     */
    private static boolean shows(FragmentActivity screen, Class<? extends Fragment> type) {
        for (Fragment fragment : screen.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment) && fragment.getView() != null) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void resolversOpenTheirFragments() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppEntry.signIn("resolvers" + System.nanoTime() + "@example.com");
        AppEntry.prepareDevice(app);
        CheckInsSyncService sync = TimelineJobTest.bindSync(app); // the selector asks it for the user's latest activities
        try {
            openResolvers(app);
        } finally {
            // Screens are closed before the sync service is unbound.
            AppEntry.closeScreens();
            TimelineJobTest.endSync(sync);
        }
    }

    /** The add selector, as the check-ins/add link without a type opens it. */
    public static SelectActivity addSelector() throws Exception {
        // A check-ins/add link with no type ends at the selector, which next then takes from the
        // started intents.
        AppEntry.openLink("com.cyvoria.glucosebuddyfree://checkins/add");
        return (SelectActivity) AppEntry.open(next(SelectActivity.class));
    }

    /** The selector's entry for that activity, once its lists are filled. */
    public static View entry(View root, String type, String subtype) {
        // The search is depth first over the view tree, and it returns the first view whose tag is
        // a definition with that type. Objects.equals lets a null subtype match only a definition
        // whose subtype is also null. It returns null while the lists are still empty, so callers
        // poll it.
        if (root.getTag() instanceof ActivityDefinition && type.equals(((ActivityDefinition) root.getTag()).getType())
                && Objects.equals(subtype, ((ActivityDefinition) root.getTag()).getSubtype())) {
            return root;
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View found = entry(((ViewGroup) root).getChildAt(i), type, subtype);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void heartRateFormLogsTheReading() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Store.User user = AppEntry.signIn("pulse-form" + System.nanoTime() + "@example.com");
        AppEntry.prepareDevice(app);
        CheckInsSyncService sync = TimelineJobTest.bindSync(app);
        try {
            SelectActivity select = addSelector();
            View[] heart = new View[1];
            // The one-element array lets the lambda keep the view it found, for the click that
            // follows.
            assertTrue(AppEntry.waitFor(() -> (heart[0] = entry(select.findViewById(R.id.popular_view_group), "heartrate", null)) != null, 5000));
            heart[0].performClick();
            UserActivityResolverActivity form = (UserActivityResolverActivity) AppEntry.open(next(UserActivityResolverActivity.class));
            assertTrue(AppEntry.waitFor(() -> AppEntry.rowWithText(form.getWindow().getDecorView(), "Duration") != null, 5000));
            // The rate's wheel turned to 64, the duration's picker kept at its 30 minutes.
            option(form, "Heart rate").performClick();
            assertTrue(AppEntry.waitFor(() -> ShadowDialog.getLatestDialog() != null
                    && ShadowDialog.getLatestDialog().findViewById(R.id.number_picker_major) != null, 5000));
            NumberPicker rate = ShadowDialog.getLatestDialog().findViewById(R.id.number_picker_major);
            // setValue alone does not notify the picker's listener. So the test calls the listener
            // itself with the old and new values, as a turn of the wheel would.
            int before = rate.getValue();
            rate.setValue(64);
            shadowOf(rate).getOnValueChangeListener().onValueChange(rate, before, 64);
            ShadowDialog.getLatestDialog().findViewById(R.id.action_done).performClick();
            // The duration dialog is opened and confirmed without changes, keeping its default.
            option(form, "Duration").performClick();
            assertTrue(AppEntry.waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.number_picker_minutes) != null, 5000));
            ShadowDialog.getLatestDialog().findViewById(R.id.action_done).performClick();

            // The Log click runs inside runCheckInWork, and the form then has to be finishing.
            AppEntry.runCheckInWork(app, () -> form.findViewById(R.id.action_log).performClick());
            assertTrue(form.isFinishing());
            // First the store must hold a heart-rate check-in; then the sync service must have no
            // uploads left. Only then are the count and value read, so a later upload cannot add a
            // second check-in after the check.
            assertTrue(AppEntry.waitFor(() -> String.valueOf(user.data.get("checkins")).contains("heartrate"), 15000));
            assertTrue(AppEntry.waitFor(() -> sync.getPendingCheckInsCount() == 0, 10000)); // its uploads done
            assertEquals(1, user.data.get("checkins").size());
            // The value must equal 64.0 exactly, with a delta of 0.
            assertEquals(64.0, user.data.get("checkins").elements().next().path("value").asDouble(), 0);
        } finally {
            AppEntry.closeScreens();
            TimelineJobTest.endSync(sync);
        }
    }

    /** The value button of the form's row with that title. */
    private static View option(Activity form, String title) {
        // The search climbs from the row holding the title text to the first ancestor that
        // contains the value button, and returns that button.
        View row = AppEntry.rowWithText(form.getWindow().getDecorView(), title);
        while (row.findViewById(R.id.action_option) == null) {
            row = (View) row.getParent();
        }
        return row.findViewById(R.id.action_option);
    }

    private static void openResolvers(Application app) throws Exception {
        SelectActivity select = addSelector();
        View[] running = new View[1];
        // The running entry is the definition with type "activity" and subtype "run".
        assertTrue(AppEntry.waitFor(() -> (running[0] = entry(select.findViewById(R.id.popular_view_group), "activity", "run")) != null, 5000));
        running[0].performClick();
        UserActivityResolverActivity activity = (UserActivityResolverActivity) AppEntry.open(next(UserActivityResolverActivity.class));
        assertTrue(AppEntry.waitFor(() -> shows(activity, RecordUserActivityFragment.class), 5000));

        // Nothing in the app starts the heart-rate resolver yet: it is opened as its manifest entry allows.
        Intent heartRate = new Intent(app, HeartRateResolverActivity.class).putExtra(HeartRateResolverActivity.EXTRA_ACTIVITY_DEFINITION_KEY,
                (Parcelable) ActivityDefinitionsProvider.getInstance().getActivityForType("heartrate", null));
        HeartRateResolverActivity measure = (HeartRateResolverActivity) AppEntry.open(heartRate);
        assertTrue(AppEntry.waitFor(() -> shows(measure, InstantHeartRateFragment.class), 5000));

        SelectActivity again = addSelector();
        // A tap is used here because the sleep button reacts to touches, not to clicks.
        tap(again, again.findViewById(R.id.sleep_button));
        SleepTimeResolverActivity sleep = (SleepTimeResolverActivity) AppEntry.open(next(SleepTimeResolverActivity.class));
        assertTrue(AppEntry.waitFor(() -> shows(sleep, FragmentClock.class), 5000));
    }
}
