/*
 * Lists strings using the platform single-choice row and restyles each row from super.getView with
 * a gradient background, the app font, the label colour and 14-unit text. The styling is reapplied
 * on every call, so recycled rows look the same.
 */
package com.cyvoria.glucosebuddyfree.common;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;
import android.widget.TextView;

import com.cyvoria.glucosebuddyfree.R;
import com.cyvoria.glucosebuddyfree.global.Globals;

import java.util.List;

public class MyInfoListAdapter extends ArrayAdapter<String> {
	private final Context context;
	private final List<String> values;

	public MyInfoListAdapter(Context context, List<String> values) {
		super(context, android.R.layout.simple_list_item_single_choice, values);
		this.context = context;
		this.values = values;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The cast holds because that platform layout's root is a CheckedTextView.
		CheckedTextView view = (CheckedTextView) super.getView(position, convertView, parent);

		view.setBackgroundResource(R.drawable.ic_cell_gradient_middle);

		view.setTypeface(Globals.getInstance().getFont(context));
		view.setTextColor(context.getResources().getColor(R.color.label));
		view.setTextSize(14);

		return view;
	}

	class ViewHolder {
		protected TextView text;
	}

}
