// Stand-in for material-calendarview 2.x written for this app: only the members the app calls.
package com.prolificinteractive.materialcalendarview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prolificinteractive.materialcalendarview.format.ArrayWeekDayFormatter;

import org.threeten.bp.DayOfWeek;
import org.threeten.bp.LocalDate;
import org.threeten.bp.format.DateTimeFormatter;
import org.threeten.bp.format.TextStyle;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * A calendar showing one month (six week rows) or one week a page, with a title bar, week day
 * titles and a tile per day. A tap selects a day, a long press reports it, a swipe or the arrows
 * turn the page. Decorators restyle the days they choose; days after the maximum date are
 * disabled.
 */
public class MaterialCalendarView extends LinearLayout {

    public interface OnDateSelectedListener {
        void onDateSelected(MaterialCalendarView widget, CalendarDay date, boolean selected);
    }

    public interface OnMonthChangedListener {
        void onMonthChanged(MaterialCalendarView widget, CalendarDay date);
    }

    public interface OnDateLongClickListener {
        void onDateLongClick(MaterialCalendarView widget, CalendarDay date);
    }

    private static final DateTimeFormatter TITLE = DateTimeFormatter.ofPattern("MMMM yyyy");

    private final LinearLayout topbar;
    private final TextView title;
    private final LinearLayout weekDays;
    private final LinearLayout grid;
    private final GestureDetector swipes;
    private final DayOfWeek firstDayOfWeek;
    private final List<DayViewDecorator> decorators = new ArrayList<>();
    private CalendarMode mode = CalendarMode.MONTHS;
    private LocalDate maximumDate;
    private LocalDate pageStart;
    private CalendarDay selectedDate;
    private int tileWidthPx = -1;
    private ArrayWeekDayFormatter weekDayFormatter;
    private OnDateSelectedListener dateSelectedListener;
    private OnMonthChangedListener monthChangedListener;
    private OnDateLongClickListener dateLongClickListener;

    public MaterialCalendarView(Context context) {
        this(context, null);
    }

