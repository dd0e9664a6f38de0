/*
 * Loads the current user's profile in the background, behind a loading dialog, then fills the
 * general, snooze and duration settings fragments and the snooze-type and volume controls from it.
 * The retrieved profile is wrapped in mSettingsHelper, which stays null until onRetrieved runs;
 * all later edits go through it. Fragment option changes come back through onOptionValueChanged,
 * which can preview the ringtone with play or show and hide the snooze sections. Leaving by back,
 * the toolbar arrow or the done button writes the profile to TestProfileRepositoryImpl and
 * finishes. If the profile is already loaded when the sync service connects, the profile weight is
 * updated and the fragments are rebuilt.
 */
package com.tellalio.android.sleeptime.settings;

import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.ServiceConnection;
import android.content.res.AssetFileDescriptor;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.SeekBar;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.api.model.SnoozeType;
import com.tellalio.android.argus.api.model.UserProfile;
import com.tellalio.android.argus.authentication.TestProfileRepositoryImpl;
import com.tellalio.android.argus.authentication.UserProfileRetriever;
import com.tellalio.android.argus.check_ins.sync.CheckInsSyncServiceBinder;
import com.tellalio.android.argus.common.ColorUtils;
import com.tellalio.android.argus.fragments.OptionsFragment;
import com.tellalio.android.argus.settings.SettingsFragment;
import com.tellalio.android.argus.settings.SettingsHelper;
import com.tellalio.android.argus.utils.ContextUtils;
import com.tellalio.android.argus.utils.Log;
import com.tellalio.android.argus.utils.TintDrawableHelper;
import com.tellalio.android.argus.utils.framework.DisposableActivity;
import com.tellalio.android.argus.view.CenteredCustomFontView;
import com.tellalio.android.sleeptime.media.SleepTimeAlarmReferences;

import java.io.IOException;

