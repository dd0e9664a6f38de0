/*
 * Binds workout check-ins into the rows of a check-in list, building on CheckInListViewBinder.
 * createView inflates one row from the insights list item layout and wraps it in a holder that
 * caches its child views. It also tints the go-to button, disables the note button and hides the
 * sleeptime icons. renderView then fills a holder for each item with a duration title, a start
 * date in the check-in's own time zone and a note icon showing whether a note exists. The date
 * formats and tint helper are inherited fields shared by all rows.
 */
package com.tellalio.android.argus.workouts;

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
import com.tellalio.android.argus.check_ins.timeline.formatters.DurationFormatter;
import com.tellalio.android.argus.insights.CheckInListViewBinder;
import com.tellalio.android.argus.utils.datetime.DateUtils;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.TimeZone;

@JsonIgnoreProperties(ignoreUnknown = true)
public class WorkoutHistoryCheckInListViewBinder extends CheckInListViewBinder
{
    /**
     * Set from the inflater on each createView call, so it holds the most recent context seen.
     */
    private Context mContext;
    /**
     * A single formatter reused for every row's title.
     */
    DurationFormatter mDurationFormatter = new DurationFormatter();
    @Override
    public WorkoutHistoryViewHolder createView(LayoutInflater layoutInflater, ViewGroup viewGroup)
    {
        mContext = layoutInflater.getContext();
        // Runs before mTintDrawableHelper is read below.
        ensureFieldsAreInitialized(mContext);
        View view = layoutInflater.inflate(R.layout.insights_list_item, viewGroup, false);
        WorkoutHistoryViewHolder result = new WorkoutHistoryViewHolder(view);
        int controlColor = mTintDrawableHelper.getControlNormalColor();
        // Built from the normal control color, passed twice, plus black, and applied to the go-to
        // arrow icon.
        Drawable uriDrawable = mTintDrawableHelper.getControlDrawable(
                Integer.valueOf(controlColor),
                Integer.valueOf(controlColor),
                Integer.valueOf(
                        layoutInflater.getContext().getResources().
                        getColor(android.R.color.black)),
                R.drawable.button_go_to_mtrl_am_alpha);
        result.goToUriImageButton.setImageDrawable(uriDrawable);

        // Disabled, the note button serves only as an indicator whose background renderView
        // switches.
        result.noteCheckable.setEnabled(false);
        result.sleeptimeIcons.setVisibility(View.GONE);
        return result;
    }

    /**
     * These three ids supply the layout, image and message for the empty-list state.
     */
    @Override
    protected int getEmptyViewLayoutId()
    {
        return R.layout.clean_slate_insights;
    }

    @Override
    protected int getEmptyViewDrawableId()
    {
        return R.drawable.heartrate_measurement_mockup;
    }

    @Override
    protected int getEmptyViewMessageId()
    {
        return R.string.message_empty_insights_heartrate;
    }

    @Override
    public void renderView(ICheckIn item, CheckInViewHolder viewHolder)
    {
        // The cast assumes the holder came from this class's createView; any other holder throws
        // ClassCastException.
        WorkoutHistoryViewHolder castedViewHolder = (WorkoutHistoryViewHolder)viewHolder;
        ensureFieldsAreInitialized(castedViewHolder.rootView.getContext());
        // A null item blanks the three texts but leaves the note icon and spacer as the recycled
        // row had them.
        if (item == null)
        {
            castedViewHolder.titleTextView.setText(null);
            castedViewHolder.subtitleTextView.setText(null);
            castedViewHolder.descriptionTextView.setText(null);
        }
        else
        {
            TimeZone tz = DateUtils.establishTimeZone(item);
            // The formats are fields shared by every row, so the zone is reset on each render
            // before getFormattedTimestamp runs. Without this, a row could show its date in the
            // previous row's zone.
            mCurrentYearDateFormat.setTimeZone(tz);
            mOtherYearDateFormat.setTimeZone(tz);
            long startTimestamp = item.getTimeStamp();
            // Prefer the active duration, falling back to the total duration
            Double duration;
            if (item.getActiveDuration() != null)
                duration =  item.getActiveDuration();
            else duration = item.getDuration();

            // With both durations null the title still shows a formatted zero rather than keeping
            // a recycled value. For example, a null active duration and a total of 1800.0 show the
            // formatted 1800.0.
            if (duration != null)
            {
                String str = mDurationFormatter.format(duration, null).toString();
                castedViewHolder.titleTextView.setText(str);
            }
            else
                castedViewHolder.titleTextView.setText(mDurationFormatter.format(Integer.valueOf(0), null));

            String date = getFormattedTimestamp(startTimestamp);

            castedViewHolder.descriptionTextView.setText(date);
            // Null and empty notes both count as no note.
            if (!TextUtils.isEmpty(item.getNote()))
                castedViewHolder.noteCheckable.setBackgroundResource(R.drawable.icon_note_on_blue);
            else
                castedViewHolder.noteCheckable.setBackgroundResource(R.drawable.icon_note_off);

            // The spacer is hidden on every non-null render.
            castedViewHolder.space.setVisibility(View.GONE);
        }
    }

    @Override
    public CharSequence getUnsyncedItemsText(Context context, int count)
    {
        // The count picks the plural form and is also inserted into it, so 3 selects the
        // many-items form with '3' in the text.
        return context.getResources().getQuantityString(
                R.plurals.unsynced_items_instant_heart_rate,
                count, Integer.valueOf(count));
    }

    /**
     * Looks up each child view once when the row is inflated, so renderView never calls
     * findViewById. The casts assume the layout's view types.
     */
    private static class WorkoutHistoryViewHolder extends CheckInViewHolder
    {

        public final TextView titleTextView;

        public final TextView subtitleTextView;

        public final TextView descriptionTextView;

        public final ImageButton noteCheckable;

        public final ImageButton goToUriImageButton;

        public final View space;

        public final View sleeptimeIcons;

        public WorkoutHistoryViewHolder(View rootView)
        {
            super(rootView);
            titleTextView = (TextView)rootView.findViewById(R.id.text_view_title);
            subtitleTextView = (TextView)rootView
                    .findViewById(R.id.text_view_subtitle);
            descriptionTextView = (TextView)rootView
                    .findViewById(R.id.text_view_description);
            noteCheckable = (ImageButton)rootView.findViewById(R.id.checkable_note);
            goToUriImageButton = (ImageButton)rootView.findViewById(R.id.img_go_to);
            space = rootView.findViewById(R.id.space);
            sleeptimeIcons = rootView.findViewById(R.id.sleeptime_icons_container);
        }
    }
}
