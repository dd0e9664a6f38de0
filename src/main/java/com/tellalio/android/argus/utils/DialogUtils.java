package com.tellalio.android.argus.utils;

import android.app.Dialog;
import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.tellalio.android.argus.R;

/**
 * Message and progress dialogs of one screen. One progress dialog is kept at a time;
 * clearDialog closes it.
 */
public class DialogUtils {

    private final Context mContext;
    private Dialog mProgressDialog;

    public DialogUtils(Context context) {
        mContext = context;
    }

    /**
     * A message with an OK button.
     */
    public void showAlertDialog(String message, Context context) {
        showAlertDialog(null, message, context);
    }

    /**
     * A titled message with an OK button; an empty title shows none.
     */
    public void showAlertDialog(String title, String message, Context context) {
        if (!ContextUtils.isNotFinishing(context)) {
            return;
        }
        builder(title, message, context)
                .setPositiveButton(R.string.action_ok, (dialog, which) -> dialog.dismiss())
                .show();
    }

    /**
     * A titled message with OK, which runs onPositive, and Cancel.
     */
    public void showAlertDialog(String title, String message, Context context, Runnable onPositive) {
        showAlertDialog(title, message, context, onPositive,
                context.getString(R.string.action_ok), context.getString(R.string.action_cancel));
    }

    /**
     * A titled message whose positive button runs onPositive; the negative button only closes
     * the dialog.
     */
    public void showAlertDialog(String title, String message, Context context, Runnable onPositive,
                                String positiveText, String negativeText) {
        if (!ContextUtils.isNotFinishing(context)) {
            return;
        }
        builder(title, message, context)
                .setPositiveButton(positiveText, (dialog, which) -> {
                    dialog.dismiss();
                    onPositive.run();
                })
                .setNegativeButton(negativeText, (dialog, which) -> dialog.dismiss())
                .show();
    }

    /**
     * A message with two buttons, each running its action after closing the dialog.
     */
    public void showAlertDialog(String message, Context context, String positiveText, Runnable onPositive,
                                String negativeText, Runnable onNegative) {
        if (!ContextUtils.isNotFinishing(context)) {
            return;
        }
        builder(null, message, context)
                .setPositiveButton(positiveText, (dialog, which) -> {
                    dialog.dismiss();
                    onPositive.run();
                })
                .setNegativeButton(negativeText, (dialog, which) -> {
                    dialog.dismiss();
                    onNegative.run();
                })
                .show();
    }

    /**
     * A titled message with two buttons, each running its action after closing the dialog; onDismiss
     * runs whenever the dialog goes away.
     */
    public void showAlertDialog(String title, String message, Context context, String positiveText, Runnable onPositive,
                                String negativeText, Runnable onNegative, Runnable onDismiss) {
        if (!ContextUtils.isNotFinishing(context)) {
            return;
        }
        builder(title, message, context)
                .setPositiveButton(positiveText, (dialog, which) -> {
                    dialog.dismiss();
                    onPositive.run();
                })
                .setNegativeButton(negativeText, (dialog, which) -> {
                    dialog.dismiss();
                    onNegative.run();
                })
                .setOnDismissListener(dialog -> onDismiss.run())
                .show();
    }

    private static AlertDialog.Builder builder(String title, String message, Context context) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(context).setMessage(message);
        if (!TextUtils.isEmpty(title)) {
            builder.setTitle(title);
        }
        return builder;
    }

    /**
     * A progress dialog with the message, which the user cannot cancel.
     */
    public void showDialog(Context context, int messageRes) {
        showProgress(context, context.getString(messageRes));
    }

    /**
     * A progress dialog with the "Loading" message.
     */
    public void showLoadingDialog(Context context) {
        showDialog(context, R.string.loading);
    }

    /**
     * Closes the progress dialog, if one is showing.
     */
    public void clearDialog() {
        if (mProgressDialog != null) {
            if (mProgressDialog.isShowing() && ContextUtils.isNotFinishing(mProgressDialog.getContext())) {
                mProgressDialog.dismiss();
            }
            mProgressDialog = null;
        }
    }

    private void showProgress(Context context, String message) {
        final Context target = context != null ? context : mContext;
        clearDialog();
        if (!ContextUtils.isNotFinishing(target)) {
            return;
        }
        final int padding = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24,
                target.getResources().getDisplayMetrics()));
        final LinearLayout layout = new LinearLayout(target);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setGravity(Gravity.CENTER_VERTICAL);
        layout.setPadding(padding, padding, padding, padding);
        layout.addView(new ProgressBar(target));
        final TextView text = new TextView(target);
        text.setText(message);
        text.setPadding(padding, 0, 0, 0);
        layout.addView(text);
        mProgressDialog = new AlertDialog.Builder(target).setView(layout).setCancelable(false).show();
    }
}
