/*
 * Runs the rate-us flow as a chain of dialogs. handleClick wires the first dialog's buttons and
 * logs the chosen rating. It then opens a follow-up alert whose buttons belong to the
 * complaint-form presenter for ratings below 5, or to the five-star presenter otherwise. Texts
 * come from nested maps whose entries each hold text, leftButtonText and rightButtonText, and
 * string resources stand in when no map is given. The map passed to getDialogTitle(Context,
 * String, Map) is kept in a static field, together with static title and button strings. Every
 * instance and the two static listener classes share that state.
 */
package com.tellalio.android.argus.rate;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.events.CleverTapEventsLogger;
import com.facebook.appevents.AppEventsLogger;

import java.util.HashMap;
import java.util.Map;

public class RateUsDialogPresenter extends DialogPresenter {

    /**
     * Prefixes that openGooglePlay completes with an application id: the market scheme first, the
     * web store URL as fallback.
     */
    private static String MARKET_LINK = "market://details?id=";
    private static String GOOGLE_PLAY_STORE_LINK = "http://play.google.com/store/apps/details?id=";

    /**
     * Static, so shared by every instance; the listeners overwrite these with "rater2" or "rater3"
     * texts before opening the next presenter.
     */
    private static String title, leftbtn, rightbtn;
    /**
     * Set only by getDialogTitle(Context, String, Map) and read by both listener classes. It is
     * never cleared, so it keeps the last map given until that overload runs again.
     */
    private static Map<String, Object> raterAZBData;
    private static final String FIVE_STAR_RATER_COMPLETE = "FiveStarRater_Complete";
    private static final String RATING_SELECTION = "RatingSelection";

    public RateUsDialogPresenter() {
        super();
    }

