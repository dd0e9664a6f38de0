/*
 * Presenter for the dialog shown after a top rating, which offers to open the app's store page.
 * Its title and labels come from five-star string resources, and the negative button simply
 * dismisses. Requesting the positive listener logs the store-rating events. A click records in the
 * shared preferences that the rate button was pressed, opens the store and closes the dialog.
 */
package com.tellalio.android.argus.rate;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.Button;
import android.widget.TextView;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.events.CleverTapEventsLogger;
import com.facebook.appevents.AppEventsLogger;

import java.util.Map;
import java.util.Objects;

public class FiveStarScreenPresenter extends DialogPresenter {

    @Override
     public String getDialogTitle(Context context) {
        return context.getString(R.string.rater_five_star_screen_title_format);
    }

    @Override
    public String getDialogPositiveLabel(String txt) {
        return super.getDialogPositiveLabel(txt);
    }

    @Override
    public String getDialogNegativeLabel(String txt) {
        return super.getDialogNegativeLabel(txt);
    }

    @Override
    public String getDialogNegativeLabel(Context context) {
        return context.getString(R.string.five_stars_dialog_no);
    }

    @Override
    public String getDialogPositiveLabel(Context context) {
        return context.getString(R.string.five_stars_dialog_yes);
    }

    @Override
    public DialogInterface.OnClickListener getNegativeListener(TechnicalSupportPresenter.Screen screen) {
        return new NegativeButtonOnClickListener();
    }

    /**
     * Events are logged when the listener is requested, which happens while the AlertDialog is
     * built, not when the button is clicked.
     */
    @Override
    public DialogInterface.OnClickListener getPositiveListener(TechnicalSupportPresenter.Screen screen) {
        Activity activity = screen.getActivity();
        // Unlike the complaint presenter there is no application-context fallback; a null activity
        // throws here. DialogPresenter.showDialog(screen) calls this only after checking the
        // activity is not null.
        Objects.requireNonNull(activity);
        Context context = activity;

        AppEventsLogger logger = AppEventsLogger.newLogger(context);
        logger.logEvent("Rater_Playstore");
        logRaterRateOnStoreEvent();

        // The listener keeps the activity as its context so startActivity can run without a
        // new-task flag.
        return new PositiveButtonOnClickListener(context, new RateUsSharedPreferences(context));
    }

    private static void logRaterRateOnStoreEvent() {
        CleverTapEventsLogger cleverTapEventsLogger = new CleverTapEventsLogger();
        cleverTapEventsLogger.logEvent("Rater - Rate on Store");
    }

    /**
     * Returns the given title unchanged and ignores the configuration.
     */
    @Override
    public String getDialogTitle(Context context, String title, Map<String, Object> configuration) {
        return title;
    }

    @Override
    public void handleClick(Dialog dialog, Context context, Map<String, Object> ratingSettings, TechnicalSupportPresenter.Screen screen, Button yesButton, TextView noButton) {
    }

    /**
     * An explicit dismiss, equivalent to the default behavior of a null listener.
     */
    private static class NegativeButtonOnClickListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
        }
    }

    private static class PositiveButtonOnClickListener implements DialogInterface.OnClickListener {
        private final Context context;
        private final RateUsSharedPreferences rateUsSharedPreferences;

        public PositiveButtonOnClickListener(Context context, RateUsSharedPreferences rateUsSharedPreferences) {
            this.context = context;
            this.rateUsSharedPreferences = rateUsSharedPreferences;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            // The press is recorded before the store opens, so the rate prompt stays suppressed
            // even if opening the store fails.
            rateUsSharedPreferences.userClickedOnRateButton();
            openGooglePlay(context);
            dialog.dismiss();
        }

        private void openGooglePlay(Context context) {
            // The market URI is tried first. If no activity handles it, the web page for the same
            // fixed package id opens instead.
            Uri uri = Uri.parse("market://details?id=" + "com.cyvoria.glucosebuddyfree");
            Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
            try {
                context.startActivity(goToMarket);
            } catch (ActivityNotFoundException e) {
                context.startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("http://play.google.com/store/apps/details?id=" + "com.cyvoria.glucosebuddyfree")));
            }
        }
    }
}
