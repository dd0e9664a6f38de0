/*
 * Hosts the body-weight completion fragment and turns the values entered there into a check-in.
 * The activity runs in one of two modes. In edit mode it is given an existing check-in and sends
 * the result back to the caller. In create mode it is given a type and subtype and inserts a new
 * check-in directly. Intent extras, or the saved state after recreation, fill the fields that
 * supply the fragment's arguments and decide which path runs when the fragment reports success.
 * Both paths map the fragment's value definitions onto check-in properties, derive the end time
 * and time zone, pass the check-in to the sync API and finish.
 */
package com.tellalio.android.argus.check_ins.details;

import android.annotation.SuppressLint;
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
import com.tellalio.android.argus.api.model.CheckIn;
import com.tellalio.android.argus.api.model.CheckInSocialDataBundle;
import com.tellalio.android.argus.api.model.ICheckIn;
import com.tellalio.android.argus.api.model.ValueDefinition;
import com.tellalio.android.argus.check_ins.sync.CheckinSyncServiceAPI;
import com.tellalio.android.argus.events.CleverTapEventsLogger;
import com.tellalio.android.argus.utils.AppContextProvider;
import com.tellalio.android.argus.utils.ToastUtils;
import com.tellalio.android.argus.utils.WindowUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

public class CompletionBodyWeightActivity extends AppCompatActivity implements CompletionBodyWeightFragment.CompletionFragmentResultListener {

    /**
     * Passed to startActivityForResult in edit mode, so callers can match this activity's result
     * in onActivityResult.
     */
    public static final int REQUEST_CODE = 2214;
    /**
     * Key for both the launch intent extras and the saved instance state, so parseIntentData can
     * read either bundle the same way.
     */
    private static final String PARAM_CHECK_IN_TYPE = "TYPE";
    private static final String PARAM_CHECK_IN_SUBTYPE = "SUBTYPE";
    /**
     * Set only when a check-in arrives under the "CHECK IN" key; it stays null in create mode.
     */
    private ICheckIn mCheckIn;
    private CheckInSocialDataBundle mCheckInSocialDataBundle;
    /**
     * Together with mCheckInSubtype, a non-null value marks create mode, which routes success to
     * createAndAddCheckIn.
     */
    private String mCheckInType;
    private String mCheckInSubtype;

    /**
     * Edit mode puts only the check-in extra and no type or subtype, so on success the activity
     * returns a result instead of inserting.
     */
    public static void startActivityForResult(Activity activity, ICheckIn checkIn) {
        Intent intent = new Intent(activity, CompletionBodyWeightActivity.class);
        intent.putExtra("CHECK IN", checkIn);
        activity.startActivityForResult(intent, REQUEST_CODE);
    }

    /**
     * Create mode starts from the application context, not an activity, so FLAG_ACTIVITY_NEW_TASK
     * is required and no result returns to any caller.
     */
    public static void startAndCreateCheckIn(String checkInType, String checkInSubType) {
        Context context = AppContextProvider.getContext();
        Intent intent = new Intent(context, CompletionBodyWeightActivity.class);
        intent.putExtra(PARAM_CHECK_IN_TYPE, checkInType);
        intent.putExtra(PARAM_CHECK_IN_SUBTYPE, checkInSubType);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_with_bodyweight_fragment);
        // Must run before the fragment is built, because getType, getSubType and
        // mCheckInSocialDataBundle supply its arguments.
        parseIntentData(savedInstanceState);

        FragmentManager fragmentManager = getSupportFragmentManager();
        // After recreation the fragment manager restores the fragment under this tag, so this
        // lookup prevents adding a second copy.
        CompletionBodyWeightFragment fragment = (CompletionBodyWeightFragment) fragmentManager.findFragmentByTag(CompletionBodyWeightFragment.TAG);

        if (fragment == null) {
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.replace(R.id.activity_with_fragment_container, CompletionBodyWeightFragment.newInstance(mCheckInSocialDataBundle, getType(), getSubType()), CompletionBodyWeightFragment.TAG);
            transaction.commitAllowingStateLoss();
        }

