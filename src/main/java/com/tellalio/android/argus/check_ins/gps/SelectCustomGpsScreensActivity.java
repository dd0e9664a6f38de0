/*
 * Lets the user choose one of six custom GPS screen layouts, shown as swipeable pages with a
 * circle indicator and a zoom-out page transformer, and returns the choice to the caller.
 * startActivityFoResult puts the activity definition in a nested bundle, and onCreate reads it
 * back from there to build one page fragment per layout id. Each page's layout id travels in its
 * fragment arguments under "LAYOUT_ID_KEY", and the accept and customize buttons read it back from
 * those arguments. When the user profile arrives, the pager moves to the layout saved for this
 * definition and the profile's units. Accepting saves the layout through CustomGpsLayoutManager,
 * returns it with RESULT_OK and finishes.
 */
package com.tellalio.android.argus.check_ins.gps;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.api.model.ActivityDefinition;
import com.tellalio.android.argus.api.model.UnitsType;
import com.tellalio.android.argus.api.model.UserProfile;
import com.tellalio.android.argus.authentication.UserProfileRetriever;
import com.tellalio.android.argus.common.ColorUtils;
import com.tellalio.android.argus.main_menu.MaterialDesignIconMap;
import com.tellalio.android.argus.utils.framework.DisposableActivity;
import com.tellalio.android.argus.view.BasicFragmentsViewPagerAdapter;
import com.tellalio.android.argus.view.CenteredCustomFontView;

import java.util.ArrayList;
import java.util.List;

import me.relex.circleindicator.CircleIndicator;

public class SelectCustomGpsScreensActivity extends DisposableActivity implements UserProfileRetriever.UserRetrieveListener {

    /**
     * Request code for startActivityForResult; the result intent carries the chosen layout id
     * under REQUEST_CUSTOM_GPS_SCREEN_LAYOUT_ID.
     */
    public static final int REQUEST_CUSTOM_GPS_SCREEN = 5822;
    public static final String REQUEST_CUSTOM_GPS_SCREEN_LAYOUT_ID = "REQUEST_CUSTOM_GPS_SCREEN_LAYOUT_ID";

    private static final String TAG = SelectCustomGpsScreensActivity.class.getSimpleName();
    /**
     * The launch intent holds a single bundle under this key, and the activity definition sits
     * inside that bundle under ARGUMENT_ACTIVITY_DEFINITION_KEY.
     */
    private static final String ARGUMENT_BUNDLE_KEY = "ARGUMENT_BUNDLE_KEY";
    private static final String ARGUMENT_ACTIVITY_DEFINITION_KEY = "ARGUMENT_ACTIVITY_DEFINITION_KEY";
    /**
     * Key for the activity definition inside each page fragment's arguments, which is separate
     * from the launch-intent keys.
     */
    private static final String ACTIVITY_DEFINITION_KEY = "ACTIVITY_DEFINITION_KEY";

    /**
     * onCreate needs the nested bundle this builds, so this activity must be started here or with
     * the same two keys, or parameters is null in onCreate.
     */
    public static void startActivityFoResult(final FragmentActivity activity, final ActivityDefinition activityDefinition) {
        Intent launchIntent = new Intent(activity, SelectCustomGpsScreensActivity.class);

        Bundle bundleArguments = new Bundle();
        bundleArguments.putParcelable(ARGUMENT_ACTIVITY_DEFINITION_KEY, activityDefinition);

        launchIntent.putExtra(ARGUMENT_BUNDLE_KEY, bundleArguments);

        activity.startActivityForResult(launchIntent, REQUEST_CUSTOM_GPS_SCREEN);

    }

    /**
     * Layout resource ids of the selectable screens in page order; fillViewsIds clears and refills
     * it, so it never collects duplicates.
     */
    private List<Integer> viewsIds = new ArrayList<>();