    public MaterialCalendarView(Context context, AttributeSet attrs) {
        // The attribute set goes only to LinearLayout: the library's mcv_ attributes, such as
        // calendar mode, tile size, selection colour and first day of week, are not read here,
        // unlike MaterialCalendarView, which takes them from the layout, so this stub always
        // starts in month mode on today's page.
        super(context, attrs);
        setOrientation(VERTICAL);
        // java.util.Calendar numbers days from Sunday = 1; threetenbp from Monday = 1.
        firstDayOfWeek = DayOfWeek.of((Calendar.getInstance().getFirstDayOfWeek() + 5) % 7 + 1);

        topbar = new LinearLayout(context);
        topbar.setGravity(Gravity.CENTER_VERTICAL);
        TextView previous = arrow("\u2039", -1);
        title = new TextView(context);
        title.setGravity(Gravity.CENTER);
        TextView next = arrow("\u203A", 1);
        topbar.addView(previous);
        topbar.addView(title, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        topbar.addView(next);
        addView(topbar);
        weekDays = new LinearLayout(context);
        addView(weekDays);
        grid = new LinearLayout(context);
        grid.setOrientation(VERTICAL);
        addView(grid);

        // A fling turns the page at once and draws no sliding pages, unlike the library, whose
        // pages sit in a ViewPager that follows the finger; a fling that is more vertical than
        // horizontal turns nothing.
        swipes = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float vx, float vy) {
                if (Math.abs(vx) <= Math.abs(vy)) return false;
                turnPage(vx < 0 ? 1 : -1);
                return true;
            }
        });
        pageStart = pageStartOf(LocalDate.now());
        rebuild();
    }

    private TextView arrow(String text, int direction) {
        TextView arrow = new TextView(getContext());
        arrow.setText(text);
        arrow.setTextSize(24f);
        arrow.setPadding(dp(12), 0, dp(12), 0);
        arrow.setOnClickListener(v -> turnPage(direction));
        return arrow;
    }

    private int dp(float value) {
        return Math.round(value * getResources().getDisplayMetrics().density);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        swipes.onTouchEvent(event);
        return super.dispatchTouchEvent(event);
    }

    public void setTopbarVisible(boolean visible) {
        topbar.setVisibility(visible ? VISIBLE : GONE);
    }

    public void setTileWidthDp(int width) {
        // Here the tile height follows the width too, as rebuild uses tileWidthPx for both, unlike
        // the library, where setTileWidthDp changes only the width; before any call the tiles
        // share each row evenly and stand 44 dp high.
        tileWidthPx = dp(width);
        rebuild();
    }

    public void setWeekDayFormatter(ArrayWeekDayFormatter formatter) {
        weekDayFormatter = formatter;
        rebuild();
    }

    public void setOnDateChangedListener(OnDateSelectedListener listener) {
        dateSelectedListener = listener;
    }

    public void setOnMonthChangedListener(OnMonthChangedListener listener) {
        monthChangedListener = listener;
    }

    public void setOnDateLongClickListener(OnDateLongClickListener listener) {
        dateLongClickListener = listener;
    }

    public CalendarMode getCalendarMode() {
        return mode;
    }

    /** Shows the page holding the day. */
    public void setCurrentDate(CalendarDay day) {
        setCurrentDate(day, false);
    }

    /**
     * useSmoothScroll is ignored and the page is shown at once, unlike the library, which moves
     * its pager to the page and animates the move when the flag is true.
     */
    public void setCurrentDate(CalendarDay day, boolean useSmoothScroll) {
        if (day != null) showPage(pageStartOf(day.getDate()), false);
    }

    /** Selects the day without telling the listener. */
    public void setSelectedDate(CalendarDay day) {
        selectedDate = day;
        rebuild();
    }

    public void addDecorator(DayViewDecorator decorator) {
        decorators.add(decorator);
        rebuild();
    }

    public void addDecorators(DayViewDecorator... added) {
        decorators.addAll(Arrays.asList(added));
        rebuild();
    }

    public void removeDecorators() {
        decorators.clear();
        rebuild();
    }

    /** Asks every decorator again about every shown day. */
    public void invalidateDecorators() {
        rebuild();
    }

    public State state() {
        return new State(mode, maximumDate);
    }

    /** The display mode and the last selectable day; edit() changes them together. */
    public class State {
        final CalendarMode calendarMode;
        final LocalDate maxDate;

        State(CalendarMode calendarMode, LocalDate maxDate) {
            this.calendarMode = calendarMode;
            this.maxDate = maxDate;
        }

        public StateBuilder edit() {
            return new StateBuilder(this);
        }
    }

    public class StateBuilder {
        private CalendarMode calendarMode;
        private LocalDate maxDate;

        StateBuilder(State state) {
            calendarMode = state.calendarMode;
            maxDate = state.maxDate;
        }

        public StateBuilder setCalendarDisplayMode(CalendarMode calendarMode) {
            this.calendarMode = calendarMode;
            return this;
        }

        public StateBuilder setMaximumDate(LocalDate date) {
            this.maxDate = date;
            return this;
        }

        /**
         * Applies the state. A new mode shows the page of the selected day (or of today when it is
         * on the current page, else the current page's first day) and reports that page.
         */
        public void commit() {
            maximumDate = maxDate;
            if (calendarMode == mode) {
                rebuild();
                return;
            }
            LocalDate focus = selectedDate != null ? selectedDate.getDate() : LocalDate.now();
            if (selectedDate == null && !pageStartOf(focus).equals(pageStart)) focus = pageStart;
            mode = calendarMode;
            showPage(pageStartOf(focus), true);
        }
    }

    private LocalDate pageStartOf(LocalDate date) {
        if (mode == CalendarMode.MONTHS) return date.withDayOfMonth(1);
        return weekStartOf(date);
    }

    private LocalDate weekStartOf(LocalDate date) {
        int back = (date.getDayOfWeek().getValue() - firstDayOfWeek.getValue() + 7) % 7;
        return date.minusDays(back);
    }

    private LocalDate nextPageStart(int direction) {
        return mode == CalendarMode.MONTHS ? pageStart.plusMonths(direction) : pageStart.plusWeeks(direction);
    }

    private void turnPage(int direction) {
        LocalDate start = nextPageStart(direction);
        if (maximumDate != null && start.isAfter(maximumDate)) return;
        showPage(start, false);
    }

    private void showPage(LocalDate start, boolean always) {
        boolean changed = !start.equals(pageStart);
        pageStart = start;
        rebuild();
        if ((changed || always) && monthChangedListener != null) {
            monthChangedListener.onMonthChanged(this, CalendarDay.from(pageStart));
        }
    }

    private LayoutParams tileParams(int height) {
        return tileWidthPx > 0 ? new LayoutParams(tileWidthPx, height) : new LayoutParams(0, height, 1f);
    }

    /** Lays the shown page out again: title, week day titles and one decorated tile per day. */
    private void rebuild() {
        title.setText(TITLE.format(pageStart));
        weekDays.removeAllViews();
        for (int i = 0; i < 7; i++) {
            DayOfWeek day = firstDayOfWeek.plus(i);
            TextView name = new TextView(getContext());
            name.setGravity(Gravity.CENTER);
            name.setText(weekDayFormatter != null ? weekDayFormatter.format(day)
                    : day.getDisplayName(TextStyle.SHORT, Locale.getDefault()));
            weekDays.addView(name, tileParams(LayoutParams.WRAP_CONTENT));
        }
        grid.removeAllViews();
        LocalDate first = weekStartOf(pageStart);
        int weeks = mode == CalendarMode.MONTHS ? 6 : 1;
        int height = tileWidthPx > 0 ? tileWidthPx : dp(44);
        for (int w = 0; w < weeks; w++) {
            LinearLayout row = new LinearLayout(getContext());
            for (int d = 0; d < 7; d++) {
                LocalDate date = first.plusDays(w * 7L + d);
                DayView tile = new DayView(getContext(), CalendarDay.from(date));
                if (mode == CalendarMode.MONTHS && date.getMonthValue() != pageStart.getMonthValue()) {
                    tile.setVisibility(INVISIBLE);
                }
                row.addView(tile, tileParams(height));
            }
            grid.addView(row);
        }
    }

    private class DayView extends TextView {
        private final CalendarDay day;
        private final Paint selection = new Paint(Paint.ANTI_ALIAS_FLAG);

        DayView(Context context, CalendarDay day) {
            super(context);
            this.day = day;
            setGravity(Gravity.CENTER);
            selection.setColor(Color.argb(70, 63, 81, 181));
            boolean enabled = maximumDate == null || !day.getDate().isAfter(maximumDate);
            setEnabled(enabled);
            setTextColor(enabled ? Color.BLACK : Color.LTGRAY);

            DayViewFacade facade = new DayViewFacade();
            for (DayViewDecorator decorator : decorators) {
                if (decorator.shouldDecorate(day)) decorator.decorate(facade);
            }
            SpannableString number = new SpannableString(String.valueOf(day.getDate().getDayOfMonth()));
            for (Object span : facade.spans) {
                number.setSpan(span, 0, number.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            setText(number);
            Drawable background = facade.background;
            if (background != null && background.getConstantState() != null) {
                background = background.getConstantState().newDrawable(getResources()).mutate();
            }
            setBackground(background);

            setOnClickListener(v -> {
                selectedDate = day;
                rebuild();
                if (dateSelectedListener != null) dateSelectedListener.onDateSelected(MaterialCalendarView.this, day, true);
            });
            setOnLongClickListener(v -> {
                if (dateLongClickListener != null) dateLongClickListener.onDateLongClick(MaterialCalendarView.this, day);
                return true;
            });
        }

        @Override
        protected void onDraw(Canvas canvas) {
            if (day.equals(selectedDate)) {
                canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, Math.min(getWidth(), getHeight()) / 2f - dp(2), selection);
            }
            super.onDraw(canvas);
        }
    }
}
