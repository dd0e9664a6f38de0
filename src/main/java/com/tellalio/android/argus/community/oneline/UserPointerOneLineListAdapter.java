/*
 * Adapts a list of user pointers to a ListView, one name per row, and a tap on a row opens the
 * details screen for that pointer's id.
 */
package com.tellalio.android.argus.community.oneline;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.check_ins.details.UserDetailsActivity;
import com.tellalio.android.argus.community.AbstractUserPointer;

import java.util.List;

/**
 * Shows users by name, one line each; a tap opens the user's details.
 */
public class UserPointerOneLineListAdapter extends ArrayAdapter<AbstractUserPointer> {

    public UserPointerOneLineListAdapter(Context context, List<AbstractUserPointer> objects) {
        super(context, R.layout.listview_user_pointer_one_line_element, objects);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused and only a missing one is inflated. It is not attached to
        // parent, since the list adds it itself.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext())
                    .inflate(R.layout.listview_user_pointer_one_line_element, parent, false);
        }
        final AbstractUserPointer item = getItem(position);
        TextView name = convertView.findViewById(R.id.user_pointer_name);
        name.setText(item.getPointerName());
        // The listener is set on every bind, so a recycled row opens the user it now shows. The
        // cast needs the adapter's context to be an Activity.
        convertView.setOnClickListener(v ->
                UserDetailsActivity.Companion.start((Activity) getContext(), item.getPointerId()));
        return convertView;
    }
}
