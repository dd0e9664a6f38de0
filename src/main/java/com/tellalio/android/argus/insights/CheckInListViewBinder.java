/*
 * Base for check-in list renderers. It keeps lazily built date and duration formatters and a tint
 * helper, formats timestamps with or without a year, and builds the divider drawable and the
 * empty-list view. It also declares the per-type hooks for inflating and filling rows. Subclasses
 * call ensureFieldsAreInitialized before using these fields, because the fields are transient and
 * come back null after the object is deserialized. The empty view takes its layout, image and
 * message from three abstract resource-id getters.
 */
package com.tellalio.android.argus.insights;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.api.model.ICheckIn;
import com.tellalio.android.argus.check_ins.timeline.formatters.HourAndMinutesDurationFormatter;
import com.tellalio.android.argus.check_ins.timeline.formatters.TimeFormatter;
import com.tellalio.android.argus.utils.TintDrawableHelper;
import com.tellalio.android.argus.view.CenteredCustomFontViewWithText;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Responsible for view manipulations of check-in list items.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public abstract class CheckInListViewBinder implements Serializable {

    /**
     * The two date formats are rebuilt together whenever either one is null or the 24-hour setting
     * has changed. HeartRateCheckInListViewBinder sets their time zone before each row.
     */
    protected transient SimpleDateFormat mCurrentYearDateFormat;
    protected transient SimpleDateFormat mOtherYearDateFormat;
    /**
     * The 24-hour setting that the current date formats were built for.
     */
    private transient boolean mIs24Hour;
    /**
     * Built once by ensureFieldsAreInitialized with relative unit height 1F.
     */
    protected transient TimeFormatter mDurationFormatter;
    protected transient TintDrawableHelper mTintDrawableHelper;

    /**
     * View holder for a check-in list item.
     */
    public static class CheckInViewHolder implements MultiLineTagHolder {

        public final View rootView;
        public final ImageButton mImageButton;
        public final ImageButton gobtn;
        public final CenteredCustomFontViewWithText tagIconText1;
        public final CenteredCustomFontViewWithText tagIconText2;
        public final CenteredCustomFontViewWithText tagIconTextMore;
        public final RelativeLayout tagsView;
        /**
         * Stays -1 until setPosition is called.
         */
        private int mPosition = -1;

        public CheckInViewHolder(View rootView) {

            this.rootView = rootView;
            mImageButton = rootView.findViewById(R.id.checkable_note);
            gobtn = rootView.findViewById(R.id.img_go_to);
            tagsView = rootView.findViewById(com.cyvoria.glucosebuddyfree.R.id.tagsView);
            tagIconText1 = rootView.findViewById(R.id.tag_element1);
            tagIconText2 = rootView.findViewById(R.id.tag_element2);
            tagIconTextMore = rootView.findViewById(R.id.tag_element_more);

        }

        public int getPosition() {
            return mPosition;
        }

        public void setPosition(int position) {
            mPosition = position;
        }

        @Override
        public CenteredCustomFontViewWithText getTagIconTextFirstLine() {
            return tagIconText1;
        }

        @Override
        public CenteredCustomFontViewWithText getTagIconTextSecondLine() {
            return tagIconText2;
        }

        @Override
        public CenteredCustomFontViewWithText getTagIconTextMore() {
            return tagIconTextMore;
        }

        @Override
        public ImageButton getImageButton() {
            return mImageButton;
        }

        @Override
        public RelativeLayout getTagsView() {
            return tagsView;
        }
    }

    /**
     * Safe to call repeatedly, because each field is rebuilt only when it is missing or stale.
     * Call it before formatting or tinting.
     */
    protected void ensureFieldsAreInitialized(Context context) {

        Boolean hourFormat = null;
        // Because || short-circuits, hourFormat is read here only when both formats exist. It is
        // boxed so the next line can tell whether the setting was already read.
        if (mCurrentYearDateFormat == null || mOtherYearDateFormat == null || ((hourFormat = DateFormat.is24HourFormat(context)) != mIs24Hour)) {
            // Reuses the value read in the condition, or reads it now if a null format skipped
            // that read.
            mIs24Hour = hourFormat != null ? hourFormat : DateFormat.is24HourFormat(context);
            if (mIs24Hour) {
                // The 24-hour patterns use HH, and the 12-hour patterns use hh plus an AM/PM
                // marker. The other-year pattern adds a four-digit year at the front. Both
                // patterns take the locale that is default when they are built.
                mCurrentYearDateFormat = new SimpleDateFormat("MMMM dd', at' HH:mm", Locale.getDefault());
                mOtherYearDateFormat = new SimpleDateFormat("yyyy MMMM dd', at' HH:mm", Locale.getDefault());
            } else {
                mCurrentYearDateFormat = new SimpleDateFormat("MMMM dd', at' hh:mm a", Locale.getDefault());
                mOtherYearDateFormat = new SimpleDateFormat("yyyy MMMM dd', at' hh:mm a", Locale.getDefault());
            }
        }

        if (mDurationFormatter == null) {
            mDurationFormatter = new HourAndMinutesDurationFormatter();
            mDurationFormatter.setRelativeUnitsHeight(1F);
        }

        if (mTintDrawableHelper == null)
            mTintDrawableHelper = new TintDrawableHelper(context);
    }

    /**
     * Needs ensureFieldsAreInitialized to have run first, because otherwise both format fields are
     * null.
     */
    public String getFormattedTimestamp(long date) {

        String result;
        // Long literals keep the product from overflowing int; 364*24*60*60*1000 is 31,449,600,000
        // ms. Older timestamps get the format with the year. Newer ones, and future ones whose
        // difference is negative, get the format without the year.
        if (System.currentTimeMillis() - date > 364l * 24l * 60l * 60l * 1000l) {
            result = mOtherYearDateFormat.format(date);
        } else {
            result = mCurrentYearDateFormat.format(date);
        }
        return result;
    }

    /**
     * @param ctx app context for resources
     * @return Drawable that will be used for check in list view divider
     */
    public Drawable createSeparatorDrawable(Context ctx) {

        // Resolved against the context's theme, so theme attributes in the drawable take effect.
        return ResourcesCompat.getDrawable(ctx.getResources(), R.drawable.insights_separator, ctx.getTheme());

    }

    /**
     * Inflated without being attached to parent; the image and message come from the subclass's
     * resource ids.
     */
    public View createListEmptyView(LayoutInflater inflater, ViewGroup parent) {

        View emptyView = inflater.inflate(getEmptyViewLayoutId(), parent, false);
        Resources resources = emptyView.getResources();

        ImageView imageView = emptyView.findViewById(R.id.clean_slate_picture);
        imageView.setImageDrawable(resources.getDrawable(getEmptyViewDrawableId()));

        final CharSequence explanationMessageText = resources.getString(getEmptyViewMessageId());

        TextView explanationMessage = emptyView.findViewById(R.id.explanation_message);
        explanationMessage.setText(explanationMessageText);

        return emptyView;
    }

    /**
     * @return layout resource id of the view shown when the list is empty
     */
    protected abstract int getEmptyViewLayoutId();

    /**
     * Drawable resource shown in the empty view's image.
     */
    protected abstract int getEmptyViewDrawableId();

    /**
     * String resource shown as the empty view's explanation text.
     */
    protected abstract int getEmptyViewMessageId();

    /**
     * Inflates view for check-in list item
     * @param inflater View factory
     * @param parent Parent view
     * @return CheckInListViewBinder.CheckInViewHolder holder
     */
    public abstract CheckInViewHolder createView(LayoutInflater inflater, ViewGroup parent);

    /**
     * Put some details from check-in to view tag. See
     * {@link com.tellalio.android.argus.insights.HeartRateCheckInListViewBinder#renderView(com.tellalio.android.argus.api.model.ICheckIn, CheckInListViewBinder.CheckInViewHolder)}
     * @param checkIn Check-in to show
     * @param holder Check-in list item view tag
     */
    public abstract void renderView(ICheckIn checkIn, CheckInViewHolder holder);

    /**
     * Provide some line which will be shown in check in list view while updating check-ins from the server
     * @param ctx app context for resources
     * @param numberOfCheckIns how much items will be loaded
     * @return Charsequence
     */
    public abstract CharSequence getUnsyncedItemsText(Context ctx, int numberOfCheckIns);

}
