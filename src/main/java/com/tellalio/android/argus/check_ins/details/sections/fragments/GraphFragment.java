/*
 * Builds a placeholder view: a TextView reading "GraphFragment " followed by the check-in's start
 * value, with a background in the colour resolved from the check-in's activity definition.
 * newInstance stores the check-in as a parcelable argument, and onCreateView reads it back.
 */
package com.tellalio.android.argus.check_ins.details.sections.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.tellalio.android.argus.api.model.ICheckIn;
import com.tellalio.android.argus.check_ins.details.ActivityDefinitionsProvider;
import com.tellalio.android.argus.check_ins.details.DetailsBackgroundColorResolver;

public class GraphFragment extends Fragment {

    public static final String CHECK_IN_KEY = "CHECK_IN_KEY";

    /**
     * Create through this factory, since onCreateView needs the CHECK_IN_KEY argument.
     */
    public static GraphFragment newInstance(ICheckIn checkIn) {
        GraphFragment fragment = new GraphFragment();
        Bundle arguments = new Bundle();
        // put arguments
        arguments.putParcelable(CHECK_IN_KEY, checkIn);
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ICheckIn checkIn = (ICheckIn) getArguments().getParcelable(CHECK_IN_KEY);
        TextView textView = new TextView(inflater.getContext());
        textView.setText("GraphFragment " + checkIn.getStart());
        // The activity definition is looked up by the check-in's type and subtype.
        int color = DetailsBackgroundColorResolver.getBackgroundColor(ActivityDefinitionsProvider.getInstance().getActivityForType(checkIn.getType(), checkIn.getSubtype()));
        textView.setBackgroundColor(color);
        return textView;
    }
}
