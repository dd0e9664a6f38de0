/*
 * Filters a list as the user types: each finished edit passes the field's whole text to the
 * attached Filterable's filter. setFilterable wires one reusable text watcher to the new
 * Filterable and swaps the hint for a styled one. Until setFilterable is called, typing triggers
 * no filtering.
 */
package com.tellalio.android.argus.view;

import android.content.Context;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.util.AttributeSet;
import android.widget.Filterable;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.core.content.ContextCompat;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.api.model.ActivityDefinition;

import java.util.List;

/**
 * Search Edit Text, this is an Edit Text that looks like a regular Edit Text
 * but receive a Filterable instance and start filter each text change
 */
public class FilterableEditText extends AppCompatEditText {

	/**
	 * The single watcher instance, so setFilterable can detach it before attaching it again.
	 */
	private FilterableTextWatcher filterableTextWatcher = new FilterableTextWatcher();
    Filterable filterable;
	private Context mContext;

	public interface FilterableEditTextEventListener {
		public void afterFilter(List<ActivityDefinition> activityDefinition);
	}


	public FilterableEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
	}

	public FilterableEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
	}

	public FilterableEditText(Context context) {
		super(context);
		mContext = context;
	}

	public void setFilterable(Filterable filterable) {
		// Removing first keeps the watcher registered once when setFilterable is called
		// repeatedly.
		removeTextChangedListener(filterableTextWatcher);
		this.filterable = filterable;
		filterableTextWatcher.setFilterable(filterable);
		addTextChangedListener(filterableTextWatcher);
        // The styled hint is applied here, not in the constructors, so the plain XML hint shows
        // until a Filterable is attached.
        setHint(setHintSize());
	}

    /**
     * Builds the hint text with the activity-select font color and at 1.15 times the text size,
     * both spanning the whole string.
     */
    private CharSequence setHintSize() {
        int color = ContextCompat.getColor(mContext, R.color.activity_select_font_color);
        SpannableString ss = new SpannableString(getResources().getString(R.string.what_are_you_doing));
        ss.setSpan(new ForegroundColorSpan(color), 0, ss.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        ss.setSpan(new RelativeSizeSpan(1.15f), 0, ss.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);  // set size
        return ss;
    }

    private class FilterableTextWatcher implements TextWatcher {

		Filterable filterable;

		public void setFilterable(Filterable filterable) {
			this.filterable = filterable;
		}

		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

		}

		/**
		 * Runs after every edit, including deletions, so clearing the field filters with an empty
		 * string; with no Filterable set, edits are ignored.
		 */
		public void afterTextChanged(Editable s) {
			if (filterable != null)
				filterable.getFilter().filter(s.toString());
		}

	}

}
