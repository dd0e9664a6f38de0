/*
 * Shows blood pressure readings as plain text rows. onCreateView adds a ListView to the base
 * layout's content area. Each onResume queries the 90 days before the end date from Globals,
 * formats each reading into one string, and replaces the list's adapter.
 */
package com.cyvoria.glucosebuddyfree.UI.bp.history;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.cyvoria.glucosebuddyfree.R;
import com.cyvoria.glucosebuddyfree.UI.BaseFragment;
import com.cyvoria.glucosebuddyfree.data.Database;
import com.cyvoria.glucosebuddyfree.data.bp.DataLogBPTracker;
import com.cyvoria.glucosebuddyfree.global.Globals;

import java.util.ArrayList;
import java.util.Date;

/**
 * The blood pressure readings of the last 90 days, newest first, one line each.
 */
public class BPHistoryFragment extends BaseFragment {
	ListView list;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		LinearLayout base = (LinearLayout) super.onCreateView(inflater, container, savedInstanceState);
		setTitle("BP History");
		list = new ListView(getParent());
		((LinearLayout) base.findViewById(R.id.content)).addView(list);
		baseLayout = base;
		return base;
	}

	/** Reloads on resume so readings logged in the Log tab show up. */
	@Override
	public void onResume() {
		super.onResume();
		Date toDate = Globals.getInstance().getToDate(new Date(), getParent());
		Database DB = new Database(getParent());
		ArrayList<DataLogBPTracker> logs = new DataLogBPTracker().getHistoryData(
				Globals.getInstance().getFromDate(toDate, "D", -90), toDate, DB);
		// Disposed before formatting; the rows are built only from the objects already loaded.
		DB.dispose();
		ArrayList<String> rows = new ArrayList<String>();
		for (DataLogBPTracker l : logs) {
			// Example row: the date, then "120/80 mmHg", then "72 bpm" only if the heart rate is
			// above 0, then the tags only if they are not empty. tags must not be null.
			rows.add(Globals.getInstance().getFormatedDateString(l.reading_on, getString(R.string.date_format_log))
					+ "   " + l.systole + "/" + l.diastole + " mmHg" + (l.hr > 0 ? "   " + l.hr + " bpm" : "")
					+ (l.tags.length() > 0 ? "   " + l.tags : ""));
		}
		list.setAdapter(new ArrayAdapter<String>(getParent(), android.R.layout.simple_list_item_1, rows));
	}
}
