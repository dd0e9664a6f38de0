/*
 * Draws a month as a grid of Cells and maps touches back to days. month holds the first day of the
 * shown month. Any change of month, data or size calls buildCells, which recreates every cell with
 * a rectangle sized from the view, marks selection and data, and requests a redraw. onDraw only
 * paints the prepared cells, and onTouchEvent picks the cell under a finger lift.
 */
package com.cyvoria.glucosebuddyfree.common;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * A month grid of day Cells, seven columns and six rows, Sunday first. Days that have data get a
 * dot in the colour given by setCalData; a touched day is selected and reported to the listener.
 */
public class CalendarView extends View {

	public interface OnCellTouchListener {
		void onTouch(Cell cell);
	}

	private final Calendar month = Calendar.getInstance();
	private final ArrayList<Cell> cells = new ArrayList<Cell>();
	private ArrayList<CellData> calData = new ArrayList<CellData>();
	private OnCellTouchListener listener;
	/**
	 * Day of the month to highlight; 0 means none, which is what month navigation sets.
	 */
	private int selectedDay;

	public CalendarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		goToday();
	}

	public void setOnCellTouchListener(OnCellTouchListener l) {
		listener = l;
	}

	public void goToday() {
		month.setTimeInMillis(System.currentTimeMillis());
		selectedDay = month.get(Calendar.DAY_OF_MONTH);
		// Kept on day 1 so DAY_OF_WEEK gives the grid offset, and adding months cannot skip past a
		// short month.
		month.set(Calendar.DAY_OF_MONTH, 1);
		buildCells();
	}

	public void previousMonth() {
		month.add(Calendar.MONTH, -1);
		selectedDay = 0;
		buildCells();
	}

	public void nextMonth() {
		month.add(Calendar.MONTH, 1);
		selectedDay = 0;
		buildCells();
	}

	/**
	 * Marks the days of the shown month found in data; entries of other months are ignored.
	 */
	public void setCalData(ArrayList<CellData> data) {
		calData = data;
		buildCells();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Width and height are 0 before layout, so the cells built in the constructor have empty
		// rectangles until this rebuild.
		buildCells();
	}

	private void buildCells() {
		cells.clear();
		int cw = getWidth() / 7, ch = getHeight() / 6;
		// Example: a month starting on Wednesday gives 4 - 1 = 3, so day 1 sits in slot 3 and day
		// 5 in slot 7, the first column of row 1.
		int offset = month.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
		int days = month.getActualMaximum(Calendar.DAY_OF_MONTH);
		int m = month.get(Calendar.MONTH);
		for (int day = 1; day <= days; day++) {
			int slot = offset + day - 1;
			Rect r = new Rect((slot % 7) * cw, (slot / 7) * ch, (slot % 7 + 1) * cw, (slot / 7 + 1) * ch);
			Cell cell = new Cell(day, m, r, Math.max(ch / 3f, 12f), getContext());
			// Stored as years since 1900, the same base as the Date.getYear used in the data match
			// below.
			cell.mYear = month.get(Calendar.YEAR) - 1900;
			cell.setSelected(day == selectedDay);
			// Each data entry is checked against each day; if several match the same day, the last
			// one's colour is used.
			for (CellData d : calData) {
				if (d.date.getYear() + 1900 == month.get(Calendar.YEAR) && d.date.getMonth() == m && d.date.getDate() == day) {
					cell.setHasData(true);
					cell.setpPaintColor(d.dataColor);
				}
			}
			cells.add(cell);
		}
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		for (Cell c : cells)
			c.draw(canvas);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Other actions are consumed so the view keeps receiving the gesture up to ACTION_UP; only
		// the lift selects a day.
		if (event.getAction() != MotionEvent.ACTION_UP)
			return true;
		for (Cell c : cells) {
			if (c.hitTest((int) event.getX(), (int) event.getY())) {
				selectedDay = c.mDayOfMonth;
				// Leaves only the touched cell selected.
				for (Cell o : cells)
					o.setSelected(o == c);
				invalidate();
				if (listener != null)
					listener.onTouch(c);
				break;
			}
		}
		return true;
	}
}
