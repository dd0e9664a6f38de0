/*
 * Drives a sign-in or sign-up to completion. performSignIn posts a session request and, on
 * success, fetches the profile for that session, reporting both through the Callback. The caller
 * then calls a finishSignIn overload, which stores the session and profile, starts push
 * registration, sends analytics, uploads pending receipts and refreshes goals. It then waits for
 * the premium status check before updating preferences and opening the next screen or finishing
 * the activity. Any stored promo code is posted from the activity's shared preferences after that.
 */
package com.tellalio.android.argus.authentication;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.appsflyer.AppsFlyerLib;
import com.tellalio.android.argus.TellalioEventBus;
import com.tellalio.android.argus.api.API;
import com.tellalio.android.argus.api.APIException;
import com.tellalio.android.argus.api.model.PremiumStatus;
import com.tellalio.android.argus.api.model.Session;
import com.tellalio.android.argus.api.model.UserProfile;
import com.tellalio.android.argus.api.request.APIRequest;
import com.tellalio.android.argus.api.request.PromoCodePostRequest;
import com.tellalio.android.argus.events.CleverTapEventsLogger;
import com.tellalio.android.argus.gcm.RegistrationIntentService;
import com.tellalio.android.argus.goal.GoalCache;
import com.tellalio.android.argus.logs.UserProfileLogger;
import com.tellalio.android.argus.logs.UserProfileLoggerImpl;
import com.tellalio.android.argus.main_menu.LaunchHelper;
import com.tellalio.android.argus.main_menu.MainActivity;
import com.tellalio.android.argus.navigation.NewMemberOfferActivityNavigation;
import com.tellalio.android.argus.onboarding.LegacyAppDetector;
import com.tellalio.android.argus.preferences.GlucoseBuddyParameters;
import com.tellalio.android.argus.preferences.IHRPreferences;
import com.tellalio.android.argus.preferences.IHRPreferencesImpl;
import com.tellalio.android.argus.preferences.ProjectPreferences;
import com.tellalio.android.argus.preferences.ProjectPreferencesImpl;
import com.tellalio.android.argus.premium.PremiumPurchaseActivity;
import com.tellalio.android.argus.utils.Log;
import com.tellalio.android.argus.utils.framework.DisposableActivity;
import com.facebook.appevents.AppEventsLogger;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import io.reactivex.functions.Action;

public class SignInHandler {

    /**
     * Custom-key names under which logUserToCrashlytics stores the user's id and email in crash
     * reports.
     */
    public static final String ARGUS_USER_ID = "ArgusUserId";
    public static final String ARGUS_USER_EMAIL = "ArgusUserEMail";

    public static final String LOG_TAG = "SignInHandler";

    public interface Callback {
        void onSignInSuccess(APIRequest<Session> sessionAPIRequest, Session session, UserProfile userProfile);

        void onSignInFailure(APIRequest<Session> sessionAPIRequest, APIException apiException);
    }

    /**
     * Key of the pending promo code in the "GB_Preferences" shared preferences read by
     * postPromoCode; an empty value there means no code is waiting.
     */
    private final String PROMO_CODE_PREFERENCE_KEY = "PROMO_CODE";

    /**
     * Receiver of sign-in results; when it is null, the results of performSignIn are dropped
     * silently.
     */
    private Callback mCallback;

    private UserProfileLogger userProfileLogger = new UserProfileLoggerImpl();

