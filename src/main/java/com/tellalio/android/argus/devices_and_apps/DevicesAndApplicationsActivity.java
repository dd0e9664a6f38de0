/*
 * Hosts the devices and applications screen. onCreate inflates a layout that holds the fragment,
 * then styles the toolbar title, back arrow, toolbar background and status bar. Activity results
 * are passed to that fragment, found by its container id, before the default handling runs.
 */
package com.tellalio.android.argus.devices_and_apps;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.common.ColorUtils;
import com.tellalio.android.argus.utils.TintDrawableHelper;

public class DevicesAndApplicationsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_devices_and_applications);
        // These two view ids come from a different R class than the layout, so the inflated layout
        // must contain views with those ids or the calls below throw.
        TextView mToolbarTextView = (TextView) findViewById(com.cyvoria.glucosebuddyfree.R.id.toolbar_text_view_title);
        Toolbar toolbar = (Toolbar) findViewById(com.cyvoria.glucosebuddyfree.R.id.toolbar_main);
        mToolbarTextView.setText(R.string.activity_title_devices_and_applications);
        setSupportActionBar(toolbar);

        final int defaultToolbarIconsColor = ContextCompat.getColor(this, R.color.settings_activity_toolbar_text_color);
        mToolbarTextView.setTextColor(defaultToolbarIconsColor);
        final int navigationIconColor = ContextCompat.getColor(this, R.color.white);
        // This white overrides the settings color set just above, so the title ends up white.
        mToolbarTextView.setTextColor(ContextCompat.getColor(this, R.color.white));
        // The same white is used for both color arguments of the tinted back arrow, and a tap on
        // it behaves like the system back button.
        toolbar.setNavigationIcon(new TintDrawableHelper(this)
                .getControlDrawable(navigationIconColor, navigationIconColor, null,
                        R.drawable.abc_ic_ab_back_material));
        // This holds a resource id, not a color; ContextCompat turns it into a color int where it
        // is applied to the toolbar.
        final int colorPrimary = R.color.colorPrimary;
        toolbar.setNavigationOnClickListener(view -> onBackPressed());
        toolbar.setBackgroundColor(ContextCompat.getColor(this, colorPrimary));
        ColorUtils.setStatusBarColor(this, ContextCompat.getColor(this, R.color.default_status_bar_color));
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // If the layout holds no fragment under this id, only the superclass sees the result.
        final DevicesAndApplicationsFragment devicesAndApplicationsFragment = (DevicesAndApplicationsFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_devices_and_application);
        if (devicesAndApplicationsFragment != null) {
            devicesAndApplicationsFragment.onActivityResult(requestCode, resultCode, data);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
