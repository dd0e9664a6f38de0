/*
 * Shows three coloured icon tiles for cholesterol, sodium and steps from the
 * fragment_monitor_vitals layout. newInstance puts the title into the arguments bundle.
 * onCreateView inflates the layout and keeps its root. Each onResume then finds the tiles and
 * frames in that root, sets a colour on each frame's GradientDrawable background, and writes a
 * glyph from the shared ArgusIconMap into each tile. The lookups and writes repeat on every resume
 * with the same results.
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

public class MonitorVitalsFragment extends Fragment {

    private View view;
    private CenteredCustomFontView cholestrolIntake;
    private CenteredCustomFontView sodiumIntake;
    private CenteredCustomFontView steps;

    public MonitorVitalsFragment() {
    }

    public static MonitorVitalsFragment newInstance(String title) {
        // The title goes into the arguments bundle under "title", which the framework keeps across
        // fragment re-creation.
        MonitorVitalsFragment fragment = new MonitorVitalsFragment();
        Bundle args = new Bundle();
        args.putString("title", title);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // No parent is passed, so the root is not attached here; the stored reference is what
        // onResume later searches.
        return view = inflater.inflate(R.layout.fragment_monitor_vitals, null);
    }

    @Override
    public void onResume() {
        super.onResume();
        cholestrolIntake = view.findViewById(R.id.cholestrolIntake);
        sodiumIntake = view.findViewById(R.id.sodiumIntake);
        steps = view.findViewById(R.id.steps);
        FrameLayout cholestrolFrame = view.findViewById(R.id.cholestrolFrame);
        FrameLayout sodiumFrame = view.findViewById(R.id.sodiumFrame);
        FrameLayout stepsFrame = view.findViewById(R.id.stepsFrame);
        Drawable background = cholestrolFrame.getBackground();
        // Only a GradientDrawable background is recoloured, and a null or different background is
        // skipped without error.
        if (background instanceof GradientDrawable) {
            ((GradientDrawable)background).setColor(ContextCompat.getColor(getActivity(), R.color.cholestrol));
        }
        background = sodiumFrame.getBackground();
        if (background instanceof GradientDrawable) {
            ((GradientDrawable)background).setColor(ContextCompat.getColor(getActivity(), R.color.sodium));
        }
        background = stepsFrame.getBackground();
        if (background instanceof GradientDrawable) {
            ((GradientDrawable)background).setColor(ContextCompat.getColor(getActivity(), R.color.steps));
        }

        // Keys are spelled as the ArgusIconMap expects them, and each returned glyph string
        // becomes the tile's text.
        cholestrolIntake.setText(ArgusIconMap.getInstance().get("cholestrol"));
        sodiumIntake.setText(ArgusIconMap.getInstance().get("sodium"));
        steps.setText(ArgusIconMap.getInstance().get("steps"));
    }
}
