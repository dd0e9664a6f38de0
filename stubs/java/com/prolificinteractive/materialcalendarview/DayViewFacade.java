// Stand-in for material-calendarview 2.x written for this app: only the members the app calls.
package com.prolificinteractive.materialcalendarview;

import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.List;

/** What decorators may change on a day: spans over its number and its background. */
public class DayViewFacade {
    final List<Object> spans = new ArrayList<>();
    Drawable background;

    DayViewFacade() {
    }

    /** A text span (colour, style, or a line background such as DotSpan) over the day number. */
    public void addSpan(Object span) {
        spans.add(span);
    }

    public void setBackgroundDrawable(Drawable drawable) {
        background = drawable;
    }
}
