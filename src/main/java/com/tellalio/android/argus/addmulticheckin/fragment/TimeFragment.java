/*
 * Shows a time row and a tags row, and reports edits to a TimeAndTagsListener. Tapping the time
 * label opens a date picker and then a time picker. Each picker merges its fields into
 * selectedDate, refreshes the label and notifies the listener. Tapping the tags label opens
 * AddTagsDialogFragment, whose result comes back through updateSelectedTags. onViewCreated must
 * run before initialize, because initialize wires the holder that setupTagsView creates.
 */
package com.tellalio.android.argus.addmulticheckin.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.addmulticheckin.ui.RowViewHolder;
import com.tellalio.android.argus.check_ins.details.sections.TagPresenter;
import com.tellalio.android.argus.check_ins.details.sections.fragments.AddTagsDialogFragment;
import com.tellalio.android.argus.check_ins.details.sections.fragments.TagElement;
import com.tellalio.android.argus.check_ins.details.sections.fragments.TagListFactory;
import com.tellalio.android.argus.utils.datetime.DateTimeFormatter;
import com.fourmob.datetimepicker.date.DatePickerDialog;
import com.sleepbot.datetimepicker.time.TimePickerDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class TimeFragment extends Fragment implements AddTagsDialogFragment.ReturnValueFromAddTagsDialogFragment {

    /**
     * Tags under which the two pickers are shown in the child fragment manager.
     */
    private static final String TIME_TAG = "time";
    private static final String DATE_TAG = "date";
    private static final int DIALOG_FRAGMENT = 1;
    private RowViewHolder timeViewHolder;
    private RowViewHolder tagsViewHolder;
    private ArrayList<TagElement> tagList;
    private ArrayList<String> selectedTags;
    /**
     * Starts as the moment the fragment is built. Picked date and time fields overwrite parts of
     * it, and the rest, such as seconds, stays from this value.
     */
    private Date selectedDate = new Date();
    private String type;
    private String subtype;
    private TagPresenter tagPresenter;
    /**
     * Starts as the NULL listener so the picker callbacks have a target before initialize supplies
     * one.
     */
    private TimeAndTagsFragment.TimeAndTagsListener listener = TimeAndTagsFragment.TimeAndTagsListener.NULL;

    /**
     * Stores type and subtype, loads the tag choices for type and wires the tags label. It needs
     * an attached activity for the colors and the presenter, and a created view, since
     * tagsViewHolder is assigned in setupTagsView.
     */
    public void initialize(String type, String subtype, TimeAndTagsFragment.TimeAndTagsListener listener) {
        this.type = type;
        this.subtype = subtype;
        this.listener = listener;
        tagList = TagListFactory.getInstance().getTagsByType(type);
        int tagColor = ContextCompat.getColor(getActivity(), R.color.white);
        int tagTextColor = ContextCompat.getColor(getActivity(), R.color.white);
        tagPresenter = new TagPresenter(getActivity());
        tagPresenter.setTagTextColor(tagTextColor);
        tagPresenter.setTagOvalAndIconColor(tagColor);
        // selectedTags is read when the label is tapped, so the dialog gets the latest selection,
        // or null before the first one.
        tagsViewHolder.actionLabel.setOnClickListener(v -> AddTagsDialogFragment.newInstance(selectedTags, tagList, R.string.common_select_tags).show(getChildFragmentManager(), "AddTagsDialogFragment"));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_time, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setupTimeView(view);
        setupTagsView(view);
    }

    private void setupTagsView(View view) {
        View tagsView = view.findViewById(R.id.tags_view);
        tagsViewHolder = new RowViewHolder(tagsView);
        tagsViewHolder.itemName.setText(R.string.common_tags);
        tagsViewHolder.itemValue.setVisibility(View.GONE);
        tagsViewHolder.actionLabel.setVisibility(View.VISIBLE);
        tagsViewHolder.actionLabel.setText(R.string.common_dots);
    }

    private void setupTimeView(View view) {
        View timeView = view.findViewById(R.id.time_view);
        timeViewHolder = new RowViewHolder(timeView);
        timeViewHolder.itemName.setText(R.string.common_time);
        timeViewHolder.itemValue.setVisibility(View.GONE);
        timeViewHolder.actionLabel.setVisibility(View.VISIBLE);
        // The label reads "just now" until a date is picked, after which updateDateView replaces
        // it with the formatted date.
        timeViewHolder.actionLabel.setText(R.string.common_just_now);
        setupDatePicker(timeViewHolder);
    }

    private void setupDatePicker(RowViewHolder viewHolder) {
        // Seeds the picker with the day of selectedDate. Calendar months are zero-based, so March
        // goes in as 2 and comes back the same way.
        viewHolder.actionLabel.setOnClickListener(v -> {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(selectedDate);
            int year = calendar.get(Calendar.YEAR);
            int month = calendar.get(Calendar.MONTH);
            int day = calendar.get(Calendar.DAY_OF_MONTH);
            DatePickerDialog.newInstance((view, year1, monthOfYear, dayOfMonth) -> {
                        adjustCurrentDate(year1, monthOfYear, dayOfMonth);
                        // The listener hears the date change before the time picker opens, so
                        // dismissing the time picker still leaves the new date reported.
                        listener.onDateChanged(selectedDate);
                        showTimePicker();
                    },
                    year, month, day).show(getChildFragmentManager(), DATE_TAG);
        });
    }

    /**
     * Replaces only year, month and day and keeps the time of day. Example: 14:30 on 5 March,
     * picking 10 April (month 3), gives 14:30 on 10 April.
     */
    private void adjustCurrentDate(int year, int month, int day) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(selectedDate);
        calendar.set(Calendar.YEAR, year);
        calendar.set(Calendar.MONTH, month);
        calendar.set(Calendar.DAY_OF_MONTH, day);
        selectedDate = calendar.getTime();
        updateDateView();
    }

    private void updateDateView() {
        String formattedDate = DateTimeFormatter.format(selectedDate);
        timeViewHolder.actionLabel.setText(formattedDate);
    }

    /**
     * Opens on the hour and minute of selectedDate, which already carries the date just picked.
     */
    private void showTimePicker() {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(selectedDate);
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);
        TimePickerDialog.newInstance((radialPickerLayout, hourOfDay, minuteOfHour) -> {
            adjustTime(hourOfDay, minuteOfHour);
            listener.onDateChanged(selectedDate);
        }, hour, minute, true).show(getChildFragmentManager(), TIME_TAG);
    }

    /**
     * Replaces hour and minute only, so seconds and milliseconds stay. Example: on a fresh
     * fragment built at 09:12:47, picking 18:05 gives 18:05:47.
     */
    private void adjustTime(int hourOfDay, int minuteOfHour) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(selectedDate);
        calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
        calendar.set(Calendar.MINUTE, minuteOfHour);
        selectedDate = calendar.getTime();
        updateDateView();
    }

    @Override
    public void updateSelectedTags(List<String> tagIds) {
        if (tagIds == null) {
            return;
        }
        listener.onTagsChanged(tagIds);
        selectedTags = new ArrayList<>(tagIds);
        renderSelectedTags();
    }

    private void renderSelectedTags() {
        // An empty selection shows the "add" label instead of blank text. This is only reached
        // after updateSelectedTags has stored a non-null list.
        if (selectedTags.isEmpty()) {
            tagsViewHolder.actionLabel.setText(R.string.common_add);
            return;
        }
        tagsViewHolder.actionLabel.setText(TagListFactory.renderTags(selectedTags));
    }

    @Override
    public String getType() {
        return type;
    }

    @Override
    public String getSubtype() {
        return subtype;
    }

    /**
     * Sets the date from outside and refreshes the label without notifying the listener, unlike
     * the picker paths. Later picker edits build a new Date from Calendar.getTime rather than
     * changing the passed object.
     */
    public void updateDate(Date date) {
        selectedDate = date;
        updateDateView();
    }
}
