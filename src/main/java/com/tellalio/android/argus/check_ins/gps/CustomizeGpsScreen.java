/*
 * Lets the user choose what each slot of a GPS layout shows. The base class inflates the layout
 * and collects the slot views, and this class seeds each slot from saved values. Tapping a slot
 * borders it and slides up a two-page keyboard pager with the matching item highlighted, and picks
 * from the keyboard arrive through userSelected. Choices are kept in userSelection by slot index
 * and written to CustomGpsLayoutDatabase only when the done button is pressed, which also finishes
 * the host activity. selectedView holds the bordered slot index, or -1 when no slot is selected.
 */
package com.tellalio.android.argus.check_ins.gps;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Matrix;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Transformation;
import android.view.animation.TranslateAnimation;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.api.model.ActivityDefinition;
import com.tellalio.android.argus.common.ColorUtils;
import com.tellalio.android.argus.main_menu.MaterialDesignIconMap;
import com.tellalio.android.argus.utils.ContextUtils;
import com.tellalio.android.argus.utils.ViewUtils;
import com.tellalio.android.argus.view.BasicFragmentsViewPagerAdapter;
import com.tellalio.android.argus.view.CenteredCustomFontView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Screen used to select the fields shown in the GPS layout
 */
public class CustomizeGpsScreen extends AbstractDynamicGpsInflaterFragment {
    /**
     * These values equal the base class keys, so the arguments written by create are read there
     * too: the base reads the layout id and both classes read the activity definition.
     */
    private static final String LAYOUT_ID_KEY = "LAYOUT_ID_KEY";
    private static final String ACTIVITY_DEFINITION_KEY = "ACTIVITY_DEFINITION_KEY";
    /**
     * Index of the bordered slot, or -1 for none; it starts at 0 to match the selectView(0) call
     * in onViewCreated.
     */
    private int selectedView = 0;
    private ViewPager mViewPager;
    private BasicFragmentsViewPagerAdapter mBasicFragmentsViewPagerAdapter;
    private ActivityDefinition mActivityDefinition;
    /**
     * Tracks whether the pager is slid into view; the host activity reads it to decide what back
     * does.
     */
    private boolean isKeyboardVisible = true;
    /**
     * Maps slot index to element id. It is seeded for every slot in onViewCreated and updated by
     * userSelected, and it is what done saves.
     */
    private HashMap<Integer, String> userSelection;

    public CustomizeGpsScreen() {
        // Required empty public constructor
    }

    /**
     * The container layout id that support the host of fragments thats allow dynamic inflation
     * @return The container layout id.
     */
    @Override
    int getContainerLayoutId() {
        return R.layout.activity_customize_gps_layout;
    }

