/*
 * Returns an empty FilterResults for any constraint, and publishResults changes nothing.
 */
package com.cyvoria.glucosebuddyfree.common;

import android.widget.Filter;

public class MyFilter extends Filter {

	@Override
	protected void publishResults(CharSequence constraint, FilterResults results) {

	}

	@Override
	protected FilterResults performFiltering(CharSequence constraint) {

		return new FilterResults();
	}
}
