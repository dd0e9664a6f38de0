/*
 * Form screen for a new blood pressure reading. onCreateView inflates the shared bp_form layout,
 * relabels its four label and field pairs through field, and puts a Save button in the navigation
 * bar. save parses the numbers with number and checks them in order, showing the first error in a
 * dialog. Otherwise it fills a DataLogBPTracker, stores it through the Database batch and clears
 * the form.
 */
package com.cyvoria.glucosebuddyfree.UI.bp.log;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cyvoria.glucosebuddyfree.R;
import com.cyvoria.glucosebuddyfree.UI.BaseFragment;
import com.cyvoria.glucosebuddyfree.data.Database;
import com.cyvoria.glucosebuddyfree.data.bp.DataLogBPTracker;
import com.cyvoria.glucosebuddyfree.global.Globals;

import java.util.Date;

/**
 * Logs one blood pressure reading (systolic, diastolic, heart rate and notes) at the shared
 * new-log date.
 */
public class BPAddLogFragment extends BaseFragment {
	EditText txtSys, txtDia, txtHr, txtNotes;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		LinearLayout base = (LinearLayout) super.onCreateView(inflater, container, savedInstanceState);
		View view = inflater.inflate(R.layout.bp_form, null);
		((LinearLayout) base.findViewById(R.id.content)).addView(view);
		setTitle("Log BP");

		txtSys = field(view, R.id.lbl_bp_1, R.id.txt_bp_1, "Systolic");
		txtDia = field(view, R.id.lbl_bp_2, R.id.txt_bp_2, "Diastolic");
		txtHr = field(view, R.id.lbl_bp_3, R.id.txt_bp_3, "Heart rate");
		txtNotes = field(view, R.id.lbl_bp_4, R.id.txt_bp_4, "Notes");

		Button done = (Button) inflater.inflate(R.layout.bar_button, null);
		done.setText("Save");
		navigationBar.getRightItem().addView(done);
		done.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				save();
			}
		});
		baseLayout = base;
		return base;
	}

	/**
	 * Sets the label's text and returns the paired edit field; both ids must exist in view.
	 */
	static EditText field(View view, int label, int edit, String title) {
		((TextView) view.findViewById(label)).setText(title);
		return (EditText) view.findViewById(edit);
	}

	/**
	 * Blank or non-numeric text gives 0. An empty heart rate therefore passes as not taken, while
	 * an empty systolic fails the 1-300 check.
	 */
	static int number(EditText t) {
		try {
			return Integer.parseInt(t.getText().toString().trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/**
	 * Systolic must be 1-300 and above diastolic, diastolic 1-200, heart rate 0-250 (0 = not
	 * taken). A failing reading shows the error and is not stored.
	 */
	void save() {
		int sys = number(txtSys), dia = number(txtDia), hr = number(txtHr);
		String error = null;
		// Only the first failing check is reported. Example: sys 80, dia 90 passes both range
		// checks and fails on sys <= dia.
		if (sys < 1 || sys > 300) error = "Systolic must be between 1 and 300";
		else if (dia < 1 || dia > 200) error = "Diastolic must be between 1 and 200";
		else if (sys <= dia) error = "Systolic must be higher than diastolic";
		else if (hr < 0 || hr > 250) error = "Heart rate must be between 0 and 250";
		if (error != null) {
			new AlertDialog.Builder(getParent()).setTitle("Glucose Buddy").setMessage(error)
					.setPositiveButton("OK", null).show();
			return;
		}
		DataLogBPTracker log = new DataLogBPTracker();
		log.uuid = Globals.getInstance().getUUID();
		// getAccountId must hold an integer string; parseInt throws otherwise.
		log.user_id = Integer.parseInt(Globals.getInstance().getAccountId());
		log.systole = sys;
		log.diastole = dia;
		log.hr = hr;
		log.notes = txtNotes.getText().toString();
		log.time_zone = Globals.getInstance().getTimeZoneValue(Globals.getInstance().getLocalTimeZoneName());
		// The reading time is the shared new-log date from Globals, not the current time;
		// reading_on_utc and created_on are their UTC conversions.
		log.reading_on = Globals.getInstance().getNELogDate(getParent());
		log.reading_on_utc = Globals.getInstance().convertToUTC(log.reading_on, getParent());
		log.created_on = Globals.getInstance().convertToUTC(new Date(), getParent());
		log.updated_on = log.created_on;

		// The log is queued on dataLogBPTrackers and written only by submitChanges; dispose comes
		// last.
		Database DB = new Database(getParent(), true);
		DB.dataLogBPTrackers.add(log);
		DB.submitChanges();
		DB.dispose();
		// Fields are cleared only on the store path, so a failed check keeps what the user typed.
		for (EditText t : new EditText[]{txtSys, txtDia, txtHr, txtNotes}) t.setText("");
		Toast.makeText(getParent(), "Blood pressure saved", Toast.LENGTH_SHORT).show();
	}
}
