/*
 * Backs a filterable user list. reload stores the full list in allItems. The Filter copies it on a
 * worker thread, keeps names containing the typed text and publishes the matches into the
 * adapter's own list, which getView shows. That list starts empty, so nothing appears until a
 * filter run publishes. Each checkbox writes straight into its item's selected flag, so the
 * selection lives on the items and survives filtering and recycling.
 */
package com.tellalio.android.argus.community.twoline;

import android.app.Activity;
import android.content.res.ColorStateList;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.Filter;
import android.widget.TextView;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.check_ins.details.UserDetailsActivity;
import com.tellalio.android.argus.community.AbstractUserPointer;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Shows users as two lines: the name in the primary color and a fixed second line in the
 * secondary color. With a visible checkbox a tap toggles the user's selection; otherwise a tap
 * opens the user's details.
 */
public class UserPointerTwoLineListAdapter extends ArrayAdapter<AbstractUserPointer> {

    private final Activity activity;
    private final ColorStateList primaryColor;
    private final String secondLine;
    private final ColorStateList secondaryColor;
    /**
     * One visibility for all rows, and it also decides what a tap on a row does.
     */
    private final int checkboxVisibility;

    //all the elements, including the ones hidden by the filter
    private final ArrayList<AbstractUserPointer> allItems = new ArrayList<>();

    /**
     * Created on the first getFilter call and then reused, so every filter run shares one
     * instance.
     */
    private Filter filter;

    public UserPointerTwoLineListAdapter(Activity activity, ColorStateList primaryColor, String secondLine,
                                         ColorStateList secondaryColor, int checkboxVisibility) {
        super(activity, R.layout.listview_user_pointer_two_line_element, new ArrayList<AbstractUserPointer>());
        this.activity = activity;
        this.primaryColor = primaryColor;
        this.secondLine = secondLine;
        this.secondaryColor = secondaryColor;
        this.checkboxVisibility = checkboxVisibility;
    }

    /**
     * Replaces the full list the filter works on.
     */
    public void reload(List<? extends AbstractUserPointer> items) {
        // Locked because performFiltering copies allItems on the filter's worker thread. reload
        // alone does not change the shown rows.
        synchronized (allItems) {
            allItems.clear();
            allItems.addAll(items);
        }
    }

    /**
     * Returns the live list, not a copy, so edits through it change what later filter runs see.
     */
    public ArrayList<AbstractUserPointer> getAllItems() {
        return allItems;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(activity)
                    .inflate(R.layout.listview_user_pointer_two_line_element, parent, false);
        }
        final AbstractUserPointer item = getItem(position);
        TextView name = convertView.findViewById(R.id.user_pointer_name);
        TextView details = convertView.findViewById(R.id.user_pointer_details);
        final CheckBox checkBox = convertView.findViewById(R.id.user_pointer_checkbox);
        name.setText(item.getPointerName());
        name.setTextColor(primaryColor);
        details.setText(secondLine);
        details.setTextColor(secondaryColor);
        checkBox.setVisibility(checkboxVisibility);
        // The recycled checkbox still holds the listener of the row it showed before. Without
        // clearing it, setChecked would write this item's state into that earlier item.
        checkBox.setOnCheckedChangeListener(null);
        checkBox.setChecked(item.isSelected());
        checkBox.setOnCheckedChangeListener((button, checked) -> item.setSelected(checked));
        // With the checkbox visible, toggling it fires the listener set above, so a tap on the row
        // changes the selection too.
        convertView.setOnClickListener(v -> {
            if (checkboxVisibility == View.VISIBLE) {
                checkBox.toggle();
            } else {
                UserDetailsActivity.Companion.start(activity, item.getPointerId());
            }
        });
        return convertView;
    }

    @Override
    public Filter getFilter() {
        if (filter == null) {
            filter = new Filter() {
                @Override
                protected FilterResults performFiltering(CharSequence constraint) {
                    // Matches names containing the text, ignoring case; an empty text keeps all.
                    String text = constraint == null ? "" : constraint.toString().toLowerCase(Locale.getDefault());
                    ArrayList<AbstractUserPointer> found = new ArrayList<>();
                    ArrayList<AbstractUserPointer> snapshot;
                    synchronized (allItems) {
                        // Copied under the lock so the loop below runs without holding it while
                        // reload may replace the contents.
                        snapshot = new ArrayList<>(allItems);
                    }
                    for (AbstractUserPointer pointer : snapshot) {
                        String pointerName = pointer.getPointerName();
                        // For the text "an", "Joanna" and "ANDY" both match. A pointer with a null
                        // name is kept only when the text is empty.
                        if (text.isEmpty() || (pointerName != null
                                && pointerName.toLowerCase(Locale.getDefault()).contains(text))) {
                            found.add(pointer);
                        }
                    }
                    FilterResults results = new FilterResults();
                    results.values = found;
                    results.count = found.size();
                    return results;
                }

                @Override
                @SuppressWarnings("unchecked")
                protected void publishResults(CharSequence constraint, FilterResults results) {
                    // clear and addAll do not each refresh the list. The single
                    // notifyDataSetChanged below redraws once and, by ArrayAdapter's rules, turns
                    // automatic notification back on.
                    setNotifyOnChange(false);
                    clear();
                    addAll((List<AbstractUserPointer>) results.values);
                    notifyDataSetChanged();
                }
            };
        }
        return filter;
    }
}
