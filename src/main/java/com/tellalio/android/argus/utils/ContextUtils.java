package com.tellalio.android.argus.utils;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

/**
 * Checks made before touching a screen from a callback that may arrive after the screen is gone,
 * and starting activities from any kind of context.
 */
public final class ContextUtils {

    private ContextUtils() {
    }

    /**
     * True for a live activity, or a context that is not an activity at all; false for null or a
     * finishing or destroyed activity.
     */
    public static boolean isNotFinishing(Context context) {
        if (context == null) {
            return false;
        }
        final Activity activity = findActivity(context);
        return activity == null || (!activity.isFinishing() && !activity.isDestroyed());
    }

    /**
     * Opposite of isNotFinishing.
     */
    public static boolean isGoneOrFinishing(Context context) {
        return !isNotFinishing(context);
    }

    /**
     * True when the fragment is added to an activity that is not finishing.
     */
    public static boolean isAttachedToNotFinishing(Fragment fragment) {
        if (fragment == null || !fragment.isAdded() || fragment.isDetached()) {
            return false;
        }
        final FragmentActivity activity = fragment.getActivity();
        return activity != null && isNotFinishing(activity);
    }

    /**
     * Opposite of isAttachedToNotFinishing.
     */
    public static boolean isDetachedOrAttachedToFinishing(Fragment fragment) {
        return !isAttachedToNotFinishing(fragment);
    }

    /**
     * Finishes the context when it is an activity; other contexts are left alone.
     */
    public static void finishIfActivity(Context context) {
        final Activity activity = context != null ? findActivity(context) : null;
        if (activity != null) {
            activity.finish();
        }
    }

    public static void startActivity(Context context, Intent intent) {
        startActivity(context, intent, null);
    }

    /**
     * Starts the activity with the options; outside an activity the intent gets
     * FLAG_ACTIVITY_NEW_TASK, which Android requires there.
     */
    public static void startActivity(Context context, Intent intent, Bundle options) {
        if (findActivity(context) == null) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent, options);
    }

    private static Activity findActivity(Context context) {
        Context current = context;
        while (current instanceof ContextWrapper) {
            if (current instanceof Activity) {
                return (Activity) current;
            }
            current = ((ContextWrapper) current).getBaseContext();
        }
        return null;
    }
}