    /**
     * Chains the two requests of a sign-in: the callback gets onSignInSuccess only when the
     * session and then the profile both succeed. A failure at either step reports onSignInFailure
     * with the session request, never the profile request, so the caller always sees the request
     * it passed in.
     */
    private API.OnAPIAsyncResponse<Session> mSessionOnAPIAsyncResponse = new API.OnAPIAsyncResponse<Session>() {

        @Override
        public void onAPIRequestSuccess(com.tellalio.android.argus.api.request.APIRequest<Session> sessionRequest, final Session session) {
            final UserProfileRequest userProfileRequest = new UserProfileRequest(session);

            // The session becomes the default before the profile call, so it is already in place
            // even when the profile fetch later fails.
            SessionController.setDefaultSession(session);

            API.getInstance().asyncCallRequest(userProfileRequest, new API.OnAPIAsyncResponse<UserProfile>() {
                @Override
                public void onAPIRequestSuccess(APIRequest<UserProfile> request, UserProfile userProfile) {
                    if (mCallback != null) {
                        mCallback.onSignInSuccess(sessionRequest, session, userProfile);
                    }
                }

                @Override
                public void onAPIRequestFailure(APIRequest<UserProfile> request, APIException apiException) {
                    if (mCallback != null) {
                        mCallback.onSignInFailure(sessionRequest, apiException);
                    }
                }
            });
        }

        @Override
        public void onAPIRequestFailure(com.tellalio.android.argus.api.request.APIRequest<Session> request, APIException apiException) {

            if (mCallback != null) {
                mCallback.onSignInFailure(request, apiException);
            }
        }
    };

    public Callback getCallback() {
        return mCallback;
    }

    public void setCallback(Callback callback) {
        mCallback = callback;
    }

    /**
     * The result arrives asynchronously through mSessionOnAPIAsyncResponse; set the callback
     * before calling this, or the outcome is lost.
     */
    public void performSignIn(APIRequest<Session> sessionAPIRequest) {
        API.getInstance().asyncCallRequest(sessionAPIRequest, mSessionOnAPIAsyncResponse);
    }

    public void finishSignIn(DisposableActivity activity, Session session, UserProfile userProfile, boolean isPromoCodeValid) {
        finishSignIn(activity, session, userProfile, true, isPromoCodeValid);
    }

    /**
     * Passes true to the four-argument overload, where it binds to isPromoCodeValid, so
     * goToNextScreen and isPromoCodeValid both end up true.
     */
    public void finishSignIn(DisposableActivity activity, Session session, UserProfile userProfile) {
        finishSignIn(activity, session, userProfile, true);
    }

    /**
     * The steps before checkAndSetUserStatus run at once; the preference updates, navigation and
     * promo-code post wait until the status check ends. A goToNextScreen of false finishes the
     * activity instead of opening the main screen.
     */
    public void finishSignIn(DisposableActivity activity, Session session, UserProfile userProfile, boolean goToNextScreen, boolean isPromoCodeValid) {
        SessionController.setDefaultSession(session);
        UserProfileManager.setLoggedUserProfile(userProfile);

        logUserToCrashlytics(session, userProfile);

        // Starts the push registration service for the newly signed-in user.
        activity.startService(new Intent(activity, RegistrationIntentService.class));

        AppEventsLogger logger = AppEventsLogger.newLogger(activity);
        Bundle doneparams = new Bundle();
        doneparams.putString("LoginSource", "login Email");
        logger.logEvent("Alogin-done", doneparams);

        CleverTapEventsLogger cleverTapEventsLogger = new CleverTapEventsLogger();
        // A null email skips only the login call; the sign-in event and profile values below are
        // still logged.
        if (userProfile.getEmail() != null) {
            cleverTapEventsLogger.logOnUserLogin(userProfile.getEmail());
        }

        cleverTapEventsLogger.logSignUpEvent("Sign In", "Email");
        cleverTapEventsLogger.logProfile("Tellalio Application", "Glucose Buddy");
        cleverTapEventsLogger.logProfile("MSG-push", true);

        // AppsFlyer - update login
        AppsFlyerLib.getInstance().setCustomerUserId(userProfile.getId());
        AppsFlyerLib.getInstance().trackEvent(activity, "af_login", null);

        PremiumPurchaseActivity.uploadAnyPendingReceipt(activity.getApplicationContext());

        GoalCache.Companion.getInstance().updateGoalsFromUserProfileAsync();

        // The outcome of the status check is ignored: onStatusChecked runs on success and on error
        // alike.
        checkAndSetUserStatus(activity, () -> onStatusChecked(activity, userProfile, goToNextScreen, isPromoCodeValid));
    }

