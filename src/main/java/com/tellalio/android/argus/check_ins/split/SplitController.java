/*
 * Turns a stream of cumulative distance samples into a list of fixed-length splits and shows them
 * through a list adapter. addNewEvent updates the newest split, opens another once the current one
 * passes one kilometre or one mile, and then rescales every split's percent against the largest
 * pace. The adapter wraps the same mSplits list, so notifyData must be called after adding events
 * for the view to refresh. The formatters take the user's units once at construction, while
 * splitLength reads the profile on every call.
 */
package com.tellalio.android.argus.check_ins.split;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.api.model.UnitsType;
import com.tellalio.android.argus.api.model.UserProfile;
import com.tellalio.android.argus.check_ins.timeline.formatters.DurationFormatter;
import com.tellalio.android.argus.check_ins.timeline.formatters.ShortPaceFormatter;
import com.tellalio.android.argus.check_ins.timeline.formatters.ShortSpeedFormatter;
import com.tellalio.android.argus.check_ins.timeline.formatters.SpeedFormatter;
import com.tellalio.android.argus.utils.UnitsConversionUtils;
import com.tellalio.android.argus.view.ArrayAdapter;
import com.tellalio.android.argus.view.RoundedCornersProgressBar;

import java.util.ArrayList;
import java.util.List;

public class SplitController {

    private UserProfile mUserProfile;
    private DurationFormatter mDurationFormatter;
    private SpeedFormatter mSpeedFormatter;
    private SpeedFormatter mPaceFormatter;
    private ArrayList<Split> mSplits;

    private SplitArrayAdapter mSplitArrayAdapter;

    public SplitController(final UserProfile userProfile, final Context context) {
        mUserProfile = userProfile;
        mDurationFormatter = new DurationFormatter(false);
        mSpeedFormatter = new ShortSpeedFormatter(true, getUserUnits());
        mPaceFormatter = new ShortPaceFormatter(getUserUnits(), true);
        mSplits = new ArrayList<>();
        mSplitArrayAdapter = new SplitArrayAdapter(context, mSplits);
    }

    /**
     * ts is treated as milliseconds and distance as the cumulative total so far.
     */
    public void addNewEvent(final long ts, final double distance) {
        // The first sample opens a split holding the whole distance, with a starting duration of
        // one second.
        if (mSplits.isEmpty()) {
            final Split split = new Split();
            split.setDistance(distance);
            split.setStartTimeStamp(ts);
            split.setDurationInSeconds(1);
            mSplits.add(split);
        } else {
            final Split split = mSplits.get(mSplits.size() - 1);
            // Integer division truncates, so a sample 2500 ms after the split's start gives a
            // duration of 2 seconds.
            split.setDurationInSeconds((ts - split.getStartTimeStamp()) / 1000);
            // Subtracts the closed splits from the cumulative total: for example, 2300 minus two
            // closed splits of 1000 each leaves 300.
            split.setDistance(distance - distanceSumInPreviousSplits());

            final double splitLength = splitLength();
            // The closing split keeps its overshoot (for example 1020), and later samples subtract
            // that full amount; a single sample opens at most one new split.
            if (split.getDistance() > splitLength) {
                final Split newSplit = new Split();
                newSplit.setDistance(0);
                newSplit.setDurationInSeconds(1);
                newSplit.setStartTimeStamp(ts);
                mSplits.add(newSplit);
            }
        }

        // Starting at -1 lets any pace, including 0, become the maximum, which is the slowest
        // split.
        double maxPace = -1;
        for (final Split split : mSplits) {
            if (maxPace < split.getPace()) {
                maxPace = split.getPace();
            }
        }

        // When every pace is 0, the old percents stay; otherwise paces of 200 and 400 give 0.5 and
        // 1.0.
        if (maxPace != 0) {
            for (final Split split : mSplits) {
                split.setPercent((float) (split.getPace() / maxPace));
            }
        }
    }

