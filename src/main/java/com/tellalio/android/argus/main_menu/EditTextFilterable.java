/*
 * getFilter hands out an Android Filter whose performFiltering runs match on a worker thread and
 * whose publishResults passes the list to the listener's afterFilter on the UI thread. match is
 * static and package-visible, so it can be called without a Filter. It trims the constraint and
 * lowercases it in the default locale before comparing.
 */
package com.tellalio.android.argus.main_menu;

import android.widget.Filter;
import android.widget.Filterable;

import com.tellalio.android.argus.api.model.ActivityDefinition;
import com.tellalio.android.argus.view.FilterableEditText;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * Filters activity definitions by the text typed in a FilterableEditText: a definition matches
 * when its title or its keywords contain the text, ignoring case. Empty text matches nothing. The
 * matches, in the order of the given list, go to the listener.
 */
public class EditTextFilterable implements Filterable {

    public interface FilterableEditTextEventListener extends FilterableEditText.FilterableEditTextEventListener {
    }

    private final List<ActivityDefinition> definitions;
    private final FilterableEditTextEventListener listener;

    public EditTextFilterable(List<ActivityDefinition> definitions, FilterableEditTextEventListener listener) {
        this.definitions = definitions;
        this.listener = listener;
    }

    static List<ActivityDefinition> match(List<ActivityDefinition> definitions, CharSequence constraint) {
        // A null constraint counts as empty, and surrounding spaces are dropped, so "  " matches
        // nothing and " Run " looks for "run".
        final String query = constraint == null ? "" : constraint.toString().trim().toLowerCase(Locale.getDefault());
        if (query.isEmpty()) {
            return Collections.emptyList();
        }
        final List<ActivityDefinition> matches = new ArrayList<>();
        for (ActivityDefinition definition : definitions) {
            // A definition is added once even when both title and keywords match, because the
            // keywords are checked only when the title fails.
            if (contains(definition.getTitle(), query) || contains(definition.getSplittedKeywords(), query)) {
                matches.add(definition);
            }
        }
        return matches;
    }

    private static boolean contains(String text, String query) {
        // Null text never matches. The query is already lowercased, so only the text is lowercased
        // here; "Running" holds "run".
        return text != null && text.toLowerCase(Locale.getDefault()).contains(query);
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                final List<ActivityDefinition> matches;
                // The copy is taken while holding the list's monitor, and matching then runs on
                // that copy outside the lock.
                synchronized (definitions) {
                    matches = match(new ArrayList<>(definitions), constraint);
                }
                FilterResults results = new FilterResults();
                results.values = matches;
                results.count = matches.size();
                return results;
            }

            @SuppressWarnings("unchecked")
            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // results.values is always the list built in performFiltering, so the unchecked
                // cast holds. An empty query delivers an empty list, not null.
                listener.afterFilter((List<ActivityDefinition>) results.values);
            }
        };
    }
}
