/*
 * Keeps one SoftKeyboardStateListener per toggle listener in a static map, and turns its separate
 * show and hide callbacks into one boolean callback. Registering a listener first removes and
 * unregisters any earlier watcher for it. Removal takes the watcher out of the map under the map's
 * lock, then unregisters it outside the lock.
 */
package com.tellalio.android.argus.utils;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import java.util.HashMap;
import java.util.Map;

/**
 * Tells a screen when the soft keyboard opens or closes, by watching the height of the activity's
 * content through SoftKeyboardStateListener.
 */
public final class KeyboardWatcher {

    public interface SoftKeyboardToggleListener {
        void onToggleSoftKeyboard(boolean isVisible);
    }

    private static final Map<SoftKeyboardToggleListener, SoftKeyboardStateListener> sWatchers = new HashMap<>();

    private KeyboardWatcher() {
    }

    /**
     * Adding the same listener again replaces its earlier registration.
     */
    public static void addKeyboardToggleListener(Activity activity, final SoftKeyboardToggleListener listener) {
        removeKeyboardToggleListener(listener);
        final ViewGroup content = activity.findViewById(android.R.id.content);
        // Watches the first child of the content frame, or the frame itself when it has no
        // children yet.
        final View watched = content.getChildCount() > 0 ? content.getChildAt(0) : content;
        final SoftKeyboardStateListener stateListener = new SoftKeyboardStateListener(watched,
                new SoftKeyboardStateListener.SoftKeyboardStateInterface() {
                    @Override
                    public void onSoftKeyboardShow() {
                        listener.onToggleSoftKeyboard(true);
                    }

                    @Override
                    public void onSoftKeyboardHide() {
                        listener.onToggleSoftKeyboard(false);
                    }
                });
        synchronized (sWatchers) {
            sWatchers.put(listener, stateListener);
        }
    }

    public static void removeKeyboardToggleListener(SoftKeyboardToggleListener listener) {
        final SoftKeyboardStateListener stateListener;
        synchronized (sWatchers) {
            // For a listener that was never added, remove returns null, so removing it does
            // nothing.
            stateListener = sWatchers.remove(listener);
        }
        if (stateListener != null) {
            stateListener.unregister();
        }
    }
}