    /**
     * onSuccess runs once whatever the outcome, either from the subscribe success handler or from
     * doOnError before the error is logged. The returned Disposable is handed to the activity
     * through disposeOnDestroy.
     */
    private void checkAndSetUserStatus(DisposableActivity context, Action onSuccess) {
        context.disposeOnDestroy(new PremiumStatusHandler().checkAndSetUserStatus()
                .doOnError(err -> onSuccess.run())
                .subscribe(data -> onSuccess.run(), err -> Log.e(LOG_TAG, err))
        );
    }

    private void onStatusChecked(DisposableActivity activity, UserProfile userProfile, boolean goToNextScreen, boolean isPromoCodeValid) {
        TellalioEventBus.userSignedIn(activity);

        IHRPreferences ihrPreferences = new IHRPreferencesImpl();
        ProjectPreferences projectPreferences = new ProjectPreferencesImpl();

        projectPreferences.setUserCreatedAnAccountOrLoggedIn(true);
        ihrPreferences.setActivateAccount(false);

        if (goToNextScreen) {

            // The receipt upload is repeated here, after the premium status check, on the way to
            // the main screen.
            PremiumPurchaseActivity.uploadAnyPendingReceipt(activity.getApplicationContext());
            Bundle mainScreenBundle = createNextScreenBundle();
            startNextScreen(activity, mainScreenBundle);
        } else {
            activity.finish();
        }
        // Only a valid code sets the flag; false leaves any earlier flag as it was.
        if (isPromoCodeValid) {
            projectPreferences.setHavePromoCode(true);
        }

        // Runs whether the activity was finished or navigated away; it needs the activity only to
        // read its shared preferences and to own the later status subscription.
        postPromoCode(activity);

        logUserThatSignedIn(userProfile);
    }

    /**
     * Sign-in passes an empty bundle to the main screen, unlike sign-up, which fills its bundle in
     * onSignUpCreateNextScreenBundle.
     */
    private Bundle createNextScreenBundle() {
        return new Bundle();
    }

    /**
     * Both values are optional: a null user id sets neither the crash-report user id nor its
     * custom key, and a null email skips only the email key.
     */
    private void logUserToCrashlytics(Session session, UserProfile userProfile) {
        FirebaseCrashlytics fabric = FirebaseCrashlytics.getInstance();
        final String userId = session.getUserId();
        if (userId != null) {
            fabric.setUserId(userId);

            fabric.setCustomKey(
                    ARGUS_USER_ID, userId);
        }
        final String email = userProfile.getEmail();
        if (email != null) {
            fabric.setCustomKey(
                    ARGUS_USER_EMAIL, email);
        }
    }

    /**
     * Sign-up completion. Unlike the sign-in path, the profile goes straight to the repository
     * without notifying the profile observers of UserProfileManager.
     */
    public void finishSignIn(DisposableActivity activity, Session session, UserProfile userProfile, String accountType, boolean hasUsedStandardSignUpMethod, boolean sendPasswordRecovery, boolean isPromoCodeValid) {
        SessionController.setDefaultSession(session);
        logUserToCrashlytics(session, userProfile);

        activity.startService(new Intent(activity, RegistrationIntentService.class));

        PremiumPurchaseActivity.uploadAnyPendingReceipt(activity.getApplicationContext());

        TestProfileRepositoryImpl.INSTANCE.updateUser(userProfile);
        
        GoalCache.Companion.getInstance().updateGoalsFromUserProfileAsync();

        // The promo code is posted only after onSignUpStatusChecked has opened the next screen or
        // finished the activity.
        checkAndSetUserStatus(activity, () -> {
            onSignUpStatusChecked(activity, userProfile, accountType, hasUsedStandardSignUpMethod, isPromoCodeValid, "Sign Up");
            postPromoCode(activity);
        });
    }

