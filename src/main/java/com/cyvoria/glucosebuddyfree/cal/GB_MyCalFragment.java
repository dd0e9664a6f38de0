/*
 * Builds a month calendar screen with a list of logs beneath it. onCreateView inflates the layout
 * into the base fragment's content area, sizes the calendar and wires the navigation bar, the
 * day/month radio group and the list clicks. The selected date lives in Globals as the NE log
 * date. Each button or cell handler writes that date first and then calls refreshData or
 * refreshList, which read it back into currentDate. refreshData fills both the day list and the
 * month's cell colors, while refreshList reloads only the list.
 */
package com.cyvoria.glucosebuddyfree.cal;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvoria.glucosebuddyfree.R;
import com.cyvoria.glucosebuddyfree.UI.BaseFragment;
import com.cyvoria.glucosebuddyfree.addlog.AddLogTabActivity;
import com.cyvoria.glucosebuddyfree.addlog.GB_A1C_Fragment;
import com.cyvoria.glucosebuddyfree.addlog.GB_Activity_Fragment;
import com.cyvoria.glucosebuddyfree.addlog.GB_BG_Fragment;
import com.cyvoria.glucosebuddyfree.addlog.GB_Food_Fragment;
import com.cyvoria.glucosebuddyfree.addlog.GB_Meds_Fragment;
import com.cyvoria.glucosebuddyfree.common.CalendarView;
import com.cyvoria.glucosebuddyfree.common.Cell;
import com.cyvoria.glucosebuddyfree.common.CellData;
import com.cyvoria.glucosebuddyfree.common.LogsAdapter;
import com.cyvoria.glucosebuddyfree.data.Database;
import com.cyvoria.glucosebuddyfree.data.gb.GBLogs;
import com.cyvoria.glucosebuddyfree.global.Globals;
import com.cyvoria.glucosebuddyfree.logs.GB_LogsFragment;

import java.util.ArrayList;
import java.util.Date;

public class GB_MyCalFragment extends BaseFragment {
	ListView mainMenu;
	TextView lblHeadertxt = null;
	Button btn_done = null;
	CalendarView cal = null;
	/**
	 * Overwritten from the Globals NE log date on every refresh, so setting it alone has no
	 * lasting effect.
	 */
	private Date currentDate;
	/**
	 * Backs the list adapter; onItemClick indexes it by row position, so it must stay the same
	 * list given to the current adapter.
	 */
	private ArrayList<GBLogs> arrayData;

	private ImageButton btn_previous, btn_next;

	/**
	 * Reloads on every resume, so logs added or edited in screens opened from here show up on
	 * return.
	 */
	@Override
	public void onResume() {
		super.onResume();
		refreshData();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		LinearLayout base = (LinearLayout) super.onCreateView(inflater,
				container, savedInstanceState);

		View view = inflater.inflate(R.layout.activity_calendar, null);

		LinearLayout content = (LinearLayout) base.findViewById(R.id.content);
		content.addView(view);

		setTitle("");

		cal = (CalendarView) view.findViewById(R.id.calendar);

		// Setting Layout Paramaters for Calendar
		WindowManager wm = (WindowManager) getParent().getSystemService(
				Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		int width = display.getWidth();
		// Divides the width into seven day columns, rounded up, and makes a row 90% of that. For
		// example, width 1080 gives 1080/7 = 154.3, rounded up to 155, then 155*90/100 = 139 by
		// integer division.
		int screen_cell_width = (int) Math.ceil(width / 7f);
		int heightRatio = (screen_cell_width * 90) / 100;

		// The height is six rows, enough for any month, since a month spans at most six weeks.
		cal.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, heightRatio * 6));

		// A cell tap stores the tapped date and reloads only the list; cell colors and the header
		// are left as they were.
		cal.setOnCellTouchListener(new CalendarView.OnCellTouchListener() {
			@Override
			public void onTouch(Cell cell) {
				Globals.getInstance().setNELogDate(cell.getdDate(),
						GB_MyCalFragment.this.getParent());
				refreshList();
			}
		});
		mainMenu = (ListView) view.findViewById(R.id.lv_addlist);

		RelativeLayout rdb = (RelativeLayout) view.findViewById(R.id.date_bar);
		LinearLayout lpb = (LinearLayout) rdb.findViewById(R.id.week_bar);
		lpb.setVisibility(View.VISIBLE);

