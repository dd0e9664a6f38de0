package com.tellalio.android.argus.utils;

import android.animation.LayoutTransition;
import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Paint;
import android.graphics.drawable.GradientDrawable;
import android.transition.TransitionManager;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;
import androidx.core.widget.ImageViewCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;

/**
 * Layout, size and background helpers for views.
 */
public final class ViewUtils {

    private static final float MIN_TEXT_SCALE = 0.5f;

    private ViewUtils() {
    }

    /**
     * Animates every layout change of the group (appearing, disappearing and changing children).
     * With animateParentHierarchy false, only this group animates, not its parents.
     */
    public static void setLayoutTransitionToAnimateAll(ViewGroup viewGroup, boolean animateParentHierarchy) {
        final LayoutTransition transition = new LayoutTransition();
        transition.enableTransitionType(LayoutTransition.CHANGING);
        transition.setAnimateParentHierarchy(animateParentHierarchy);
        viewGroup.setLayoutTransition(transition);
    }

    /**
     * Sets the view's margins, in pixels, when its layout params have margins.
     */
    public static void setMarginToView(View view, int left, int top, int right, int bottom) {
        final ViewGroup.LayoutParams params = view.getLayoutParams();
        if (params instanceof ViewGroup.MarginLayoutParams) {
            ((ViewGroup.MarginLayoutParams) params).setMargins(left, top, right, bottom);
            view.setLayoutParams(params);
        }
    }

    /**
     * Gives the view a weight in a horizontal LinearLayout: its width follows the weight.
     */
    public static void setWeightToViewHorizontal(View view, float weight) {
        view.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, weight));
    }

    /**
     * Gives the view a weight in a vertical LinearLayout: its height follows the weight.
     */
    public static void setWeightToViewVertical(View view, float weight) {
        view.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, weight));
    }

    public static void removeOnGlobalLayoutListener(ViewTreeObserver observer, ViewTreeObserver.OnGlobalLayoutListener listener) {
        if (observer.isAlive()) {
            observer.removeOnGlobalLayoutListener(listener);
        }
    }

    /**
     * Ends the transitions still running in the activity's window, so the framework's list of
     * running transitions no longer holds the destroyed activity's views.
     */
    public static void removeActivityFromTransitionManager(Activity activity) {
        final View decorView = activity.getWindow().peekDecorView();
        if (decorView instanceof ViewGroup) {
            TransitionManager.endTransitions((ViewGroup) decorView);
        }
    }

    /**
     * Shrinks the text size until the text fits the view's width on one line.
     */
    public static void adjustTextSize(TextView textView) {
        adjustTextSize(textView, 1d);
    }

    /**
     * Scales the text size by scale, then shrinks it (down to half) until the text fits the
     * view's width on one line. A view not laid out yet keeps the scaled size.
     */
    public static void adjustTextSize(TextView textView, double scale) {
        float size = (float) (textView.getTextSize() * scale);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
        final int available = textView.getWidth() - textView.getPaddingLeft() - textView.getPaddingRight();
        final CharSequence text = textView.getText();
        if (available <= 0 || text == null || text.length() == 0) {
            return;
        }
        final Paint paint = new Paint(textView.getPaint());
        final float minSize = size * MIN_TEXT_SCALE;
        paint.setTextSize(size);
        while (size > minSize && paint.measureText(text, 0, text.length()) > available) {
            size -= 1f;
            paint.setTextSize(size);
        }
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, Math.max(size, minSize));
    }

    /**
     * Rounded background with the radius on all corners; strokeColor -1 means no stroke.
     */
    public static void setRoundedBackgroundToView(View view, float cornerRadius, int strokeColor) {
        final float[] radii = new float[8];
        java.util.Arrays.fill(radii, cornerRadius);
        setRoundedBackgroundToView(view, radii, strokeColor);
    }

    /**
     * Rounded background with per-corner radii (pairs for top-left, top-right, bottom-right,
     * bottom-left) filled with the view's current background color; strokeColor -1 means no
     * stroke.
     */
    public static void setRoundedBackgroundToView(View view, float[] cornerRadii, int strokeColor) {
        final GradientDrawable drawable = new GradientDrawable();
        drawable.setCornerRadii(cornerRadii);
        final ColorStateList fill = ViewCompat.getBackgroundTintList(view);
        if (view.getBackground() instanceof android.graphics.drawable.ColorDrawable) {
            drawable.setColor(((android.graphics.drawable.ColorDrawable) view.getBackground()).getColor());
        } else if (fill != null) {
            drawable.setColor(fill);
        }
        if (strokeColor != -1) {
            drawable.setStroke(Math.max(1, Math.round(view.getResources().getDisplayMetrics().density)), strokeColor);
        }
        view.setBackground(drawable);
    }

    /**
     * Gives the view the theme's touch feedback background.
     */
    public static void setSelectableItemBackground(View view, Context context) {
        final TypedArray array = context.obtainStyledAttributes(new int[]{android.R.attr.selectableItemBackground});
        try {
            view.setBackground(array.getDrawable(0));
        } finally {
            array.recycle();
        }
    }

    /**
     * Colors the view with a color resource: text color for text views, image tint for image
     * views, background tint for any other view.
     */
    public static void tintIfPossible(View view, Context context, int colorRes) {
        if (view == null) {
            return;
        }
        final int color = ContextCompat.getColor(context, colorRes);
        if (view instanceof TextView) {
            ((TextView) view).setTextColor(color);
        } else if (view instanceof ImageView) {
            ImageViewCompat.setImageTintList((ImageView) view, ColorStateList.valueOf(color));
        } else {
            ViewCompat.setBackgroundTintList(view, ColorStateList.valueOf(color));
        }
    }

    /**
     * Digit count to picker range: 1 gives 10, 2 gives 100, 0 or less gives 0.
     */
    public static int fractionDigitsToFractionRange(int fractionDigits) {
        return fractionDigits > 0 ? (int) Math.pow(10d, fractionDigits) : 0;
    }

    /**
     * The view's measured width when laid out without limits.
     */
    public static int extractViewWidth(View view) {
        view.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        return view.getMeasuredWidth();
    }

    public static boolean canGoToNextItem(ViewPager2 pager) {
        final RecyclerView.Adapter<?> adapter = pager.getAdapter();
        return adapter != null && pager.getCurrentItem() < adapter.getItemCount() - 1;
    }

    public static boolean canGoToPreviousItem(ViewPager2 pager) {
        return pager.getAdapter() != null && pager.getCurrentItem() > 0;
    }

    public static void goToNextItem(ViewPager2 pager) {
        if (canGoToNextItem(pager)) {
            pager.setCurrentItem(pager.getCurrentItem() + 1);
        }
    }

    public static void goToPreviousItem(ViewPager2 pager) {
        if (canGoToPreviousItem(pager)) {
            pager.setCurrentItem(pager.getCurrentItem() - 1);
        }
    }

    /**
     * Opens the bottom sheet of a shown dialog expanded to the full screen height.
     */
    public static void setupFullHeight(BottomSheetDialog dialog) {
        final FrameLayout sheet = dialog.findViewById(com.google.android.material.R.id.design_bottom_sheet);
        if (sheet == null) {
            return;
        }
        final ViewGroup.LayoutParams params = sheet.getLayoutParams();
        params.height = ViewGroup.LayoutParams.MATCH_PARENT;
        sheet.setLayoutParams(params);
        BottomSheetBehavior.from(sheet).setState(BottomSheetBehavior.STATE_EXPANDED);
    }
}