    /**
     * accountType must not be null. An empty string finishes the activity; any other value opens
     * the main screen with a bundle describing the sign-up method.
     */
    private void onSignUpStatusChecked(FragmentActivity activity, UserProfile userProfile, String accountType, boolean hasUsedStandardSignUpMethod, boolean isPromoCodeValid, String logEventName) {

        IHRPreferences ihrPreferences = new IHRPreferencesImpl();
        ProjectPreferences projectPreferences = new ProjectPreferencesImpl();

        ihrPreferences.setActivateAccount(false);
        projectPreferences.setUserCreatedAnAccountOrLoggedIn(true);
        TellalioEventBus.userSignedIn(activity);

        // AppsFlyer - update login
        AppsFlyerLib.getInstance().setCustomerUserId(userProfile.getId());
        AppsFlyerLib.getInstance().trackEvent(activity, "af_login", null);

        // Example: "" finishes the activity and skips the bundle builder's analytics, while
        // "google" uploads receipts and opens the main screen.
        if (accountType.length() > 0) {
            PremiumPurchaseActivity.uploadAnyPendingReceipt(activity.getApplicationContext());
            Bundle mainScreenBundle = onSignUpCreateNextScreenBundle(activity, userProfile, accountType, hasUsedStandardSignUpMethod, logEventName);

            onSignUpStartNextScreen(activity, mainScreenBundle);
        } else {
            activity.finish();
        }
        if (isPromoCodeValid) {
            projectPreferences.setHavePromoCode(true);
        }
        logUserThatSignedIn(userProfile);
    }

    /**
     * Overridable hook for the sign-up path; by default it opens the same main screen as sign-in.
     */
    protected void onSignUpStartNextScreen(Context context, Bundle mainScreenBundle) {
        starMainScreen(context, mainScreenBundle);
    }

    /**
     * Overridable hook for the sign-in path; by default it opens the main screen.
     */
    protected void startNextScreen(Context activity, Bundle mainScreenBundle) {
        starMainScreen(activity, mainScreenBundle);
    }

    private void starMainScreen(Context activity, Bundle mainScreenBundle) {
        // Together these flags start the screen in a fresh task with the previous back stack
        // cleared, so Back does not return to the sign-in screens.
        int flags = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK;
        if (new LegacyAppDetector(activity).isUpgradeFromLegacyApp()) {
            // A user of the legacy app goes on to the Application's launcher class for such users, the
            // legacy database upload, which opens the main screen once it is done.
            activity.startActivity(new Intent(activity, LaunchHelper.getLauncherClass()).setFlags(flags).putExtras(mainScreenBundle));
        } else {
            MainActivity.startWithFlags(activity, flags, mainScreenBundle);
        }
        Log.d("MemberOfferNavigator", "signInMainScreenStart " + activity);

        // After the main screen starts, a logged-in user who is not flagged as new and is not
        // premium also gets the new-member offer screen.
        if (SessionController.isUserLoggedIn()) {
            Log.d(LOG_TAG, "isUserLoggedIn");
            GlucoseBuddyParameters glucoseBuddyParameters = new GlucoseBuddyParameters(activity);
            if (!glucoseBuddyParameters.isNewUser() && !PremiumStatus.isPremium(UserProfile.Companion.getPremiumStatus())) {
                Log.d(LOG_TAG, "pre NewMemberOfferActivity");
                NewMemberOfferActivityNavigation.start(activity);
                // Sets the new-user flag once the offer screen has been started.
                glucoseBuddyParameters.setNewGBUser(true);
            }
        }
    }

