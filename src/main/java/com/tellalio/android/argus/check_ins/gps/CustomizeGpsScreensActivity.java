/*
 * Activity that hosts a CustomizeGpsScreen in its fragment container. start packs a layout id and
 * an activity definition into a nested bundle in the intent, and onCreate unpacks them to create
 * the fragment. When the activity is recreated, a fragment with the same tag already exists and is
 * reused instead. Back first closes the fragment's keyboard, and two public methods forward
 * keyboard events to the fragment while it is attached.
 */
package com.tellalio.android.argus.check_ins.gps;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.api.model.ActivityDefinition;
import com.tellalio.android.argus.common.ColorUtils;

/**
 * Host the customize gps fragment
 */
public class CustomizeGpsScreensActivity extends AppCompatActivity {


    private static final String CUSTOMIZE_GPS_SCREENS_ACTIVITY = "CustomizeGpsScreensActivity";
    /**
     * Keys of the nested intent bundle; they differ from the fragment's argument keys, and the
     * values reach the fragment through CustomizeGpsScreen.create.
     */
    private static final String CUSTOMIZE_ACTIVITY_DEFINITION_KEY = "CUSTOMIZE_ACTIVITY_DEFINITION_KEY";
    private static final String CUSTOMIZE_CUSTOMIZE_BUNDLE_KEY = "CUSTOMIZE_CUSTOMIZE_BUNDLE_KEY";
    private static final String LAYOUT_ID_KEY = "LAYOUT_ID_KEY";
    private CustomizeGpsScreen mCustomizeGpsScreen;

    public static void start(Context context, int checkInLayoutId, ActivityDefinition activityDefinition) {
        final Intent intent = new Intent(context, CustomizeGpsScreensActivity.class);
        Bundle startCustomizationBundle = new Bundle();
        startCustomizationBundle.putParcelable(CUSTOMIZE_ACTIVITY_DEFINITION_KEY, activityDefinition);
        startCustomizationBundle.putInt(LAYOUT_ID_KEY, checkInLayoutId);
        // Both values travel as a single bundle extra under this key.
        intent.putExtra(CUSTOMIZE_CUSTOMIZE_BUNDLE_KEY, startCustomizationBundle);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_with_fragment);

        Bundle customizeBundle = getIntent().getBundleExtra(CUSTOMIZE_CUSTOMIZE_BUNDLE_KEY);
        FragmentManager fragmentManager = getSupportFragmentManager();
        // After recreation the fragment manager restores the fragment under this tag, so it is
        // found here and not created a second time.
        mCustomizeGpsScreen = (CustomizeGpsScreen) fragmentManager.findFragmentByTag(CUSTOMIZE_GPS_SCREENS_ACTIVITY);

        if (mCustomizeGpsScreen == null) {
            ActivityDefinition activityDefinition = customizeBundle == null ? null : customizeBundle.getParcelable(CUSTOMIZE_ACTIVITY_DEFINITION_KEY);
            // A missing bundle yields a null activity definition and the tab_custom_gps_2 layout.
            int checkInLayoutId = customizeBundle == null ? R.layout.tab_custom_gps_2 : customizeBundle.getInt(LAYOUT_ID_KEY, R.layout.tab_custom_gps_2);
            mCustomizeGpsScreen = CustomizeGpsScreen.create(checkInLayoutId, activityDefinition);

            FragmentTransaction ft = fragmentManager.beginTransaction();
            ft.replace(R.id.activity_with_fragment_container, mCustomizeGpsScreen, CUSTOMIZE_GPS_SCREENS_ACTIVITY);
            // commitAllowingStateLoss lets the transaction run even if the activity state has
            // already been saved.
            ft.commitAllowingStateLoss();
        }

        View toolbar = findViewById(com.cyvoria.glucosebuddyfree.R.id.main_menu_toolbar);
        // The fragment supplies its own toolbar, so this layout's toolbar is hidden.
        toolbar.setVisibility(View.GONE);
        ColorUtils.setStatusBarColor(this, Color.BLACK, Color.WHITE);
    }

    @Override
    public void onBackPressed() {
        // While the keyboard is shown, back hides it and unselects the slot instead of closing the
        // screen; a second back then leaves.
        if (mCustomizeGpsScreen.isKeyboardVisible()) {
            mCustomizeGpsScreen.unselectView();
            mCustomizeGpsScreen.hideCustomKeyboard();
        } else {
            super.onBackPressed();
        }
    }

    public void userSelected(GpsTextViewHolderElement elementAt) {
        // Forwards only while the fragment is added and not being removed, so calls that arrive
        // during teardown are dropped.
        if (mCustomizeGpsScreen != null && mCustomizeGpsScreen.isAdded() && !mCustomizeGpsScreen.isRemoving()) {
            mCustomizeGpsScreen.userSelected(elementAt);
        }
    }

    public void setCurrentKeyboardPageTo(int position) {
        // Same guard as userSelected, applied before changing the fragment's keyboard page.
        if (mCustomizeGpsScreen != null && mCustomizeGpsScreen.isAdded() && !mCustomizeGpsScreen.isRemoving()) {
            mCustomizeGpsScreen.setCurrentKeyboardPageTo(position);
        }
    }
}
