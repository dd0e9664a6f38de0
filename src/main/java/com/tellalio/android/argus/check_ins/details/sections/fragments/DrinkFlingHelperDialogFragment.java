/*
 * Shows a full-screen, dimmed dialog that loops a hint animation over one view: it fades in,
 * slides up and fades out with the fling-up text, then fades in, slides down and fades out with
 * the fling-down text. Tapping the hint layout or the background layout dismisses the dialog.
 * onAttach loads both strings before onViewCreated calls animate. Phase one is an AnimatorSet
 * whose end listener builds and starts phase two. Phase two's last animator restarts phase one for
 * as long as the fragment's view exists.
 */
package com.tellalio.android.argus.check_ins.details.sections.fragments;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.DecelerateInterpolator;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.tellalio.android.argus.R;

/**
 * Shows an animated hint for the fling up and fling down gestures.
 */
public class DrinkFlingHelperDialogFragment extends DialogFragment {

    /**
     * Used as the fragment tag when show(FragmentManager) is called.
     */
    public static final String TAG = "DrinkFlingHelperDialogFragment";
    private static final String ALPHA = "alpha";
    private static final String TRANSLATE_Y = "translationY";
    /**
     * Base time unit in milliseconds; every delay and duration below is derived from it.
     */
    private static final int BASE_DURATION = 1000;
    /**
     * The view that is faded and moved; the inflated layout around it only handles taps.
     */
    private View root;
    private TextView mTextView;
    /**
     * Filled in onAttach, before onViewCreated starts the animation, so the listeners already have
     * their text to set.
     */
    private String flingUp, flingDown;

    public static DrinkFlingHelperDialogFragment create() {
        Bundle arguments = new Bundle();

        DrinkFlingHelperDialogFragment fragment = new DrinkFlingHelperDialogFragment();
        fragment.setArguments(arguments);

        return fragment;
    }

    /**
     * Shows the dialog under TAG.
     */
    public void show(FragmentManager fragmentManager) {
        show(fragmentManager, TAG);
    }

    public static void createAndShow(FragmentManager fragmentManager) {
        DrinkFlingHelperDialogFragment fragment = create();
        fragment.show(fragmentManager);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);

        // Setting background layout:
        RelativeLayout backgroundLayout = new RelativeLayout(getActivity());
        backgroundLayout.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
        ));
        // A tap on the full-screen background dismisses the dialog.
        backgroundLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(backgroundLayout);
        // A transparent window background plus 0.5 dim lets the screen behind show through,
        // darkened.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT);
        dialog.getWindow().setDimAmount(0.5f);

        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.fragment_drink_fling_helper, container, false);
        root = layout.findViewById(R.id.fragment_drink_fling_helper_root);
        // A tap anywhere on the inflated layout also dismisses the dialog.
        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        mTextView = layout.findViewById(R.id.fragment_drink_fling_helper_textview);

        return layout;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        flingDown = activity.getString(R.string.fragment_drink_fling_down);
        flingUp = activity.getString(R.string.fragment_drink_fling_up);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        animate();
    }

    private void animate() {
        // Basic alpha set:
        root.setAlpha(0);

        // Phase one; kept final because the phase-two listener below restarts it.
        final AnimatorSet animatorSet = new AnimatorSet();


        // First animation phase animators:
        final ObjectAnimator showLayoutToMiddle =
                ObjectAnimator.ofFloat(root, ALPHA, 0.f, 1.f);
        // Fades the hint in from 0 to 1000 ms.
        showLayoutToMiddle.setDuration(BASE_DURATION);

        final ObjectAnimator translateLayoutToTop =
                ObjectAnimator.ofFloat(root, TRANSLATE_Y, 0, -200);
        translateLayoutToTop.setDuration(BASE_DURATION);
        translateLayoutToTop.setInterpolator(new DecelerateInterpolator(2f));
        // After the fade-in, slides the hint 200 px up from 1000 to 2000 ms, decelerating.
        translateLayoutToTop.setStartDelay(BASE_DURATION);

        final ObjectAnimator hideLayoutToTop =
                ObjectAnimator.ofFloat(root, ALPHA, 1, 0);
        hideLayoutToTop.setDuration(BASE_DURATION);
        // Fades the hint out from 2000 to 3000 ms, once it has reached the top.
        hideLayoutToTop.setStartDelay(BASE_DURATION * 2);


        // Second animation phase animators:
        final ObjectAnimator moveLayoutToMiddle =
                ObjectAnimator.ofFloat(root, TRANSLATE_Y, 0, 0);

        final ObjectAnimator showLayoutToBottom =
                ObjectAnimator.ofFloat(root, ALPHA, 0.f, 1.f);

        ObjectAnimator translateLayoutToBottom =
                ObjectAnimator.ofFloat(root, TRANSLATE_Y, 0, 200);

        final ObjectAnimator hideLayoutToBottom =
                ObjectAnimator.ofFloat(root, ALPHA, 1, 0);

        // Runs from 50 to 100 ms with both values 0, which snaps translationY back to 0. This
        // matters in phase two, where the previous phase left it at -200.
        moveLayoutToMiddle.setStartDelay(BASE_DURATION / 20);
        moveLayoutToMiddle.setDuration(BASE_DURATION / 20);

        showLayoutToBottom.setDuration(BASE_DURATION);
        // The phase-two fade-in runs from 100 to 1100 ms, which is 100 ms later than in phase one
        // and after the snap back to the middle.
        showLayoutToBottom.setStartDelay(BASE_DURATION / 10);

        translateLayoutToBottom.setDuration(BASE_DURATION);
        translateLayoutToBottom.setInterpolator(new DecelerateInterpolator(2f));
        // Slides the hint 200 px down from 1100 to 2100 ms.
        translateLayoutToBottom.setStartDelay(BASE_DURATION + BASE_DURATION / 10);

        hideLayoutToBottom.setDuration(BASE_DURATION);
        // Ends at 3100 ms, so it is the last phase-two animator to finish; its end listener
        // restarts phase one.
        hideLayoutToBottom.setStartDelay(BASE_DURATION * 2 + BASE_DURATION / 10);

        // Show checkin helper in the middle, until it moves out to the top.
        animatorSet.playTogether(moveLayoutToMiddle, showLayoutToMiddle, translateLayoutToTop, hideLayoutToTop);

        // The start of phase one sets the fling-up text, and its end switches to the fling-down
        // text and starts phase two.
        animatorSet.addListener(new Animator.AnimatorListener() {

            @Override
            public void onAnimationStart(Animator animation) {
                if (mTextView != null) {
                    mTextView.setText(flingUp);
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Show checkin helper in the middle, until it moves out to the bottom.
                AnimatorSet animationSet = new AnimatorSet();
                // A new set is built each time phase one ends, but it reuses the same animator
                // objects, including moveLayoutToMiddle, which phase one also uses.
                animationSet.playTogether(moveLayoutToMiddle, showLayoutToBottom, translateLayoutToBottom, hideLayoutToBottom);
                animationSet.start();

                if (mTextView != null) {
                    mTextView.setText(flingDown);
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });

        // When phase two's last animator ends, phase one restarts while the view still exists. Its
        // start listener then sets the flingUp text again.
        hideLayoutToBottom.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // getView returns null once the fragment's view is destroyed, which stops the loop
                // after the dialog goes away.
                if (getView() != null) {
                    animatorSet.start();
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });

        // Starts the first phase-one run; later runs are started only by the listener on
        // hideLayoutToBottom.
        animatorSet.start();
    }
}
