package com.tellalio.android.argus.deeplink;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;

import org.robolectric.RuntimeEnvironment;

import com.tellalio.android.argus.main_menu.MainActivity;
import com.tellalio.android.argus.sensor.MotionMonitorService;
import com.tellalio.android.argus.testing.Screens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A VIEW intent with the app's scheme reaches ParseDeepLinkActivity, which hands it to its handler. */
@RunWith(RobolectricTestRunner.class)
public class DeepLinkTest {
    @Test
    public void notificationsLinkOpensTheMainScreenDrawer() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse("com.cyvoria.glucosebuddyfree://notifications"));
        assertEquals(ParseDeepLinkActivity.class.getName(),
                app.getPackageManager().resolveActivity(view, 0).activityInfo.name);
        MotionMonitorService idle = Robolectric.buildService(MotionMonitorService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, MotionMonitorService.class), idle.onBind(new Intent()));

        ParseDeepLinkActivity parse = Robolectric.buildActivity(ParseDeepLinkActivity.class, view).setup().get();
        Intent main = Screens.next(parse, MainActivity.class);
        assertEquals("notifications", main.getStringExtra("active drawer"));
    }
}
