/*
 * Shows three coloured icon tiles for calories, steps and sleep from the fragment_lose_weight
 * layout. onCreateView inflates the layout and stores its root. onResume uses that stored root to
 * find each tile and its frame, tints the frame's shape background with a colour resource, and
 * sets the tile text to a glyph from the shared ArgusIconMap. This runs on every resume and writes
 * the same values each time.
 */
package com.tellalio.android.instantheartrate.fragment;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.main_menu.ArgusIconMap;
import com.tellalio.android.argus.view.CenteredCustomFontView;

public class LoseWeightFragment extends Fragment {

    private View view;
    private CenteredCustomFontView caloriesIntake;
    private CenteredCustomFontView steps;
    private CenteredCustomFontView sleep;

    public LoseWeightFragment() {
    }

    public static LoseWeightFragment newInstance(String title) {
        // Returns a fragment with no arguments bundle, and the title parameter is not used.
        return new LoseWeightFragment();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated without a parent, which leaves attaching to the fragment manager; the stored
        // root is what onResume searches for the tiles.
        return view = inflater.inflate(R.layout.fragment_lose_weight, null);
    }

    @Override
    public void onResume() {
        super.onResume();
        caloriesIntake = view.findViewById(R.id.caloriesIntake);
        steps = view.findViewById(R.id.steps);
        sleep = view.findViewById(R.id.sleep);
        FrameLayout caloriesFrame = view.findViewById(R.id.caloriesFrame);
        FrameLayout sleepFrame = view.findViewById(R.id.sleepFrame);
        FrameLayout stepsFrame = view.findViewById(R.id.stepsFrame);
        Drawable background = caloriesFrame.getBackground();
        // A background that is null or not a GradientDrawable fails the instanceof test and is
        // left untinted rather than causing an error.
        if (background instanceof GradientDrawable) {
            ((GradientDrawable)background).setColor(ContextCompat.getColor(getActivity(), R.color.sodium));
        }
        background = sleepFrame.getBackground();
        if (background instanceof GradientDrawable) {
            ((GradientDrawable)background).setColor(ContextCompat.getColor(getActivity(), R.color.sleep));
        }
        background = stepsFrame.getBackground();
        if (background instanceof GradientDrawable) {
            ((GradientDrawable)background).setColor(ContextCompat.getColor(getActivity(), R.color.steps));
        }

        // Each key is looked up in the ArgusIconMap singleton and the result shown as tile text;
        // the "clock" key supplies the sleep tile's glyph.
        caloriesIntake.setText(ArgusIconMap.getInstance().get("ate_late"));
        steps.setText(ArgusIconMap.getInstance().get("steps"));
        sleep.setText(ArgusIconMap.getInstance().get("clock"));
    }
}
