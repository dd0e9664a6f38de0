/*
 * Opens a detail screen for one or more check-ins, or for a check-in identified by type, subtype,
 * id and user, by hosting a CheckInDetailsFragment in a shared single-container layout. The static
 * start and startForResult overloads build an intent with either a parcelable "CHECK_INS" list or
 * string extras, while the static HRSetUp and FROM_FB fields carry extra state from a launcher
 * into the next onCreate. onCreate reads the optional extras and picks the fragment factory from
 * them. When the app-name check passes, it also chains a preference check, a check-in count and a
 * user lookup to show a one-time survey dialog. Results from place picking and from request 2214
 * are forwarded to the fragment through updateCheckIn.
 */
package com.tellalio.android.argus.check_ins;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.tellalio.android.FullScreenWebViewActivity;
import com.tellalio.android.argus.R;
import com.tellalio.android.argus.api.model.CheckInSocialDataBundle;
import com.tellalio.android.argus.api.model.ICheckIn;
import com.tellalio.android.argus.api.model.Place;
import com.tellalio.android.argus.api.model.TaggablePlace;
import com.tellalio.android.argus.api.model.UserProfile;
import com.tellalio.android.argus.authentication.PremiumStatusHandler;
import com.tellalio.android.argus.authentication.TestProfileRepositoryImpl;
import com.tellalio.android.argus.check_ins.gps.PickPlaceActivity;
import com.tellalio.android.argus.check_ins.sync.helpers.CheckinServiceHelper;
import com.tellalio.android.argus.post_premium_purchase.PostPremiumActivity;
import com.tellalio.android.argus.preferences.IHRPreferences;
import com.tellalio.android.argus.preferences.IHRPreferencesImpl;
import com.tellalio.android.argus.utils.AZB;
import com.tellalio.android.argus.utils.AppContextProvider;
import com.tellalio.android.argus.utils.ContextUtils;
import com.tellalio.android.argus.utils.DialogUtils;
import com.tellalio.android.argus.utils.ErrorHandlingKt;
import com.tellalio.android.argus.utils.Log;
import com.tellalio.android.argus.utils.ViewUtils;
import com.tellalio.android.argus.utils.framework.DisposableActivity;

import io.reactivex.Single;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * Class that instantiates the {@link CheckInDetailsFragment} to show more details
 * about one or multiple check-ins
 */
public class CheckinDetailActivity extends DisposableActivity {
    /**
     * Hand-off from the HR setup launchers to addFragmentIfNeeded in the started instance; a
     * non-empty value selects the HR setup fragment, and it is reset to "" once used.
     */
    private static String HRSetUp = "";
    /**
     * Static hand-off from start(ICheckIn, boolean) to the intent built for that call; reset afterwards.
     */
    private static boolean FROM_FB = false;
    /**
     * Extra key written by createStartingIntent and read back by analyzeState, the same as
     * TAG_TO_SELECT.
     */
    private static final String CUSTOM_PHOTO = "CUSTOM_PHOTO";
    private static final String TAG_TO_SELECT = "TAG_TO_SELECT";
    private static final String IHR = "ihr";
    /**
     * Created only in onCreate's app-name branch; when it is null, every survey helper returns
     * early or reports not eligible.
     */
    public IHRPreferences prefs;
    /**
     * Minimum count from countHeartRateCheckins before the survey may appear.
     */
    private static final int TWO_MEASUREMENT_COUNT = 2;
    private String customPhoto;
    private String tagToSelect;

    /**
     * Stores hrSetUp for the new instance before delegating; a null check-in starts nothing and
     * leaves HRSetUp unchanged.
     */
    public static void startForResult(Activity activity, ICheckIn parentCheckin, String hrSetUp, String tagToSelect, int requestCode) {
        if (parentCheckin != null) {
            HRSetUp = hrSetUp;
            startForResult(activity, Collections.singletonList(parentCheckin), tagToSelect, requestCode);
        }
    }

    public static void start(ICheckIn parentCheckin, String hrSetUp) {
        if (parentCheckin != null) {
            HRSetUp = hrSetUp;
            start(Collections.singletonList(parentCheckin));
        }
    }

    public static void start(ICheckIn checkin, boolean fromFb) {
        if (checkin != null) {
            FROM_FB = fromFb;
            start(Collections.singletonList(checkin));
            FROM_FB = false;
        }
    }

    public static void start(ICheckIn parentCheckin) {
        if (parentCheckin != null) {
            start(Collections.singletonList(parentCheckin));
        }
    }

