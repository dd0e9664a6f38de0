package com.tellalio.android.argus.fragments.option_value_fillers;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.fragments.option_value_types.DateTimeOptionValue;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Objects;

public class DateTimeOptionValueViewFiller implements OptionValueViewFiller<ViewGroup, DateTimeOptionValue> {


    private static String DATE_FORMAT = "DD/MM/YYYY"; //Default format if no formatter is provided.

    /**
     * These formatters are shared across calls, and each fill resets their time zone.
     */
    private SimpleDateFormat mTimeFormatter, mDateFormatter;


    /**
     * Creates new instance of Date/Time option value view filler with provided formatters and
     * formatter placeholders. Placeholders are needed because time and date part could be hidden
     * in option. So instead of filling text views with formatted date/time data we should still fill
     * them with placeholder.
     *
     * @param timeFormatter         time formatter.
     * @param timePlaceholder       time placeholder.
     * @param dateFormatter         date formatter.
     * @param datePlaceholder       date placeholder
     */
    public DateTimeOptionValueViewFiller(final SimpleDateFormat timeFormatter, final String timePlaceholder,
                                         final SimpleDateFormat dateFormatter, final String datePlaceholder) {
        // A null formatter or placeholder fails at once with a NullPointerException carrying these
        // messages.
        this.mTimeFormatter = Objects.requireNonNull(timeFormatter, "Time formatter cannot be null!");
        this.mDateFormatter = Objects.requireNonNull(dateFormatter, "Date formatter cannot be null!");

        Objects.requireNonNull(timePlaceholder, "Time placeholder cannot be null!");
        Objects.requireNonNull(datePlaceholder, "Date placeholder cannot be null!");
    }

    @Override
    public void fillOptionView(ViewGroup valueView, DateTimeOptionValue optionValue) {
        final TextView dateLabel = valueView.findViewById(R.id.action_date),
                       timeLabel = valueView.findViewById(R.id.action_time);

        final Date date = optionValue.getValue();
        if (date != null) {
            // The zone is set before every format because an earlier option may have left another
            // zone on the shared formatter. SimpleDateFormat is not thread-safe, so this relies on
            // calls coming from a single thread.
            mTimeFormatter.setTimeZone(optionValue.getTimeZone());
            mDateFormatter.setTimeZone(optionValue.getTimeZone());
            dateLabel.setText(mDateFormatter.format(date));
            timeLabel.setText(mTimeFormatter.format(date));
        } else {
            if (mDateFormatter != null) {
                // With no date, the date label shows the formatter's pattern as a hint. For
                // example, "MM/dd/yyyy" in any letter case becomes "mm/dd/yyyy", while
                // "dd.MM.yyyy" is shown unchanged.
                String dateFormatter = mDateFormatter.toPattern();
                //displaying mm/dd/yyyy instead of MM/dd/yyyy
                dateFormatter = dateFormatter.equalsIgnoreCase("MM/dd/yyyy") ? "mm/dd/yyyy": dateFormatter;
                dateLabel.setText(dateFormatter);
            } else {
                dateLabel.setText(DATE_FORMAT);
            }
            // The time label always shows "---" when there is no date.
            timeLabel.setText("---");
        }
    }

    @Override
    public void setViewState(View hostView, ViewGroup groupView, DateTimeOptionValue optionValue) {
        hostView.setClickable(optionValue.isEnabled());
        hostView.setEnabled(optionValue.isEnabled());


        // The mode bits act independently: 3 shows both labels and 0 hides both. Both labels are
        // also disabled along with the option.
        TextView dateLabel = groupView.findViewById(R.id.action_date),
                 timeLabel = groupView.findViewById(R.id.action_time);

        // Bit 2 shows the date part, bit 1 the time part.
        final int mode = optionValue.getMode();
        dateLabel.setVisibility((mode & 2) == 2 ? View.VISIBLE : View.GONE);
        timeLabel.setVisibility((mode & 1) == 1 ? View.VISIBLE : View.GONE);

        dateLabel.setEnabled(optionValue.isEnabled());
        timeLabel.setEnabled(optionValue.isEnabled());
    }
}
