/*
 * Renders heart-rate check-ins as insight list rows. createView inflates a row, tints its go-to
 * button and hides controls this row type does not use. renderView shows the formatted heart rate
 * as the title and the check-in time, in the check-in's own time zone, as the description. It also
 * swaps the note icon depending on whether a note exists. The empty-list resources and the plural
 * unsynced-items text are the heart-rate variants.
 */
package com.tellalio.android.argus.insights;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.api.model.ICheckIn;
import com.tellalio.android.argus.check_ins.timeline.formatters.HeartRateFormatter;
import com.tellalio.android.argus.utils.datetime.DateUtils;

import java.util.TimeZone;

public class HeartRateCheckInListViewBinder extends CheckInListViewBinder {

    /**
     * Formats the check-in value shown as the row title.
     */
    private final HeartRateFormatter formatter;

    public HeartRateCheckInListViewBinder() {
        formatter = new HeartRateFormatter();
    }

    @Override
    public HeartRateViewHolder createView(LayoutInflater inflater, ViewGroup parent) {

        // Runs first so that mTintDrawableHelper exists for the tinting below.
        ensureFieldsAreInitialized(inflater.getContext());

        View view = inflater.inflate(R.layout.insights_list_item, parent, false);
        HeartRateViewHolder holder = new HeartRateViewHolder(view);

        // The control's normal colour is passed as the first two colour arguments, and black as
        // the third.
        int accentColor = mTintDrawableHelper.getControlNormalColor();
        Drawable goToUriDrawable = mTintDrawableHelper.getControlDrawable(accentColor, accentColor,
                inflater.getContext().getResources().getColor(android.R.color.black),
                R.drawable.button_go_to_mtrl_am_alpha);
        holder.goToUriImageButton.setImageDrawable(goToUriDrawable);
        // Disabled, so the note button only shows by its icon whether a note exists.
        holder.noteCheckable.setEnabled(false);
        holder.sleeptimeIcons.setVisibility(View.GONE);
        return holder;
    }

    @Override
    public void renderView(ICheckIn checkIn, CheckInViewHolder holder) {

        // The cast assumes the holder came from createView here; a holder of any other type throws
        // ClassCastException.
        HeartRateViewHolder heartRateViewHolder = (HeartRateViewHolder) holder;

        ensureFieldsAreInitialized(heartRateViewHolder.rootView.getContext());

        // A null check-in clears the three texts and returns early, leaving the note icon and
        // spacer as they were.
        if (checkIn == null) {
            heartRateViewHolder.titleTextView.setText(null);
            heartRateViewHolder.subtitleTextView.setText(null);
            heartRateViewHolder.descriptionTextView.setText(null);
            return;
        }

        // The shared date formats are given this check-in's zone before each use, so every row is
        // formatted in its own zone.
        TimeZone timeZone = DateUtils.establishTimeZone(checkIn);
        mCurrentYearDateFormat.setTimeZone(timeZone);
        mOtherYearDateFormat.setTimeZone(timeZone);

        final long startTime = checkIn.getTimeStamp();

        heartRateViewHolder.titleTextView.setText(formatter.format(checkIn.getValue(), null));
        final String formattedTimestamp = getFormattedTimestamp(startTime);
        heartRateViewHolder.descriptionTextView.setText(formattedTimestamp);

        // Null and empty notes both count as no note.
        if (!TextUtils.isEmpty(checkIn.getNote())) {
            heartRateViewHolder.noteCheckable.setBackgroundResource(R.drawable.icon_note_on);
        } else {
            heartRateViewHolder.noteCheckable.setBackgroundResource(R.drawable.icon_note_off);
        }

        heartRateViewHolder.space.setVisibility(View.GONE);
    }

    @Override
    public CharSequence getUnsyncedItemsText(Context ctx, int numberOfCheckIns) {
        // The count picks the plural form and is also passed as the format argument, so a count of
        // 1 gives the singular string with 1 filled in.
        return ctx.getResources().getQuantityString(R.plurals.unsynced_items_instant_heart_rate, numberOfCheckIns, numberOfCheckIns);
    }

    @Override
    protected int getEmptyViewLayoutId() {
        return R.layout.clean_slate_insights;
    }

    @Override
    protected int getEmptyViewDrawableId() {
        return R.drawable.heartrate_measurement_mockup;
    }

    @Override
    protected int getEmptyViewMessageId() {
        return R.string.message_empty_insights_heartrate;
    }

    /**
     * Adds the row's own views. noteCheckable and goToUriImageButton use the same ids as the base
     * holder's mImageButton and gobtn.
     */
    private static class HeartRateViewHolder extends CheckInViewHolder {
        public final TextView titleTextView;
        public final TextView subtitleTextView;
        public final TextView descriptionTextView;
        public final ImageButton noteCheckable;
        public final ImageButton goToUriImageButton;
        public final View space;
        public final View sleeptimeIcons;

        public HeartRateViewHolder(View view) {
            super(view);
            titleTextView = view.findViewById(R.id.text_view_title);
            subtitleTextView = view.findViewById(R.id.text_view_subtitle);
            descriptionTextView = view.findViewById(R.id.text_view_description);
            noteCheckable = view.findViewById(R.id.checkable_note);
            goToUriImageButton = view.findViewById(R.id.img_go_to);
            space = view.findViewById(R.id.space);
            sleeptimeIcons = view.findViewById(R.id.sleeptime_icons_container);
        }
    }
}
