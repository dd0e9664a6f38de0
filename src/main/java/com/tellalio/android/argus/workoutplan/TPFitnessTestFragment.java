/*
 * Shows a fitness test history as a grid: one row per exercise with the reps from up to four test
 * logs, a header holding the dates of those logs, and a footer holding each column's rep total.
 * onCreateView inflates the list, attaches the header and footer, and calls refreshData.
 * refreshData loads the current schedule's exercises and each exercise's history from the Database
 * into FittestData pairs, feeds them to WorkoutFittestAdapter, then fills the header and footer.
 * The back arrow and the back key both pop the parent's stack.
 */
package com.tellalio.android.argus.workoutplan;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.calories.common.BaseFragment;
import com.tellalio.android.argus.main_menu.MaterialDesignIconMap;
import com.tellalio.android.argus.utils.datetime.DateUtils;
import com.tellalio.android.argus.view.CenteredCustomFontView;
import com.tellalio.android.argus.workoutplan.data.Database;
import com.tellalio.android.argus.workoutplan.data.programs.DataFitnessExercise;
import com.tellalio.android.argus.workoutplan.data.programs.DataFitnessTestLog;
import com.tellalio.android.argus.workoutplan.globals.WorkoutPlansManager;

import java.util.ArrayList;

public class TPFitnessTestFragment extends BaseFragment {

    private static String TAG = TPFitnessTestFragment.class.getSimpleName();
    /**
     * Four header date cells and four footer total cells, one per test column; column index 0 to 3
     * selects the field.
     */
    private TextView mFittestDate, mFittestDate2, mFittestDate3, mFittestDate4, mOverallCount, mOverallCount2, mOverallCount3, mOverallCount4;
    private View mHeader, mFooter;
    private ListView mDetailList;

    // Used workout adapter
    private WorkoutFittestAdapter mWorkoutFittestAdapter;
    private View view;

    private static final String BODYWEIGHT = "Bodyweight";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // The layout is stored in the view field because initBackArrow looks up the toolbar arrow
        // through it.
        view = inflater.inflate(R.layout.fragment_fitnesstest, null);

        initBackArrow();
        // Detail List
        mDetailList = (ListView) view.findViewById(R.id.listview_workout_fitnessworkout);

        // Header view for week and name
        mHeader = getActivity().getLayoutInflater().inflate(R.layout.header_fittest, null);
        mFittestDate = (TextView) mHeader.findViewById(R.id.cell_fittest_date);
        mFittestDate2 = (TextView) mHeader.findViewById(R.id.cell_fittest_date2);
        mFittestDate3 = (TextView) mHeader.findViewById(R.id.cell_fittest_date3);
        mFittestDate4 = (TextView) mHeader.findViewById(R.id.cell_fittest_date4);

        // The header is added as not selectable. The header and footer are both attached before
        // refreshData sets the adapter, which older ListView versions require.
        mDetailList.addHeaderView(mHeader, null, false);
        mHeader.setClickable(false);

        // footer view for total rep count for week
        mFooter = getActivity().getLayoutInflater().inflate(R.layout.footer_fittest, null);
        mOverallCount = (TextView) mFooter.findViewById(R.id.cell_overall_count);
        mOverallCount2 = (TextView) mFooter.findViewById(R.id.cell_overall_count2);
        mOverallCount3 = (TextView) mFooter.findViewById(R.id.cell_overall_count3);
        mOverallCount4 = (TextView) mFooter.findViewById(R.id.cell_overall_count4);

        mDetailList.addFooterView(mFooter);
        mHeader.setClickable(false);

        // Init detail view
        refreshData();

