/*
 * Creates toasts placed by kind: info toasts sit at the bottom and error toasts at the top, each
 * offset by a margin read from dimension resources. Neither method shows the toast; the return
 * value is marked with CheckReturnValue because the caller still has to call show on it.
 */
package com.tellalio.android.argus.utils;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

import com.tellalio.android.argus.core.R;

import javax.annotation.CheckReturnValue;

public final class ToastUtils {

    @CheckReturnValue
    public static Toast makeInfoToast(Context context, CharSequence text, int duration) {
        final Toast toast = Toast.makeText(context, text, duration);
        return setupInfoToast(context, toast);
    }

    @CheckReturnValue
    public static Toast makeErrorToast(Context context, CharSequence text, int duration) {
        final Toast toast = Toast.makeText(context, text, duration);
        return setupErrorToast(context, toast);
    }

    private static Toast setupInfoToast(Context context, Toast toast) {
        final int margin = getMarginBottom(context);
        // The horizontal offset stays 0, so only the vertical margin moves the toast away from the
        // screen edge.
        toast.setGravity(Gravity.BOTTOM, 0, margin);
        return toast;
    }

    private static Toast setupErrorToast(Context context, Toast toast) {
        final int margin = getMarginTop(context);
        toast.setGravity(Gravity.TOP, 0, margin);
        return toast;
    }

    private static int getMarginTop(Context context) {
        return context.getResources()
                .getDimensionPixelOffset(R.dimen.toast_util_margin_top);
    }

    private static int getMarginBottom(Context context) {
        return context.getResources()
                .getDimensionPixelOffset(R.dimen.toast_util_margin_bottom);
    }

}
