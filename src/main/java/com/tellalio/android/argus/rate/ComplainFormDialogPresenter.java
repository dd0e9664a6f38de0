/*
 * Presenter for the complaint dialog whose positive button opens a feedback web form. It reuses
 * the parent's title and the same button labels, but replaces the positive listener. When that
 * listener is requested, the Facebook and CleverTap feedback events are logged. A click then
 * fetches the current user profile asynchronously, and this presenter registers itself as the
 * callback. onRetrieved formats the form URL from the profile and opens it full screen.
 */
package com.tellalio.android.argus.rate;

import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;

import com.tellalio.android.FullScreenWebViewActivity;
import com.tellalio.android.argus.BuildConfig;
import com.tellalio.android.argus.R;
import com.tellalio.android.argus.api.model.UserProfile;
import com.tellalio.android.argus.authentication.UserProfileRetriever;
import com.tellalio.android.argus.events.CleverTapEventsLogger;
import com.tellalio.android.argus.utils.AppContextProvider;
import com.facebook.appevents.AppEventsLogger;

public class ComplainFormDialogPresenter extends ComplaintScreenPresenter implements UserProfileRetriever.UserRetrieveListener {
    /**
     * The template is the configured form base URL plus a fixed query, and it is used as a
     * String.format pattern in onRetrieved.
     */
    private static final String FORM_TEMPLATE_URL = BuildConfig.FEEDBACK_FORM_URL + "viewform?usp=sf_link";

    private AppEventsLogger mEventsLogger;

    @Override
    public String getDialogPositiveLabel(Context context) {
        return context.getString(R.string.complain_dialog_yes);
    }

    @Override
    public String getDialogNegativeLabel(Context context) {
        return context.getString(R.string.complain_dialog_no);
    }

    @Override
    public DialogInterface.OnClickListener getPositiveListener(TechnicalSupportPresenter.Screen screen) {
        // The screen's activity may already be gone, so the application context stands in for the
        // logger.
        Context screenActivity = screen.getActivity();
        if (screenActivity == null)
            screenActivity = AppContextProvider.getContext();

        // Both events are logged when this method is called, not on click.
        // DialogPresenter.showDialog(screen) calls it while building the dialog, so the events
        // fire as soon as the dialog is shown.
        mEventsLogger = AppEventsLogger.newLogger(screenActivity);
        mEventsLogger.logEvent("Rater_Feedback");
        ComplainFormDialogPresenter.logCleverTapEvent("Rater - Leave Feedback");

        // The click only starts the profile request; the form is opened later, in onRetrieved.
        return (dialog, which) -> requestUserProfile();
    }

    private static void logCleverTapEvent(String eventName) {
        CleverTapEventsLogger cleverTapEventsLogger = new CleverTapEventsLogger();
        cleverTapEventsLogger.logEvent(eventName);
    }

    /**
     * A new retriever is made per click, and this presenter is its listener, so the result arrives
     * in onRetrieved.
     */
    private void requestUserProfile() {
        UserProfileRetriever userProfileRetriever = new UserProfileRetriever();
        userProfileRetriever.setRetrieveListener(this);
        userProfileRetriever.retrieveCurrentProfile();
    }

    @Override
    public void onRetrieved(UserProfile user) {
        // If no profile can be retrieved, nothing opens and the click has no visible effect.
        if (user == null) {
            return;
        }
        // The user's email, the user's id and a fixed package id are passed as format arguments.
        // Which of them reach the URL depends on the placeholders in the configured base URL.
        String url = String.format(FORM_TEMPLATE_URL,
                user.getEmail(),
                user.getId(),
                "com.cyvoria.glucosebuddyfree");
        FullScreenWebViewActivity.start(Uri.parse(url), false);
    }
}