public class SleepTimeSettingsActivity extends DisposableActivity implements OptionsFragment.OnOptionValueChangeListener,
        UserProfileRetriever.UserRetrieveListener {

    private static final String LOG_TAG = "SleepTimeSettingsActivity";

    /**
     * Set only in mServiceConnection once the service connects.
     */
    private CheckInsSyncServiceBinder mCheckInsSyncServiceBinder;
    /**
     * Slider progress is divided by 100 to get the profile's ringtone volume fraction and the
     * preview player's volume.
     */
    private SeekBar rVolumne;
    /**
     * Null until onRetrieved creates it and null again after onDestroy, so callbacks that can run
     * outside that window check it first.
     */
    private SettingsHelper mSettingsHelper;
    /**
     * Shown in onCreate and dismissed only at the end of onRetrieved.
     */
    private ProgressDialog progressDialog;
    private UserProfileRetriever userProfileRetriever;
    private static final String SAVED_INSTANCE_USES_DEFAULT_PROFILE = "DefaultUserProfileUsed";
    /**
     * One player is reused for every ringtone preview: created in onCreate, stopped in onPause and
     * released in onDestroy.
     */
    private MediaPlayer mediaPlayer;
    public static final int WAKE_PHASE_30 = 30;
    public static final int WAKE_PHASE_DEFAULT = WAKE_PHASE_30;
    public static final int SNOOZE_DEFAULT = 10;
    private LinearLayout snoozeLayout, bottomSeparater;
    private ScrollView scrollView;
    private FrameLayout frameDuration;
    /**
     * True while the manual snooze type is selected, so the snooze on/off option knows whether to
     * show the duration frame or the separator.
     */
    private boolean durationLayout = false;


    /**
     * Plays a raw resource once or in a loop through the given player; -1 selects R.raw.alarm.
     * Errors while loading or starting are logged and not rethrown, and the resource descriptor is
     * closed in finally whether or not playback started.
     */
    public static void play(int ringtone, MediaPlayer mediaPlayer, Context context,
                            boolean looping) {
        if (ringtone == -1) {
            ringtone = R.raw.alarm;
        }

        AssetFileDescriptor assetFileDescriptor =
                context.getResources().openRawResourceFd(ringtone);

        // Cuts off any preview still running before the player is reused.
        if (mediaPlayer.isPlaying()) {
            mediaPlayer.stop();
        }
        try {
            // reset puts the player back to idle, so setDataSource is accepted even after an
            // earlier preview; the descriptor's offset and declared length select the resource's
            // bytes within the package file.
            mediaPlayer.reset();
            mediaPlayer.setDataSource(assetFileDescriptor.getFileDescriptor(),
                    assetFileDescriptor.getStartOffset(), assetFileDescriptor.getDeclaredLength());
            mediaPlayer.prepare();
            mediaPlayer.setLooping(looping);
            mediaPlayer.start();
        } catch (Exception ex) {
            Log.e(LOG_TAG, "could not play media", ex);
        } finally {
            try {
                assetFileDescriptor.close();
            } catch (IOException ex) {
                Log.e(LOG_TAG, "could not close media descriptor", ex);
            }
        }
    }

    /**
     * When the sync service connects, keeps its binder and, if the profile has already arrived,
     * updates the profile weight from the service and rebuilds the fragments.
     */
    private ServiceConnection mServiceConnection = new ServiceConnection() {

        @Override
        public void onServiceDisconnected(ComponentName name) {
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder serviceBinder) {
            SleepTimeSettingsActivity.this.mCheckInsSyncServiceBinder = (CheckInsSyncServiceBinder) serviceBinder;

            // If the profile is not loaded yet, the fragments are built later by onRetrieved
            // instead.
            if (mSettingsHelper.getUserProfile() != null) {
                mSettingsHelper.updateProfileWeight(mCheckInsSyncServiceBinder.getService());
                build();
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sleeptime_settings);
        frameDuration = (FrameLayout)findViewById(R.id.frame_duration);
        scrollView = (ScrollView)findViewById(R.id.container_settings_options);
        bottomSeparater = (LinearLayout)findViewById(R.id.bottom_separater);
        userProfileRetriever = new UserProfileRetriever();
        userProfileRetriever.setRetrieveListener(this);

        // Both retrievals report through the onRetrieved listener; their subscriptions are
        // disposed when the activity is destroyed.
        disposeOnDestroy(userProfileRetriever.retrieveCurrentProfile());
        disposeOnDestroy(userProfileRetriever.retrieveFromProfileRepository());

        // Indeterminate and not cancelable, so the user cannot touch the settings until
        // onRetrieved dismisses it.
        progressDialog = ProgressDialog.show(this, null, getString(R.string.loading), true, false);
        progressDialog.show();

        TintDrawableHelper tintDrawableHelper = new TintDrawableHelper(this);
        Drawable rbTintOnDrawable = tintDrawableHelper.getControlDrawable(null, null, null, androidx.appcompat.R.drawable.abc_btn_radio_material);
        Drawable rbTintOffDrawable = tintDrawableHelper.getControlDrawable(null, null, null, androidx.appcompat.R.drawable.abc_btn_radio_material);

        RadioButton radioButtonAuto = findViewById(R.id.radio_button_snooze_type_auto);
        // Removing the default button drawable and adding the radio drawable as the right compound
        // drawable moves the radio indicator to the end of each row.
        radioButtonAuto.setButtonDrawable(null);
        RadioButton radioButtonManual = findViewById(R.id.radio_button_snooze_type_manual);
        radioButtonManual.setButtonDrawable(null);

        radioButtonAuto.setCompoundDrawablesWithIntrinsicBounds(null, null,
                rbTintOnDrawable, null);
        radioButtonManual.setCompoundDrawablesWithIntrinsicBounds(null, null,
                rbTintOffDrawable, null);

        mediaPlayer = new MediaPlayer();
        final CenteredCustomFontView doneButton = findViewById(R.id.toolbar_done);
        // The button stays hidden, but a click would still save and finish.
        doneButton.setVisibility(View.GONE);
        doneButton.setOnClickListener(v -> onSaveProfile());

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_main);
        setSupportActionBar(toolbar);
        tintDrawableHelper.setupToolbarBackgroundFromTheme(toolbar);

        tintDrawableHelper.setupStatusBarBackgroundFromTheme(this);

        // Back navigation icon
        Drawable upArrowDrawable = tintDrawableHelper.getToolbarDrawable(
                R.drawable.abc_ic_ab_back_material);
        toolbar.setNavigationIcon(upArrowDrawable);

        // onSaveProfile already calls finish; onBackPressed then saves again and runs the default
        // back handling.
        toolbar.setNavigationOnClickListener(v -> {
            onSaveProfile();
            onBackPressed();
        });
        ColorUtils.setStatusBarColor(this, Color.BLACK, Color.BLACK);
        ColorUtils.setToolbarTextAndIconColors(toolbar, ContextCompat.getColor(this, R.color.settings_activity_toolbar_text_color));
        snoozeLayout = (LinearLayout)findViewById(R.id.snooze_layout);


        rVolumne = (SeekBar) findViewById(R.id.settings_volume);
        if (rVolumne != null) {
            //Set thumb and track drawables
            Drawable thumbDrawable = tintDrawableHelper.getProgressThumbDrawable(null, null, null,
                    R.drawable.progress_bar_thumb_mask);
            rVolumne.setThumb(thumbDrawable);

            Drawable progressDrawable = tintDrawableHelper.getProgressTrackDrawable(null, null, null,
                    R.drawable.progress_bar_track_mask_background, R.drawable.progress_bar_track_mask_foreground);
            rVolumne.setProgressDrawable(progressDrawable);

            rVolumne.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // The slider can move before the profile has loaded; the value is stored only
                    // once the profile exists. For example, progress 75 stores 0.75.
                    if (mSettingsHelper != null && mSettingsHelper.getUserProfile() != null) {
                        mSettingsHelper.getUserProfile().setRingtoneVolume(progress / 100.0);
                    }
                    // Applied on every change, so a preview that is playing follows the slider.
                    mediaPlayer.setVolume(progress / 100f, progress / 100f);
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                    //Not needed, here because of interface implementation
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    //Not needed, here because of interface implementation
                }
            });
        }

    }

    @Override
    public void onBackPressed() {
        // Saving runs before the default handling, which may already close the activity.
        onSaveProfile();
        super.onBackPressed();
    }

    /**
     * Writes the loaded profile to the repository singleton if there is one; finish runs either
     * way.
     */
    private void onSaveProfile() {
        final UserProfile userProfile = (mSettingsHelper != null) ? mSettingsHelper.getUserProfile() : null;
        if( userProfile != null) {
            TestProfileRepositoryImpl.INSTANCE.updateUser(userProfile);
        }
        finish();
    }

    @Override
    protected void onDestroy() {

        super.onDestroy();

        // Detaching the listeners keeps the fragments from calling back into this destroyed
        // activity.
        setOnOptionValueChangeListenerToFragments(null);
        userProfileRetriever = null;
        mSettingsHelper = null;
        mediaPlayer.release();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Registered again on every resume and removed only in onDestroy.
        setOnOptionValueChangeListenerToFragments(this);

    }

    @Override
    public void onPause() {
        super.onPause();
        // Any failure while stopping the player is logged instead of being allowed to break
        // onPause.
        try {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
            }
        } catch (Throwable t) {
            //log should there be any issues
            Log.e(LOG_TAG, "Could not stop player!", t);
        }
    }

    /**
     * Hands each section fragment that is present in the layout to the helper to add its options,
     * then installs the snooze-type radio listener. Runs from onRetrieved and again when the
     * service connects after the profile has loaded.
     */
    protected void build() {
        SettingsFragment generalSettings = (SettingsFragment) getSupportFragmentManager()
                .findFragmentById(R.id.fragment_settings_general);

        if (generalSettings != null) {
            mSettingsHelper.addRingtone( generalSettings );
            mSettingsHelper.addVibrateValue( generalSettings );
            mSettingsHelper.addWakeUpPhase( generalSettings );
        }

        SettingsFragment snoozeSettings = (SettingsFragment) getSupportFragmentManager()
                .findFragmentById(R.id.fragment_settings_snooze);
        if (snoozeSettings != null){
            mSettingsHelper.addSnoozeValue(snoozeSettings);
        }



        SettingsFragment durationSettings = (SettingsFragment) getSupportFragmentManager()
                .findFragmentById(R.id.fragment_settings_duration);
        if (durationSettings != null){
            mSettingsHelper.addDurationPhase(durationSettings);
        }

        RadioGroup group = (RadioGroup)findViewById(R.id.radio_group_snooze_type);
        // Manual shows the duration frame in place of the separator, automatic does the opposite;
        // both write the choice to the profile and remember it in durationLayout.
        group.setOnCheckedChangeListener((radioGroup, i) -> {
            if (i == R.id.radio_button_snooze_type_manual) {
                frameDuration.setVisibility(View.VISIBLE);
                bottomSeparater.setVisibility(View.GONE);
                // The 50 ms delay lets the visibility change lay out before scrolling to the
                // bottom.
                scrollView.postDelayed(() -> scrollView.scrollTo(0, scrollView.getBottom()), 50);
                durationLayout = true;
                mSettingsHelper.getUserProfile().setSnoozeType(SnoozeType.MANUAL);
            } else {
                frameDuration.setVisibility(View.GONE);
                bottomSeparater.setVisibility(View.VISIBLE);
                durationLayout = false;
                scrollView.postDelayed(() -> scrollView.scrollTo(0, scrollView.getBottom()), 50);
                mSettingsHelper.getUserProfile().setSnoozeType(SnoozeType.AUTOMATIC);
            }
        });

    }

    private void setOnOptionValueChangeListenerToFragmentWithId(int fragmentId,
                                                                OptionsFragment.OnOptionValueChangeListener listener) {
        final OptionsFragment fragment = (OptionsFragment) getSupportFragmentManager().findFragmentById(fragmentId);

        if (fragment != null) {
            fragment.setOnOptionValueChangeListener(listener);
        }
    }

    /**
     * The same listener goes to all three fragments; null detaches it from each one.
     */
    private void setOnOptionValueChangeListenerToFragments(OptionsFragment.OnOptionValueChangeListener listener) {
        setOnOptionValueChangeListenerToFragmentWithId(R.id.fragment_settings_snooze, listener);
        setOnOptionValueChangeListenerToFragmentWithId(R.id.fragment_settings_general, listener);
        setOnOptionValueChangeListenerToFragmentWithId(R.id.fragment_settings_duration, listener);
    }

    @Override
    public boolean onOptionValueLaunchUri(OptionsFragment fragment, int optionId, Uri uri) {
        // Returning false leaves option URIs unhandled here.
        return false;
    }

    @Override
    public void onOptionValueChanged(OptionsFragment fragment, int optionId, Object oldValue, Object newValue) {

        // The helper applies the change first, so the cases below read the updated profile.
        mSettingsHelper.onOptionValueChanged( fragment, optionId, oldValue, newValue );

        switch (optionId) {
            case 53: // ringtone volume
                // A preview plays only if the old or new value is above zero. For example, 0 to 40
                // and 40 to 0 both play, and 0 to 0 does not.
                if (((oldValue != null) && (((Number) oldValue)).intValue() > 0)
                        || ((newValue != null) && (((Number) newValue)).intValue() > 0)) {
                    // The profile's ringtone is mapped to a raw resource id; play turns -1 into
                    // the default alarm.
                    play(SleepTimeAlarmReferences.RESOURCES_MAP
                                    .get(mSettingsHelper.getUserProfile()
                                            .getRingtone()),
                            mediaPlayer, this, false /*looping*/);
                }
                break;
            case 55: // snooze enabled
                // Switching snooze off collapses the snooze layout, the separator and, in manual
                // mode, the duration frame. Switching it on restores them, and in manual mode the
                // duration frame takes the separator's place.
                if(!((Boolean) newValue).booleanValue()){
                    snoozeLayout.setVisibility(View.GONE);
                    bottomSeparater.setVisibility(View.GONE);
                    if(durationLayout){
                        frameDuration.setVisibility(View.GONE);
                    }
                }else{
                    snoozeLayout.setVisibility(View.VISIBLE);
                    bottomSeparater.setVisibility(View.VISIBLE);
                    if(durationLayout){
                        bottomSeparater.setVisibility(View.GONE);
                        frameDuration.setVisibility(View.VISIBLE);
                    }
                    scrollView.postDelayed(() -> scrollView.scrollTo(0, scrollView.getBottom()), 50);
                }
        }

    }

    /* (non-Javadoc)
     * @see com.tellalio.android.argus.authentication.UserProfileRetriever.UserRetrieveListener#onRetrieved(com.tellalio.android.argus.api.model.UserProfile)
     */
    @Override
    public void onRetrieved(UserProfile retrieved) {
        // Results can arrive after the activity has started closing; its views and dialog are then
        // left alone.
        if(ContextUtils.isGoneOrFinishing(this)){
            return;
        }

        // Each retrieved profile replaces the previous helper.
        mSettingsHelper = new SettingsHelper( retrieved, this );

        build();
        RadioButton radioButtonAuto = findViewById(R.id.radio_button_snooze_type_auto);
        RadioButton radioButtonManual = findViewById(R.id.radio_button_snooze_type_manual);
        // Checking a radio button fires the group listener installed by build, which also sets the
        // duration frame and writes the snooze type back to the profile.
        if (mSettingsHelper.getUserProfile().isSnoozeEnabled(true)) {
            snoozeLayout.setVisibility(View.VISIBLE);
        SnoozeType snoozeType = mSettingsHelper.getUserProfile().getSnoozeType(SnoozeType.AUTOMATIC);
            switch (snoozeType){
                case MANUAL:
                    radioButtonManual.setChecked(true);
                    break;
                case AUTOMATIC:
                // Any type other than MANUAL selects automatic.
                default:
                    radioButtonAuto.setChecked(true);
            }
        }else{
            snoozeLayout.setVisibility(View.GONE);
        }

        if (rVolumne != null) {
            // The stored fraction is shown as a percentage, rounded; null shows 100. For example,
            // 0.35 gives 35.
            rVolumne.setProgress((int) Math.round( mSettingsHelper.getUserProfile().getRingtoneVolume() != null ? 100 * mSettingsHelper.getUserProfile().getRingtoneVolume() : 100 ));
        }

        // Dismissed only after every control has been filled in.
        progressDialog.dismiss();
    }
}
