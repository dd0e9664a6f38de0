/*
 * Watches a view's global layout passes and reports the soft keyboard showing or hiding by
 * comparing the view's height with the height of its hierarchy root. The inner listener holds the
 * view and callback, and the outer isShowing flag keeps the last reported state, so callbacks fire
 * only when that state flips. unregister detaches the same listener from that view's tree
 * observer.
 */
package com.tellalio.android.argus.utils;

import android.view.View;
import android.view.ViewTreeObserver;

/**
 * SoftkeyboardStateListener for view
 */
public class SoftKeyboardStateListener {

    /**
     * The keyboard is treated as shown when the view height divided by the
     * root view height falls below this ratio.
     */
    private static final float RATIO_WITH_KEYBOARD = 0.7f;

    public interface SoftKeyboardStateInterface {

        void onSoftKeyboardShow();

        void onSoftKeyboardHide();
    }

    SoftKeyboardHandling softKeyboardHandling;
    /**
     * Last state reported to the callback; it starts false, so a keyboard that is hidden at first
     * produces no hide call.
     */
    private boolean isShowing = false;

    public SoftKeyboardStateListener(View inputLayout,
                                     SoftKeyboardStateInterface softKeyboardStateInterface) {
        softKeyboardHandling = new SoftKeyboardHandling(inputLayout,
                softKeyboardStateInterface);
        inputLayout.getViewTreeObserver().addOnGlobalLayoutListener(
                softKeyboardHandling);
    }

    public void unregister() {
        if (softKeyboardHandling.rootView == null) {
            return;
        }
        ViewUtils.removeOnGlobalLayoutListener(softKeyboardHandling.rootView
                .getViewTreeObserver(), softKeyboardHandling);
    }

    private class SoftKeyboardHandling implements ViewTreeObserver.OnGlobalLayoutListener {

        private View rootView;
        private SoftKeyboardStateInterface softKeyboardStateInterface;

        public SoftKeyboardHandling(View rootView,
                                    SoftKeyboardStateInterface softKeyboardStateInterface) {
            this.rootView = rootView;
            this.softKeyboardStateInterface = softKeyboardStateInterface;
        }

        @Override
        public void onGlobalLayout() {
            float rootViewHeight = rootView.getRootView().getHeight();
            // Skips passes before the root is measured, which also keeps the division below from
            // dividing by zero.
            if (rootViewHeight <= 0) {
                return;
            }

            // With a root of 1920 px and the view at 1000 px, the ratio is about 0.52, under 0.7,
            // so the keyboard counts as shown.
            if (rootView.getHeight() / rootViewHeight < RATIO_WITH_KEYBOARD) {
                if (!isShowing) {
                    isShowing = true;
                    softKeyboardStateInterface.onSoftKeyboardShow();
                }
            } else {
                if (isShowing) {
                    isShowing = false;
                    softKeyboardStateInterface.onSoftKeyboardHide();
                }
            }
        }
    }
}
