package com.cyvoria.glucosebuddyfree.common;

import android.content.Context;

import java.util.List;

/**
 * The single-choice string list used by the pickers and GB_Keyboard's event list. The rows are
 * those of MyInfoListAdapter.
 */
public class selectAdapter extends MyInfoListAdapter {

	public selectAdapter(Context context, List<String> values) {
		super(context, values);
	}
}
