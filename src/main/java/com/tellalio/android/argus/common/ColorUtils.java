package com.tellalio.android.argus.common;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.graphics.drawable.DrawableCompat;

/**
 * Color arithmetic and colouring of the status bar and toolbars.
 */
public final class ColorUtils {

    /**
     * Perceived brightness (0..255) above which a color counts as bright, so dark text and icons
     * go on it.
     */
    private static final int BRIGHTNESS_THRESHOLD = 160;

    private ColorUtils() {
    }

    public static void setStatusBarColor(Activity activity, int statusBarColor) {
        if (activity == null) {
            return;
        }
        activity.getWindow().setStatusBarColor(statusBarColor);
    }

    /**
     * Colors the status bar and the navigation bar of the activity.
     */
    public static void setStatusBarColor(Activity activity, int statusBarColor, int navigationBarColor) {
        if (activity == null) {
            return;
        }
        final Window window = activity.getWindow();
        window.setStatusBarColor(statusBarColor);
        window.setNavigationBarColor(navigationBarColor);
    }

    /**
     * Colors the title, subtitle, navigation and overflow icons and menu icons of every toolbar in
     * the view (the view itself or its descendants), and the texts and images inside them.
     */
    public static void setToolbarTextAndIconColors(View view, int color) {
        if (view instanceof Toolbar) {
            final Toolbar toolbar = (Toolbar) view;
            toolbar.setTitleTextColor(color);
            toolbar.setSubtitleTextColor(color);
            toolbar.setNavigationIcon(tint(toolbar.getNavigationIcon(), color));
            toolbar.setOverflowIcon(tint(toolbar.getOverflowIcon(), color));
            final Menu menu = toolbar.getMenu();
            for (int i = 0; i < menu.size(); i++) {
                menu.getItem(i).setIcon(tint(menu.getItem(i).getIcon(), color));
            }
        }
        if (view instanceof ViewGroup) {
            final ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                final View child = group.getChildAt(i);
                if (child instanceof TextView) {
                    ((TextView) child).setTextColor(color);
                } else if (child instanceof ImageView) {
                    ((ImageView) child).setColorFilter(color, PorterDuff.Mode.SRC_IN);
                } else {
                    setToolbarTextAndIconColors(child, color);
                }
            }
        }
    }

    private static Drawable tint(Drawable drawable, int color) {
        if (drawable == null) {
            return null;
        }
        final Drawable wrapped = DrawableCompat.wrap(drawable.mutate());
        DrawableCompat.setTint(wrapped, color);
        return wrapped;
    }

    /**
     * Mixes two colors: ratio 0 gives the first, 1 the second, 0.5 half of each.
     */
    public static int blendColors(int from, int to, float ratio) {
        final float inverse = 1f - ratio;
        final float a = Color.alpha(from) * inverse + Color.alpha(to) * ratio;
        final float r = Color.red(from) * inverse + Color.red(to) * ratio;
        final float g = Color.green(from) * inverse + Color.green(to) * ratio;
        final float b = Color.blue(from) * inverse + Color.blue(to) * ratio;
        return Color.argb(Math.round(a), Math.round(r), Math.round(g), Math.round(b));
    }

    /**
     * The color with its brightness lowered by the fraction: 0.2 gives 80% of the value.
     */
    public static int darkerColor(int color, float fraction) {
        final float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        hsv[2] = hsv[2] * (1f - fraction);
        return Color.HSVToColor(Color.alpha(color), hsv);
    }

    /**
     * True for light colors, by perceived brightness (HSP color model).
     */
    public static boolean isBrightColor(int color) {
        final int brightness = (int) Math.sqrt(Color.red(color) * Color.red(color) * 0.241
                + Color.green(color) * Color.green(color) * 0.691
                + Color.blue(color) * Color.blue(color) * 0.068);
        return brightness > BRIGHTNESS_THRESHOLD;
    }
}
