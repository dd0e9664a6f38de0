package com.cyvoria.glucosebuddyfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.TabActivity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.cyvoria.glucosebuddyfree.addlog.AddLogTabActivity;
import com.cyvoria.glucosebuddyfree.addlog.GB_BG_Fragment;
import com.cyvoria.glucosebuddyfree.data.Database;
import com.cyvoria.glucosebuddyfree.data.gb.GBNotifications;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.Date;
import java.util.Map;

/** The legacy app: its dashboard logs a reading, and its boot receiver reschedules reminders. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class) // the app's own Application joins the build with the start issue
public class LegacyAppTest {

    @Test
    public void dashboardLogsBloodGlucoseThroughAddLogScreen() {
        GB_DashboardActivity<?> dashboard = Robolectric.buildActivity(GB_DashboardActivity.class).setup().get();
        dashboard.findViewById(R.id.img3).performClick();
        Intent addLog = shadowOf(dashboard).getNextStartedActivity();
        AddLogTabActivity tabs = Robolectric.buildActivity(AddLogTabActivity.class, addLog).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        androidx.fragment.app.FragmentActivity bg = startTab(tabs, "BG");
        GB_BG_Fragment form = (GB_BG_Fragment) bg.getSupportFragmentManager().findFragmentById(R.id.activity_content);
        EditText value = (EditText) form.getView().findViewById(R.id.tbl_main).findViewWithTag(2).findViewById(R.id.cell_gradient_simple_edit);
        value.requestFocus();
        bg.findViewById(R.id.Button1).performClick();
        bg.findViewById(R.id.Button8).performClick();
        bg.findViewById(R.id.Button0).performClick();
        assertEquals("180", value.getText().toString());
        ((LinearLayout) form.getView().findViewById(R.id.rightItem)).getChildAt(0).performClick();

        assertTrue(tabs.isFinishing());
        Database db = new Database(RuntimeEnvironment.getApplication());
        Cursor c = db.getReadableDatabase().rawQuery("select value, unit, name, event from logs where dataType=0", null);
        c.moveToFirst();
        assertEquals(1, c.getCount());
        assertEquals(10.0, c.getFloat(0), 0.05); // 180 mg/dL is stored as mmol/L
        assertEquals("mg/dL", c.getString(1));
        assertEquals("BG", c.getString(2));
        assertEquals("Out Of Bed", c.getString(3));
        c.close();
        db.dispose();
    }

    @Test
    public void bootReceiverReschedulesStoredReminders() {
        Application app = RuntimeEnvironment.getApplication();
        Database db = new Database(app, true);
        db.DataLogNotifications.add(reminder(3, 1, new Date()));                                  // weekly, Wednesdays
        db.DataLogNotifications.add(reminder(0, 1, new Date(System.currentTimeMillis() + 3600000))); // once, in an hour
        db.DataLogNotifications.add(reminder(2, 0, new Date()));                                  // switched off
        db.submitChanges();
        db.dispose();

        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(GB_BootService.class.getName(), service.getComponent().getClassName());
        Robolectric.buildService(GB_BootService.class, service).create().startCommand(0, 1);

        AlarmManager alarms = (AlarmManager) app.getSystemService(AlarmManager.class);
        assertEquals(2, shadowOf(alarms).getScheduledAlarms().size());
    }

    /**
     * Robolectric's TabHost keeps a tab's intent without running it, and it cannot launch
     * embedded activities; this runs the tab's activity and records it in the tab screen's
     * LocalActivityManager with the tab screen as parent, as TabHost does on a phone.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Activity> T startTab(TabActivity tabs, String tag) {
        Intent intent = shadowOf(shadowOf(tabs.getTabHost()).getSpecByTag(tag)).getContentAsIntent();
        Activity child = Robolectric.buildActivity((Class<? extends Activity>) ReflectionHelpers.loadClass(
                LegacyAppTest.class.getClassLoader(), intent.getComponent().getClassName()), intent).setup().get();
        shadowOf(child).setParent(tabs);
        Object record = ReflectionHelpers.callConstructor(ReflectionHelpers.loadClass(Activity.class.getClassLoader(),
                "android.app.LocalActivityManager$LocalActivityRecord"),
                ClassParameter.from(String.class, tag), ClassParameter.from(Intent.class, intent));
        ReflectionHelpers.setField(record, "activity", child);
        ((Map<String, Object>) ReflectionHelpers.getField(tabs.getLocalActivityManager(), "mActivities")).put(tag, record);
        return (T) child;
    }

    private static GBNotifications reminder(int repeat, int active, Date time) {
        GBNotifications n = new GBNotifications();
        n.uuid = java.util.UUID.randomUUID().toString();
        n.notification_text = "Check BG";
        n.notification_sound = "Drum Roll";
        n.repeat = repeat;
        n.active = active;
        n.notification_time = time;
        n.created_on = n.updated_on = new Date();
        return n;
    }
}