        return view;
    }

    private void initBackArrow() {
        CenteredCustomFontView toolbarBackArrow = view.findViewById(com.cyvoria.glucosebuddyfree.R.id.toolbar_back_arrow);
        toolbarBackArrow.setText(MaterialDesignIconMap.getInstance().get("arrow_left"));
        // The arrow pops the parent container instead of finishing the activity.
        toolbarBackArrow.setOnClickListener(view -> getParent().pop());
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public boolean onBackPressed() {
        // Handles back itself by popping the parent's stack; the return value is passed to
        // BaseFragment's caller.
        getParent().pop();
        return false;
    }

    void refreshData() {
        ArrayList<FittestData> dicData = new ArrayList<>();

        Database db = new Database();
        DataFitnessTestLog fit = new DataFitnessTestLog();

        // Exercises are looked up for the schedule id currently held by WorkoutPlansManager.
        ArrayList<DataFitnessExercise> dicAllExercise = fit.getExercisesForSchedule(WorkoutPlansManager.getInstance().getScheduleId(), db);

        // With no exercise list, the method returns before an adapter is set, so the list, header
        // and footer stay empty.
        if (dicAllExercise == null)
            return;

        FittestData dicTempData;
        for (DataFitnessExercise ex : dicAllExercise)
        {
            // Each exercise gets its own history query for the same schedule; its logs stay in the
            // order getHistoryData returns them, and that order sets the columns.
            ArrayList<DataFitnessTestLog> arrHistory = fit.getHistoryData(WorkoutPlansManager.getInstance().getScheduleId(), ex.exId, db);
            dicTempData = new FittestData();
            dicTempData.exercise = ex;
            dicTempData.logs = arrHistory;
            dicData.add(dicTempData);
        }

        // The source list is emptied after its exercises are copied into FittestData; those
        // entries still hold the exercise objects.
        dicAllExercise.clear();
        dicAllExercise = null;

        mWorkoutFittestAdapter = new WorkoutFittestAdapter(getActivity(), dicData);
        mDetailList.setAdapter(mWorkoutFittestAdapter);

        //set head & footer
        dicTempData = dicData.get(0);
        ArrayList<DataFitnessTestLog> logs = dicTempData.logs;

        for (int i = 0; i < logs.size(); i++) {
            //Set head
            switch (i) {
                case 0:
                    // Dates show as month/day in the log's own time zone.
                    mFittestDate.setText(DateUtils.getFormattedDateString(logs.get(i).readingOn, "MM/dd", logs.get(i).timeZone));

                    break;
                case 1:
                    mFittestDate2.setText(DateUtils.getFormattedDateString(logs.get(i).readingOn, "MM/dd", logs.get(i).timeZone));
                    break;
                case 2:
                    mFittestDate3.setText(DateUtils.getFormattedDateString(logs.get(i).readingOn, "MM/dd", logs.get(i).timeZone));
                    break;
                case 3:
                    mFittestDate4.setText(DateUtils.getFormattedDateString(logs.get(i).readingOn, "MM/dd", logs.get(i).timeZone));
                    break;
            }
        }

        int weekIndex = 0;
        // weekIndex always equals i, so column i sums the i-th log of every exercise that has one.
        // For example, exercise A with reps [10, 12] and B with [8] give column 0 = 18 and column
        // 1 = 12.
        for (int i = 0; i < logs.size(); i++) {
            int total = 0;
            //Set footer
            for (int j = 0; j < dicData.size(); j++) {
                dicTempData = dicData.get(j);
                if (weekIndex < dicTempData.logs.size())
                    total += dicTempData.logs.get(weekIndex).reps;
            }
            // Only indexes 0 to 3 have cells; a fifth or later log is counted in no column.
            switch (i) {
                case 0:
                    mOverallCount.setText(String.format("%d", total));
                    break;
                case 1:
                    mOverallCount2.setText(String.format("%d", total));
                    break;
                case 2:
                    mOverallCount3.setText(String.format("%d", total));
                    break;
                case 3:
                    mOverallCount4.setText(String.format("%d", total));
                    break;
            }

            weekIndex++;
        }
    }

    // Custom Adapter class
    class WorkoutFittestAdapter extends BaseAdapter {
        Context context;
        ArrayList<FittestData> fittestData;

        WorkoutFittestAdapter(Context context, ArrayList<FittestData> data) {
            this.context = context;
            this.fittestData = data;
            inflater = LayoutInflater.from(context);
        }

        /**
         * Field initializers run before the constructor body, so this null is set first and the
         * constructor's assignment replaces it.
         */
        private LayoutInflater inflater = null;

        @Override
        public int getCount() {
            return fittestData.size();
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            ViewHolder holder;
            ArrayList<DataFitnessTestLog> logs;
            View vi = view;
            // A new row view is inflated only when none is recycled; its ViewHolder is stored in
            // the tag so later rows skip the findViewById lookups.
            if (view == null) {
                vi = inflater.inflate(R.layout.cell_program_fittest, null);

                holder = new ViewHolder();
                holder.workoutName = vi.findViewById(R.id.cell_workout_name);
                holder.workoutCount = vi.findViewById(R.id.cell_workout_count);
                holder.workoutCount2 = vi.findViewById(R.id.cell_workout_count2);
                holder.workoutCount3 = vi.findViewById(R.id.cell_workout_count3);
                holder.workoutCount4 = vi.findViewById(R.id.cell_workout_count4);
                vi.setTag(holder);

            } else {
                holder = (ViewHolder) vi.getTag();
            }

            FittestData data = fittestData.get(i);
            DataFitnessExercise exercise = data.exercise;
            logs = data.logs;
            // Cells are cleared first so columns beyond this exercise's log count do not keep the
            // text a recycled view had.
            holder.workoutCount.setText("");
            holder.workoutCount2.setText("");
            holder.workoutCount3.setText("");
            holder.workoutCount4.setText("");
            // Each log's reps fill the column at the same index, matching the header dates and
            // footer totals by position.
            for (int j = 0; j < logs.size(); j++) {
                switch (j) {
                    case 0:
                        holder.workoutCount.setText(String.format("%d", logs.get(j).reps));
                        break;
                    case 1:
                        holder.workoutCount2.setText(String.format("%d", logs.get(j).reps));
                        break;
                    case 2:
                        holder.workoutCount3.setText(String.format("%d", logs.get(j).reps));
                        break;
                    case 3:
                        holder.workoutCount4.setText(String.format("%d", logs.get(j).reps));
                        break;
                }
            }

            // Every occurrence of "Bodyweight" is removed, so "Bodyweight Squat" shows as "
            // Squat", leading space included.
            holder.workoutName.setText(exercise.exerciseName.replace(BODYWEIGHT, ""));

            return vi;
        }

        class ViewHolder {
            TextView workoutName, workoutCount, workoutCount2, workoutCount3, workoutCount4;
        }
    }

    /**
     * Pairs one exercise with its test history logs so that one adapter row and one footer
     * contribution come from the same pair.
     */
    private class FittestData {
        DataFitnessExercise exercise;
        ArrayList<DataFitnessTestLog> logs;
    }
}
