/*
 * Builds ColorStateLists from explicit colors or the context's theme and applies them as tints to
 * drawables loaded from resources, for controls, toolbars, seek bars and switches.
 * getDefaultColorStateList is the core: most drawable getters resolve their colors through it and
 * then pass the drawable to tint, which mutates and wraps it so the tint does not spread to other
 * users of the same resource. Theme colors are read from the constructor's Context each time they
 * are needed; nothing is cached.
 */
package com.tellalio.android.argus.utils;

import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.view.Gravity;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.ColorUtils;
import androidx.core.graphics.drawable.DrawableCompat;

import com.tellalio.android.argus.R;

/**
 * Tints mask drawables (buttons, radio buttons, toolbar icons, seek bars) with state colors.
 * Every color argument may be null, which means the color of the context's theme:
 * <ul>
 *     <li>primaryColor: pressed and focused state (theme colorPrimary),</li>
 *     <li>normalColor: default state (theme colorControlNormal),</li>
 *     <li>activatedColor: checked, activated and selected state (theme colorControlActivated).</li>
 * </ul>
 * Disabled states use the normal color at 38% alpha.
 */
public class TintDrawableHelper {

    /**
     * Fractions turned into a 0-255 alpha by withAlpha: 0.38 gives 97 and 0.6 gives 153.
     */
    private static final float DISABLED_ALPHA = 0.38f;
    private static final float PRESSED_ALPHA = 0.6f;

    /**
     * A negative attribute matches when that state is off, so DISABLED matches views that are not
     * enabled. DEFAULT, being empty, matches every state.
     */
    private static final int[] DISABLED = {-android.R.attr.state_enabled};
    private static final int[] PRESSED = {android.R.attr.state_pressed};
    private static final int[] FOCUSED = {android.R.attr.state_focused};
    private static final int[] CHECKED = {android.R.attr.state_checked};
    private static final int[] ACTIVATED = {android.R.attr.state_activated};
    private static final int[] SELECTED = {android.R.attr.state_selected};
    private static final int[] DEFAULT = {};

    private final Context mContext;

    public TintDrawableHelper(Context context) {
        mContext = context;
    }

    public int getControlNormalColor() {
        return getThemeColor(androidx.appcompat.R.attr.colorControlNormal, android.R.color.darker_gray);
    }

    private int getControlActivatedColor() {
        return getThemeColor(androidx.appcompat.R.attr.colorControlActivated, R.color.colorPrimary);
    }

    private int getPrimaryColor() {
        return getThemeColor(androidx.appcompat.R.attr.colorPrimary, R.color.colorPrimary);
    }

    private int getPrimaryDarkColor() {
        return getThemeColor(androidx.appcompat.R.attr.colorPrimaryDark, R.color.default_status_bar_color);
    }

    private int getToolbarColor() {
        return ContextCompat.getColor(mContext, R.color.default_toolbar_font_color);
    }

    /**
     * Reads one attribute from the context's theme and falls back to the color resource when the
     * theme lacks it. The TypedArray is recycled in finally even if getColor throws.
     */
    private int getThemeColor(int attr, int fallbackColorRes) {
        final TypedArray array = mContext.obtainStyledAttributes(new int[]{attr});
        try {
            return array.getColor(0, ContextCompat.getColor(mContext, fallbackColorRes));
        } finally {
            array.recycle();
        }
    }

    public ColorStateList getDefaultColorStateList(Integer primaryColor, Integer normalColor, Integer activatedColor) {
        final int normal = normalColor != null ? normalColor : getControlNormalColor();
        final int activated = activatedColor != null ? activatedColor : getControlActivatedColor();
        final int primary = primaryColor != null ? primaryColor : getPrimaryColor();
        // ColorStateList uses the first state set that matches, so this order decides priority: a
        // disabled view stays dimmed even when checked, and pressed wins over checked. Example:
        // normal 0xFF808080 gives 0x61808080 when disabled.
        return new ColorStateList(
                new int[][]{DISABLED, PRESSED, FOCUSED, CHECKED, ACTIVATED, SELECTED, DEFAULT},
                new int[]{withAlpha(normal, DISABLED_ALPHA), primary, primary, activated, activated, activated, normal});
    }

    /**
     * Toolbar text and icon colors: the toolbar font color, dimmed while pressed.
     */
    public ColorStateList getToolbarColorStateList() {
        final int color = getToolbarColor();
        // The dimmed color fills the primary slot, so pressed and focused states show the toolbar
        // color at alpha 153, the disabled state shows it at alpha 97, and every other state shows
        // it unchanged.
        return getToolbarColorStateList(withAlpha(color, PRESSED_ALPHA), color, color);
    }

    public ColorStateList getToolbarColorStateList(Integer primaryColor, Integer normalColor, Integer activatedColor) {
        return getDefaultColorStateList(primaryColor, normalColor, activatedColor);
    }

