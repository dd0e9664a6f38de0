package com.tellalio.android.argus.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;

/**
 * Recolors the shape backgrounds of buttons and cards, with colors from resources or from the
 * A/B configuration.
 */
public final class Globals {

    private Globals() {
    }

    /**
     * Fills the view's shape background with a color resource.
     */
    public static void changeDrawableBackground(View view, Context context, int colorRes) {
        UiUtils.changeDrawableBackground(view, context, colorRes);
    }

    /**
     * Fills the view's shape background with a color value, as read from the A/B configuration.
     * A background that is not a shape is left unchanged.
     */
    public static void changeDrawableBackgroundFromAZB(ViewGroup view, int color) {
        final Drawable background = view.getBackground();
        if (background instanceof GradientDrawable) {
            ((GradientDrawable) background.mutate()).setColor(color);
        }
    }
}
