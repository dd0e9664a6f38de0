/*
 * Base class for the rating dialogs, with two ways to display them. showDialog(screen) builds an
 * AlertDialog from the overridable title, label and listener getters. The five-argument showDialog
 * builds a custom rating layout instead, taking its text from the configuration's
 * "two_step_rater_v1" > "rater1" entry. In that layout a star bar updates ratingCount and a
 * caption, and it enables the send button only for a positive rating. Button clicks are then
 * passed to the subclass's handleClick. Every path first needs the screen to have an activity.
 */
package com.tellalio.android.argus.rate;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.tellalio.android.argus.R;
import com.iarcuschin.simpleratingbar.SimpleRatingBar;

import java.util.HashMap;
import java.util.Map;

public abstract class DialogPresenter {
    /**
     * The getters are called here while the dialog is built, so any side effects in them happen
     * even if no button is pressed. A null listener leaves the button with its default behavior of
     * closing the dialog.
     */
    public void showDialog(TechnicalSupportPresenter.Screen screen) {
        Activity screenActivity = screen.getActivity();
        if (screenActivity != null) {
            new AlertDialog.Builder(screenActivity)
                    .setCancelable(false)
                    .setMessage(getDialogTitle(screenActivity))
                    .setPositiveButton(getDialogPositiveLabel(screenActivity), getPositiveListener(screen))
                    .setNegativeButton(getDialogNegativeLabel(screenActivity), getNegativeListener(screen))
                    .create()
                    .show();
        }
    }
    /**
     * The dialog's text comes only from the configuration map; nothing happens if the screen has
     * no activity.
     */
    public void showDialog(TechnicalSupportPresenter.Screen screen, String title, String leftButtonText, String rightButtonText, Map<String, Object> configuration)
    {
        Activity screenActivity = screen.getActivity();
        if(screenActivity == null) return;

        showDialog(screenActivity, screen, configuration);
    }
    public abstract String getDialogTitle(Context context);

    public String getDialogTitle(Context context, String title, Map<String, Object> configuration) {
        return title;
    }

    public String getDialogPositiveLabel(Context context) {
        return context.getString(R.string.action_yes);
    }
    public String getDialogNegativeLabel(Context context) {
        return context.getString(R.string.action_no);
    }

    /**
     * Both default to null, which an AlertDialog button treats as "just dismiss".
     */
    public DialogInterface.OnClickListener getPositiveListener(TechnicalSupportPresenter.Screen screen) {
        return null;
    }
    public DialogInterface.OnClickListener getNegativeListener(TechnicalSupportPresenter.Screen screen) {
        return null;
    }

    public String getDialogPositiveLabel(String txt) {
        return txt;
    }
    public String getDialogNegativeLabel(String txt) {
        return txt;
    }

    /**
     * Set by the star bar listener and shared with subclasses in this package; it stays 0 until
     * the user picks a rating.
     */
    int ratingCount = 0;
    private void showDialog(Context context, TechnicalSupportPresenter.Screen screen, Map<String, Object> configuration)
    {
        // The empty defaults remain when the configuration lacks the nested keys. When a
        // configuration is given, initFields still writes these empty strings onto the labels.
        String experience = "";
        String bottomrating = "";
        String yesText = "";
        String noText = "";

        if(configuration != null)
        {
            if(configuration.containsKey("two_step_rater_v1"))
            {
                // Same nesting rules as the second-step entry: values must be HashMap instances,
                // and all four keys must exist once "rater1" is present.
                HashMap hmap = (HashMap) configuration.get("two_step_rater_v1");
                if(hmap.containsKey("rater1"))
                {
                    HashMap hashmap = (HashMap)hmap.get("rater1");
                    experience = hashmap.get("text").toString();
                    bottomrating = hashmap.get("text2").toString();
                    yesText = hashmap.get("leftButtonText").toString();
                    noText = hashmap.get("rightButtonText").toString();
                }
            }
        }

        // The dialog is created before its fields are wired, and initFields runs even when the
        // dialog was not shown.
        Dialog dialog = showDialog(context);
        initFields(dialog, context, configuration, experience, bottomrating, yesText, noText, screen);
    }

    private Dialog showDialog(Context context) {
        final Dialog dialog = new Dialog(context);
        dialog.setContentView(R.layout.rating_layout);
        dialog.setCancelable(false);
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        // The context is cast to Activity, so callers must pass an activity. Showing is skipped
        // while it is finishing, so the window is not shown for a closing activity.
        if (!((Activity)context).isFinishing()) {
            dialog.show();
        }
        return dialog;
    }

    private void initFields(Dialog dialog, Context context, Map<String, Object> ratingSettings, String txt, String btmtxt, String yesText, String noText, TechnicalSupportPresenter.Screen screen) {
        Button yesButton = (Button)dialog.findViewById(R.id.sendbtn);
        TextView noButton  = (TextView)dialog.findViewById(R.id.remindMeLater);
        TextView experience = (TextView) dialog.findViewById(R.id.experienceText);
        TextView bottomText = (TextView) dialog.findViewById(R.id.ratingText);
        TextView ratingText = (TextView) dialog.findViewById(R.id.txtRatingValue);
        SimpleRatingBar ratingBar = (SimpleRatingBar)dialog.findViewById( R.id.ratingBar);
        // A step of 1 limits ratings to whole stars, and the caption stays hidden until a rating
        // is chosen.
        ratingBar.setStepSize(1);
        ratingText.setVisibility(View.INVISIBLE);

        ratingBar.setOnRatingBarChangeListener((simpleRatingBar, rating, fromUser) -> {

            // Rounding maps the bar value to a star count. For example, 2.6 rounds to 3, which
            // gives the "works well" caption and enables the send button.
            int i = Math.round(rating);
            ratingCount = i;

            String ratingTxt ;
            switch (i) {
                case 1:
                    ratingTxt = context.getString(R.string.not_what_expected);
                    break;
                case 2:
                    ratingTxt = context.getString(R.string.could_be_better);
                    break;
                case 3:
                    ratingTxt = context.getString(R.string.works_well);
                    break;
                case 4:
                    ratingTxt = context.getString(R.string.great_app);
                    break;
                case 5:
                    ratingTxt = context.getString(R.string.fantastic);
                    break;
                // Any value outside 1 to 5, including 0, uses the top caption. For 0 the caption
                // stays invisible and the button disabled.
                default:
                    ratingTxt = context.getString(R.string.fantastic);
                    break;
            }
            // The disabled state is applied first and then lifted only for a positive count, so
            // clearing the rating back to 0 disables the button again.
            yesButton.setClickable(false);
            yesButton.setEnabled(false);
            ratingText.setVisibility(View.INVISIBLE);
            yesButton.setBackgroundResource(R.drawable.rounded_faded_blue);
            if (ratingCount > 0)
            {
                yesButton.setClickable(true);
                yesButton.setEnabled(true);
                ratingText.setVisibility(View.VISIBLE);
                yesButton.setBackgroundResource(R.drawable.rounded_workout_blue);
            }
            ratingText.setText(ratingTxt);

        });

        // Labels from the configuration replace the layout's defaults only when a configuration
        // was given.
        if(ratingSettings!=null)
        {
            noButton.setText(noText);
            yesButton.setText(yesText);
            experience.setText(txt);
            bottomText.setText(btmtxt);
        }

        // Runs last so subclasses receive fully initialized buttons.
        handleClick(dialog, context, ratingSettings, screen, yesButton, noButton);
    }

    public abstract void handleClick(Dialog dialog, Context context,  Map<String, Object> ratingSettings, TechnicalSupportPresenter.Screen screen, Button yesButton, TextView noButton);

}