    public Drawable getControlDrawable(Integer primaryColor, Integer normalColor, Integer activatedColor, int drawableRes) {
        return getControlDrawable(primaryColor, normalColor, activatedColor, drawableRes, PorterDuff.Mode.SRC_IN);
    }

    public Drawable getControlDrawable(Integer primaryColor, Integer normalColor, Integer activatedColor, int drawableRes,
                                       PorterDuff.Mode mode) {
        // tint returns null when the loaded drawable is null, and so does this method.
        return tint(ContextCompat.getDrawable(mContext, drawableRes),
                getDefaultColorStateList(primaryColor, normalColor, activatedColor), mode);
    }

    /**
     * A toolbar icon in the toolbar font color.
     */
    public Drawable getToolbarDrawable(int drawableRes) {
        return tint(ContextCompat.getDrawable(mContext, drawableRes), getToolbarColorStateList(), PorterDuff.Mode.SRC_IN);
    }

    public Drawable getToolbarDrawable(Integer primaryColor, Integer normalColor, Integer activatedColor, int drawableRes,
                                       PorterDuff.Mode mode) {
        return getControlDrawable(primaryColor, normalColor, activatedColor, drawableRes, mode);
    }

    public Drawable getProgressThumbDrawable(Integer primaryColor, Integer normalColor, Integer activatedColor, int drawableRes) {
        // The thumb uses the activated color for both the normal and the activated slots, so it
        // shows that color in every state except disabled, pressed and focused.
        final int thumbColor = activatedColor != null ? activatedColor : getControlActivatedColor();
        return getControlDrawable(primaryColor, thumbColor, thumbColor, drawableRes);
    }

    /**
     * A seek bar track: the background mask in the normal color and the progress mask, clipped
     * to the progress, in the activated color. The layers carry the ids android.R.id.background
     * and android.R.id.progress that ProgressBar looks for.
     */
    public Drawable getProgressTrackDrawable(Integer primaryColor, Integer normalColor, Integer activatedColor,
                                             int backgroundDrawableRes, int foregroundDrawableRes) {
        final int normal = normalColor != null ? normalColor : getControlNormalColor();
        final int activated = activatedColor != null ? activatedColor : getControlActivatedColor();
        final Drawable background = tint(ContextCompat.getDrawable(mContext, backgroundDrawableRes),
                ColorStateList.valueOf(normal), PorterDuff.Mode.SRC_IN);
        final Drawable foreground = tint(ContextCompat.getDrawable(mContext, foregroundDrawableRes),
                ColorStateList.valueOf(activated), PorterDuff.Mode.SRC_IN);
        final LayerDrawable layers = new LayerDrawable(new Drawable[]{
                background, new ClipDrawable(foreground, Gravity.START, ClipDrawable.HORIZONTAL)});
        // Layer indices 0 and 1 follow the array order above: background first, the clipped
        // progress second.
        layers.setId(0, android.R.id.background);
        layers.setId(1, android.R.id.progress);
        return layers;
    }

    /**
     * A switch knob: the normal color while off, the activated color while on.
     */
    public Drawable getSwitchThumbDrawable(Integer primaryColor, Integer normalColor, Integer activatedColor) {
        return getControlDrawable(primaryColor, normalColor, activatedColor, androidx.appcompat.R.drawable.abc_switch_thumb_material);
    }

    /**
     * A switch track in the same colors as its knob; the track image itself is translucent.
     */
    public Drawable getSwitchTrackDrawable(Integer primaryColor, Integer normalColor, Integer activatedColor) {
        return getControlDrawable(primaryColor, normalColor, activatedColor, androidx.appcompat.R.drawable.abc_switch_track_mtrl_alpha);
    }

    public void setupToolbarBackgroundFromTheme(Toolbar toolbar) {
        if (toolbar != null) {
            toolbar.setBackgroundColor(getPrimaryColor());
        }
    }

    public void setupStatusBarBackgroundFromTheme(Activity activity) {
        activity.getWindow().setStatusBarColor(getPrimaryDarkColor());
    }

    private static Drawable tint(Drawable drawable, ColorStateList colors, PorterDuff.Mode mode) {
        if (drawable == null) {
            return null;
        }
        // mutate keeps the tint off other drawables that share the resource's constant state, and
        // wrap lets DrawableCompat apply tint lists on older platforms.
        final Drawable wrapped = DrawableCompat.wrap(drawable.mutate());
        DrawableCompat.setTintList(wrapped, colors);
        DrawableCompat.setTintMode(wrapped, mode);
        return wrapped;
    }

    private static int withAlpha(int color, float alpha) {
        // Only the alpha byte is replaced and RGB stays: 255 * 0.38 = 96.9, which rounds to 97.
        return ColorUtils.setAlphaComponent(color, Math.round(255 * alpha));
    }
}
