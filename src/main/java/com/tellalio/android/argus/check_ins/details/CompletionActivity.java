/*
 * Hosts CompletionFragment for one check-in, either editing an existing check-in passed as a
 * parcelable or creating a new one from a type and subtype. The launch parameters come from the
 * intent extras, or from saved state after recreation, and decide which mode applies; the fragment
 * is added once and found by tag afterwards. When the fragment reports success, create mode builds
 * and syncs a new CheckIn, then the social data bundle is returned as RESULT_OK and the activity
 * finishes. While attached to a window it adds keyguard flags unless the keyguard is locked and
 * secure.
 */
package com.tellalio.android.argus.check_ins.details;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.api.model.APIObjectUtils;
import com.tellalio.android.argus.api.model.CheckIn;
import com.tellalio.android.argus.api.model.CheckInSocialDataBundle;
import com.tellalio.android.argus.api.model.ICheckIn;
import com.tellalio.android.argus.authentication.SessionController;
import com.tellalio.android.argus.check_ins.sync.CheckinSyncServiceAPI;
import com.tellalio.android.argus.rate.RateUsController;
import com.tellalio.android.argus.utils.AppContextProvider;
import com.tellalio.android.argus.utils.ToastUtils;
import com.tellalio.android.argus.utils.WindowUtils;

public class CompletionActivity extends AppCompatActivity implements CompletionFragment.CompletionFragmentResultListener {
    /**
     * Callers compare this code in their onActivityResult to recognise results from this screen.
     */
    public static final int REQUEST_CODE = 2214;

    private static final String PARAM_CHECK_IN_TYPE = "TYPE";
    private static final String PARAM_CHECK_IN_SUBTYPE = "SUBTYPE";
    private static final String IS_PROFILE_VIEW_SCREEN = "IS_PROFILE_VIEW_SCREEN";
    private static final String CUSTOM_PHOTO = "CUSTOM_PHOTO";

    private ICheckIn checkIn;
    private String checkInType;
    private String checkInSubtype;
    private CheckInSocialDataBundle checkInSocialDataBundle;
    private String customPhoto;
    private boolean profileViewScreen = true;

    public static void startActivityForResult(Activity activity, ICheckIn checkIn, boolean startedFromProfileView) {
        // Uses the check-in's own photo URI as the custom photo.
        startActivityForResult(activity, checkIn, APIObjectUtils.getPhotoUri(checkIn), startedFromProfileView);
    }

    public static void startActivityForResult(Activity activity, ICheckIn checkIn) {
        // No custom photo, and the screen counts as opened from the profile view.
        startActivityForResult(activity, checkIn, null, true);
    }

    public static void startActivityForResult(Activity activity, ICheckIn checkIn, String customPhoto, boolean startedFromProfileView) {
        Intent intent = new Intent(activity, CompletionActivity.class);
        intent.putExtra(IS_PROFILE_VIEW_SCREEN, startedFromProfileView);
        // The key "CHECK IN" must match the one read in parseIntentData and written in
        // onSaveInstanceState.
        intent.putExtra("CHECK IN", checkIn);
        intent.putExtra(CUSTOM_PHOTO, customPhoto);

        activity.startActivityForResult(intent, REQUEST_CODE);
    }

    /**
     * Create mode: only type and subtype are passed and no check-in, so parseIntentData prepares
     * an empty social data bundle.
     */
    public static void startAndCreateCheckIn(String checkInType, String checkInSubtype, boolean startedFromProfileView) {
        Context context = AppContextProvider.getContext();
        Intent intent = new Intent(context, CompletionActivity.class);
        intent.putExtra(PARAM_CHECK_IN_TYPE, checkInType);
        intent.putExtra(PARAM_CHECK_IN_SUBTYPE, checkInSubtype);
        intent.putExtra(IS_PROFILE_VIEW_SCREEN, startedFromProfileView);

        // The application context is not an Activity, so starting from it needs
        // FLAG_ACTIVITY_NEW_TASK; this path is not started for a result.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_with_fragment);

        // Must run before the fragment is built, since its arguments come from the fields set
        // here.
        parseIntentData(savedInstanceState);

        FragmentManager fragmentManager = getSupportFragmentManager();

        CompletionFragment completionFragment = (CompletionFragment) fragmentManager.findFragmentByTag(CompletionFragment.TAG);
        // After recreation the fragment manager restores the fragment under its tag, so a new one
        // is added only on first creation.
        if (completionFragment == null) {
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.replace(R.id.activity_with_fragment_container,
                    CompletionFragment.newInstance(checkInSocialDataBundle, getType(),
                            getSubType(), customPhoto, profileViewScreen),
                    CompletionFragment.TAG
            );
            // Lets the commit go ahead even if state was already saved, at the risk of the
            // transaction being lost on a later restore.
            fragmentTransaction.commitAllowingStateLoss();
        }

        // Hides the toolbar of the shared layout so only the fragment is shown.
        findViewById(com.cyvoria.glucosebuddyfree.R.id.main_menu_toolbar).setVisibility(View.GONE);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only type, subtype and check-in are saved, so after recreation customPhoto and
        // profileViewScreen keep their field defaults, null and true.
        outState.putString(PARAM_CHECK_IN_TYPE, checkInType);
        outState.putString(PARAM_CHECK_IN_SUBTYPE, checkInSubtype);
        outState.putParcelable("CHECK IN", checkIn);
    }

