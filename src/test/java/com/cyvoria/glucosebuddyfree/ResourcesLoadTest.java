/*
 * Checks in one Robolectric test that the app's merged manifest and resources load. The launcher
 * intent must resolve to the expected activity, and a string from the core module must have its
 * build value. The theme must supply colorPrimary, and the launch layout must inflate under that
 * theme. An integer array must hold six entries, and the font asset named by a string resource
 * must open.
 */
package com.cyvoria.glucosebuddyfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.res.TypedArray;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import org.robolectric.RuntimeEnvironment;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The manifest, the app's theme and its resources load in Robolectric. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ResourcesLoadTest {
    @Test
    public void manifestThemeAndResourcesLoad() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        // resolveActivity returns null when nothing matches the launcher intent, so the next line
        // would fail with a NullPointerException rather than an assertion message.
        ResolveInfo launcher = app.getPackageManager().resolveActivity(main, 0);
        assertEquals("com.tellalio.android.argus.main_menu.launch.LaunchActivity", launcher.activityInfo.name);
        assertEquals("http://127.0.0.1:8080/", app.getString(com.tellalio.android.argus.core.R.string.API_SERVER));
        ContextThemeWrapper themed = new ContextThemeWrapper(app, com.tellalio.android.argus.R.style.Argus);
        // The attribute is read through the themed context, not the application, so a match shows
        // the style itself sets colorPrimary.
        TypedArray a = themed.obtainStyledAttributes(new int[] {R.attr.colorPrimary});
        assertEquals(app.getColor(R.color.colorPrimary), a.getColor(0, 0));
        // TypedArray objects are pooled, so this one is returned once its value is read.
        a.recycle();
        assertNotNull(LayoutInflater.from(themed).inflate(R.layout.activity_launch, null));
        assertEquals(6, app.getResources().obtainTypedArray(R.array.goal_steps_values).length());
        assertNotNull(app.getAssets().open(app.getString(R.string.font_path_roboto_regular)));
    }
}
