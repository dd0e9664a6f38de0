/*
 * Robolectric tests that drive the legacy glucose app through its own screens, starting from a
 * dashboard reached the way a user would reach it. dashboard() stores a reminder, sends the boot
 * broadcast and runs the boot service by hand, fires the resulting alarm, checks the notification,
 * sends its tap intent and opens the started dashboard with AppEntry.open. From the dashboard,
 * section() taps an image and opens the activity it started, and startTab() runs a tab screen's
 * child activity. content() and dialog() idle the main looper before each fragment lookup, so
 * fragment transactions queued by clicks have run. State shared across steps lives in the Globals
 * singleton, the app's database, the alarm and notification services, and the JVM default locale,
 * which the locale tests restore in finally blocks.
 */
package com.cyvoria.glucosebuddyfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.DatePickerDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.TabActivity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.cyvoria.glucosebuddyfree.UI.BaseFragment;
import com.cyvoria.glucosebuddyfree.addlog.GB_ActivityActivity;
import com.cyvoria.glucosebuddyfree.addlog.GB_FoodActivity;
import com.cyvoria.glucosebuddyfree.addlog.GB_MedsActivity;
import com.cyvoria.glucosebuddyfree.common.CalendarView;
import com.cyvoria.glucosebuddyfree.common.Cell;
import com.cyvoria.glucosebuddyfree.data.Database;
import com.cyvoria.glucosebuddyfree.data.gb.GBNotifications;
import com.cyvoria.glucosebuddyfree.global.Globals;
import com.cyvoria.glucosebuddyfree.myinfo.GB_MyInfoActivity;
import com.tellalio.android.argus.AppEntry;
import com.tellalio.backend.BackendServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.stream.Collectors;

/**
 * The legacy app, from its dashboard, which a tap on its reminder notification opens: each section opens and
 * shows its views and words, a logged reading reaches the logs and the graph, and its boot receiver reschedules reminders.
 */
@RunWith(RobolectricTestRunner.class)
public class LegacyAppTest {
    /**
     * Robolectric's application for the running test. Alarms, notifications, broadcasts and
     * started services are read from it or from its shadow.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * JUnit calls this before each test, so BackendServer.startDefault has run before any screen
     * the test opens.
     */
    @Before
    public void startBackend() throws Exception {
        BackendServer.startDefault();
    }

    /**
     * JUnit calls this after each test, including one whose assertion failed, so
     * AppEntry.closeScreens is never skipped.
     */
    @After
    public void closeScreens() {
        AppEntry.closeScreens();
    }