    /**
     * Logs the sign-up analytics and builds the main screen's bundle from accountType, matched
     * without regard to case. Example: "Facebook" gives FromFBGPlus true, AccountCreationMethod
     * "Facebook" and a "Signup Finish" event with LoginSource "login Facebook". "email" or any
     * other value gives FromFBGPlus false and AccountCreationMethod "email", logs no "Signup
     * Finish" event, and uses "Sign Up" instead of logEventName.
     */
    private Bundle onSignUpCreateNextScreenBundle(FragmentActivity activity, UserProfile userProfile, String accountType, boolean hasUsedStandardSignUpMethod, String logEventName) {
        String eventName = "";
        CleverTapEventsLogger cleverTapEventsLogger = new CleverTapEventsLogger();
        AppEventsLogger logger = AppEventsLogger.newLogger(activity);
        Bundle facebookParams = new Bundle();
        Bundle mainScreenBundle = new Bundle();

        if (userProfile.getEmail() != null) {
            cleverTapEventsLogger.logOnUserLogin(userProfile.getEmail());
        }

        if (accountType.equalsIgnoreCase("facebook")) {
            eventName = "Facebook";
            mainScreenBundle.putBoolean("FromFBGPlus", true);
            mainScreenBundle.putString("AccountCreationMethod", accountType);
            facebookParams.putString("LoginSource", "login Facebook");
            logger.logEvent("Signup Finish", facebookParams);

            cleverTapEventsLogger.logSignUpEvent(logEventName, "Facebook");
        } else if (accountType.equalsIgnoreCase("google")) {
            eventName = "Google";
            mainScreenBundle.putBoolean("FromFBGPlus", true);
            mainScreenBundle.putString("AccountCreationMethod", accountType);
            facebookParams.putString("LoginSource", "login Google");
            logger.logEvent("Signup Finish", facebookParams);

            cleverTapEventsLogger.logSignUpEvent(logEventName, "Google");
        } else {
            eventName = "Email";
            mainScreenBundle.putBoolean("FromFBGPlus", false);
            mainScreenBundle.putString("AccountCreationMethod", "email");
            facebookParams.putString("LoginSource", "login Email");

            cleverTapEventsLogger.logSignUpEvent("Sign Up", "Email");
        }

        // eventName is "Facebook", "Google" or "Email" here, never empty, since every branch above
        // assigns it.
        cleverTapEventsLogger.logGeneralEventFromUserProfile("" + eventName);
        cleverTapEventsLogger.logProfile("Tellalio Application", "Glucose Buddy");
        cleverTapEventsLogger.logProfile("MSG-push", true);
        // ShowOverlay carries hasUsedStandardSignUpMethod for every account type.
        mainScreenBundle.putBoolean("ShowOverlay", hasUsedStandardSignUpMethod);

        return mainScreenBundle;
    }

    /**
     * Takes the same sign-up steps as the seven-argument overload, but this path posts no stored
     * promo code after the status check.
     */
    public void finishSignIn(DisposableActivity activity, Session session, UserProfile userProfile, String accountType, boolean hasUsedStandardSignUpMethod, boolean isPromoCodeValid) {
        SessionController.setDefaultSession(session);
        logUserToCrashlytics(session, userProfile);
        activity.startService(new Intent(activity, RegistrationIntentService.class));

        PremiumPurchaseActivity.uploadAnyPendingReceipt(activity.getApplicationContext());

        TestProfileRepositoryImpl.INSTANCE.updateUser(userProfile);

        GoalCache.Companion.getInstance().updateGoalsFromUserProfileAsync();

        checkAndSetUserStatus(activity, () -> onSignUpStatusChecked(activity, userProfile, accountType, hasUsedStandardSignUpMethod, isPromoCodeValid, "Sign Up"));
    }

    private void logUserThatSignedIn(UserProfile userProfile) {
        userProfileLogger.logUserProfile(userProfile);
    }

    /**
     * Posts the stored promo code if one is set. On success the stored value is overwritten with
     * an empty string so it is not posted again, and the premium status is checked again with
     * nothing to run afterwards. On failure nothing changes, so the code stays stored for the next
     * call.
     */
    private void postPromoCode(final DisposableActivity activity) {

        final SharedPreferences preferences = activity.getSharedPreferences("GB_Preferences", Context.MODE_PRIVATE);

        if (preferences.contains(PROMO_CODE_PREFERENCE_KEY)) {
            // A key that is present but holds an empty value counts as no code.
            if (preferences.getString(PROMO_CODE_PREFERENCE_KEY, "").length() > 0) {
                String promoCode = preferences.getString(PROMO_CODE_PREFERENCE_KEY, "");

                PromoCodePostRequest promoCodePostRequest = new PromoCodePostRequest(promoCode);

                API.getInstance().asyncCallRequest(promoCodePostRequest, new API.OnAPIAsyncResponse<String>() {
                    @Override
                    public void onAPIRequestSuccess(APIRequest<String> apiRequest, String response) {

                        preferences.edit().putString(PROMO_CODE_PREFERENCE_KEY, "").apply();
                        checkAndSetUserStatus(activity, () -> {});
                    }

                    @Override
                    public void onAPIRequestFailure(APIRequest<String> apiRequest, APIException apiException) {

                    }
                });
            }
        }
    }
}
