// Stand-in for flavienlaurent datetimepicker's clock-face view (see TimePickerDialog): the app only
// receives it in OnTimeSetListener; here it holds the chosen time.
package com.sleepbot.datetimepicker.time;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/** The view a time was picked on. */
public class RadialPickerLayout extends FrameLayout {
    private int hours;
    private int minutes;

    public RadialPickerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    void setTime(int hours, int minutes) {
        this.hours = hours;
        this.minutes = minutes;
    }

    public int getHours() {
        return hours;
    }

    public int getMinutes() {
        return minutes;
    }
}
