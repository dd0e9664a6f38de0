/*
 * Binds blood-pressure check-ins to list rows. createView inflates one row layout, wraps its views
 * in a BloodPressureViewHolder and sets the parts that never change per item. renderView later
 * fills that holder from a single check-in, or blanks it for null. Both methods first call the
 * base ensureFieldsAreInitialized, which sets up the tint helper and the two date formats they
 * use. The remaining overrides give the base binder its empty-list layout, picture and message,
 * plus the plural text for unsynced items.
 */
package com.tellalio.android.argus.bloodpressure;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.api.model.CheckIn;
import com.tellalio.android.argus.api.model.ICheckIn;
import com.tellalio.android.argus.insights.CheckInListViewBinder;
import com.tellalio.android.argus.utils.CommonTags;
import com.tellalio.android.argus.utils.datetime.DateUtils;
import com.tellalio.android.argus.view.CenteredCustomFontViewWithText;

import java.util.TimeZone;

public class BloodPressureCheckInListViewBinder extends CheckInListViewBinder{

    @Override
    public BloodPressureViewHolder createView(LayoutInflater inflater, ViewGroup parent) {
        // Called first so the base fields read just below are set up before use.
        ensureFieldsAreInitialized(inflater.getContext());
        final View view = inflater.inflate(R.layout.bp_insights_list_item, parent, false);
        BloodPressureViewHolder holder = new BloodPressureViewHolder(view);
        // The same normal control colour is passed twice, with black as the third colour, to build
        // the tinted go-to arrow drawable.
        int tint = mTintDrawableHelper.getControlNormalColor();
        Drawable goToUriDrawable = mTintDrawableHelper.
                getControlDrawable(tint, tint, inflater.getContext().getResources().getColor(android.R.color.black), R.drawable.button_go_to_mtrl_am_alpha);
        holder.goToUriImageButton.setImageDrawable(goToUriDrawable);
        // The note icon only signals whether a note exists, so it is disabled and does not react
        // to taps. The sleep-time icon row is hidden for this kind of entry.
        holder.noteCheckable.setEnabled(false);
        holder.sleeptimeIcons.setVisibility(View.GONE);
        return holder;
    }

    @Override
    protected int getEmptyViewDrawableId()
    {
        return  R.drawable.heartrate_measurement_mockup;
    }

    @Override
    protected int getEmptyViewMessageId()
    {
        return R.string.message_empty_insights_heartrate;
    }

    @Override
    protected int getEmptyViewLayoutId()
    {
        return R.layout.clean_slate_insights;
    }

    @Override
    public void renderView(ICheckIn checkIn, CheckInViewHolder holder) {

        final BloodPressureViewHolder bloodPressureHolder = (BloodPressureViewHolder) holder;
        // Called again because this method reads the base date formats and can run without a
        // preceding createView.
        ensureFieldsAreInitialized(bloodPressureHolder.rootView.getContext());

        // A null check-in blanks only the three text views. The note icon, tags and spacing stay
        // as the recycled row last had them.
        if (null == checkIn) {
            bloodPressureHolder.titleTextView.setText(null);
            bloodPressureHolder.subtitleTextView.setText(null);
            bloodPressureHolder.descriptionTextView.setText(null);
            return;
        }
        // Both formats get the check-in's own time zone before getFormattedTimestamp runs, so the
        // shown date follows the zone established for that reading.
        TimeZone timeZone = DateUtils.establishTimeZone(checkIn);
        mCurrentYearDateFormat.setTimeZone(timeZone);
        mOtherYearDateFormat.setTimeZone(timeZone);

        final long timestamp = checkIn.getTimeStamp();
        // A CheckIn is rebuilt from the primary and secondary values so that getProperty,
        // getPropertyAsString and getNote can be used whatever ICheckIn type was passed in.
        CheckIn checkInSleep = new CheckIn(checkIn.getPrimaryValues(), checkIn.getSecondaryValues());
        // Each missing property prints as 0. For example, if systolic reads 120, diastolic is
        // absent and heartrate reads 70, the title becomes "120 mmHg 0 mmHg 70 bpm".
        String title = String.format("%s mmHg %s mmHg %s bpm",
                checkInSleep.getProperty("systolic") != null ? checkInSleep.getPropertyAsString("systolic") : "0",
                checkInSleep.getProperty("diastolic") != null ? checkInSleep.getPropertyAsString("diastolic") : "0",
                checkInSleep.getProperty("heartrate") != null ? checkInSleep.getPropertyAsString("heartrate") : "0");
        bloodPressureHolder.titleTextView.setText(title);
        String dateTimeFormatted = getFormattedTimestamp(timestamp);
        bloodPressureHolder.descriptionTextView.setText(dateTimeFormatted);

        // An empty or null note selects the off icon; any text selects the red note-on icon.
        if (!TextUtils.isEmpty(checkInSleep.getNote())) {
            bloodPressureHolder.noteCheckable.setBackgroundResource(R.drawable.icon_note_on_red);
        } else {
            bloodPressureHolder.noteCheckable.setBackgroundResource(R.drawable.icon_note_off);
        }
        // Tag fields are cleared and the tag row hidden before displayTags runs, so a recycled row
        // keeps no tags from an earlier check-in.
        CommonTags.clearTextFields(bloodPressureHolder);
        bloodPressureHolder.tagsView.setVisibility(View.GONE);
        CommonTags.displayTags(bloodPressureHolder, checkIn);
        bloodPressureHolder.space.setVisibility(View.GONE);
    }

    /**
     * Looks up each row view once by id when the holder is built, so renderView can reuse them
     * without further findViewById calls.
     */
    static class BloodPressureViewHolder extends CheckInViewHolder {

        public final TextView titleTextView;
        public final TextView subtitleTextView;
        public final TextView descriptionTextView;
        public final ImageButton noteCheckable;
        public final ImageButton goToUriImageButton;
        public final View space;
        public final View sleeptimeIcons;
        public final RelativeLayout tagsView;
        public final CenteredCustomFontViewWithText tagIconText1;
        public final CenteredCustomFontViewWithText tagIconText2;
        public final CenteredCustomFontViewWithText tagIconTextMore;

        public BloodPressureViewHolder(View rootView) {
            super(rootView);
            titleTextView = (TextView) rootView.findViewById(R.id.text_view_title);
            subtitleTextView = (TextView) rootView.findViewById(R.id.text_view_subtitle);
            descriptionTextView = (TextView) rootView.findViewById(R.id.text_view_description);
            noteCheckable = (ImageButton) rootView.findViewById(R.id.checkable_note);
            goToUriImageButton = (ImageButton) rootView.findViewById(R.id.img_go_to);
            space = rootView.findViewById(R.id.space);
            sleeptimeIcons = rootView.findViewById(R.id.sleeptime_icons_container);
            tagsView = (RelativeLayout) rootView.findViewById(com.cyvoria.glucosebuddyfree.R.id.tagsView);
            tagIconText1 = (CenteredCustomFontViewWithText) rootView.findViewById(R.id.tag_element1);
            tagIconText2 = (CenteredCustomFontViewWithText) rootView.findViewById(R.id.tag_element2);
            tagIconTextMore = (CenteredCustomFontViewWithText) rootView.findViewById(R.id.tag_element_more);
        }
    }

    @Override
    public CharSequence getUnsyncedItemsText(Context context, int num) {
        // num is passed both to choose the plural form and as the format argument. A count of 1
        // gets the singular string and a count of 5 the plural one, each with the number filled
        // in.
        return context.getResources()
                .getQuantityString(R.plurals.unsynced_items_instant_heart_rate, num, num);
    }

}