    /**
     * Copies into an ArrayList because the bundle's putParcelableArrayList takes an ArrayList;
     * null or empty lists start nothing.
     */
    public static void start(List<ICheckIn> checkIns) {
        if (checkIns != null && !checkIns.isEmpty()) {
            start(new ArrayList<>(checkIns), null);
        }
    }

    public static void start(Activity activity, List<ICheckIn> checkIns, String tag, int requestCode) {
        if (checkIns != null && !checkIns.isEmpty()) {
            startForResult(activity, new ArrayList<>(checkIns), null, tag, requestCode);
        }
    }

    public static void startForResult(Activity activity, List<ICheckIn> checkIns, String tag, int requestCode) {
        if (checkIns != null && !checkIns.isEmpty()) {
            startForResult(activity, new ArrayList<>(checkIns), null, tag, requestCode);
        }
    }

    /**
     * Uses the application context, which is not an Activity, so FLAG_ACTIVITY_NEW_TASK is
     * required for startActivity.
     */
    public static void start(ArrayList<ICheckIn> checkins, String customPhotoUri) {
        if (checkins != null && !checkins.isEmpty()) {
            Context context = AppContextProvider.getContext();
            Intent intent = createStartingIntent(checkins, customPhotoUri, null, context);

            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    /**
     * Every startForResult path ends here; the result returns to activity.onActivityResult with
     * the given requestCode.
     */
    public static void startForResult(Activity activity, ArrayList<ICheckIn> checkins, String customPhotoUri, String tagToSelect, int requestCode) {
        if (checkins != null && !checkins.isEmpty()) {
            activity.startActivityForResult(createStartingIntent(checkins, customPhotoUri, tagToSelect, activity), requestCode);
        }
    }

    /**
     * Reads the static FROM_FB, which is set only while start(ICheckIn, boolean) builds its
     * intent. The flag is only added when true.
     */
    private static Intent createStartingIntent(ArrayList<ICheckIn> checkins, String customPhotoUri, String tagToSelect, Context context) {
        Intent intent = new Intent(context, CheckinDetailActivity.class);

        Bundle intentArgs = new Bundle();
        intentArgs.putParcelableArrayList("CHECK_INS", checkins);

        if (customPhotoUri != null) {
            intentArgs.putString(CUSTOM_PHOTO, customPhotoUri);
        }
        if(tagToSelect != null) {
            intentArgs.putString(TAG_TO_SELECT, tagToSelect);
        }

        // When false, FROM_FB stays out of the bundle; addFragmentIfNeeded reads it with a false
        // default, so both cases behave alike.
        if (FROM_FB) {
            intentArgs.putBoolean("FROM_FB", FROM_FB);
        }

        intent.putExtras(intentArgs);
        return intent;
    }

    // The last argument is not put into the intent
    public static void start(String type, String subtype, String userId, String HRSetUp, String checkInId) {
        Context context = AppContextProvider.getContext();

        Intent intent = new Intent(context, CheckinDetailActivity.class);
        intent.putExtra("TYPE", type);
        intent.putExtra("SUBTYPE", subtype);
        intent.putExtra("USER_ID", userId);
        // With IHR_SETUP present and no CHECK_IN_ID, addFragmentIfNeeded takes its first IHR_SETUP
        // branch and passes null as the check-in id.
        intent.putExtra("IHR_SETUP", HRSetUp);

        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * This overload puts CHECK_IN_ID and no IHR_SETUP, so addFragmentIfNeeded falls through to its
     * final branch with an empty setup string.
     */
    public static void start(String type, String subtype, String checkInId, String userId) {
        Context context = AppContextProvider.getContext();

        Intent intent = new Intent(context, CheckinDetailActivity.class);
        intent.putExtra("TYPE", type);
        intent.putExtra("SUBTYPE", subtype);
        intent.putExtra("CHECK_IN_ID", checkInId);
        intent.putExtra("USER_ID", userId);

        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Starts through ContextUtils with the caller's context and options bundle, without setting
     * FLAG_ACTIVITY_NEW_TASK here.
     */
    public static void start(Context context, String type, String subtype, String checkInId, String userId, Bundle bundle) {
        Intent intent = new Intent(context, CheckinDetailActivity.class);
        intent.putExtra("TYPE", type);
        intent.putExtra("SUBTYPE", subtype);
        intent.putExtra("CHECK_IN_ID", checkInId);
        intent.putExtra("USER_ID", userId);
        ContextUtils.startActivity(context, intent, bundle);
    }

    /**
     * HRSetUp is set before the intent starts because the new instance reads it in onCreate; the
     * options bundle drives the transition.
     */
    public static void startFromOnboarding(Context context, ICheckIn parentCheckIn, String hrSetUpString, Bundle animationBundle) {
        HRSetUp = hrSetUpString;
        Intent intent = createStartingIntent(new ArrayList<>(Collections.singletonList(parentCheckIn)), null, null, context);
        ActivityCompat.startActivity(context, intent, animationBundle);
    }

    /**
     * Filled once by setupProducts, which keeps at most two ids.
     */
    private ArrayList<String> products = new ArrayList<>();

    public static final String LOG_TAG = CheckinDetailActivity.class.getSimpleName();

    /**
     * Assigned in addFragmentIfNeeded, whether found in the container or newly created.
     */
    private CheckInDetailsFragment fragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_with_fragment);

        // Must run before addFragmentIfNeeded, whose choice between the photo, tag and plain
        // factories depends on the customPhoto and tagToSelect fields set here.
        analyzeState(getIntent().getExtras());

        String appName = "GB";
        // Compared case-insensitively; prefs and the survey check are set up only when appName
        // starts with "ihr".
        if( appName.toLowerCase().startsWith(IHR.toLowerCase())){
            prefs = new IHRPreferencesImpl();
            displayDiabetesSurveyPopupIfMeasurementTaken();
        }

        addFragmentIfNeeded(getSupportFragmentManager());

        // Hides the main menu toolbar of the shared layout.
        findViewById(com.cyvoria.glucosebuddyfree.R.id.main_menu_toolbar).setVisibility(View.GONE);

        setupProducts();
    }

    /**
     * Runs two nested Rx steps: first the heart rate check-in count, then the current user. Both
     * subscriptions are registered with disposeOnDestroy so they end with the activity, errors in
     * either are only logged, and a null user id shows nothing.
     */
    private void displayDiabetesSurveyPopupIfMeasurementTaken() {
        if (prefs != null && prefs.isMeasurementTaken()) {
            disposeOnDestroy(CheckinServiceHelper.countHeartRateCheckins()
                .subscribe(
                (count) -> {
                    if (shouldDisplayDiabetesSurveyPopup(count)) {
                        disposeOnDestroy(getCurrentUser()
                            .subscribe(
                            (user) -> {
                                final String userId = user.getId();
                                if (userId != null) {
                                    displayDiabetesSurveyDialog(userId);
                                }
                            },
                            throwable -> ErrorHandlingKt.getLogOnError().invoke(throwable)
                            )
                        );
                    }
                },
                throwable -> ErrorHandlingKt.getLogOnError().invoke(throwable)
                )
            );
        }
    }

    private void displayDiabetesSurveyDialog(String userId) {
        // The flag is saved before the dialog appears, so dismissing or declining still counts as
        // displayed, and shouldDisplayDiabetesSurveyPopup rejects later attempts.
        saveDiabetesSurveyDialogDisplayed(true);
        // The user id replaces the {userId} placeholder in the form's query string.
        final String formUrl = "https://docs.google.com/forms/d/e/1FAIpQLSesuTvkTNFBfW7UwA9QnuWtsWz2OrBpffqKSEAgFucGgoseWA/viewform?usp=pp_url&entry.1786563607={userId}"
            .replace("{userId}", userId);
        final String message = getString(R.string.diabetes_survey_message);
        // The positive button opens the form full screen; the negative button has an empty action.
        new DialogUtils(CheckinDetailActivity.this).showAlertDialog(message, CheckinDetailActivity.this,
            getString(R.string.sure),
            () -> {
                FullScreenWebViewActivity.startWithXCloseButton(Uri.parse(formUrl), false);
            }, "I don't want to participate!", () -> {
            });
    }

    private Single<UserProfile> getCurrentUser() {
        return TestProfileRepositoryImpl.INSTANCE.getUser();
    }

    /**
     * All conditions must hold: a count of 1 fails the threshold of 2, and a missing or disabled
     * survey config or a null flag (no prefs) also gives false.
     */
    private boolean shouldDisplayDiabetesSurveyPopup(int count) {
        final AZB.DiabetesSurvey diabetesSurvey = AZB.getDiabetesSurvey();
        final Boolean hasDiabetesSurveyDialogBeenDisplayed = hasDiabetesSurveyDialogBeenDisplayed();
        return (count >= TWO_MEASUREMENT_COUNT &&
            diabetesSurvey != null &&
            diabetesSurvey.isEnabled() &&
            hasDiabetesSurveyDialogBeenDisplayed != null &&
            hasDiabetesSurveyDialogBeenDisplayed == false);
    }

    /**
     * Returns null rather than false when prefs is absent, a case that
     * shouldDisplayDiabetesSurveyPopup treats as not eligible.
     */
    private Boolean hasDiabetesSurveyDialogBeenDisplayed() {
        if (prefs != null) {
            return prefs.hasDiabetesSurveyDialogBeenDisplayed();
        }
        return null;
    }

    private void saveDiabetesSurveyDialogDisplayed(boolean displayed) {
        if (prefs != null) {
            prefs.setDiabetesSurveyDialogDisplayed(displayed);
        }
    }

    /**
     * Absent keys leave the fields null, which selects the plain fragment factory; a null bundle
     * leaves both untouched.
     */
    private void analyzeState(Bundle bundle) {
        if (bundle == null) return;

        if (bundle.containsKey(CUSTOM_PHOTO)) {
            customPhoto = bundle.getString(CUSTOM_PHOTO);
        }

        if (bundle.containsKey(TAG_TO_SELECT)) {
            tagToSelect = bundle.getString(TAG_TO_SELECT);
        }
    }

    private void addFragmentIfNeeded(FragmentManager fragmentManager) {
        // A fragment already in the container, as after recreation, is kept so that none is added
        // twice.
        fragment = (CheckInDetailsFragment) fragmentManager.findFragmentById(R.id.activity_with_fragment_container);

        if(fragment == null) {
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            final Intent intent = getIntent();
            Bundle args = intent.getExtras();

            // The branch order sets priority: the HR setup string comes first, then FROM_FB, then
            // CHECK_INS with photo or tag; without CHECK_INS, the choice falls to the string
            // extras.
            if (args.containsKey("CHECK_INS") && isFromHrSetUp()) {
                fragment = CheckInDetailsFragment.newInstance(args.getParcelableArrayList("CHECK_INS"),HRSetUp);
                // Clean the Static field as we don't need it anymore
                HRSetUp = "";
            }else if(args.containsKey("CHECK_INS") && args.getBoolean("FROM_FB", false)){
                fragment = CheckInDetailsFragment.newInstance(args.getParcelableArrayList("CHECK_INS"), args.getBoolean("FROM_FB", false));
            }else if(args.containsKey("CHECK_INS")) {
                ArrayList<ICheckIn> checkIns = args.getParcelableArrayList("CHECK_INS");

                // customPhoto wins even when a tag was also passed; the tag is used only without a
                // photo.
                if(customPhoto == null) {
                    if(tagToSelect == null) {
                        fragment = CheckInDetailsFragment.newInstance(checkIns);
                    } else {
                        fragment = CheckInDetailsFragment.newInstanceWithTag(checkIns, tagToSelect);
                    }
                } else {
                    fragment = CheckInDetailsFragment.newInstance(customPhoto, checkIns);
                }
            } else if(args.containsKey("IHR_SETUP")){
                // Reached from the five-argument start, which puts no CHECK_IN_ID, so
                // getStringExtra yields null for the id.
                fragment = CheckInDetailsFragment.newInstanceFrom(
                        intent.getStringExtra("TYPE"),
                        intent.getStringExtra("SUBTYPE"),
                        intent.getStringExtra("CHECK_IN_ID"),
                        intent.getStringExtra("USER_ID"),
                        intent.getStringExtra("IHR_SETUP"));
            } else if(args.containsKey("IHR_SETUP") && !args.containsKey("CHECK_IN_ID")){
                fragment = CheckInDetailsFragment.newInstanceFrom(
                        intent.getStringExtra("TYPE"),
                        intent.getStringExtra("SUBTYPE"),
                        intent.getStringExtra("USER_ID"),
                        intent.getStringExtra("IHR_SETUP"));
            } else {
                // Used by the four-argument and Context starts, which put CHECK_IN_ID; the setup
                // string is empty.
                fragment = CheckInDetailsFragment.newInstanceFrom(
                    intent.getStringExtra("TYPE"),
                    intent.getStringExtra("SUBTYPE"),
                    intent.getStringExtra("CHECK_IN_ID"),
                    intent.getStringExtra("USER_ID"),"");
            }
            transaction.replace(R.id.activity_with_fragment_container, fragment);
            // commitAllowingStateLoss lets the commit run even after state was saved, accepting
            // that it may be lost on restore.
            transaction.commitAllowingStateLoss();
        }
    }

    /**
     * True only while a launcher's HRSetUp value is still pending; addFragmentIfNeeded clears it
     * after use.
     */
    private boolean isFromHrSetUp(){
        return HRSetUp.length()>0;
    }

    @Override
    public void onBackPressed() {
        // Always set result OK
        setResult(RESULT_OK);
        super.onBackPressed();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Keeps the low 16 bits, dropping the fragment index that FragmentActivity puts in the
        // high bits for requests started from fragments; for example 69798 (0x108A6) becomes 2214.
        final int clientRequestCode = requestCode & 0xffff;

        switch (clientRequestCode) {
            case PickPlaceActivity.PICK_PLACE_REQUEST_CODE:
                handleLocationTagged(data);
                break;
        }

        // On RESULT_OK, the extras carry a social data bundle and optionally an updated check-in
        // list; with the list, both go to the fragment, otherwise only the social fields are
        // updated.
        if ((clientRequestCode == 2214)) {
            if (resultCode == Activity.RESULT_OK) {
                CheckInSocialDataBundle socialDataBundle = data.getExtras().getParcelable("CHECKIN_SOCIAL_DATA_KEY");

                ArrayList<ICheckIn> resultantCheckins = data.getExtras().getParcelableArrayList("CHECK_INS");

                FragmentManager fragmentManager = getSupportFragmentManager();
                CheckInDetailsFragment fragment = (CheckInDetailsFragment) fragmentManager.findFragmentById(R.id.activity_with_fragment_container);

                if (resultantCheckins != null) {
                    fragment.updateCheckIn(resultantCheckins, socialDataBundle);
                } else {
                    // updating social fields of the check-in
                    fragment.updateCheckIn(socialDataBundle);
                }
            }
        }
    }

    /**
     * Only a TaggablePlace extra is used: it becomes a Place on a fresh social bundle for the
     * fragment, while null data or any other extra changes nothing.
     */
    private void handleLocationTagged(@Nullable Intent data) {
        CheckInSocialDataBundle socialDataBundle = new CheckInSocialDataBundle();

        if(data!=null && data.getExtras()!=null) {
            Parcelable parcelable = data.getExtras().getParcelable("TAGGED_LOCATION_KEY");
            if(parcelable instanceof TaggablePlace) {
                TaggablePlace taggedLocation = (TaggablePlace) parcelable;
                Place place = new Place(taggedLocation.getName(), taggedLocation.getLocation());
                socialDataBundle.setPlace(place);

                FragmentManager fragmentManager = getSupportFragmentManager();
                CheckInDetailsFragment fragment = (CheckInDetailsFragment) fragmentManager.findFragmentById(R.id.activity_with_fragment_container);
                fragment.updateCheckIn(socialDataBundle);
            }
        }
    }

    /**
     * With a config map, "productIds" is split on commas and its first one or two ids are kept, so
     * "a,b,c" yields [a, b] and "a" yields [a]; without the map, two fixed ids are used. The empty
     * check stops repeated calls from adding duplicates.
     */
    private void setupProducts(){
        HashMap<String, String> productsId = AZB.GetProductIds();
        if(products.size() == 0){
            if(productsId!=null) {
                String productsAsString = productsId.get("productIds");
                String[] str = productsAsString.split(",");
                if (str.length > 1) {
                    products.add(str[0]);
                    products.add(str[1]);
                } else {
                    products.add(str[0]);
                }
            }else{
                products.add("com.fitnessbuddy.premium.glucosebuddy.1m.10usd.int");
                products.add("com.fitnessbuddy.premium.glucosebuddy.1y.40usd.int");
            }
        }
    }

    /**
     * The callback runs on success and failure alike: it starts PostPremiumActivity, finishes this
     * activity, then logs any error.
     */
    protected void refreshUserStatus() {
        disposeOnDestroy(
            new PremiumStatusHandler()
            .checkAndSetUserStatus()
            .subscribe(
            (user, throwable) -> {
                PostPremiumActivity.start(CheckinDetailActivity.this);
                finish();
                if (throwable != null) {
                    Log.e(LOG_TAG, throwable);
                }
            }
            )
        );
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Like onBackPressed, this reports RESULT_OK, here on each stop.
        setResult(RESULT_OK);
    }

    @Override
    public void onDestroy() {
        // Removes this activity from ViewUtils' transition manager before the base class tears it
        // down.
        ViewUtils.removeActivityFromTransitionManager(this);
        super.onDestroy();
    }
}
