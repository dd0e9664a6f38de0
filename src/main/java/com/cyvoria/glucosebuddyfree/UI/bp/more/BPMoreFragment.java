/*
 * Editor for four blood pressure limits. onCreateView reuses the bp_form layout, labels its rows
 * in the fixed order systolic upper, systolic lower, diastolic upper, diastolic lower, and fills
 * them from Globals. save parses the fields into an array with the same indexes, validates them,
 * and writes each value back through the matching Globals setter.
 */
package com.cyvoria.glucosebuddyfree.UI.bp.more;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyvoria.glucosebuddyfree.R;
import com.cyvoria.glucosebuddyfree.UI.BaseFragment;
import com.cyvoria.glucosebuddyfree.global.Globals;

/**
 * The blood pressure target ranges (systolic and diastolic upper and lower limits).
 */
public class BPMoreFragment extends BaseFragment {
	/**
	 * Indexes 0-3 follow the order of titles and values in onCreateView and of the setters in
	 * save; changing one order means changing all of them.
	 */
	EditText[] fields = new EditText[4];

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		LinearLayout base = (LinearLayout) super.onCreateView(inflater, container, savedInstanceState);
		View view = inflater.inflate(R.layout.bp_form, null);
		((LinearLayout) base.findViewById(R.id.content)).addView(view);
		setTitle("BP Target Range");

		Globals g = Globals.getInstance();
		int[] labels = {R.id.lbl_bp_1, R.id.lbl_bp_2, R.id.lbl_bp_3, R.id.lbl_bp_4};
		int[] edits = {R.id.txt_bp_1, R.id.txt_bp_2, R.id.txt_bp_3, R.id.txt_bp_4};
		String[] titles = {"Systolic upper", "Systolic lower", "Diastolic upper", "Diastolic lower"};
		int[] values = {g.getSysUpper(getParent()), g.getSysLower(getParent()), g.getDiaUpper(getParent()), g.getDiaLower(getParent())};
		for (int i = 0; i < 4; i++) {
			((TextView) view.findViewById(labels[i])).setText(titles[i]);
			fields[i] = (EditText) view.findViewById(edits[i]);
			fields[i].setText(String.valueOf(values[i]));
		}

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

	/** Each upper limit must be above its lower limit; otherwise nothing is stored. */
	void save() {
		int[] v = new int[4];
		for (int i = 0; i < 4; i++) {
			try {
				v[i] = Integer.parseInt(fields[i].getText().toString().trim());
			} catch (NumberFormatException e) {
				// Blank or non-numeric text becomes 0. The lower-limit check then rejects a blank
				// lower limit, and a blank upper limit fails because it is not above its lower
				// limit.
				v[i] = 0;
			}
		}
		// Example: systolic 140/90 with diastolic 90/60 passes. A systolic lower limit of 0 fails,
		// and so does diastolic 60/60, because the upper limit is not above the lower.
		if (v[0] <= v[1] || v[2] <= v[3] || v[1] < 1 || v[3] < 1) {
			new AlertDialog.Builder(getParent()).setTitle("Glucose Buddy")
					.setMessage("Each upper limit must be above its lower limit, and limits above 0")
					.setPositiveButton("OK", null).show();
			return;
		}
		// The setters run only after all four values pass, so the limits are never partly updated.
		Globals g = Globals.getInstance();
		g.setSysUpper(getParent(), v[0]);
		g.setSysLower(getParent(), v[1]);
		g.setDiaUpper(getParent(), v[2]);
		g.setDiaLower(getParent(), v[3]);
	}
}
