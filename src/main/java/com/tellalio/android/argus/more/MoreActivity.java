/*
 * Hosts MoreFragment in a fullscreen activity with a back arrow in the toolbar. onCreate sets up
 * the window, pushes a new MoreFragment and keeps it so that onActivityResult can forward every
 * result to it. SettingsHelper is created in onCreate and written into the saved-state bundle
 * along with a fixed flag.
 */
package com.tellalio.android.argus.more;

import android.content.Intent;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import android.view.WindowManager;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.calories.common.BaseFragmentActivity;
import com.tellalio.android.argus.main_menu.MaterialDesignIconMap;
import com.tellalio.android.argus.settings.SettingsHelper;
import com.tellalio.android.argus.common.ColorUtils;
import com.tellalio.android.argus.utils.viewpagerindicator.UiUtils;
import com.tellalio.android.argus.view.CenteredCustomFontView;

/**
 * The Activity which is embedding {@link MoreFragment}.
 */
public class MoreActivity extends BaseFragmentActivity {
    // ============================================================================
    // Constants
    // ============================================================================

    /**
     * Log Tag
     */
    private final static String LOG_TAG = MoreActivity.class
            .getSimpleName();

    // ============================================================================
    // Variables
    // ============================================================================

    private Fragment mFragment;

    /**
     * Settings helper
     */
    protected SettingsHelper mSettingsHelper;

    // ============================================================================
    // Methods
    // ============================================================================

    /**
     * Called when the activity is starting
     */
    @Override
    protected void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
		// Fullscreen and keyboard modes are set on the window before the content view is inflated.
		UiUtils.setupFullscreen(this);

        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        setContentView(R.layout.activity_more);

        // mSettingsHelper must exist before onSaveInstanceState runs, which uses it without a null
        // check.
        mSettingsHelper = new SettingsHelper(this);

        // The fragment reference is kept in mFragment because onActivityResult forwards to it
        // directly.
        mFragment = MoreFragment.newInstance();
        push(mFragment);
        ColorUtils.setStatusBarColor(this, -16777216, -16777216);

        // Called after setContentView, because findViewById returns null for the toolbar arrow
        // before the layout is inflated.
        initBackArrow();
    }

    /**
     * Save activity's state
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        mSettingsHelper.saveToBundle(outState);

        // This key is always written as false, whatever the current profile state.
        outState.putBoolean("DefaultUserProfileUsed", false);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every result goes to the pushed MoreFragment regardless of request code, so a fragment
        // that is not yet created in onCreate would make this throw.
        mFragment.onActivityResult(requestCode, resultCode, data);
    }


    // ------------------------------------------------------------------
    // Private Methods
    // ------------------------------------------------------------------

    private void initBackArrow() {
        CenteredCustomFontView backArrow = (CenteredCustomFontView) findViewById(R.id.toolbar_back_arrow);
        // The arrow is a text glyph taken from the icon map, not an image. Tapping it just
        // finishes the activity.
        backArrow.setText(MaterialDesignIconMap.getInstance().get("arrow_left"));
        backArrow.setOnClickListener(v -> finish());
    }
}