    /**
     * Tries the market URI first. If no activity can handle it, ActivityNotFoundException switches
     * to the web store URL built from the same hard-coded id.
     */
    private static void openGooglePlay(Context context) {
        String appName = "com.cyvoria.glucosebuddyfree";
        final Uri uri = Uri.parse(MARKET_LINK + appName);
        final Intent i = new Intent(Intent.ACTION_VIEW, uri);
        try {
            context.startActivity(i);
        } catch (ActivityNotFoundException anfe) {
            context.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse(GOOGLE_PLAY_STORE_LINK + appName)));
        }
    }


    @Override
    public String getDialogTitle(Context context) {
        // Fills the title resource's format argument with the app_name string.
        String title = context.getString(R.string.rate_us_dialog_title_format);
        title = String.format(title, context.getString(R.string.app_name));
        return title;
    }

    @Override
    public String getDialogTitle(Context context, String title, Map<String, Object> raterData) {
        raterAZBData = raterData;
        return title;
    }

    @Override
    public void handleClick(final Dialog dialog, final Context context, Map<String, Object> raterData, TechnicalSupportPresenter.Screen screen, Button yesButton, TextView noButton) {
        // This listener logs the selected rating, opens the follow-up dialog and dismisses the
        // current one. The noButton listener only dismisses.
        yesButton.setOnClickListener(v -> {
            // The rating is logged before any dialog changes, both through AppEventsLogger and
            // through CleverTapEventsLogger, using the superclass's ratingCount.
            logEvents(context);
            new CleverTapEventsLogger().logRaterSubmittedEvent("Rater - Submitted", ratingCount);
            // Follow-up texts stay empty strings when raterData lacks "two_step_rater_v1", or when
            // that entry lacks "rater2" or "rater3".
            String title2 = "";
            String leftButtonText2 = "";
            String rightButtonText2 = "";
            String title3 = "";
            String leftButtonText3 = "";
            String rightButtonText3 = "";
            // The casts expect nested HashMaps with non-null text, leftButtonText and
            // rightButtonText values; anything else throws inside the click.
            if (raterData != null && raterData.containsKey("two_step_rater_v1")) {
                HashMap twoStepRaterV1 = (HashMap) raterData.get("two_step_rater_v1");


                if (twoStepRaterV1.containsKey("rater2")) {
                    HashMap rater2 = (HashMap) twoStepRaterV1.get("rater2");
                    title2 = rater2.get("text").toString();
                    leftButtonText2 = rater2.get("leftButtonText").toString();
                    rightButtonText2 = rater2.get("rightButtonText").toString();

                }
                if (twoStepRaterV1.containsKey("rater3")) {
                    HashMap rater3 = (HashMap) twoStepRaterV1.get("rater3");
                    title3 = rater3.get("text").toString();
                    leftButtonText3 = rater3.get("leftButtonText").toString();
                    rightButtonText3 = rater3.get("rightButtonText").toString();

                }
            }
            // A rating below 5 gets the complaint-form follow-up with "rater2" texts, and 5 or
            // more gets the five-star follow-up with "rater3" texts. For example, ratingCount 3
            // gives isFiveStarPresenter false. With no raterData, both branches use the not_now,
            // sure and improve_feedback resources.
            if (ratingCount < 5) {
                if (raterData != null) {
                    showDialog(context, leftButtonText2, rightButtonText2, "", title2, screen, false);
                } else {
                    showDialog(context, context.getString(R.string.not_now), context.getString(R.string.sure), "", context.getString(R.string.improve_feedback), screen, false);
                }
            } else {
                if (raterData != null) {
                    showDialog(context, leftButtonText3, rightButtonText3, "", title3, screen, true);
                } else {
                    showDialog(context, context.getString(R.string.not_now), context.getString(R.string.sure), "", context.getString(R.string.improve_feedback), screen, true);

                }

            }
            // The first dialog is dismissed only after the follow-up alert has been built and
            // shown.
            dialog.dismiss();
        });
        noButton.setOnClickListener(v -> {
            dialog.dismiss();
        });
    }

    /**
     * Sends FiveStarRater_Complete with the rating under RatingSelection, through a new
     * AppEventsLogger for con.
     */
    private void logEvents(Context con) {
        AppEventsLogger logger = AppEventsLogger.newLogger(con);
        Bundle parameters = new Bundle();
        parameters.putInt(RATING_SELECTION, ratingCount);
        logger.logEvent(FIVE_STAR_RATER_COMPLETE, parameters);
    }


    /**
     * Chooses which presenter's listeners drive the follow-up alert: FiveStarScreenPresenter when
     * isFiveStarPresenter is true, otherwise ComplainFormDialogPresenter.
     */
    private void showDialog(Context context, String negativeLabel, String positiveLabel, String className, String message, TechnicalSupportPresenter.Screen screen, boolean isFiveStarPresenter) {
        if (isFiveStarPresenter) {
            FiveStarScreenPresenter presenter = new FiveStarScreenPresenter();
            showDialog(presenter, context, negativeLabel, positiveLabel, className, message, screen);
        } else {
            ComplainFormDialogPresenter presenter = new ComplainFormDialogPresenter();
            showDialog(presenter, context, negativeLabel, positiveLabel, className, message, screen);
        }
    }

    private void showDialog(DialogPresenter presenter, Context context, String negativeLabel, String positiveLabel, String className, String message, TechnicalSupportPresenter.Screen screen) {
        // Not cancelable, so back presses and outside taps leave it open and the user closes it
        // through its buttons. A non-empty className would route the positive button to this
        // class's own listener. Every caller here passes an empty one, so the chosen presenter's
        // listener is used.
        AlertDialog.Builder confirmDialogBuilder = new AlertDialog.Builder(context)
                .setCancelable(false)
                .setTitle("")
                .setMessage(message)
                .setPositiveButton(positiveLabel, className.length() > 0 ? getPositiveListener(screen) : presenter.getPositiveListener(screen))
                .setNegativeButton(negativeLabel, presenter.getNegativeListener(screen));
        AlertDialog ad = confirmDialogBuilder.create();
        ad.show();
    }

    @Override
    public DialogInterface.OnClickListener getPositiveListener(TechnicalSupportPresenter.Screen screen) {
        // The returned listener reads the shared raterAZBData when clicked, not when created.
        return new PositiveButtonOnClickListener(screen);
    }

    @Override
    public String getDialogNegativeLabel(String label) {
        return super.getDialogNegativeLabel(label);
    }

    @Override
    public String getDialogPositiveLabel(String lable) {
        return super.getDialogPositiveLabel(lable);
    }

    @Override
    public String getDialogNegativeLabel(Context context) {
        return context.getString(R.string.rate_dialog_no);
    }

    @Override
    public String getDialogPositiveLabel(Context context) {
        return context.getString(R.string.rate_dialog_yes);
    }

    @Override
    public DialogInterface.OnClickListener getNegativeListener(TechnicalSupportPresenter.Screen screen) {
        return new NegativeButtonOnClickListener(screen);
    }

    /**
     * Opens the complaint-form presenter with "rater2" texts from the shared map, or its default
     * dialog otherwise, then dismisses the clicked dialog.
     */
    private static class NegativeButtonOnClickListener implements DialogInterface.OnClickListener {

        private TechnicalSupportPresenter.Screen mScreen;

        public NegativeButtonOnClickListener(TechnicalSupportPresenter.Screen screen) {
            mScreen = screen;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            ComplainFormDialogPresenter complainFormDialogPresenter = new ComplainFormDialogPresenter();
            // Null raterAZBData falls back to the default complaint form. Otherwise, without
            // "rater2" the default complaint form is shown as well.
            if (raterAZBData != null) {
                // This guard means texts left in the static fields by an earlier click are never
                // passed on along this path.
                boolean hasRater2 = false;
                if (raterAZBData.containsKey("two_step_rater")) {
                    HashMap twoStepRater = (HashMap) raterAZBData.get("two_step_rater");
                    if (twoStepRater.containsKey("rater2")) {
                        HashMap raterData2 = (HashMap) twoStepRater.get("rater2");
                        hasRater2 = true;

                        title = raterData2.get("text").toString();
                        leftbtn = raterData2.get("leftButtonText").toString();
                        rightbtn = raterData2.get("rightButtonText").toString();
                    }

                }
                if (hasRater2) {
                    complainFormDialogPresenter.showDialog(mScreen, title, leftbtn, rightbtn, raterAZBData);
                } else {
                    complainFormDialogPresenter.showDialog(mScreen);
                }
            } else {
                complainFormDialogPresenter.showDialog(mScreen);
            }
            dialog.dismiss();
        }
    }


    /**
     * Opens the five-star presenter. With a shared map it always uses the map overload, even
     * without "rater3", and then passes whatever the static title and button fields already hold,
     * which is null if they were never set.
     */
    private static class PositiveButtonOnClickListener implements DialogInterface.OnClickListener {
        private TechnicalSupportPresenter.Screen mScreen;

        public PositiveButtonOnClickListener(TechnicalSupportPresenter.Screen screen) {
            mScreen = screen;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {

            FiveStarScreenPresenter fiveStarPresenter = new FiveStarScreenPresenter();
            if (raterAZBData != null) {
                if (raterAZBData.containsKey("two_step_rater")) {
                    HashMap twoStepRater = (HashMap) raterAZBData.get("two_step_rater");
                    if (twoStepRater.containsKey("rater3")) {
                        HashMap raterData3 = (HashMap) twoStepRater.get("rater3");

                        title = raterData3.get("text").toString();
                        leftbtn = raterData3.get("leftButtonText").toString();
                        rightbtn = raterData3.get("rightButtonText").toString();
                    }

                }
                fiveStarPresenter.showDialog(mScreen, title, leftbtn, rightbtn, raterAZBData);
            } else {
                fiveStarPresenter.showDialog(mScreen);
            }
            dialog.dismiss();

        }
    }

}
