/*
 * A compound view that inflates four signal bars and a status label, then shows location accuracy
 * on them. onLocationAccuracyChanged maps an accuracy in meters, or one of two sentinel values, to
 * a status string, a count of filled bars and a pair of filled and empty colors. It applies these
 * to the bars and label. It also stores the status string, tinted with the status color, in the
 * public mAccuracyCharSequence for callers to show elsewhere.
 */
package com.tellalio.android.argus.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.utils.AppContextProvider;
import com.tellalio.android.argus.utils.Log;

public class LocationAccuracyIndicator extends LinearLayout {

    /**
     * Both sentinels are compared for exact equality against the float accuracy, and before the
     * meter ranges, so exactly 0 never counts as very good.
     */
    public static final int LOCATION_ACCURACY_PROVIDER_DISABLED = -1;
    public static final int LOCATION_ACCURACY_NO_RESULTS = 0;
    private static final String LOG_TAG = LocationAccuracyIndicator.class.getName();
    /**
     * Filled from index 0 upward; the fourth bar lights only for the best range.
     */
    private ImageView[] mLocationAccuracyBars;
    private TextView mLocationAccuracyStatus;
    /**
     * Null until the first successful update, then replaced on each one.
     */
    public CharSequence mAccuracyCharSequence;
    /**
     * Stored only; applied to the label at the next accuracy update.
     */
    private int textVisibility = View.VISIBLE;

    public LocationAccuracyIndicator(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        onCreateViews(context);
    }