		btn_previous = (ImageButton) view.findViewById(R.id.left_button);
		btn_previous.setOnClickListener(previousDayPressed);
		btn_next = (ImageButton) view.findViewById(R.id.right_button);
		btn_next.setOnClickListener(nextDayPressed);

		lblHeadertxt = (TextView) view.findViewById(R.id.txt_date);

		LinearLayout bar_btn = (LinearLayout) view.findViewById(R.id.btn_bar);
		((LinearLayout) bar_btn.getParent()).removeView(bar_btn);
		bar_btn.setVisibility(View.VISIBLE);
		Button today = (Button) inflater.inflate(R.layout.bar_button, null);

		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, Globals.getInstance()
						.convertToPixels(32, getParent()));
		lp.setMargins(5, 0,
				Globals.getInstance().convertToPixels(5, getParent()), 0);
		today.setLayoutParams(lp);

		today.setText("Today");
		today.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Resets to now, saves that as the selected date, moves the calendar to the
				// current month and then reloads everything.
				GB_MyCalFragment.this.currentDate = new Date();
				Globals.getInstance().setNELogDate(
						GB_MyCalFragment.this.currentDate,
						GB_MyCalFragment.this.getParent());
				cal.goToday();
				refreshData();
			}
		});
		navigationBar.getLeftItem().addView(today);

		Button btn_add = (Button) inflater.inflate(R.layout.bar_button, null);
		LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, Globals.getInstance()
						.convertToPixels(32, getParent()));
		lp1.setMargins(0, 0,
				Globals.getInstance().convertToPixels(5, getParent()), 0);
		btn_add.setLayoutParams(lp1);
		btn_add.setCompoundDrawablesWithIntrinsicBounds(
				R.drawable.gb_add_button, 0, 0, 0);
		btn_add.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens the add-log screen; the new entry appears through the onResume refresh.
				Intent i = new Intent(getParent(), AddLogTabActivity.class);
				startActivity(i);
			}
		});
		navigationBar.getRightItem().addView(btn_add);

		RadioGroup rg = (RadioGroup) bar_btn
				.findViewById(R.id.radiogroup_selection);
		rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if (checkedId == R.id.radioDay) {
					// Removing the listener first stops the following setChecked from calling back
					// into this handler.
					group.setOnCheckedChangeListener(null);
					GB_LogsFragment frag = new GB_LogsFragment();
					getParent().Push(frag);
					((RadioButton) group.getChildAt(1)).setChecked(true);
				}
			}

		});

		navigationBar.getCenterItem().addView(bar_btn);
		mainMenu.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// arg2 is the tapped row and indexes arrayData. The log's dataType picks which
				// edit fragment receives its log_id, and a type matching none of the five
				// constants does nothing.
				GBLogs log = arrayData.get(arg2);
				if (log.dataType == Globals.MEDS) {
					GB_Meds_Fragment frag = new GB_Meds_Fragment();
					frag.setLogId(log.log_id);
					getParent().Push(frag, true);
				}
				if (log.dataType == Globals.FOOD) {
					GB_Food_Fragment Food_frag = new GB_Food_Fragment();
					Food_frag.setLogId(log.log_id);
					getParent().Push(Food_frag, true);
				}
				if (log.dataType == Globals.ACT) {
					GB_Activity_Fragment Act_frag = new GB_Activity_Fragment();
					Act_frag.setLogId(log.log_id);
					getParent().Push(Act_frag, true);
				}
				if (log.dataType == Globals.BG) {
					GB_BG_Fragment BG_frag = new GB_BG_Fragment();
					BG_frag.setLogId(log.log_id);
					getParent().Push(BG_frag, true);
				}
				if (log.dataType == Globals.A1C) {
					GB_A1C_Fragment A1C_frag = new GB_A1C_Fragment();
					A1C_frag.setLogId(log.log_id);
					getParent().Push(A1C_frag, true);
				}
			}
		});

		return base;
	}

	/**
	 * Re-reads the selected date and replaces the list adapter with that window's logs. The
	 * calendar cells and the header text are not updated.
	 */
	void refreshList() {
		Database DB = new Database(getParent());
		this.currentDate = Globals.getInstance()
				.getNELogDate(getParent());
		Date toDate = Globals.getInstance().getToDate(currentDate,
				getParent());
		Date fromDate = Globals.getInstance().getFromDate(toDate,
				"D", -1);
		GBLogs log = new GBLogs();

		arrayData = log.getHistoryData(fromDate, toDate, DB);
		// The database is disposed once the query returns, before the adapter is built from the
		// fetched list.
		DB.dispose();
		LogsAdapter adapter = new LogsAdapter(getParent(), arrayData);
		mainMenu.setAdapter(adapter);
		mainMenu.setTextFilterEnabled(true);
	}

	void refreshData() {

		Database DB = new Database(getParent());
		this.currentDate = Globals.getInstance()
				.getNELogDate(getParent());
		Date toDate = Globals.getInstance().getToDate(currentDate,
				getParent());
		Date fromDate = Globals.getInstance().getFromDate(toDate,
				"D", -1);
		GBLogs log = new GBLogs();

		arrayData = log.getHistoryData(fromDate, toDate, DB);

		// Builds the month range with the deprecated Date(year, month, day) constructor. It takes
		// the same year and month conventions that getYear and getMonth return, so the values pass
		// straight through.
		Date fDate = new Date(currentDate.getYear(), currentDate.getMonth(), 1);
		Date tDate = new Date(currentDate.getYear(), currentDate.getMonth(), 31);
		// Adds 86,399,999 ms, one millisecond short of a day, so the range ends at 23:59:59.999 on
		// day 31. The product fits in an int.
		Date tDate1 = new Date(tDate.getTime()
				+ (1000 * 60 * 60 * 24 - 1));

		ArrayList<GBLogs> cData = log.getHistoryData(fDate, tDate1, DB);

		float bsUpper = Globals.getInstance().getBGUpper(
				this.getParent());
		float bsLower = Globals.getInstance().getBGLower(
				this.getParent());
		ArrayList<CellData> calData = new ArrayList<CellData>();
		// Creates one CellData per log, so a day with several logs adds several entries with the
		// same date.
		for (GBLogs l : cData) {
			Date d = l.reading_on;
			// The cell key uses the reading's own year, matching the month range above, and fd
			// keeps that year for the per-day query.
			Date x = new Date(d.getYear(), d.getMonth(), d.getDate());
			// Starts at midnight of the reading's day, so the per-day query covers that whole day
			// up to getToDate.
			Date fd = new Date(d.getYear(), d.getMonth(), d.getDate());
			Date td = Globals.getInstance().getToDate(fd,
					this.getParent());
			// Only element 2 of the returned array decides the cell color.
			float[] dx = l.getMinMaxAverageCount(fd, td, DB);
			CellData data = new CellData();
			data.date = x;
			// The bounds are inclusive: with lower 70 and upper 180, a value of 180 is gray, 65 is
			// blue and 181 is red. The final else is reached only when dx[2] is NaN, since every
			// comparison is then false.
			if (dx[2] >= bsLower && dx[2] <= bsUpper)
				data.dataColor = Color.rgb(74, 73, 74);
			else if (dx[2] < bsLower)
				data.dataColor = Color.BLUE;
			else if (dx[2] > bsUpper)
				data.dataColor = Color.RED;
			else
				data.dataColor = Color.rgb(74, 73, 74);
			calData.add(data);

		}

		// The database is disposed only after every per-day query in the loop has run.
		DB.dispose();
		LogsAdapter adapter = new LogsAdapter(getParent(), arrayData);
		mainMenu.setAdapter(adapter);

		mainMenu.setTextFilterEnabled(true);

		Date yesterday = Globals.getInstance().getToDate(new Date(),
				this.getParent());
		Globals.getInstance().addDays(yesterday, -1);

		// The header shows the month name and four-digit year of the selected date.
		lblHeadertxt.setText(Globals.getInstance().getFormatedDateString(
				currentDate, "MMMM yyyy"));
		cal.setCalData(calData);

	}

	/**
	 * Despite its name, this moves one month back. It saves the new date to Globals before
	 * refreshData, because refreshData reads the date from there.
	 */
	private View.OnClickListener previousDayPressed = new View.OnClickListener() {
		public void onClick(View v) {
			currentDate = Globals.getInstance().getFromDate(currentDate, "M",
					-1);
			Globals.getInstance().setNELogDate(currentDate, getParent());
			cal.previousMonth();
			refreshData();

		}
	};
	private View.OnClickListener nextDayPressed = new View.OnClickListener() {
		public void onClick(View v) {
			// Moves one month forward, mirroring previousDayPressed, and keeps the stored date and
			// the calendar's displayed month stepping together.
			currentDate = Globals.getInstance().getFromDate(currentDate, "M", 1);
			Globals.getInstance().setNELogDate(currentDate, getParent());
			cal.nextMonth();
			refreshData();
		}
	};
}