        // The toolbar is hidden because this screen shows only the fragment.
        findViewById(com.cyvoria.glucosebuddyfree.R.id.main_menu_toolbar).setVisibility(View.GONE);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Null strings are saved as null, so an edit-mode activity does not switch to create mode
        // after recreation.
        outState.putString(PARAM_CHECK_IN_TYPE, mCheckInType);
        outState.putString(PARAM_CHECK_IN_SUBTYPE, mCheckInSubtype);
        outState.putParcelable("CHECK IN", mCheckIn);
    }

    private void parseIntentData(Bundle savedInstanceState) {
        // Saved state takes precedence over the launch intent, so values written in
        // onSaveInstanceState are the ones restored.
        Bundle inBundle = savedInstanceState != null ? savedInstanceState : getIntent().getExtras();

        if (inBundle == null) {
            return;
        }

        // Either string being present is enough to start create mode with an empty social data
        // bundle.
        if (inBundle.getString(PARAM_CHECK_IN_TYPE) != null || inBundle.getString(PARAM_CHECK_IN_SUBTYPE) != null) {
            mCheckInType = inBundle.getString(PARAM_CHECK_IN_TYPE, null);
            mCheckInSubtype = inBundle.getString(PARAM_CHECK_IN_SUBTYPE, null);
            mCheckInSocialDataBundle = new CheckInSocialDataBundle();
        }

        // This check runs second, so a check-in's own bundle replaces any empty one made above.
        if (inBundle.getParcelable("CHECK IN") != null) {
            mCheckIn = inBundle.getParcelable("CHECK IN");
            mCheckInSocialDataBundle = new CheckInSocialDataBundle(mCheckIn);
        }
    }

    /**
     * An existing check-in's type wins over the plain field; in create mode mCheckIn is null and
     * the field is used.
     */
    private String getType() {
        return mCheckIn == null ? mCheckInType : mCheckIn.getType();
    }

    private String getSubType() {
        return mCheckIn == null ? mCheckInSubtype : mCheckIn.getSubtype();
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        final KeyguardManager km = (KeyguardManager) this.getSystemService(Context.KEYGUARD_SERVICE);
        // From Jelly Bean on, a locked secure keyguard only gets an error toast and the window
        // flags are not added. In every other case, including older versions or a null manager,
        // WindowUtils adds the flags.
        if (km != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            if (km.isKeyguardLocked() && km.isKeyguardSecure()) {
                ToastUtils.makeErrorToast(getApplicationContext(), getString(R.string.toast_access_denied_lockscreen_enabled),
                        Toast.LENGTH_LONG).show();
            }
            else {
                WindowUtils.addKeyguardFlags(getWindow());
            }
        }
        else {
            WindowUtils.addKeyguardFlags(getWindow());
        }
    }

    @Override
    public void onDetachedFromWindow() {
        // Clears the flags added in onAttachedToWindow before the window goes away.
        WindowUtils.clearKeyguardFlags(getWindow());
        super.onDetachedFromWindow();
    }

    @Override
    public void onCompletionFragmentSuccess(LogUserActivityFragment fragment, CheckInSocialDataBundle totalSocialDataBundle) {
        // The mode is chosen from the type and subtype fields, not from mCheckIn.
        if (mCheckInSubtype == null && mCheckInType == null) {
            // Existing check-in was passed in, return the result
                returnFragmentDataToActivity(fragment, totalSocialDataBundle);
        }
        else {
            // Otherwise, create and add directly to db
                createAndAddCheckIn(fragment, totalSocialDataBundle);
        }
    }

    @SuppressLint("DefaultLocale")
    private void returnFragmentDataToActivity(LogUserActivityFragment fragment, CheckInSocialDataBundle totalSocialDataBundle)
    {
        // If mCheckIn is null, only the social data bundle is returned with RESULT_OK.
        Intent data = new Intent();
        if (mCheckIn != null) {
            // The copy starts from the existing primary and secondary values, so properties the
            // fragment leaves null keep their old values while the others are overwritten by tag.
            CheckIn result = new CheckIn(mCheckIn.getPrimaryValues(),
                    mCheckIn.getSecondaryValues());

            Map<Integer, Object> values = fragment.getOptions();
            ValueDefinition[] definitions = fragment.getValueDefinitions();
            boolean scaleDateTime = false;
            boolean containsDuration = false;
            boolean containsCheckInTime = false;
            if (definitions != null && definitions.length > 0) {
                for (int i = 0; i < definitions.length; i++) {
                    ValueDefinition valueDefinition = definitions[i];
                    // Values are keyed by definition index, so the fragment's map must use the
                    // same order as its definitions array.
                    Object value = values.get(i);

                    if (ValueDefinition.ValueType.DATETIME == valueDefinition.getValueType()) {
                        if (value != null) {
                            result.setProperty(valueDefinition.getTag(), ((Date) value).getTime());
                            if ("start".equals(valueDefinition.getTag())) {
                                // Only a "start" tag allows the end time to be derived below. Any
                                // non-null date marks the check-in as timed.
                                scaleDateTime = true;
                                containsCheckInTime = true;
                            } else {
                                containsCheckInTime = true;
                            }
                        }
                    } else if (ValueDefinition.ValueType.DURATION == valueDefinition.getValueType()) {
                        if (value != null) {
                            // Milliseconds are stored as seconds; for example, 90000 becomes 90.0.
                            result.setProperty(valueDefinition.getTag(), ((Number) value).doubleValue() / 1000f);
                            if ("duration".equals(valueDefinition.getTag())) {
                                containsDuration = true;
                            }
                        }
                    } else {
                        if (value != null) {
                            result.setProperty(valueDefinition.getTag(), value);
                        }
                    }
                }
                // End = start + duration × 1000. With start 1,000,000 and duration 90.0, end is
                // 1,090,000, and the timestamp is moved to that end.
                if (containsDuration && scaleDateTime) {
                    result.setEnd(result.getStart() +
                            (long) (result.getDuration() * 1000.0));
                    result.setTimestamp(result.getEnd());
                }
                // Stores the zone offset in hours at the check-in's own timestamp, so daylight
                // saving for that moment applies; 19,800,000 ms gives 5.5 and −18,000,000 ms gives
                // −5.0.
                if (containsCheckInTime) {
                    Calendar cal = Calendar.getInstance(Locale.getDefault());
                    cal.setTimeInMillis(result.getTimeStamp());
                    long millis = cal.getTimeInMillis();
                    int offsetFromUtc = cal.getTimeZone().getOffset(millis);
                    result.setTimeZone((float) offsetFromUtc / 3600000f);
                }
            }
            totalSocialDataBundle.addCheckInSocialData(result);
            // A weight check-in must have a "value". Without one, a toast is shown and the method
            // returns before setResult and finish, so the screen stays open for correction.
            if(result.getProperty("type").toString().equalsIgnoreCase("weight")) {
                if(result.getProperty("value") != null) {
                    CheckinSyncServiceAPI.createOrUpdateCheckin(this, result);
                    // The single updated check-in is sent back as a one-element list under
                    // "CHECK_INS".
                    data.putParcelableArrayListExtra("CHECK_INS", new ArrayList<>(Collections.singletonList(result)));
                } else {
                    Toast.makeText(this, "Body weight cannot be empty.", Toast.LENGTH_SHORT).show();
                    return;
                }
            } else {
                CheckinSyncServiceAPI.createOrUpdateCheckin(this, result);
                data.putParcelableArrayListExtra("CHECK_INS", new ArrayList<>(Collections.singletonList(result)));
            }
        }

        // The social data bundle is returned even when no check-in was passed in.
        data.putExtra("CHECKIN_SOCIAL_DATA_KEY", totalSocialDataBundle);
        setResult(RESULT_OK, data);
        finish();
    }

    private void createAndAddCheckIn(LogUserActivityFragment fragment, CheckInSocialDataBundle totalSocialDataBundle) {
        // A new check-in is built from the launch type and subtype, and the fragment's values are
        // mapped exactly as in the edit path.
        CheckIn result = new CheckIn(mCheckInType, mCheckInSubtype);

        Map<Integer, Object> values = fragment.getOptions();
        ValueDefinition[] definitions = fragment.getValueDefinitions();
        boolean scaleDateTime = false;
        boolean containsDuration = false;
        boolean containsCheckInTime = false;

        if (definitions != null && definitions.length > 0) {
            for (int i = 0; i < definitions.length; i++) {
                ValueDefinition valueDefinition = definitions[i];
                Object value = values.get(i);

                if (ValueDefinition.ValueType.DATETIME == valueDefinition.getValueType()) {
                    if (value != null) {
                        result.setProperty(valueDefinition.getTag(), ((Date) value).getTime());
                        if ("start".equals(valueDefinition.getTag())) {
                            scaleDateTime = true;
                            containsCheckInTime = true;
                        } else {
                            containsCheckInTime = true;
                        }
                    }
                } else if (ValueDefinition.ValueType.DURATION == valueDefinition.getValueType()) {
                    if (value != null) {
                        result.setProperty(valueDefinition.getTag(), ((Number) value).doubleValue() / 1000f);
                        if ("duration".equals(valueDefinition.getTag())) {
                            containsDuration = true;
                        }
                    }
                } else {
                    if (value != null) {
                        result.setProperty(valueDefinition.getTag(), value);
                    }
                }
            }
            if (containsDuration && scaleDateTime) {
                result.setEnd(result.getStart() +
                        (long) (result.getDuration() * 1000.0));
                result.setTimestamp(result.getEnd());
            }
            if (containsCheckInTime) {
                Calendar cal = Calendar.getInstance(Locale.getDefault());
                cal.setTimeInMillis(result.getTimeStamp());
                long millis = cal.getTimeInMillis();
                int offsetFromUtc = cal.getTimeZone().getOffset(millis);
                result.setTimeZone((float) offsetFromUtc / 3600000f);
            }
        }
        totalSocialDataBundle.addCheckInSocialData(result);
        if(result.getProperty("type").toString().equalsIgnoreCase("weight")) {
            if(result.getProperty("value") != null) {
                // New check-ins go through insertCheckin rather than createOrUpdateCheckin, and a
                // completion event is logged only after that insert.
                CheckinSyncServiceAPI.insertCheckin(this, result);

                CleverTapEventsLogger logger = new CleverTapEventsLogger();
                logger.logBodyWeightEvent("Body Weight - Complete", false);
            } else {
                Toast.makeText(this, "Body weight cannot be empty.", Toast.LENGTH_SHORT).show();
                return;
            }
        } else {
            CheckinSyncServiceAPI.insertCheckin(this, result);

            CleverTapEventsLogger logger = new CleverTapEventsLogger();
            logger.logBodyWeightEvent("Body Weight - Complete", false);

        }
        // No result is set, since create mode was started without startActivityForResult.
        finish();
    }

    /**
     * Returns the incoming check-in, which is null in create mode.
     */
    public ICheckIn getCheckIn()
    {
        return mCheckIn;
    }
}