    /**
     * Enters 180 on the BG keypad, then checks the reading in two places: the logs row (name,
     * value, unit and the log_when text Out Of Bed) and the text the graph draws.
     */
    @Test
    public void readingLoggedFromDashboardShowsInLogsAndGraph() throws Exception {
        Activity dashboard = dashboard();
        logReading(dashboard, "180");

        // Cast to FragmentActivity because content() reads the support FragmentManager.
        FragmentActivity logs = (FragmentActivity) section(dashboard, R.id.img2);
        ListView list = content(logs).getView().findViewById(R.id.lv_addlist);
        // Exactly one row. The reminder that dashboard() stored is not among the logs, so the list
        // holds only this reading.
        assertEquals(1, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("BG", text(row, R.id.log_name));
        assertEquals("180", text(row, R.id.log_value)); // stored as mmol/L, shown in mg/dL
        assertEquals("mg/dL", text(row, R.id.log_unit));
        assertEquals("Out Of Bed", text(row, R.id.log_when));

        // The chart is found by tag 101 inside the graph screen's content view. findViewWithTag
        // returns null if no view carries that tag.
        View chart = section(dashboard, R.id.img4).findViewById(R.id.content).findViewWithTag(101);
        // The chart must be shown and sized first, because Bitmap.createBitmap rejects a width or
        // height of 0.
        assertTrue(chart.isShown() && chart.getWidth() > 0 && chart.getHeight() > 0);
        Canvas canvas = new Canvas(Bitmap.createBitmap(chart.getWidth(), chart.getHeight(), Bitmap.Config.ARGB_8888));
        chart.draw(canvas);
        List<String> words = new ArrayList<>();
        // Robolectric's canvas shadow records each drawText call in order. The loop copies every
        // recorded string so the assertion can search them.
        for (int i = 0; i < shadowOf(canvas).getTextHistoryCount(); i++) {
            words.add(shadowOf(canvas).getDrawnTextEvent(i).text);
        }
        // Only the prefix Avg (18 is fixed, so 180, 180.0 or any average whose text starts with 18
        // passes. The suffix pins the unit and the count of one log.
        assertTrue(words.toString(), words.contains("Min") && words.contains("Max")
                && words.stream().anyMatch(w -> w.startsWith("Avg (18") && w.endsWith(" mg/dL: 1 logs)")));
    }

    /** A day tapped on the calendar turned back to December of last year is that year's day (it was this year's). */
    @Test
    @SuppressWarnings("unchecked")
    public void calendarDayTappedInLastYearIsOfLastYear() throws Exception {
        FragmentActivity logs = (FragmentActivity) section(dashboard(), R.id.img2);
        ((RadioButton) logs.findViewById(R.id.radioMonth)).setChecked(true);
        // With the month view selected, the content fragment's view holds the calendar and its
        // month buttons.
        View calendar = content(logs).getView();
        Calendar today = Calendar.getInstance();
        // Steps back one month per pass, MONTH + 1 times. In March (MONTH 2), three clicks go to
        // February, January and then December of last year.
        for (int month = 0; month <= today.get(Calendar.MONTH); month++) {
            calendar.findViewById(R.id.left_button).performClick();
        }
        CalendarView days = calendar.findViewById(R.id.calendar);
        // Day 1, or day 2 when today is the 1st, so the tapped day number never equals today's.
        int day = today.get(Calendar.DAY_OF_MONTH) == 1 ? 2 : 1;
        // The private cells list is read by reflection, and index day - 1 is taken as that day's
        // cell, so the list must start at the month's first day. getBound gives the cell's
        // rectangle on screen.
        Rect cell = ((List<Cell>) ReflectionHelpers.getField(days, "cells")).get(day - 1).getBound();
        // A single ACTION_UP at the cell's centre stands for the tap, with no ACTION_DOWN before
        // it.
        days.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, cell.centerX(), cell.centerY(), 0));
        Date picked = Globals.getInstance().getNELogDate(app);
        // Date.getYear counts from 1900 and getMonth counts from 0, so December is 11, the value
        // of Calendar.DECEMBER.
        assertEquals(today.get(Calendar.YEAR) - 1, picked.getYear() + 1900);
        assertEquals(Calendar.DECEMBER, picked.getMonth());
        assertEquals(day, picked.getDate());
    }

    /** Meds, Food and Activity: the keypad and the Add row, whose pick list adds a new item on the add screen. */
    @Test
    public void addLogTabsPickAndAddItems() throws Exception {
        TabActivity tabs = (TabActivity) section(dashboard(), R.id.img3);
        for (String tab : new String[]{"Meds", "Food", "Activity"}) {
            FragmentActivity screen = startTab(tabs, tab);
            View form = content(screen).getView();
            // The keypad list must be visible and hold entries before the Add row is used.
            assertTrue(form.findViewById(R.id.keyboard_select).isShown());
            assertTrue(((ListView) form.findViewById(R.id.keyboard_select)).getAdapter().getCount() > 0);
            View add = form.findViewById(R.id.btn_add);
            assertTrue(text(add, R.id.title).startsWith("Add "));
            add.performClick();

            // Right navigation button 0 of the pick list is Add. It is compared with the app's
            // string resource rather than a literal.
            Button addItem = navButton(content(screen), false, 0);
            assertEquals(app.getString(R.string.add), addItem.getText().toString());
            addItem.performClick();
            // content() is read again after each click, because each click shows another fragment
            // in activity_content and the earlier reference is the old screen.
            View addForm = content(screen).getView();
            EditText name = addForm.findViewById(R.id.txt_Name);
            assertEquals(app.getString(R.string.name), name.getHint().toString());
            assertTrue(((ListView) addForm.findViewById(R.id.lv_Units)).getAdapter().getCount() > 0);
            // The name carries the tab, so each pass adds a different item, for example Item Food.
            name.setText("Item " + tab);
            // Right button 0 on the add form saves the item and leads back to the pick list, whose
            // rows are read next.
            navButton(content(screen), false, 0).performClick();

            ListView picks = content(screen).getView().findViewById(R.id.lv_addlist);
            List<String> names = new ArrayList<>();
            for (int i = 0; i < picks.getAdapter().getCount(); i++) {
                // Rows are built with getView and no view to reuse, so every adapter position is
                // checked, not only those on screen.
                View pick = picks.getAdapter().getView(i, null, picks);
                assertNotNull(pick.findViewById(R.id.cell_gradient_simple_checkbox));
                names.add(text(pick, R.id.cell_gradient_simple_title));
            }
            // startsWith rather than equals, so the row title may add text after the typed name.
            assertTrue(names.toString(), names.stream().anyMatch(n -> n.startsWith("Item " + tab)));
        }
        // The A1C tab uses the same keypad; only its presence is checked.
        assertNotNull(content(startTab(tabs, "A1C")).getView().findViewById(R.id.keyboard_select));
    }

    /** Meds, Food and Activity: an item ticked on the pick list is a row of the form that Done returns to. */
    @Test
    public void pickedItemShowsOnTheFormDoneReturnsTo() throws Exception {
        TabActivity tabs = (TabActivity) section(dashboard(), R.id.img3);
        for (String tab : new String[]{"Meds", "Food", "Activity"}) {
            FragmentActivity screen = startTab(tabs, tab);
            // The form fragment is kept so the test can show that Done returns to this very
            // instance.
            BaseFragment form = content(screen);
            form.getView().findViewById(R.id.btn_add).performClick();
            ListView picks = content(screen).getView().findViewById(R.id.lv_addlist);
            // The first pick's row is built by the adapter apart from the list on screen. The
            // final assertion holds only if ticking its checkbox reaches the pick list's state.
            View pick = picks.getAdapter().getView(0, null, picks);
            ((CheckBox) pick.findViewById(R.id.cell_gradient_simple_checkbox)).setChecked(true);
            // Left button 0 is Done. Right button 0 on these screens is Add or Save.
            navButton(content(screen), true, 0).performClick(); // Done
            assertSame(form, content(screen));
            assertTrue(tab, form.getView().isShown());
            TableLayout rows = form.getView().findViewById(R.id.tbl_main);
            List<String> labels = new ArrayList<>();
            for (int i = 0; i < rows.getChildCount(); i++) {
                // A row without this label view adds null, which keeps the list aligned with the
                // table's children.
                TextView label = rows.getChildAt(i).findViewById(R.id.cell_gradient_simple_tit);
                labels.add(label == null ? null : label.getText().toString());
            }
            // The picked title followed by a colon is the label the form gives the added row.
            assertTrue(labels.toString(), labels.contains(text(pick, R.id.cell_gradient_simple_title) + ":"));
        }
    }

    /** Meds, Food and Activity: a pick list open when the system ends the app comes back with its rows, and Done returns to the form. */
    @Test
    public void pickListOpenWhenTheAppIsEndedComesBack() throws Exception {
        // Each tab activity is built on its own, not through the dashboard, because its controller
        // is needed to save and rebuild it.
        for (Class<? extends FragmentActivity> tab : List.of(GB_MedsActivity.class, GB_FoodActivity.class, GB_ActivityActivity.class)) {
            ActivityController<? extends FragmentActivity> before = Robolectric.buildActivity(tab).setup();
            content(before.get()).getView().findViewById(R.id.btn_add).performClick();
            Class<?> pick = content(before.get()).getClass();
            Bundle saved = new Bundle();
            // Pause, stop, save and destroy match the system ending the app in the background. The
            // Bundle is all that carries into the new instance.
            before.pause().stop().saveInstanceState(saved).destroy();
            // setup(saved) runs the new activity's create and restore steps with that Bundle, so
            // its FragmentManager brings back the pick list fragment.
            ActivityController<? extends FragmentActivity> after = Robolectric.buildActivity(tab).setup(saved);
            try {
                BaseFragment list = content(after.get());
                // Same fragment class, not the same object, because the old instance went with the
                // destroyed activity.
                assertSame(pick, list.getClass());
                ListView picks = list.getView().findViewById(R.id.lv_addlist);
                assertTrue(picks.getAdapter().getCount() > 0);
                View row = picks.getAdapter().getView(0, null, picks);
                // The first row comes back unticked, since nothing was ticked before the app
                // ended.
                assertFalse(((CheckBox) row.findViewById(R.id.cell_gradient_simple_checkbox)).isChecked());
                navButton(list, true, 0).performClick(); // Done
                assertTrue(tab.getSimpleName(), content(after.get()).getView().findViewById(R.id.btn_add).isShown());
            } finally {
                // The rebuilt activity is torn down even when an assertion fails, so it does not
                // outlive the loop pass.
                after.pause().stop().destroy();
            }
        }
    }

    /** Where the decimal mark is a comma: a stored A1C log opened from the logs is saved by Update, back to the logs. */
    @Test
    public void a1cLogOpenedFromLogsUpdatesWhereTheDecimalMarkIsAComma() throws Exception {
        // The default locale is JVM-wide, so it is saved here and restored in finally. Otherwise
        // the German decimal comma would carry into later tests.
        Locale before = Locale.getDefault();
        Locale.setDefault(Locale.GERMANY);
        try {
            Activity dashboard = dashboard();
            TabActivity tabs = (TabActivity) section(dashboard, R.id.img3);
            FragmentActivity a1c = startTab(tabs, "A1C");
            // The value field is focused before key 7 is pressed, as logReading does before its
            // digits.
            valueField(content(a1c)).requestFocus();
            a1c.findViewById(R.id.Button7).performClick();
            navButton(content(a1c), false, 0).performClick(); // Save
            // Saving finishes the A1C activity. Because startTab made the tab screen its parent,
            // the tab screen finishes with it.
            assertTrue(tabs.isFinishing());

            FragmentActivity logs = (FragmentActivity) section(dashboard, R.id.img2);
            BaseFragment list = content(logs);
            ((ListView) list.getView().findViewById(R.id.lv_addlist)).performItemClick(null, 0, 0);
            assertTrue(valueField(content(logs)).isShown());
            navButton(content(logs), false, 0).performClick(); // Update
            // Update leads back to the same list fragment, which still holds one row, so no second
            // log was added.
            assertSame(list, content(logs));
            assertEquals(1, ((ListView) list.getView().findViewById(R.id.lv_addlist)).getAdapter().getCount());
        } finally {
            Locale.setDefault(before);
        }
    }

    /** My info's rows open their pickers; Settings opens its unit pickers, the account notice and the target range. */
    @Test
    public void myInfoAndSettingsOpenTheirPickers() throws Exception {
        Activity dashboard = dashboard();
        FragmentActivity myInfo = (FragmentActivity) section(dashboard, R.id.img1);
        // My info's rows are an ExpandableListView. clickRow opens a group and taps a child by its
        // group and child index.
        ExpandableListView rows = content(myInfo).getView().findViewById(R.id.listview_myinfo);
        assertEquals("Personal", text(rows.getExpandableListAdapter().getGroupView(0, false, null, rows), R.id.group_header_simple_title));
        clickRow(rows, 0, 0);
        // The date row shows a platform DatePickerDialog inside the DialogFragment tagged dialog.
        assertTrue(dialog(myInfo).getDialog() instanceof DatePickerDialog);
        dialog(myInfo).dismiss();
        // Each entry holds a group, a child and the id of the view that row's dialog must show.
        // The date row, already checked, is left out.
        int[][] pickers = {{0, 1, R.id.lv_select}, {0, 2, R.id.lv_select}, {0, 3, R.id.lv_component2}, {0, 4, R.id.lv_component2},
                {0, 5, R.id.myemail_gradient2}, {1, 0, R.id.lv_component2}, {1, 1, R.id.lv_component2}, {1, 2, R.id.lv_component2}};
        for (int[] picker : pickers) {
            clickRow(rows, picker[0], picker[1]);
            View view = dialog(myInfo).getView();
            assertTrue(view.findViewById(picker[2]).isShown());
            assertEquals(app.getString(R.string.set), ((Button) view.findViewById(R.id.buttonSet)).getText().toString());
            // Cancel closes each dialog before the next row is tapped, so the one dialog tag names
            // only the newest picker.
            view.findViewById(R.id.buttonCancel).performClick();
        }

        FragmentActivity settings = (FragmentActivity) section(dashboard, R.id.img5);
        rows = content(settings).getView().findViewById(R.id.listview_myinfo);
        clickRow(rows, 0, 0);
        // This row shows a plain AlertDialog, which ShadowAlertDialog tracks apart from the
        // fragment tag used above.
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
        // Group 3's first two rows each show a dialog with the lv_select list.
        for (int child = 0; child < 2; child++) {
            clickRow(rows, 3, child);
            assertTrue(dialog(settings).getView().findViewById(R.id.lv_select).isShown());
            dialog(settings).getView().findViewById(R.id.buttonCancel).performClick();
        }
        // This row replaces the Settings content with the target range screen instead of opening a
        // dialog.
        clickRow(rows, 4, 0);
        View range = content(settings).getView();
        assertEquals(app.getString(R.string.legacy_upper_limit), text(range, R.id.cell_sys_upper_title));
        assertEquals(app.getString(R.string.legacy_lower_limit), text(range, R.id.cell_sys_lower_title));
        assertTrue(range.findViewById(R.id.cell_sys_upper_text).isShown());
    }

    /** A time reminder set through its repeat, sound, label and time screens is listed; an event reminder picks its event. */
    @Test
    public void remindersOpenTheirPickersAndListTheSavedReminder() throws Exception {
        FragmentActivity reminders = (FragmentActivity) section(dashboard(), R.id.img7);
        BaseFragment list = content(reminders);
        Button add = navButton(list, false, 0);
        assertEquals(app.getString(R.string.add), add.getText().toString());
        add.performClick();
        list.onContextItemSelected(new RoboMenuItem(0)); // "Simple Time Reminder" in the menu Add opens

        // pickers[i] is the view that row i of the new reminder's table must show. The label row's
        // view is an EditText and gets text before Done.
        int[] pickers = {R.id.lv_addlist, R.id.selectmode, R.id.txt_label, R.id.timePicker1};
        for (int i = 0; i < pickers.length; i++) {
            ((TableLayout) content(reminders).getView().findViewById(R.id.tbl_main)).getChildAt(i).performClick();
            View picker = content(reminders).getView().findViewById(pickers[i]);
            assertTrue(picker.isShown());
            if (picker instanceof EditText) {
                ((EditText) picker).setText("Take a walk");
            }
            // Done returns to the reminder form, so the next row is read from a fresh content().
            navButton(content(reminders), false, 0).performClick(); // Done
        }
        // Right button 0 on the form is Save, and it leads back to the reminder list.
        navButton(content(reminders), false, 0).performClick(); // Save
        ListView saved = content(reminders).getView().findViewById(R.id.lv_addlist);
        List<String> listed = new ArrayList<>(); // with the reminder whose notification opened the dashboard
        for (int i = 0; i < saved.getAdapter().getCount(); i++) {
            listed.add(text(saved.getAdapter().getView(i, null, saved), R.id.noti_detail));
        }
        assertTrue(listed.toString(), listed.contains("Take a walk"));

        navButton(content(reminders), false, 0).performClick();
        content(reminders).onContextItemSelected(new RoboMenuItem(1)); // "Coordinated with Event"
        ((TableLayout) content(reminders).getView().findViewById(R.id.tbl_main)).getChildAt(0).performClick();
        ListView events = content(reminders).getView().findViewById(R.id.selectmode);
        assertTrue(events.isShown());
        assertEquals(16, events.getAdapter().getCount());
    }

    /** The primary meter picker, open while the phone turns, comes back and its Set closes it. */
    @Test
    public void primaryMeterPickerOpenWhileThePhoneTurns() throws Exception {
        // myInfo() is used instead of section() because recreate needs the activity's controller.
        ActivityController<GB_MyInfoActivity> myInfo = myInfo(dashboard());
        try {
            clickRow(content(myInfo.get()).getView().findViewById(R.id.listview_myinfo), 1, 0);
            assertTrue(dialog(myInfo.get()).getView().findViewById(R.id.lv_component2).isShown());
            // recreate destroys and rebuilds the activity, as a configuration change does, and its
            // FragmentManager restores the open dialog fragment.
            myInfo.recreate();
            View picker = dialog(myInfo.get()).getView();
            assertTrue(picker.findViewById(R.id.lv_component2).isShown());
            picker.findViewById(R.id.buttonSet).performClick();
            // After Set, the dialog is either missing from the FragmentManager or no longer added
            // to it. Both count as closed.
            assertTrue(dialog(myInfo.get()) == null || !dialog(myInfo.get()).isAdded());
        } finally {
            // Torn down in finally, so a failed assertion still ends the activity.
            myInfo.pause().stop().destroy();
        }
    }

    /** The email dialog, open while the phone turns, saves the address typed in it on Set (it closed saving nothing). */
    @Test
    public void emailDialogOpenWhileThePhoneTurnsSavesOnSet() throws Exception {
        ActivityController<GB_MyInfoActivity> myInfo = myInfo(dashboard());
        try {
            // Group 0, row 5 opens the email dialog.
            clickRow(content(myInfo.get()).getView().findViewById(R.id.listview_myinfo), 0, 5);
            ((EditText) dialog(myInfo.get()).getView().findViewById(R.id.myemail_gradient1)).setText("me@example.com");
            // The typed text must survive recreation, because Set on the rebuilt dialog is what
            // saves it.
            myInfo.recreate();
            dialog(myInfo.get()).getView().findViewById(R.id.buttonSet).performClick();
            assertEquals("me@example.com", Globals.getInstance().getGBMyInfo(myInfo.get()).email);
        } finally {
            myInfo.pause().stop().destroy();
        }
    }

    /** My info, opened from the dashboard's image, as a screen the test can turn. */
    private static ActivityController<GB_MyInfoActivity> myInfo(Activity dashboard) {
        // The started intent is built into a controller with Robolectric rather than opened by
        // AppEntry, so callers can recreate and tear the activity down themselves.
        dashboard.findViewById(R.id.img1).performClick();
        return Robolectric.buildActivity(GB_MyInfoActivity.class, shadowOf(dashboard).getNextStartedActivity()).setup();
    }

    /** A single reminder set to a time already passed today rings at that time tomorrow. */
    @Test
    public void singleReminderAtAPassedTimeIsSetForTomorrow() throws Exception {
        FragmentActivity reminders = (FragmentActivity) section(dashboard(), R.id.img7);
        navButton(content(reminders), false, 0).performClick();
        content(reminders).onContextItemSelected(new RoboMenuItem(0)); // "Simple Time Reminder"
        ((TableLayout) content(reminders).getView().findViewById(R.id.tbl_main)).getChildAt(3).performClick();
        TimePicker picker = content(reminders).getView().findViewById(R.id.timePicker1);
        picker.setCurrentHour(Math.max(0, picker.getCurrentHour() - 1)); // an hour ago (just after midnight: this minute)
        // The alarm time the assertion looks for is today at the picker's hour and minute, with
        // seconds and milliseconds at zero, plus one day. At 14:37 the picker shows 13:37, so
        // expected is tomorrow at 13:37:00.000.
        Calendar expected = Calendar.getInstance();
        expected.set(Calendar.HOUR_OF_DAY, picker.getCurrentHour());
        expected.set(Calendar.MINUTE, picker.getCurrentMinute());
        expected.set(Calendar.SECOND, 0);
        expected.set(Calendar.MILLISECOND, 0);
        expected.add(Calendar.DAY_OF_MONTH, 1);
        navButton(content(reminders), false, 0).performClick(); // Done
        navButton(content(reminders), false, 0).performClick(); // Save

        AlarmManager alarms = (AlarmManager) app.getSystemService(AlarmManager.class);
        // An alarm matches if its PendingIntent targets GB_NotificationReciever at exactly
        // expected's millisecond. Alarms set earlier, such as by dashboard(), are in the list too.
        assertTrue(shadowOf(alarms).getScheduledAlarms().stream().anyMatch(alarm -> alarm.operation != null
                && alarm.triggerAtTime == expected.getTimeInMillis() && GB_NotificationReciever.class.getName()
                .equals(shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName())));
    }

    /** With a decimal comma (German locale), the target range in mmol/L, shown as that locale writes it, saves. */
    @Test
    public void targetRangeSavesWithADecimalComma() throws Exception {
        Locale locale = Locale.getDefault();
        Locale.setDefault(Locale.GERMANY);
        try {
            FragmentActivity settings = (FragmentActivity) section(dashboard(), R.id.img5);
            ExpandableListView rows = content(settings).getView().findViewById(R.id.listview_myinfo);
            clickRow(rows, 3, 0); // BG units
            ListView units = dialog(settings).getView().findViewById(R.id.lv_select);
            units.performItemClick(null, 0, 0); // mmol/L
            dialog(settings).getView().findViewById(R.id.buttonSet).performClick();
            clickRow(rows, 4, 0);
            View range = content(settings).getView();
            // The stored upper limit, in mmol/L with the German decimal comma, reads 6,7.
            assertEquals("6,7", text(range, R.id.cell_sys_upper_text));
            ((EditText) range.findViewById(R.id.cell_sys_lower_text)).setText("4,2");
            navButton(content(settings), false, 0).performClick(); // Save
            // Saving leads back to the settings screen.
            assertTrue(content(settings) instanceof com.cyvoria.glucosebuddyfree.settings.GB_SettingsFragment);
            // Both limits are stored as floats. The comma input 4,2 must have been read as 4.2,
            // within a tolerance of 1e-6.
            assertEquals(6.7f, Globals.getInstance().getBGUpper(app), 1e-6f);
            assertEquals(4.2f, Globals.getInstance().getBGLower(app), 1e-6f);
        } finally {
            Locale.setDefault(locale);
        }
    }

    /** A weight saved on the Log tab is listed on the History tab, which shows the list, not the form; blood pressure shows its four tabs. */
    @Test
    public void weightHistoryListsTheSavedWeightAndBloodPressureTabsOpen() throws Exception {
        Activity dashboard = dashboard();
        // The weight section is a TabActivity whose first visible tab is the Log form, as the next
        // two assertions show.
        TabActivity weight = (TabActivity) section(dashboard, R.id.img8);
        assertTrue(weight.findViewById(R.id.txt_weight).isShown());
        assertFalse(weight.findViewById(R.id.weight_history).isShown());
        ((EditText) weight.findViewById(R.id.txt_weight)).setText("150");
        weight.findViewById(R.id.btn_weight_save).performClick();
        // Saving switches the tab host to the History tab.
        assertEquals("History", weight.getTabHost().getCurrentTabTag());
        assertFalse(weight.findViewById(R.id.txt_weight).isShown());
        ListView history = weight.findViewById(R.id.weight_history);
        assertTrue(history.isShown());
        // The first history row ends with the weight as a float and the unit lbs, so 150 typed
        // shows as 150.0 lbs.
        assertTrue(((TextView) history.getAdapter().getView(0, null, history)).getText().toString().endsWith(" 150.0 lbs"));

        TabActivity bp = (TabActivity) section(dashboard, R.id.img9);
        // Each of the four blood-pressure tabs is run with startTab, and its content fragment must
        // be on screen.
        for (String tab : new String[]{"Log", "History", "Graph", "More"}) {
            assertTrue(tab, content(startTab(bp, tab)).getView().isShown());
        }
    }

    /**
     * Three stored reminders, two active and one switched off, must give exactly two receiver
     * alarms after boot, one per active reminder.
     */
    @Test
    public void bootReceiverReschedulesStoredReminders() {
        assertEquals(2, reminderAlarmsAfterBoot(reminder(3, 1, new Date()),       // weekly, Wednesdays
                reminder(0, 1, new Date(System.currentTimeMillis() + 3600000)),     // once, in an hour
                reminder(2, 0, new Date())).size());                                // switched off
    }

    /** The reminders stored by the legacy app, the phone restarted: the alarms of GB_NotificationReciever its boot receiver sets. */
    private List<ScheduledAlarm> reminderAlarmsAfterBoot(GBNotifications... reminders) {
        // Reminders are written through the app's Database. submitChanges runs before dispose, so
        // they are stored when the boot broadcast arrives.
        Database db = new Database(app, true);
        for (GBNotifications reminder : reminders) {
            db.DataLogNotifications.add(reminder);
        }
        db.submitChanges();
        db.dispose();

        // The boot broadcast goes out through the application, and idling the main looper delivers
        // it to the receivers.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        Intent service = shadowOf(app).getNextStartedService();
        // getNextStartedService removes each intent it returns, so the loop walks the started
        // services in order until it reaches GB_BootService's.
        while (service.getComponent() == null || !GB_BootService.class.getName().equals(service.getComponent().getClassName())) {
            service = shadowOf(app).getNextStartedService(); // past the services the app's start began
        }
        // Robolectric records started services without running them. GB_BootService is therefore
        // built with the found intent, and onStartCommand is called by hand with flags 0 and start
        // id 1.
        Robolectric.buildService(GB_BootService.class, service).create().startCommand(0, 1);

        AlarmManager alarms = (AlarmManager) app.getSystemService(AlarmManager.class);
        // Listener alarms have no PendingIntent and are skipped. The others are kept only if their
        // saved intent names GB_NotificationReciever.
        return shadowOf(alarms).getScheduledAlarms().stream().filter(alarm -> alarm.operation != null && GB_NotificationReciever.class.getName()
                .equals(shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName())).collect(Collectors.toList());
    }

    /** Where its user starts: a stored reminder, set again at boot, rings; the user taps its notification. */
    private Activity dashboard() throws Exception {
        // One active reminder an hour ahead gives an alarm. Sending its PendingIntent does what
        // the alarm going off would.
        reminderAlarmsAfterBoot(reminder(0, 1, new Date(System.currentTimeMillis() + 3600000))).get(0).operation.send();
        // Idling runs the broadcast that send() queued, so the notification is posted before it is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        Notification shown = shadowOf(app.getSystemService(NotificationManager.class)).getNotification(1);
        // Check BG is the notification_text that reminder() gives every reminder.
        assertEquals("Check BG", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // The notification's channel must be one the app created, because the platform drops a
        // notification posted to a channel that does not exist.
        assertTrue(app.getSystemService(NotificationManager.class).getNotificationChannels().stream().anyMatch(made -> made.getId().equals(shown.getChannelId())));
        // Sending the content intent stands for the user's tap. The activity it starts must be the
        // dashboard.
        shown.contentIntent.send();
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(GB_DashboardActivity.class.getName(), opened.getComponent().getClassName());
        return AppEntry.open(opened);
    }

    /** The value field of an add-log form (BG, A1C): its third row. */
    private static EditText valueField(BaseFragment form) {
        // The row tagged 2 in tbl_main holds the editable value cell.
        return form.getView().findViewById(R.id.tbl_main).findViewWithTag(2).findViewById(R.id.cell_gradient_simple_edit);
    }

    /** Types the reading (mg/dL) on the add-log screen's BG tab with its keypad and saves it. */
    public static void logReading(Activity dashboard, String mgdl) throws Exception {
        // Public and static, it needs only a dashboard, not this class's state.
        TabActivity tabs = (TabActivity) section(dashboard, R.id.img3);
        FragmentActivity bg = startTab(tabs, "BG");
        EditText value = (EditText) content(bg).getView().findViewById(R.id.tbl_main).findViewWithTag(2).findViewById(R.id.cell_gradient_simple_edit);
        value.requestFocus();
        // keys[d] is the keypad button for digit d.
        int[] keys = {R.id.Button0, R.id.Button1, R.id.Button2, R.id.Button3, R.id.Button4, R.id.Button5, R.id.Button6, R.id.Button7, R.id.Button8, R.id.Button9};
        for (char digit : mgdl.toCharArray()) {
            // digit - '0' turns the character into its index, so '8' gives 8. mgdl must hold
            // digits only, because '.' would give -2, outside keys.
            bg.findViewById(keys[digit - '0']).performClick();
        }
        assertEquals(mgdl, value.getText().toString());
        navButton(content(bg), false, 0).performClick();
        // As in the A1C test, the BG activity's finish reaches the tab screen through the parent
        // that startTab set.
        assertTrue(tabs.isFinishing());
    }

    /** Taps the dashboard image and opens the screen it starts. */
    private static Activity section(Activity dashboard, int image) throws Exception {
        dashboard.findViewById(image).performClick();
        // Each call takes the next activity the dashboard started, so no other start may come
        // between the tap and this read.
        return AppEntry.open(shadowOf(dashboard).getNextStartedActivity());
    }

    private static BaseFragment content(FragmentActivity screen) {
        // Idling first runs fragment transactions queued by earlier clicks, so the fragment found
        // in activity_content is the one now shown.
        shadowOf(Looper.getMainLooper()).idle();
        return (BaseFragment) screen.getSupportFragmentManager().findFragmentById(R.id.activity_content);
    }

    private static DialogFragment dialog(FragmentActivity screen) {
        shadowOf(Looper.getMainLooper()).idle();
        // Idles the same way. The result is null when no fragment is tagged dialog.
        return (DialogFragment) screen.getSupportFragmentManager().findFragmentByTag("dialog");
    }

    /** A button the screen put in its navigation bar, on the left or the right. */
    private static Button navButton(BaseFragment screen, boolean left, int index) {
        // Every caller uses index 0, the first button in the chosen side's container.
        return (Button) (left ? screen.navigationBar.getLeftItem() : screen.navigationBar.getRightItem()).getChildAt(index);
    }

    private static String text(View root, int id) {
        // The view under the id must be a TextView; its text comes back as a String.
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Opens the row's group, as a tap on its header does, and taps the row. */
    private static void clickRow(ExpandableListView rows, int group, int child) {
        // Expanding first gives the child a flat position. If groups 0 and 1 are expanded and
        // group 0 has six rows, child 0 of group 1 is at position 8: header 0, rows 1 to 6, header
        // 7, then the child.
        rows.expandGroup(group);
        // performItemClick with a null view reaches the list's child click handling by that flat
        // position.
        rows.performItemClick(null, rows.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, child)), 0);
    }

    /**
     * Robolectric's TabHost keeps a tab's intent without running it, and it cannot launch
     * embedded activities; this runs the tab's activity and records it in the tab screen's
     * LocalActivityManager with the tab screen as parent, as TabHost does on a phone.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Activity> T startTab(TabActivity tabs, String tag) throws Exception {
        // The tab's TabSpec is found by tag, and its content intent is read from the shadow.
        Intent intent = shadowOf(shadowOf(tabs.getTabHost()).getSpecByTag(tag)).getContentAsIntent();
        Activity child = AppEntry.open(intent);
        // With the tab screen as parent, the child's finish also finishes the tab screen, which
        // logReading and the A1C test check.
        shadowOf(child).setParent(tabs);
        // LocalActivityRecord is a private framework class, so it is built by reflection with the
        // tag and intent, then given the running child.
        Object record = ReflectionHelpers.callConstructor(ReflectionHelpers.loadClass(Activity.class.getClassLoader(),
                "android.app.LocalActivityManager$LocalActivityRecord"),
                ClassParameter.from(String.class, tag), ClassParameter.from(Intent.class, intent));
        ReflectionHelpers.setField(record, "activity", child);
        ((Map<String, Object>) ReflectionHelpers.getField(tabs.getLocalActivityManager(), "mActivities")).put(tag, record);
        return (T) child;
    }

    private static GBNotifications reminder(int repeat, int active, Date time) {
        GBNotifications n = new GBNotifications();
        // A random uuid keeps each reminder a distinct record.
        n.uuid = java.util.UUID.randomUUID().toString();
        n.notification_text = "Check BG";
        n.notification_sound = "Drum Roll";
        // As the boot test uses them: repeat 0 is once, repeat 3 weekly on Wednesdays, active 1 is
        // on and active 0 is off.
        n.repeat = repeat;
        n.active = active;
        n.notification_time = time;
        // Both timestamps are the same Date object.
        n.created_on = n.updated_on = new Date();
        return n;
    }
}
