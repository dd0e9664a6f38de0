/*
 * Builds list rows for GBLogs entries, each showing name, value, units, event, notes, date, time
 * and a type strip coloured by dataType. A new row is inflated from cell_log, and its text views
 * are looked up once, given the app font and kept in a ViewHolder in the view's tag, so recycled
 * rows skip the lookups. Because rows are reused, every field and the strip background are set
 * again on each call.
 */
package com.cyvoria.glucosebuddyfree.common;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.cyvoria.glucosebuddyfree.R;
import com.cyvoria.glucosebuddyfree.data.gb.GBLogs;
import com.cyvoria.glucosebuddyfree.global.Globals;

import java.util.List;

public class LogsAdapter extends ArrayAdapter<GBLogs> {
	private final Activity context;
	private final List<GBLogs> list;

	public LogsAdapter(Activity context, List<GBLogs> list) {
		super(context, R.layout.cell_gradient_simple_4, list);
		this.context = context;
		this.list = list;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		ViewHolder viewHolder;

		if (view == null) {
			view = context.getLayoutInflater().inflate(R.layout.cell_log, null);

			viewHolder = new ViewHolder();
			viewHolder.txt_name = (TextView) view.findViewById(R.id.log_name);
			viewHolder.txt_name.setTypeface(Globals.getInstance().getFont(context));
			viewHolder.txt_type = (TextView) view.findViewById(R.id.log_type);
			viewHolder.txt_type.setTypeface(Globals.getInstance().getFont(context));
			Drawable typeBackground = viewHolder.txt_type.getBackground();
			// The strip's layout background is kept as constant state, so a recycled row that was
			// coloured can get a fresh copy of it back in the final branch below.
			viewHolder.type_background = typeBackground == null ? null : typeBackground.getConstantState();
			viewHolder.txt_value = (TextView) view.findViewById(R.id.log_value);
			viewHolder.txt_value.setTypeface(Globals.getInstance().getFont(context));
			viewHolder.txt_notes = (TextView) view.findViewById(R.id.log_notes);
			viewHolder.txt_notes.setTypeface(Globals.getInstance().getFont(context));

			viewHolder.txt_date = (TextView) view.findViewById(R.id.log_date);
			viewHolder.txt_date.setTypeface(Globals.getInstance().getFont(context));
			viewHolder.txt_time = (TextView) view.findViewById(R.id.log_time);
			viewHolder.txt_time.setTypeface(Globals.getInstance().getFont(context));
			viewHolder.txt_when = (TextView) view.findViewById(R.id.log_when);
			viewHolder.txt_when.setTypeface(Globals.getInstance().getFont(context));
			viewHolder.txt_units = (TextView) view.findViewById(R.id.log_unit);
			viewHolder.txt_units.setTypeface(Globals.getInstance().getFont(context));

			view.setBackgroundResource(R.drawable.ic_cell_gradient_middle);
			view.setTag(viewHolder);

		} else {
			viewHolder = (ViewHolder) view.getTag();
		}

		// Items come from the same list given to super, so positions match the adapter's count.
		GBLogs log = list.get(position);

		viewHolder.txt_name.setText(log.name);
		// Blood glucose values are held in mmol/L. They are shown with one decimal in that unit
		// (6.04 gives "6.0"); otherwise they are converted with mmolL_mgdL and shown whole.
		// log.unit on the list item itself is overwritten with the current unit setting.
		// String.format uses the default locale, so the separator may be a comma.
		if (log.dataType.intValue() == Globals.BG) {
			log.unit = Globals.getInstance().getBGUnits(context);
			if (Globals.getInstance().getBGUnits(context).equalsIgnoreCase("mmol/L")) {
				viewHolder.txt_value.setText(String.format("%.1f", log.log_value));
			} else {

				viewHolder.txt_value.setText(String.format("%.0f", Globals.getInstance().mmolL_mgdL(log.log_value)));
			}
		} else {
			viewHolder.txt_value.setText(String.format("%.1f", log.log_value));
		}

		viewHolder.txt_when.setText(log.event);
		viewHolder.txt_notes.setText(log.notes);

		viewHolder.txt_date.setText(Globals.getInstance().getFormatedDateString(log.reading_on, "MM/dd"));

		// "hh:mm a" is a 12-hour clock, so a reading at 14:05 shows as 02:05 PM.
		viewHolder.txt_time.setText(Globals.getInstance().getFormatedDateString(log.reading_on, "hh:mm a"));

		viewHolder.txt_units.setText(log.unit);

		// Only dataType 0, 1, 2, 3 and 6 set a colour on the type strip; others get the layout's background.
		if (log.dataType.intValue() == Globals.BG) {

			viewHolder.txt_type.setBackgroundColor(Color.rgb(69, 68, 247));

		} else if (log.dataType.intValue() == Globals.MEDS) {
			viewHolder.txt_type.setBackgroundColor(Color.rgb(73, 169, 116));

		} else if (log.dataType.intValue() == Globals.FOOD) {
			viewHolder.txt_type.setBackgroundColor(Color.rgb(244, 156, 50));

		} else if (log.dataType.intValue() == Globals.ACT) {
			viewHolder.txt_type.setBackgroundColor(Color.rgb(128, 0, 128));

		} else if (log.dataType.intValue() == Globals.A1C) {
			viewHolder.txt_type.setBackgroundColor(Color.rgb(255, 255, 255));

		} else {
			viewHolder.txt_type.setBackgroundDrawable(viewHolder.type_background == null ? null : viewHolder.type_background.newDrawable());
		}

		return view;
	}

	/**
	 * Views of one row, plus the strip's original background, stored in the row's tag.
	 */
	class ViewHolder {
		protected TextView txt_date;
		protected TextView txt_time;
		protected TextView txt_when;
		protected TextView txt_value;
		protected TextView txt_name;
		protected TextView txt_units;
		protected TextView txt_notes;
		protected TextView txt_type;
		protected Drawable.ConstantState type_background;
	}

}