    private void parseIntentData(Bundle outState) {
        // Saved state wins over the intent, so a recreated activity ignores the launch extras.
        Bundle parametersBundle = outState != null ? outState : getIntent().getExtras();
        if (parametersBundle == null) {
            return;
        }

        // Either key present means create mode, which starts from a fresh, empty social data
        // bundle.
        if (parametersBundle.getString(PARAM_CHECK_IN_TYPE) != null || parametersBundle.getString(PARAM_CHECK_IN_SUBTYPE) != null) {
            this.checkInType = parametersBundle.getString(PARAM_CHECK_IN_TYPE, null);
            this.checkInSubtype = parametersBundle.getString(PARAM_CHECK_IN_SUBTYPE, null);
            this.checkInSocialDataBundle = new CheckInSocialDataBundle();
        }

        // If a check-in is also present, its bundle replaces the empty one, and getType and
        // getSubType then read from the check-in.
        if (parametersBundle.getParcelable("CHECK IN") != null) {
            this.checkIn = (ICheckIn) parametersBundle.getParcelable("CHECK IN");
            this.checkInSocialDataBundle = new CheckInSocialDataBundle(checkIn);
        }

        if(parametersBundle.containsKey(CUSTOM_PHOTO)) {
            customPhoto = parametersBundle.getString(CUSTOM_PHOTO);
        }

        // A missing key keeps the default true.
        if(parametersBundle.containsKey(IS_PROFILE_VIEW_SCREEN)) {
            profileViewScreen = parametersBundle.getBoolean(IS_PROFILE_VIEW_SCREEN);
        }
    }

    /**
     * @return returns {@link #checkInType} if {@link #checkIn} is not initialized
     * or {@link ICheckIn#getType()} if is
     */
    private String getType() {
        return checkIn == null ? checkInType : checkIn.getType();
    }

    /**
     * @return returns {@link #checkInSubtype} if {@link #checkIn} is not initialized
     * or {@link ICheckIn#getSubtype()} if is
     */
    private String getSubType() {
        return checkIn == null ? checkInSubtype : checkIn.getSubtype();
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();

        KeyguardManager km = (KeyguardManager) getSystemService(KEYGUARD_SERVICE);
        // The lock checks need API 16; below that, or without the service, the flags are added
        // unconditionally.
        if (km != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            // On a locked secure keyguard only an access-denied toast is shown and no flags are
            // added.
            if (km.isKeyguardLocked() && km.isKeyguardSecure()) {
                ToastUtils.makeErrorToast(getApplicationContext(), getString(R.string.toast_access_denied_lockscreen_enabled),
                        Toast.LENGTH_LONG).show();
            } else {
                WindowUtils.addKeyguardFlags(getWindow());
            }
        } else {
            WindowUtils.addKeyguardFlags(getWindow());
        }
    }

    @Override
    public void onDetachedFromWindow() {
        // Removes the flags added in onAttachedToWindow; the call also runs when none were added.
        WindowUtils.clearKeyguardFlags(getWindow());
        super.onDetachedFromWindow();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results for requests the fragment started reach the activity and are forwarded to it by
        // tag; nothing happens if the fragment is gone.
        CompletionFragment fragment = (CompletionFragment) getSupportFragmentManager().findFragmentByTag(CompletionFragment.TAG);
        if ((fragment != null)) {
            fragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onCompletionFragmentSuccess(CheckInSocialDataBundle checkInSocialDataBundle) {
        // The type fields are set only in create mode, so editing never creates a second check-in
        // here; the bundle is returned in both modes.
        if (checkInSubtype != null || checkInType != null) {
            createAndAddCheckIn(checkInSocialDataBundle);
        }
        returnFragmentDataToActivity(checkInSocialDataBundle);
    }

    /**
     * Returns the result of fragment operation to {@link Activity}
     *
     * @param checkInSocialDataBundle - {@link CheckInSocialDataBundle} that stores CheckIn-related
     *                                data
     */
    private void returnFragmentDataToActivity(CheckInSocialDataBundle checkInSocialDataBundle) {
        Intent resultIntent = new Intent();
        resultIntent.putExtra("CHECKIN_SOCIAL_DATA_KEY",
                checkInSocialDataBundle);

        // Set before finish so the result goes back with the finishing activity.
        setResult(RESULT_OK, resultIntent);
        // For logged-out users a significant event is reported to RateUsController, keyed by the
        // remote id of a CheckIn built from the current type and subtype.
        if (!SessionController.isUserLoggedIn()) {
            CheckIn checkIn = new CheckIn(getType(), getSubType());
            RateUsController rateUsController = new RateUsController(this);
            rateUsController.reportSignificantEvent(checkIn.getRemoteId());
        }
        finish();
    }

    private void createAndAddCheckIn(CheckInSocialDataBundle checkInSocialDataBundle) {
        // In create mode getType and getSubType return the launch type and subtype, since no
        // check-in was passed.
        CheckIn localCheckIn = new CheckIn(getType(), getSubType());
        // The social data is attached to the new check-in before it is handed to the sync service.
        checkInSocialDataBundle.addCheckInSocialData(localCheckIn);
        CheckinSyncServiceAPI.createOrUpdateCheckin(this, localCheckIn);
    }

    public ICheckIn getCheckIn() {
        return checkIn;
    }
}
