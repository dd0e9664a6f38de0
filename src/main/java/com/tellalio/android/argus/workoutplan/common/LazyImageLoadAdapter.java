/*
 * Binds a list of program workouts to cells showing duration and calories, a background image
 * fetched by Picasso from a URL built from the workout uuid, and a locked or unlocked icon chosen
 * by plan type. The activity is held weakly; once it is gone, getView returns convertView
 * unchanged. Each bound cell gets its own click listener that reports the position and workout to
 * the AdpaterListerner, which must be set before any cell is clicked.
 */
package com.tellalio.android.argus.workoutplan.common;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.utils.picasso.PicassoImageLoader;
import com.tellalio.android.argus.workoutplan.data.programs.DataProgramWorkout;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Objects;

public class LazyImageLoadAdapter extends BaseAdapter implements View.OnClickListener {
    private static final String FREEPLAY_BACKGROUNDS = "freeplay-backgrounds";
    private static final String UNSUB = "unsub";
    private ArrayList<DataProgramWorkout> mDataProgramWorkouts;
    private AdpaterListerner mAdpaterListerner;
    private WeakReference<Activity> mWeakActivity;
    private DataProgramWorkout mDataProgramWorkout;
    private String mPlanType;
    public AdpaterListerner getAdpaterListerner() {
        return mAdpaterListerner;
    }

    public void setAdpaterListerner(AdpaterListerner adpaterListerner) {
        mAdpaterListerner = adpaterListerner;
    }

    /**
     * planType must be non-null, since getView calls equalsIgnoreCase on it; a null list is
     * reported by getCount as zero items.
     */
    public LazyImageLoadAdapter(Activity activity, ArrayList<DataProgramWorkout> dataProgramWorkouts, String planType) {
        Objects.requireNonNull(activity, "Activity cannot be null!");
        mWeakActivity = new WeakReference<>(activity);
        mDataProgramWorkouts = dataProgramWorkouts;
        mPlanType = planType;
    }

    public int getCount() {
        if (mDataProgramWorkouts != null) {
            return mDataProgramWorkouts.size();
        }
        return 0;
    }

    /**
     * Returns the position itself, not the workout; the workout reaches callers through
     * AdpaterListerner.onItemClick.
     */
    public Object getItem(int position) {
        return position;
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {
        Activity activity = mWeakActivity.get();
        if (activity == null) {
            return convertView;
        }
        ViewHolder holder;
        View view;
        // A fresh cell inflates the layout and caches its views in a ViewHolder tag; a recycled
        // cell reuses that holder.
        if (convertView == null) {
            view = LayoutInflater.from(activity).
                    inflate(R.layout.cell_subs_main_view, parent, false);
            holder = new ViewHolder();
            holder.workout_met = (TextView) view.findViewById(R.id.workoutMet);
            holder.workout_calorie = (TextView) view.findViewById(R.id.workoutCalories);
            holder.image = (ImageView) view.findViewById(R.id.mainImg);
            holder.lockimg = (ImageView) view.findViewById(R.id.lockImg);


            view.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
            view = convertView;
        }

        // The shared field is overwritten on every bind and only holds the workout of the most
        // recent getView call.
        mDataProgramWorkout = mDataProgramWorkouts.get(position);
        // workoutDuration is treated as minutes: 90 gives h=1 and m=30, so the hours form is used,
        // while 60 gives m=0 and 45 gives h=0, both falling to the plain minutes form.
        int h = (int) Math.floor(mDataProgramWorkout.workoutDuration / 60);
        int m = (mDataProgramWorkout.workoutDuration - (h * 60)) / 1;

        if (h > 0 && m > 0) {
            holder.workout_calorie.setText(String.format("%d hour %d mins, %s cal", h, m, mDataProgramWorkout.calories));
        } else {
            holder.workout_calorie.setText(String.format("%d mins, %s cal", mDataProgramWorkout.workoutDuration, mDataProgramWorkout.calories));
        }


        ImageView image = holder.image;
        String imgUrl = "http://media.example/workout_programs/" +
                FREEPLAY_BACKGROUNDS + File.separator + mDataProgramWorkout.uuid + ".jpg";
        PicassoImageLoader.getInstance().load(imgUrl).into(image);


        // The comparison ignores case, so UNSUB or Unsub also shows the locked icon; any other
        // value shows the unlocked one.
        if (mPlanType.equalsIgnoreCase(UNSUB)) {
            Drawable lockImg = ResourcesCompat.getDrawable(
                    activity.getResources(), R.drawable.playpen_locked, activity.getTheme()
            );
            holder.lockimg.setImageDrawable(lockImg);
        } else {
            Drawable lockImg = ResourcesCompat.getDrawable(
                    activity.getResources(), R.drawable.playpen_unlocked, activity.getTheme()
            );
            holder.lockimg.setImageDrawable(lockImg);
        }


        // A new listener is attached on every bind so a recycled view reports its current
        // position, not the one it was first built for.
        view.setOnClickListener(new OnItemClickListener(position));

        return view;
    }

    @Override
    public void onClick(View v) {
    }

    private class OnItemClickListener implements View.OnClickListener {
        private int mPosition;

        OnItemClickListener(int position) {
            mPosition = position;
        }

        @Override
        public void onClick(View arg0) {
            // The list is read at click time, so this passes whatever workout sits at that
            // position now.
            mAdpaterListerner.onItemClick(mPosition, mDataProgramWorkouts.get(mPosition));
        }
    }


    public static class ViewHolder {
        public TextView workout_met;
        public TextView workout_calorie;
        public ImageView image;
        ImageView lockimg;

    }

    /**
     * orderId receives the list position of the clicked cell.
     */
    public interface AdpaterListerner {
        void onItemClick(int orderId, DataProgramWorkout dataProgramWorkout);
    }

}
