/*
 * Shows five heart-rate training zones as bpm ranges derived from the user's resting and maximum
 * heart rate. onCreate shows either a first-launch start button or a back arrow. It then starts a
 * profile retrieval with this activity as listener and looks up the five zone views. onRetrieved
 * builds the settings helper from the profile and fills the views through refreshZones. The
 * go-premium presenter created in onCreate receives this activity's resume, pause and destroy
 * callbacks.
 */
package com.tellalio.android.argus.heartrateinfo;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.tellalio.android.argus.GoPremiumPresenter;
import com.tellalio.android.argus.R;
import com.tellalio.android.argus.api.model.UserProfile;
import com.tellalio.android.argus.authentication.UserProfileRetriever;
import com.tellalio.android.argus.common.ColorUtils;
import com.tellalio.android.argus.main_menu.MaterialDesignIconMap;
import com.tellalio.android.argus.preferences.IHRPreferences;
import com.tellalio.android.argus.preferences.IHRPreferencesImpl;
import com.tellalio.android.argus.settings.InstantHeartRateSettingsHelper;
import com.tellalio.android.argus.utils.ContextUtils;
import com.tellalio.android.argus.view.CenteredCustomFontView;
import com.tellalio.android.argus.view.XMLTypefaceTextView;

public class InstantHeartRateInfoActivity extends AppCompatActivity implements UserProfileRetriever.UserRetrieveListener {

    public static final String EXTRA_USER_PROFILE_TO_EDIT = "InstantHeartRateSettingsActivity:UserProfile";
    XMLTypefaceTextView cardioBPM;
    XMLTypefaceTextView extremeBPM;
    XMLTypefaceTextView fatburnBPM;
    /**
     * Null until onRetrieved runs; refreshZones and bpmForZone read the resting and maximum rates
     * from it.
     */
    private InstantHeartRateSettingsHelper mSettingsHelper;
    XMLTypefaceTextView maxBPM;
    private UserProfileRetriever mUserProfileRetriever;
    private GoPremiumPresenter mGoPremiumPresenter;
    XMLTypefaceTextView warmupBPM;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_instantheartrate_info);
        IHRPreferences prefs = new IHRPreferencesImpl();
        // On first launch the bottom layout appears and its button just finishes; on later
        // launches the toolbar back arrow is set up instead.
        if (prefs.isFirstLaunch()) {
            ((RelativeLayout) findViewById(R.id.bottom_layout)).setVisibility(View.VISIBLE);
            ((Button) findViewById(R.id.btnStarted)).setOnClickListener(v -> finish());
            // Cleared right away, so only this first visit shows the bottom layout.
            prefs.setIsFirstLaunch(false);
        } else {
            initBackArrow();
        }
        mUserProfileRetriever = new UserProfileRetriever();
        mUserProfileRetriever.setRetrieveListener(this);
        mUserProfileRetriever.retrieveFromProfileRepository();
        // The status bar uses the navigation colour darkened by factor 0.2.
        ColorUtils.setStatusBarColor(this, ColorUtils.darkerColor(ContextCompat.getColor(this, R.color.instant_heart_rate_navigation_color), 0.2f));
        warmupBPM = findViewById(R.id.warmup_bpm);
        fatburnBPM = findViewById(R.id.fatburn_bpm);
        cardioBPM = findViewById(R.id.cardio_bpm);
        extremeBPM = findViewById(R.id.extreme_bpm);
        maxBPM = findViewById(R.id.max_bpm);
        View go_premium = findViewById(R.id.activity_instantheartrate_info_go_premium);
        mGoPremiumPresenter = new GoPremiumPresenter(this, go_premium, true);
    }

    private void initBackArrow() {
        CenteredCustomFontView backArrow = findViewById(R.id.activity_with_fragment_arrow);
        backArrow.setText(MaterialDesignIconMap.getInstance().get("arrow_left"));

        backArrow.setOnClickListener(listner -> finish());
    }

    /**
     * Zone boundaries sit at 50, 60, 70, 80 and 90 percent of the way from resting to maximum
     * heart rate, plus 100 percent, which equals the maximum. Each adjacent pair of boundaries
     * forms one zone's range.
     */
    void refreshZones() {
        int bpm50 = bpmForZone(50);
        int bpm60 = bpmForZone(60);
        int bpm70 = bpmForZone(70);
        int bpm80 = bpmForZone(80);
        int bpm90 = bpmForZone(90);
        int bpm100 = bpmForZone(100);
        // Unless both the maximum and the resting rate are positive, all five texts are blanked
        // and no range is shown.
        if (!(mSettingsHelper.getMaxHR() > 0.0d && mSettingsHelper.getRestingHR() > 0.0d)) {
            warmupBPM.setText("");
            fatburnBPM.setText("");
            cardioBPM.setText("");
            extremeBPM.setText("");
            maxBPM.setText("");
            return;
        }
        // With resting 60 and maximum 180, warm-up reads "120bpm - 132bpm" and the max zone reads
        // "168bpm - 180bpm".
        warmupBPM.setText(String.format("%dbpm - %dbpm", bpm50, bpm60));
        fatburnBPM.setText(String.format("%dbpm - %dbpm", bpm60, bpm70));
        cardioBPM.setText(String.format("%dbpm - %dbpm", bpm70, bpm80));
        extremeBPM.setText(String.format("%dbpm - %dbpm", bpm80, bpm90));
        maxBPM.setText(String.format("%dbpm - %dbpm", bpm90, bpm100));
    }

    @Override
    protected void onResume() {
        super.onResume();
        mGoPremiumPresenter.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mGoPremiumPresenter.onPause();
    }

    /**
     * Resting rate plus zone percent of the gap between maximum and resting, rounded to the
     * nearest whole bpm. Example: resting 60, maximum 180, zone 70 gives 60 + 120*70/100 = 144.
     * Math.round returns a long, which is cast to int.
     */
    int bpmForZone(int zone) {
        return (int) Math.round(mSettingsHelper.getRestingHR() + (((mSettingsHelper.getMaxHR() - mSettingsHelper.getRestingHR()) * ((double) zone)) / 100.0d));
    }

    @Override
    public void finish() {
        // -1 is Activity.RESULT_OK, so closing by the start button, the back arrow or any other
        // finish() reports success to the caller.
        setResult(-1);
        super.finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mGoPremiumPresenter.onDestroy();
    }

    @Override
    public void onRetrieved(UserProfile profile) {
        // Ignores the profile when the activity is reported gone or finishing; otherwise builds
        // the settings helper and fills the zones.
        if(!ContextUtils.isGoneOrFinishing(this)) {
            mSettingsHelper = new InstantHeartRateSettingsHelper(profile, this);
            refreshZones();
        }
    }
}
