/*
 * Presenter for the complaint dialog shown during rating. Its positive button opens a bottom-sheet
 * menu with four choices: knowledge base, suggestion, bug report and cancel. The title and both
 * labels come from string resources, and the String label overloads return their argument
 * unchanged. The activity is looked up through the screen again at click time, not stored, so each
 * action runs against whatever activity the screen currently holds.
 */
package com.tellalio.android.argus.rate;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.main_menu.ArgusIconMap;
import com.tellalio.android.argus.utils.ContextUtils;
import com.tellalio.android.argus.view.CenteredCustomFontView;

import java.util.Map;

public class ComplaintScreenPresenter extends DialogPresenter {

    @Override
    public String getDialogTitle(Context context) {
        return context.getString(R.string.rater_screen_complaint_title);
    }

    @Override
    public String getDialogPositiveLabel(Context context) {
        return context.getString(R.string.complain_dialog_yes);
    }

    @Override
    public String getDialogNegativeLabel(Context context) {
        return context.getString(R.string.complain_dialog_no);
    }

    /**
     * Each call returns a new listener bound to the given screen; subclasses such as the
     * feedback-form presenter override this method.
     */
    @Override
    public DialogInterface.OnClickListener getPositiveListener(TechnicalSupportPresenter.Screen screen) {
        return new PositiveButtonOnClickListener(screen);
    }

    @Override
    public String getDialogPositiveLabel(String txt) {
        return txt;
    }

    @Override
    public String getDialogNegativeLabel(String txt) {
        return txt;
    }

    /**
     * Left empty, so the rating layout built by DialogPresenter gets no extra click handling from
     * this presenter.
     */
    @Override
    public void handleClick(Dialog dialog, Context context, Map<String, Object> ratingSettings, TechnicalSupportPresenter.Screen screen, Button yesButton, TextView noButton) {
    }

    /**
     * Static nested class, so the listener holds only the screen and no reference to the
     * presenter.
     */
    private static class PositiveButtonOnClickListener implements DialogInterface.OnClickListener {
        private final TechnicalSupportPresenter.Screen screen;

        public PositiveButtonOnClickListener(TechnicalSupportPresenter.Screen screen) {
            this.screen = screen;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            // The bottom sheet needs a live activity, so the click does nothing if the activity is
            // gone or finishing.
            Activity activity = screen.getActivity();
            if (ContextUtils.isGoneOrFinishing(activity)) {
                return;
            }

            // The layout is inflated with a null parent because the dialog becomes its container
            // through setContentView.
            View view = activity.getLayoutInflater().inflate(R.layout.custom_dialog_technical_support, null);
            final Dialog supportOptionsDialog = new Dialog(activity, R.style.MaterialDialogSheet);
            supportOptionsDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            supportOptionsDialog.setContentView(view);
            supportOptionsDialog.setCancelable(true);
            // Full width and content height, pinned to the bottom edge, make the dialog appear as
            // a sheet. The window is only present after setContentView, so this must follow it.
            supportOptionsDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
            supportOptionsDialog.getWindow().setGravity(Gravity.BOTTOM);
            supportOptionsDialog.show();

            // The four icon views are font-based text views, and their glyphs are set below from
            // the shared icon map by key.
            CenteredCustomFontView knowledgeBaseIcon = (CenteredCustomFontView)supportOptionsDialog.findViewById(R.id.knowledgeBaseIcon);
            CenteredCustomFontView technicalSuggestionIcon = (CenteredCustomFontView)supportOptionsDialog.findViewById(com.cyvoria.glucosebuddyfree.R.id.suggestionIcon);
            CenteredCustomFontView reportBugIcon = (CenteredCustomFontView)supportOptionsDialog.findViewById( R.id.reportBugIcon);
            CenteredCustomFontView cancelIcon = (CenteredCustomFontView)supportOptionsDialog.findViewById(com.cyvoria.glucosebuddyfree.R.id.cancelIcon);

            knowledgeBaseIcon.setText(ArgusIconMap.getInstance().get("knowledge_base"));
            technicalSuggestionIcon.setText(ArgusIconMap.getInstance().get("technical_suggestion"));
            reportBugIcon.setText(ArgusIconMap.getInstance().get("report_bug"));
            cancelIcon.setText(ArgusIconMap.getInstance().get("cancel"));

            // These handlers fetch the activity again on click, because the sheet can outlive the
            // activity it was opened from. If the activity is null the click is ignored and the
            // sheet stays open.
            View selectKnowledgeBase = supportOptionsDialog.findViewById(R.id.knowledgeBase);
            selectKnowledgeBase.setOnClickListener(v -> {
                Activity currentActivity = screen.getActivity();
                if (currentActivity != null) {
                    currentActivity.startActivity(new Intent(currentActivity, KnowledgeBaseActivity.class));
                    supportOptionsDialog.dismiss();
                }
            });

            View giveSuggestion = supportOptionsDialog.findViewById(R.id.giveSuggestion);
            giveSuggestion.setOnClickListener(v -> {
                Activity currentActivity = screen.getActivity();
                if (currentActivity != null) {
                    currentActivity.startActivity(new Intent(currentActivity, SuggestionActivity.class));
                    supportOptionsDialog.dismiss();
                }
            });

            View reportBug = supportOptionsDialog.findViewById(R.id.reportBug);
            // Bug reporting goes through a new TechnicalSupportPresenter with a null second
            // argument, and the sheet is dismissed right after.
            reportBug.setOnClickListener(v -> {
                new TechnicalSupportPresenter().open(screen, null);
                supportOptionsDialog.dismiss();
            });

            // Cancel only closes the sheet and starts nothing.
            View dismissDialog = supportOptionsDialog.findViewById(R.id.dialogButtonCancel);
            dismissDialog.setOnClickListener(v -> {
                supportOptionsDialog.dismiss();
            });
        }
    }
}
