/*
 * Builds a screen of three coloured icon tiles and a text label from the fragment_get_active
 * layout. onCreateView inflates the layout and keeps its root in a field. onResume then finds the
 * tiles, tints each frame's shape background with a colour resource, and fills each tile with a
 * glyph string from the shared ArgusIconMap. onResume reads that field, so it must run after
 * onCreateView, which the fragment lifecycle ensures, and every resume repeats the same lookups
 * and writes.
 */
package com.tellalio.android.instantheartrate.fragment;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.main_menu.ArgusIconMap;
import com.tellalio.android.argus.view.CenteredCustomFontView;

public class GetActiveFragment extends Fragment {

    private View view;
    private CenteredCustomFontView hydration;
    private CenteredCustomFontView steps;
    private CenteredCustomFontView workout;
    private TextView hydrationText;

    public GetActiveFragment() {
    }

    /**
     * Stores the title in the arguments bundle under "title", and nothing in this class reads it
     * back.
     */
    public static GetActiveFragment newInstance(String title) {
        GetActiveFragment fragment = new GetActiveFragment();
        Bundle args = new Bundle();
        args.putString("title", title);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The layout is inflated with no parent, so the root is not attached here, and the
        // fragment manager adds the returned view to its container; the assignment also fills the
        // field that onResume reads.
        return view = inflater.inflate(R.layout.fragment_get_active, null);
    }

    @Override
    public void onResume() {
        super.onResume();
        hydration = view.findViewById(R.id.hydration);
        steps = view.findViewById(R.id.steps);
        workout = view.findViewById(R.id.workout);
        hydrationText = view.findViewById(R.id.hydrationText);
        FrameLayout hydrationFrame = view.findViewById(R.id.hydrationFrame);
        FrameLayout stepsFrame = view.findViewById(R.id.stepsFrame);
        FrameLayout workoutFrame = view.findViewById(R.id.workoutFrame);
        Drawable background = hydrationFrame.getBackground();
        // instanceof is false for a null background or any other drawable type, so such a frame
        // keeps its own look and nothing is thrown.
        if (background instanceof GradientDrawable) {
            ((GradientDrawable)background).setColor(ContextCompat.getColor(getActivity(), R.color.sodium));
        }
        background = stepsFrame.getBackground();
        if (background instanceof GradientDrawable) {
            ((GradientDrawable)background).setColor(ContextCompat.getColor(getActivity(), R.color.steps));
        }
        background = workoutFrame.getBackground();
        if (background instanceof GradientDrawable) {
            ((GradientDrawable)background).setColor(ContextCompat.getColor(getActivity(), R.color.workout));
        }

        hydration.setText(ArgusIconMap.getInstance().get("ate_late"));
        steps.setText(ArgusIconMap.getInstance().get("steps"));
        workout.setText(ArgusIconMap.getInstance().get("workout"));
        // The label is set from a fixed literal, not a string resource.
        hydrationText.setText("Calories");
    }
}