    public static CustomizeGpsScreen create(int checkInLayoutId, ActivityDefinition activityDefinition) {
        CustomizeGpsScreen customizeGpsScreen = new CustomizeGpsScreen();
        Bundle bundle = new Bundle();
        bundle.putParcelable(ACTIVITY_DEFINITION_KEY, activityDefinition);
        bundle.putInt(LAYOUT_ID_KEY, checkInLayoutId);
        customizeGpsScreen.setArguments(bundle);
        return customizeGpsScreen;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivityDefinition = getArguments().getParcelable(ACTIVITY_DEFINITION_KEY);
        userSelection = new HashMap<>();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Base inflation runs first so that detailedValues is already filled when the slots are
        // wired in onViewCreated.
        final View root = super.onCreateView(inflater, container, savedInstanceState);

        mBasicFragmentsViewPagerAdapter = new BasicFragmentsViewPagerAdapter("CustomizeGpsScreen", getFragmentManager(), getFragmentsDefinitions());

        for (int i = 0; i < mBasicFragmentsViewPagerAdapter.getCount(); i++) {
            // Each keyboard page gets this screen as its target fragment.
            mBasicFragmentsViewPagerAdapter.getItem(i).setTargetFragment(this, 222);
        }

        mViewPager = root.findViewById(R.id.activity_customize_gps_layout_view_pager);
        // A limit equal to the page count keeps both keyboard pages alive while the user swipes
        // between them.
        mViewPager.setOffscreenPageLimit(mBasicFragmentsViewPagerAdapter.getCount());
        mViewPager.setAdapter(mBasicFragmentsViewPagerAdapter);
        ViewUtils.setLayoutTransitionToAnimateAll(mViewPager, true);
        Toolbar toolbar = root.findViewById(com.cyvoria.glucosebuddyfree.R.id.toolbar_main);
        toolbar.setNavigationIcon(R.drawable.abc_ic_ab_back_material);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Activity activity = getActivity();
                if (ContextUtils.isNotFinishing(activity)) {
                    activity.onBackPressed();
                }
            }
        });

        CenteredCustomFontView doneButton = root.findViewById(R.id.activity_motion_processor_settings);
        doneButton.setTextColor(Color.WHITE);
        doneButton.setText(MaterialDesignIconMap.getInstance().get("check"));
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Every seeded slot is written, changed or not; leaving through back or the
                // toolbar instead never saves the selections.
                for (Map.Entry<Integer, String> integerStringEntry : userSelection.entrySet()) {
                    CustomGpsLayoutDatabase.getInstance().saveCustomTextViewItem(mActivityDefinition, integerStringEntry.getKey(), integerStringEntry.getValue());
                }
                Activity activity = getActivity();
                if (ContextUtils.isNotFinishing(activity)) {
                    activity.finish();
                }
            }
        });
        ColorUtils.setStatusBarColor(getActivity(), Color.BLACK, Color.BLACK);
        ColorUtils.setToolbarTextAndIconColors(toolbar, ContextCompat.getColor(getActivity(), R.color.white));

        return root;
    }

    private ArrayList<BasicFragmentsViewPagerAdapter.FragmentDefinition> getFragmentsDefinitions() {
        ArrayList<BasicFragmentsViewPagerAdapter.FragmentDefinition> fragmentDefinitions = new ArrayList<>();

        // Exactly two keyboard pages are created, with fragment index 0 and 1.
        for (int i = 0; i < 2; i++) {
            fragmentDefinitions.add(new BasicFragmentsViewPagerAdapter.FragmentDefinition("KeyboardPage", KeyboardPage.class, createArguments(i)));
        }

        return fragmentDefinitions;
    }

    private Bundle createArguments(int pageNumber) {
        final Bundle keyboardArguments = new Bundle();
        keyboardArguments.putInt(KeyboardPage.ARGUMENT_FRAGMENT_INDEX, pageNumber);

        return keyboardArguments;
    }

    /**
     * Reads the y translation the pager has right now from its running animation, so a new slide
     * starts where the old one is rather than at its end. For example, with a 600 pixel pager
     * halfway through hiding at y 300, showing starts from 300 instead of 600. With no animation
     * the given default is used.
     */
    private float calculateStartYPosition(Animation animation, float defaultPosition) {
        if (animation != null) {

            Transformation affineTransformation = new Transformation();
            float[] mMatrix = new float[9];
            // The transformation is sampled at the current animation clock time, so it reflects
            // the pager's present offset.
            animation.getTransformation(AnimationUtils.currentAnimationTimeMillis(), affineTransformation);
            Matrix matrix = affineTransformation.getMatrix();
            matrix.getValues(mMatrix);

             /*
             *  mMatrix[2];	//translation on the x axis
             *  mMatrix[5]; //translation on the y-axis
             */
            return mMatrix[5];
        }

        return defaultPosition;
    }

    private void showCustomKeyboard() {
        isKeyboardVisible = true;
        float start = calculateStartYPosition(mViewPager.getAnimation(), mViewPager.getHeight());
        // Slides from the current offset to 0, its laid-out place, over one second; fill-after
        // keeps it there once the animation ends.
        TranslateAnimation animation = new TranslateAnimation(0.0f, 0.0f, start, 0);
        animation.setDuration(1000);
        animation.setFillAfter(true);
        mViewPager.startAnimation(animation);
    }

    /**
     * Removes the border from the current slot and marks no slot as selected.
     */
    public void unselectView() {
        detailedValues.get(this.selectedView).getContainerView().setBackgroundResource(0);
        selectedView = -1;

    }

    public void hideCustomKeyboard() {
        isKeyboardVisible = false;
        float start = calculateStartYPosition(mViewPager.getAnimation(), 0);
        // Slides to an offset equal to the pager's own height, which moves it fully below its
        // laid-out place.
        TranslateAnimation animation = new TranslateAnimation(0.0f, 0.0f, start, mViewPager.getHeight());
        animation.setDuration(1000);
        animation.setFillAfter(true);
        mViewPager.startAnimation(animation);
    }

    /**
     * Moves the border from the current slot to slot id, then highlights that slot's chosen
     * element on the keyboard.
     */
    private void selectView(int id) {
        this.detailedValues.get(selectedView).getContainerView().setBackgroundResource(0);
        this.selectedView = id;
        this.detailedValues.get(selectedView).getContainerView().setBackgroundResource(R.drawable.border);
        String tag = userSelection.get(id);
        setSelectedItemByServerTag(tag);
    }

    /**
     * Finds which keyboard page holds the tag, clears the highlight on every page, then highlights
     * the tag on that page. Deselecting passes an empty tag here to clear the keyboard.
     */
    private void setSelectedItemByServerTag(String tag) {
        int indexFor = GpsTagElementFactory.getInstance(getUnitsType()).getFragmentIndexWithTag(tag);
        final Fragment keyBoardPageFragment = mBasicFragmentsViewPagerAdapter.getItem(indexFor);
        for (int i = 0; i < mBasicFragmentsViewPagerAdapter.getCount(); i++) {
            Fragment item = mBasicFragmentsViewPagerAdapter.getItem(i);
            if (item instanceof KeyboardPage) {
                ((KeyboardPage) item).clearSelection(getUnitsType());
            }
        }
        if (keyBoardPageFragment instanceof KeyboardPage) {
            ((KeyboardPage) keyBoardPageFragment).selectTag(tag, getUnitsType());
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        for (int i = 0; i < detailedValues.size(); i++) {
            // Each slot shows its saved element, or the default for its index, and that element's
            // id is seeded into userSelection.
            final GpsTextViewHolderElement elementAt = GpsTagElementFactory.getInstance(getUnitsType()).getElement(CustomGpsLayoutDatabase.getInstance().getCustomTextViewItem(mActivityDefinition, i, getUnitsType()));
            userSelection.put(i, elementAt.getId());
            detailedValues.get(i).getDescriptionView().setText(elementAt.getDescription());
            detailedValues.get(i).getUnitView().setText(elementAt.getMockUnit());
            detailedValues.get(i).setValueText(elementAt.getMockValue());
        }

        for (int i = 0; i < detailedValues.size(); i++) {

            final int finalI = i;

            detailedValues.get(i).getContainerView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // With no slot selected, the keyboard slides in and the tapped slot becomes
                    // the bordered one.
                    if (selectedView == -1) {
                        showCustomKeyboard();
                        selectedView = finalI;
                        detailedValues.get(selectedView).getContainerView().setBackgroundResource(0);
                        v.setBackgroundResource(R.drawable.border);
                        String tag = userSelection.get(finalI);
                        setSelectedItemByServerTag(tag);
                    } else if (selectedView != finalI) {
                        if (!isKeyboardVisible) {
                            showCustomKeyboard();
                        }

                        detailedValues.get(selectedView).getContainerView().setBackgroundResource(0);
                        v.setBackgroundResource(R.drawable.border);
                        selectedView = finalI;

                        String tag = userSelection.get(finalI);
                        setSelectedItemByServerTag(tag);
                    } else {
                        detailedValues.get(selectedView).getContainerView().setBackgroundResource(0);
                        selectedView = -1;
                        setSelectedItemByServerTag("");
                        hideCustomKeyboard();
                    }

                }
            });
        }
        // The first slot starts selected, which matches isKeyboardVisible starting as true.
        selectView(0);

    }

    public boolean isKeyboardVisible() {
        return isKeyboardVisible;
    }

    public void userSelected(GpsTextViewHolderElement elementAt) {
        // A pick made while no slot is selected goes to slot 0.
        if (selectedView == -1) {
            selectedView = 0;
        }
        // Records the pick, moves the keyboard highlight to it, and refreshes the slot's texts
        // with the element's mock values.
        userSelection.put(selectedView, elementAt.getId());
        setSelectedItemByServerTag(elementAt.getId());
        detailedValues.get(selectedView).getDescriptionView().setText(elementAt.getDescription());
        detailedValues.get(selectedView).getUnitView().setText(elementAt.getMockUnit());
        detailedValues.get(selectedView).setValueText(elementAt.getMockValue());
    }

    public void setCurrentKeyboardPageTo(int position) {
        mViewPager.setCurrentItem(position);
    }
}