    public LocationAccuracyIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);

        onCreateViews(context);
    }

    public LocationAccuracyIndicator(Context context) {
        super(context);

        onCreateViews(context);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public LocationAccuracyIndicator(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);

        onCreateViews(context);
    }

    private void onCreateViews(final Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        // Attaching to this view makes the inflated children its own, which the findViewById calls
        // below need.
        inflater.inflate(R.layout.view_location_accuracy_indicator, this, true);

        mLocationAccuracyBars = new ImageView[4];
        mLocationAccuracyBars[0] = (ImageView) findViewById(R.id.image_view_gps_status_bar0);
        mLocationAccuracyBars[1] = (ImageView) findViewById(R.id.image_view_gps_status_bar1);
        mLocationAccuracyBars[2] = (ImageView) findViewById(R.id.image_view_gps_status_bar2);
        mLocationAccuracyBars[3] = (ImageView) findViewById(R.id.image_view_gps_status_bar3);

        mLocationAccuracyStatus = (TextView) findViewById(R.id.text_view_gps_status);


        // One ColorDrawable is shared by all four bars until the first update.
        final int color0 = ContextCompat.getColor(context, R.color.location_service_status_empty);
        final ColorDrawable color0Drawable = new ColorDrawable(color0);
        for (int i = 0; i < mLocationAccuracyBars.length; i++) {
            mLocationAccuracyBars[i].setImageDrawable(color0Drawable);
        }
    }

    public void setTextVisibility(int visibility) {
        textVisibility = visibility;
    }

    /**
     * Called when accuracy of retrieved location changed
     *
     * @param accuracy 0 - no results yet
     *                 -1 - provider disabled
     *                 < 6m - very good
     *                 6-11m - good
     *                 11-26m - ok
     *                 26-65m - poor
     *                 >= 65m - bad
     */
    public void onLocationAccuracyChanged(float accuracy) {
        // Any Throwable is logged and swallowed; whatever was already applied before the failure
        // stays on screen, and mAccuracyCharSequence keeps its old value.
        try {
            Log.i(LOG_TAG, "Location accuracy: " + accuracy);

            // Status strings come from the app context, while the label text uses this view's own
            // context.
            Context context = AppContextProvider.getContext();

            final String location_service_status;
            final int location_service_status_color;
            final int location_service_status_color_empty;
            final int location_service_status_bars;
            // Reapplied on every call, so a setTextVisibility change shows only after the next
            // update.
            mLocationAccuracyStatus.setVisibility(textVisibility);
            final int statusNegative = ContextCompat.getColor(context, R.color.location_service_status_negative);
            final int statusNegativeEmpty = ContextCompat.getColor(context, R.color.location_service_status_negative_empty);

            if (accuracy == LOCATION_ACCURACY_NO_RESULTS) {
                location_service_status = context.getString(R.string.location_service_status_awaiting_data);
                location_service_status_color = statusNegative;
                location_service_status_color_empty = statusNegativeEmpty;
                ColorDrawable emptyDrawable = new ColorDrawable(location_service_status_color_empty);
                for (int i = 0; i < mLocationAccuracyBars.length; i++) {
                    mLocationAccuracyBars[i].setImageDrawable(emptyDrawable);
                }
                // Neither sentinel branch sets the text color, so the label keeps the color of the
                // last ranged update.
                mLocationAccuracyStatus.setText(getContext().getString(R.string.location_service_status_awaiting_data));
            } else if (accuracy == LOCATION_ACCURACY_PROVIDER_DISABLED) {
                location_service_status = context.getString(R.string.location_service_status_disabled);
                location_service_status_color = statusNegative;
                location_service_status_color_empty = statusNegativeEmpty;
                ColorDrawable emptyDrawable = new ColorDrawable(location_service_status_color_empty);
                for (int i = 0; i < mLocationAccuracyBars.length; i++) {
                    mLocationAccuracyBars[i].setImageDrawable(emptyDrawable);
                }
                mLocationAccuracyStatus.setText(getContext().getString(R.string.location_service_status_disabled));
            } else {
                // Limits use strict less-than: 6.0 gives three bars, 11 gives two, 26 gives one,
                // 65 gives none. Negative values other than -1 fall into this first range.
                // Example: 8.5 is not below 6 but is below 11, so three bars get the positive
                // color and bar 3 stays empty.
                if (accuracy < 6) {
                    location_service_status = context.getString(R.string.location_service_status_signal_very_good);
                    location_service_status_bars = 4;
                    location_service_status_color = ContextCompat.getColor(getContext(), R.color.location_service_status_positive);
                    location_service_status_color_empty = ContextCompat.getColor(context, R.color.location_service_status_positive_empty);
                } else if (accuracy < 11) {
                    location_service_status = context.getString(R.string.location_service_status_signal_good);
                    location_service_status_bars = 3;
                    location_service_status_color = ContextCompat.getColor(getContext(), R.color.location_service_status_positive);
                    location_service_status_color_empty = ContextCompat.getColor(context, R.color.location_service_status_positive_empty);
                } else if (accuracy < 26) {
                    location_service_status = context.getString(R.string.location_service_status_signal_ok);
                    location_service_status_bars = 2;
                    location_service_status_color = ContextCompat.getColor(getContext(), R.color.location_service_status_positive);
                    location_service_status_color_empty = ContextCompat.getColor(context, R.color.location_service_status_positive_empty);
                } else if (accuracy < 65) {
                    location_service_status = context.getString(R.string.location_service_status_signal_poor);
                    location_service_status_bars = 1;
                    // Poor still lights one bar, but in the negative color.
                    location_service_status_color = ContextCompat.getColor(getContext(), R.color.location_service_status_negative);
                    location_service_status_color_empty = statusNegativeEmpty;
                } else {
                    location_service_status = context.getString(R.string.location_service_status_signal_bad);
                    location_service_status_bars = 0;
                    location_service_status_color = statusNegative;
                    location_service_status_color_empty = statusNegativeEmpty;
                }

                // Each drawable is built once and shared by every bar that uses it.
                ColorDrawable statusDrawable = new ColorDrawable(location_service_status_color);
                ColorDrawable emptyDrawable = new ColorDrawable(location_service_status_color_empty);
                for (int i = 0; i < mLocationAccuracyBars.length; i++) {
                    if (i < location_service_status_bars) {
                        mLocationAccuracyBars[i].setImageDrawable(statusDrawable);
                    } else {
                        mLocationAccuracyBars[i].setImageDrawable(emptyDrawable);
                    }
                }
                // In the ranged case the label shows a fixed bars title tinted in the status
                // color; the level text goes only into the span below.
                mLocationAccuracyStatus.setText(getContext().getString(R.string.motion_processor_fragment_location_service_gps_bars_title));
                mLocationAccuracyStatus.setTextColor(location_service_status_color);

            }
            SpannableString spanText = new SpannableString(location_service_status);
            // The span covers the whole string, so the full status text takes the status color.
            spanText.setSpan(new ForegroundColorSpan(location_service_status_color), 0, location_service_status.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            mAccuracyCharSequence = spanText;
        } catch (Throwable throwable) {
            Log.w(LOG_TAG, "Could not update accuracy string!", throwable);
        }
    }
}
