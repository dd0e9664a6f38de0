/*
 * One activity runs both weight tabs as views of its own layout, not as separate activities. The
 * tab listener shows one view, hides the other and reloads the history on each tab change. save
 * parses and checks the weight, converts pounds to kilograms when the units are lbs, stores a
 * DataLogWTTracker, clears the form and switches to History. refreshHistory converts the stored
 * kilograms back to the user's units for display.
 */
package com.cyvoria.glucosebuddyfree.UI.weight;

import android.app.AlertDialog;
import android.app.TabActivity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.cyvoria.glucosebuddyfree.R;
import com.cyvoria.glucosebuddyfree.data.Database;
import com.cyvoria.glucosebuddyfree.data.wt.DataLogWTTracker;
import com.cyvoria.glucosebuddyfree.global.Globals;

import java.util.ArrayList;
import java.util.Date;

/**
 * Weight section: a Log tab that stores a weight (kept in kg, entered in the user's weight units)
 * and a History tab listing the readings of the last 90 days.
 */
public class WeightTabActivity extends TabActivity {
	EditText txtWeight, txtNotes;
	/**
	 * Also the History tab's content view. It is assigned later in onCreate than the listener that
	 * uses it; the listener reads it only when called.
	 */
	ListView history;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_LEFT_ICON);
		setContentView(R.layout.activity_weight);
		setFeatureDrawableResource(Window.FEATURE_LEFT_ICON, R.drawable.gb_status_icon);
		setTitle("Weight");

		TabHost tabHost = getTabHost();
		tabHost.addTab(tabHost.newTabSpec("Log").setIndicator("Log").setContent(R.id.weight_log));
		tabHost.addTab(tabHost.newTabSpec("History").setIndicator("History").setContent(R.id.weight_history));
		// Each tab change both toggles visibility by tag and reloads, so History shows current
		// data whenever it is opened.
		tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
			public void onTabChanged(String tabId) {
				findViewById(R.id.weight_log).setVisibility(tabId.equals("Log") ? View.VISIBLE : View.GONE);
				history.setVisibility(tabId.equals("History") ? View.VISIBLE : View.GONE);
				refreshHistory();
			}
		});

		((TextView) findViewById(R.id.lbl_weight)).setText("Weight (" + Globals.getInstance().getWeightUnits(this) + ")");
		txtWeight = (EditText) findViewById(R.id.txt_weight);
		txtNotes = (EditText) findViewById(R.id.txt_weight_notes);
		history = (ListView) findViewById(R.id.weight_history);
		((Button) findViewById(R.id.btn_weight_save)).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				save();
			}
		});
	}

	/**
	 * Compared ignoring case, so "LBS" counts too; any other unit is handled as kilograms.
	 */
	boolean isLbs() {
		return Globals.getInstance().getWeightUnits(this).equalsIgnoreCase("lbs");
	}

	/** The weight must be above 0 and at most 1000 in the shown units. */
	void save() {
		float value;
		try {
			value = Float.parseFloat(txtWeight.getText().toString().trim());
		} catch (NumberFormatException e) {
			value = 0;
		}
		// Example: blank (parsed as 0), 0 and 1000.5 are rejected, and 1000 passes. The limit
		// applies to the typed value before conversion, so 1000 lbs is accepted.
		if (value <= 0 || value > 1000) {
			new AlertDialog.Builder(this).setTitle("Glucose Buddy").setMessage("Weight must be > 0 and <= 1000")
					.setPositiveButton("OK", null).show();
			return;
		}
		Globals g = Globals.getInstance();
		DataLogWTTracker log = new DataLogWTTracker();
		log.uuid = g.getUUID();
		log.user_id = Integer.parseInt(g.getAccountId());
		// Weights are stored in kilograms; in lbs mode the typed value goes through lbs_kgs first.
		log.weight = isLbs() ? g.lbs_kgs(value) : value;
		log.notes = txtNotes.getText().toString();
		log.time_zone = g.getTimeZoneValue(g.getLocalTimeZoneName());
		log.reading_on = g.getNELogDate(this);
		log.reading_on_utc = g.convertToUTC(log.reading_on, this);
		log.created_on = g.convertToUTC(new Date(), this);
		log.updated_on = log.created_on;

		// Same batch pattern as the other logs: queue on dataLogWTTrackers, write with
		// submitChanges, then dispose.
		Database DB = new Database(this, true);
		DB.dataLogWTTrackers.add(log);
		DB.submitChanges();
		DB.dispose();
		txtWeight.setText("");
		txtNotes.setText("");
		// Moving from Log to History fires the tab listener, which reloads the list with the new
		// reading.
		getTabHost().setCurrentTabByTag("History");
	}

	void refreshHistory() {
		Globals g = Globals.getInstance();
		Date toDate = g.getToDate(new Date(), this);
		Database DB = new Database(this);
		ArrayList<DataLogWTTracker> logs = new DataLogWTTracker().getHistoryData(g.getFromDate(toDate, "D", -90), toDate, DB);
		DB.dispose();
		ArrayList<String> rows = new ArrayList<String>();
		for (DataLogWTTracker l : logs) {
			// Stored kilograms are converted back for display and formatted to one decimal place.
			float w = isLbs() ? g.kgs_lbs(l.weight) : l.weight;
			rows.add(g.getFormatedDateString(l.reading_on, getString(R.string.date_format_log)) + "   "
					+ String.format("%.1f", w) + " " + g.getWeightUnits(this));
		}
		history.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, rows));
	}
}
