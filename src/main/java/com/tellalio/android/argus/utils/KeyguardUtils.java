/*
 * Helpers for warning the user when the device has a secure lock screen. The check is applied only
 * to activity definitions of certain types, and a builder is provided for the matching yes/no
 * confirmation dialog.
 */
package com.tellalio.android.argus.utils;

import android.app.KeyguardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;

import androidx.appcompat.app.AlertDialog;

import com.tellalio.android.argus.api.model.ActivityDefinition;
import com.tellalio.android.argus.core.R;

public class KeyguardUtils {

	/**
	 * Returns the builder unshown so callers can adjust it. The "no" button has no listener and
	 * only dismisses the dialog.
	 */
	public static AlertDialog.Builder buildAlertDialog(final Context context, DialogInterface.OnClickListener positiveButtonListener) {
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context)
				.setCancelable(true)
				.setTitle(context.getText(R.string.dialog_access_denied_lockscreen_enabled_title))
				.setMessage(context.getText(R.string.dialog_access_denied_lockscreen_enabled_message))
				.setNegativeButton(context.getText(R.string.action_no), null)
				.setPositiveButton(context.getText(R.string.action_yes), positiveButtonListener);
		return alertDialogBuilder;
	}

	public static boolean displayKeyguardAlert(ActivityDefinition activityDefinition) {
		// Only "status" and "food" activities are checked. Every other type, and a null type,
		// returns false.
		if ("status".equals(activityDefinition.getType()) || "food".equals(activityDefinition.getType())) {
			return displayKeyguardAlert();
		}
		return false;
	}
	
	public static boolean displayKeyguardAlert() {
		KeyguardManager kman1 = (KeyguardManager)AppContextProvider.getContext().getSystemService(Context.KEYGUARD_SERVICE);
		// True only when the screen is currently locked and that lock is secure. The SDK check
		// guards isKeyguardLocked, which is available from API 16.
		return kman1 != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN && kman1.isKeyguardLocked() && kman1.isKeyguardSecure();
	}

}