    public SplitArrayAdapter getSplitArrayAdapter() {
        return mSplitArrayAdapter;
    }

    private double splitLength() {
        return getUserUnits() == UnitsType.IMPERIAL ? UnitsConversionUtils.milesToMeters(1) : 1000;
    }

    private UnitsType getUserUnits() {
        return mUserProfile.getUnitsOrDefault();
    }

    /**
     * Skips the last split, which is still being filled, and accumulates in float precision.
     */
    private float distanceSumInPreviousSplits() {
        float result = 0;
        if (mSplits != null) {
            for (int i = 0; i < mSplits.size() - 1; ++i) {
                result += mSplits.get(i).getDistance();
            }
        }
        return result;
    }

    /**
     * addNewEvent changes the shared list without telling the adapter, so this call passes the
     * change on.
     */
    public void notifyData() {

        mSplitArrayAdapter.notifyDataSetInvalidated();
    }

    public class SplitArrayAdapter extends ArrayAdapter<Split> {


        private static final int LAYOUT_ID = R.layout.element_split;

        public SplitArrayAdapter(final Context context, final List<Split> objects) {
            super(context, LAYOUT_ID, objects);
        }

        /**
         * Only a freshly inflated row gets a SplitViewHolder tag; getView relies on every row
         * carrying one.
         */
        private View getConvertView(final View convertView, final ViewGroup parent) {
            if (convertView == null) {
                LayoutInflater inflater = LayoutInflater.from(getContext());
                final View result = inflater.inflate(LAYOUT_ID, parent, false);
                result.setTag(new SplitViewHolder(result));

                return result;
            } else {

                return convertView;
            }
        }

        @Override
        public View getView(final int position, final View convertView, final ViewGroup parent) {
            final Split currentSplit = getItem(position);

            View result = getConvertView(convertView, parent);

            final SplitViewHolder viewHolder = (SplitViewHolder) result.getTag();
            viewHolder.fill(currentSplit, position);

            return result;
        }

        @Override
        public boolean isEnabled(final int position) {
            return false;
        }
    }

    /**
     * Caches a row's child views so fill can update a recycled row, and reads the controller's
     * formatters and split length.
     */
    private class SplitViewHolder {

        private RoundedCornersProgressBar mProgressBar;
        private TextView mSplitDuration;
        private TextView mSplitNumber;
        private TextView mDistance;
        private TextView mSpeed;
        private TextView mPace;


        public SplitViewHolder(final View view) {
            mProgressBar = (RoundedCornersProgressBar) view.findViewById(R.id.element_split_progress_bar);
            mSplitDuration = (TextView) view.findViewById(R.id.element_split_duration_textview);
            mSplitNumber = (TextView) view.findViewById(R.id.element_split_number_textview);
            mDistance = (TextView) view.findViewById(R.id.element_split_distance_textview);
            mSpeed = (TextView) view.findViewById(R.id.element_split_speed_textview);
            mPace = (TextView) view.findViewById(R.id.element_split_pace_textview);
        }

        /**
         * The bar is capped at 100, and the shown distance is capped at the split length, so an
         * overshoot of 1020 displays as 1000. The row number is one-based, and the pace text comes
         * from the split's speed.
         */
        public void fill(final Split split, final int iterator) {
            int progress = (int) Math.min(split.getPercent(), 100);
            mProgressBar.setProgress(progress);
            mSplitDuration.setText(mDurationFormatter.format(split.getDurationInSeconds(), null));
            mSplitNumber.setText(String.valueOf(iterator + 1));
            double distance = split.getDistance() > splitLength() ?
                    splitLength() : split.getDistance();
            mDistance.setText(String.valueOf(Math.round(distance)));
            mSpeed.setText(mSpeedFormatter.format(split.getSpeed(), null));
            mPace.setText(mPaceFormatter.format(split.getSpeed(), null));
        }
    }
}