    /**
     * Activity definition is required for saving preferable layout
     */
    private ActivityDefinition mActivityDefinition;
    private ViewPager mViewPager;
    private BasicFragmentsViewPagerAdapter mBasicFragmentsViewPagerAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_custom_gps_screen_layout);

        Bundle parameters = getIntent().getBundleExtra(ARGUMENT_BUNDLE_KEY);
        mActivityDefinition = parameters.getParcelable(ARGUMENT_ACTIVITY_DEFINITION_KEY);

        mViewPager = (ViewPager) findViewById(R.id.activity_main_view_pager);

        // The adapter must exist before onRetrieved runs, because getSavedLayoutPosition searches
        // its pages.
        mBasicFragmentsViewPagerAdapter = new BasicFragmentsViewPagerAdapter(TAG, getSupportFragmentManager(),
                getFragmentsDefinitions());
        mViewPager.setAdapter(mBasicFragmentsViewPagerAdapter);
        // The true argument asks ViewPager to draw pages in reverse order while the transformer
        // scales them.
        mViewPager.setPageTransformer(true, new ZoomOutPageTransformer());

        CircleIndicator indicator = (CircleIndicator) findViewById(R.id.indicator_default);
        indicator.setViewPager(mViewPager);


        findViewById(R.id.select_custom_gps_customize_button)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // If a page's arguments lack the key, the default tab_custom_gps_2 is the
                        // layout of the first page.
                        int selectedLayoutId = mBasicFragmentsViewPagerAdapter
                                .getItem(mViewPager.getCurrentItem())
                                .getArguments()
                                .getInt("LAYOUT_ID_KEY", R.layout.tab_custom_gps_2);

                        CustomizeGpsScreensActivity.start(SelectCustomGpsScreensActivity.this,
                                selectedLayoutId, mActivityDefinition);
                    }
                });

        final CenteredCustomFontView acceptButton =
                (CenteredCustomFontView) findViewById(R.id.activity_select_custom_gps_accept);
        acceptButton.setText(MaterialDesignIconMap.getInstance().get("check"));
        acceptButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int selectedLayoutId = mBasicFragmentsViewPagerAdapter
                        .getItem(mViewPager.getCurrentItem())
                        .getArguments()
                        .getInt("LAYOUT_ID_KEY", R.layout.tab_custom_gps_2);

                // Persists the choice for this activity definition before returning it, so a later
                // opening can start on the same layout.
                CustomGpsLayoutManager.getInstance().setSelectedLayoutId(mActivityDefinition, selectedLayoutId);

                Intent intent = new Intent();
                intent.putExtra(REQUEST_CUSTOM_GPS_SCREEN_LAYOUT_ID, selectedLayoutId);

                // Setting the result before finish() makes it reach the caller's onActivityResult
                // with the request code above.
                setResult(Activity.RESULT_OK, intent);

                finish();
            }
        });

        Toolbar toolbar = (Toolbar) findViewById(R.id.activity_select_custom_gps_toolbar);
        toolbar.setNavigationIcon(R.drawable.abc_ic_ab_back_material);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        ColorUtils.setStatusBarColor(this, Color.BLACK, Color.BLACK);
        ColorUtils.setToolbarTextAndIconColors(toolbar, ContextCompat.getColor(this, R.color.white));

        UserProfileRetriever userProfileRetriever = new UserProfileRetriever();
        userProfileRetriever.setRetrieveListener(this);
        // The retrieval handle is tied to this activity's lifetime; when the profile is reported,
        // onRetrieved moves the pager to the saved layout.
        disposeOnDestroy(userProfileRetriever.retrieveCurrentProfile());

    }

    /**
     * Linear search for the page whose layout id matches the saved one. For example, if
     * tab_custom_gps_4b is saved, the result is position 3. An unknown id falls back to 0.
     */
    private int getSavedLayoutPosition(UnitsType unitsType) {
        int layoutId = CustomGpsLayoutManager.getInstance().getLayoutDescriptor(mActivityDefinition, unitsType).getLayoutId();
        for (int i = 0; i < mBasicFragmentsViewPagerAdapter.getCount(); i++) {
            if (mBasicFragmentsViewPagerAdapter.getItem(i).getArguments().getInt("LAYOUT_ID_KEY") == layoutId) {
                return i;
            }
        }

        return 0;
    }

    @Override
    public void onRetrieved(UserProfile profile) {
        // The saved descriptor depends on units as well as the activity definition, so the
        // profile's units, or their default, pick which one applies.
        int position = getSavedLayoutPosition(profile.getUnitsOrDefault());
        mViewPager.setCurrentItem(position);
    }

    /**
     * Builds one GpsCustomOneScreen definition per layout id and uses the id as text for the
     * page's tag.
     */
    private ArrayList<BasicFragmentsViewPagerAdapter.FragmentDefinition> getFragmentsDefinitions() {
        fillViewsIds();

        ArrayList<BasicFragmentsViewPagerAdapter.FragmentDefinition> definitions = new ArrayList<>();
        for (Integer layoutId : viewsIds) {
            definitions.add(new BasicFragmentsViewPagerAdapter.FragmentDefinition(String.valueOf(layoutId),
                    GpsCustomOneScreen.class, createArguments(layoutId, mActivityDefinition), 1));
        }
        return definitions;
    }

    /**
     * The order of these adds fixes the page positions 0 to 5 that getSavedLayoutPosition returns.
     */
    private void fillViewsIds() {
        viewsIds.clear();
        viewsIds.add(R.layout.tab_custom_gps_2);
        viewsIds.add(R.layout.tab_custom_gps_3);
        viewsIds.add(R.layout.tab_custom_gps_4a);
        viewsIds.add(R.layout.tab_custom_gps_4b);
        viewsIds.add(R.layout.tab_custom_gps_5);
        viewsIds.add(R.layout.tab_custom_gps_6);
    }

    private Bundle createArguments(int layoutId, ActivityDefinition activityDefinition) {
        Bundle bundle = new Bundle();
        // The literal "LAYOUT_ID_KEY" is repeated in both click handlers and
        // getSavedLayoutPosition; renaming it here requires changing all of them.
        bundle.putInt("LAYOUT_ID_KEY", layoutId);
        bundle.putParcelable(ACTIVITY_DEFINITION_KEY, activityDefinition);
        return bundle;
    }

    /**
     * Shrinks and fades pages as they leave the centre. The position value runs from 0 for the
     * centred page to -1 or 1 for a neighbour that is fully off to one side.
     */
    public class ZoomOutPageTransformer implements ViewPager.PageTransformer {

        private static final float MIN_SCALE = 0.87f;
        private static final float MIN_ALPHA = 0.5f;

        public void transformPage(View view, float position) {
            int pageWidth = view.getWidth();
            int pageHeight = view.getHeight();

            if (position < -1) { // [-Infinity,-1)
                // This page is way off-screen to the left.
                view.setAlpha(0);

            } else if (position <= 1) { // [-1,1]
                // Modify the default slide transition to shrink the page as well
                float scaleFactor = Math.max(MIN_SCALE, 1 - Math.abs(position));
                // Example: at position 0.1 the scale is 0.9. At 0.5 the scale is clamped to
                // MIN_SCALE 0.87, so neighbours never shrink below 87%.
                float vertMargin = pageHeight * (1 - scaleFactor) / 2;
                float horzMargin = pageWidth * (1 - scaleFactor) / 2;
                // The translation pulls the shrunken page toward the centre. For a 1000 by 2000
                // page at scale 0.9, horzMargin is 50 and vertMargin is 100, so the shift is 50 -
                // 50 = 0.
                if (position < 0) {
                    view.setTranslationX(horzMargin - vertMargin / 2);
                } else {
                    view.setTranslationX(-horzMargin + vertMargin / 2);
                }

                // Scale the page down (between MIN_SCALE and 1)
                view.setScaleX(scaleFactor);
                view.setScaleY(scaleFactor);

                // Fade the page relative to its size.
                view.setAlpha(MIN_ALPHA +
                        (scaleFactor - MIN_SCALE) /
                                (1 - MIN_SCALE) * (1 - MIN_ALPHA));

            } else { // (1,+Infinity]
                // This page is way off-screen to the right.
                view.setAlpha(0);
            }
        }
    }

}
