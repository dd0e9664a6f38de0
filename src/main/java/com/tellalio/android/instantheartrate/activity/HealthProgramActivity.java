/*
 * Onboarding screen where the user picks a health program by paging through program fragments and
 * pressing select. A ViewPager with next and previous arrow buttons drives a shared mFocusedPage,
 * and each page change restyles the title, the arrows and three dot views. The select handler is
 * installed only once the user profile is retrieved. With a session the choice goes into the
 * profile and its repository; otherwise it goes into IHRPreferences, followed by MainActivity.
 * Each select or close logs a Facebook app event and finishes.
 */
package com.tellalio.android.instantheartrate.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.api.model.Session;
import com.tellalio.android.argus.api.model.UserProfile;
import com.tellalio.android.argus.authentication.SessionController;
import com.tellalio.android.argus.authentication.TestProfileRepositoryImpl;
import com.tellalio.android.argus.authentication.UserProfileRetriever;
import com.tellalio.android.argus.common.ColorUtils;
import com.tellalio.android.argus.events.CleverTapEventsLogger;
import com.tellalio.android.argus.main_menu.ArgusIconMap;
import com.tellalio.android.argus.main_menu.MainActivity;
import com.tellalio.android.argus.preferences.IHRPreferences;
import com.tellalio.android.argus.preferences.IHRPreferencesImpl;
import com.tellalio.android.argus.utils.Asserts;
import com.tellalio.android.argus.utils.Log;
import com.tellalio.android.argus.utils.UiUtils;
import com.tellalio.android.argus.view.CenteredCustomFontView;
import com.tellalio.android.instantheartrate.fragment.LoseWeightFragment;
import com.tellalio.android.instantheartrate.fragment.MonitorVitalsFragment;
import com.facebook.appevents.AppEventsLogger;

public class HealthProgramActivity extends FragmentActivity implements UserProfileRetriever.UserRetrieveListener {
    AppEventsLogger mEventsLogger;
    Session session;
    public ViewPager mViewPager;
    private PagerAdapter mPagerAdapter;
    /**
     * Index of the page the header is styled for; written by onPageSelected and read when
     * scrolling settles.
     */
    private int mFocusedPage = 0;
    private LinearLayout bottomLayout;
    private TextView selectProgram;
    private UserProfileRetriever mUserProfileRetriever;
    private UserProfile mUserProfile;
    private IHRPreferences prefs;
    private static final String TYPE = "Type";
    private static final String PROGRAM_SELECTED = "Program Selected";
    private static final String SELECT ="Select";
    private static final String CLOSE = "Close";
    public TextView mTextTitle;
    public ImageView mBtnNext, mBtnPrevious;
    public View mView1,mView2,mView3;
    public static final String PREF_ON_BOARDING = "mOnBoarding";
    public static final String PREF_PROGRAM_DIALOG = "mProgramDialog";
    private static final String HEALTH_PROGRAM_SELECT = "AA_HealthProgramSelect";

    /**
     * Each flag is added to the intent in turn, so calling with none starts the screen with
     * default flags; a null context is rejected by Asserts.
     */
    public static void start(Context context, Integer... flags) {
        Asserts.assertNotNull("context", context);
        Intent intent = new Intent(context, HealthProgramActivity.class);
        for (Integer flag : flags) {
            intent.addFlags(flag);
        }
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_health_program);
        mEventsLogger = AppEventsLogger.newLogger(this);
        session = SessionController.getDefaultSession();
        mUserProfileRetriever = new UserProfileRetriever();
        mUserProfileRetriever.setRetrieveListener(this);
        // The result is delivered to onRetrieved, which wires the select button; until then this
        // class sets no click listener on it.
        mUserProfileRetriever.retrieveFromProfileRepository();
        ColorUtils.setStatusBarColor(this, Color.BLACK, Color.WHITE);
        mBtnNext = findViewById(R.id.right_button);
        mBtnPrevious = findViewById(R.id.left_button);
        mTextTitle = findViewById(com.tellalio.android.argus.core.R.id.textTitle);
        mViewPager = findViewById(R.id.health_progran_viewPager);
        CenteredCustomFontView crossView = findViewById(com.cyvoria.glucosebuddyfree.R.id.cross);
        crossView.setText(ArgusIconMap.getInstance().get("close"));
        // Closing logs the same event as a selection but with Select "0", Close "1" and no
        // program. It then finishes without a result or any preference change.
        crossView.setOnClickListener(v -> {
            Bundle bundle = new Bundle();
            bundle.putString(TYPE, "Heart Health");
            bundle.putString(PROGRAM_SELECTED, "No Program Selected");
            bundle.putString(SELECT, "0");
            bundle.putString(CLOSE, "1");
            mEventsLogger.logEvent(HEALTH_PROGRAM_SELECT, bundle);
            finish();
        });
        prefs = new IHRPreferencesImpl();
        bottomLayout = findViewById(com.cyvoria.glucosebuddyfree.R.id.bottomlayout);
        selectProgram = findViewById(R.id.select_program);
        mView1 = findViewById(R.id.view1);
        mView2 = findViewById(R.id.view2);
        mView3 = findViewById(R.id.view3);
        // Initial styling matches page 0: first dot highlighted, previous arrow hidden and
        // lose-weight title.
        mView1.setBackgroundResource(R.drawable.pageing_indicator_circle);
        mView2.setBackgroundResource(R.drawable.holo_grey_circle);
        mView3.setBackgroundResource(R.drawable.holo_grey_circle);
        mBtnPrevious.setVisibility(View.GONE);
        mTextTitle.setText(R.string.lose_weight);
        mPagerAdapter = new PagerAdapter(getSupportFragmentManager());
        // The listener keeps mFocusedPage and the header in step with swipes as well as arrow
        // presses.
        mViewPager.addOnPageChangeListener(mOnPageChangeListener);
        mViewPager.setAdapter(mPagerAdapter);
        UiUtils.changeDrawableBackground(bottomLayout, this, R.color.buttonColor);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The click handlers are set in onResume, so each resume replaces them with fresh lambdas.
        mBtnNext.setOnClickListener(v -> {
            if (mViewPager.getCurrentItem() < 2) {
                mViewPager.addOnPageChangeListener(mOnPageChangeListener);
                // onPageSelected is called directly with the target index, so mFocusedPage is
                // already updated when setCurrentItem fires scroll-state callbacks. Those
                // callbacks call setCurrentItem(mFocusedPage). Example: on page 0, next sets
                // mFocusedPage to 1 and then moves the pager to 1.
                mOnPageChangeListener.onPageSelected(mViewPager.getCurrentItem() + 1);
                mViewPager.setCurrentItem(mViewPager.getCurrentItem() + 1);
                // setCurrentItem updates the current item immediately, so setViewPager restyles
                // for the new page.
                setViewPager();
            }
        });

        mBtnPrevious.setOnClickListener(v -> {
            // The guard keeps the target index at zero or above; otherwise this mirrors the next
            // button.
            if (mViewPager.getCurrentItem() > 0) {
                mViewPager.addOnPageChangeListener(mOnPageChangeListener);
                mOnPageChangeListener.onPageSelected(mViewPager.getCurrentItem() - 1);
                mViewPager.setCurrentItem(mViewPager.getCurrentItem() - 1);
                setViewPager();
            }
        });
    }

    /**
     * Maps the pager's current item to the title text, the arrow visibility and which of the three
     * dots uses the highlighted drawable, using the same mapping as the idle branch of the page
     * listener.
     */
    private void setViewPager() {
        if (mViewPager.getCurrentItem() == 0) {
            mBtnPrevious.setVisibility(View.GONE);
            mBtnNext.setVisibility(View.VISIBLE);
            mTextTitle.setText(R.string.lose_weight);
            mView1.setBackgroundResource(R.drawable.pageing_indicator_circle);
            mView2.setBackgroundResource(R.drawable.holo_grey_circle);
            mView3.setBackgroundResource(R.drawable.holo_grey_circle);
        }
        if (mViewPager.getCurrentItem() == 1) {
            mBtnNext.setVisibility(View.GONE);
            mBtnPrevious.setVisibility(View.VISIBLE);
            mTextTitle.setText(R.string.monitor_vitals);
            mView1.setBackgroundResource(R.drawable.holo_grey_circle);
            mView2.setBackgroundResource(R.drawable.pageing_indicator_circle);
            mView3.setBackgroundResource(R.drawable.holo_grey_circle);
        }
        if (mViewPager.getCurrentItem() == 2) {
            mBtnNext.setVisibility(View.GONE);
            mBtnPrevious.setVisibility(View.VISIBLE);
            mTextTitle.setText(R.string.get_active);
            mView1.setBackgroundResource(R.drawable.holo_grey_circle);
            mView2.setBackgroundResource(R.drawable.holo_grey_circle);
            mView3.setBackgroundResource(R.drawable.pageing_indicator_circle);
        }
    }

    /**
     * Stores the profile, which may be null, and only then wires the select button.
     */
    @Override
    public void onRetrieved(UserProfile profile) {
        this.mUserProfile = profile;
        selectProgram.setOnClickListener(v -> {
            // session was read once in onCreate; when it is non-null the choice is written into
            // the profile instead of preferences.
            if (session != null) {
                if (mUserProfile != null) {
                    // The page index maps to a program key: 0 is lose weight, 1 is monitor vitals
                    // and 2 is get active. Each logs its key with Select "1" and Close "0"; for
                    // page 0 the CleverTap program name is "Heart Health".
                    if (mViewPager.getCurrentItem() == 0) {
                        mUserProfile.setHealthProgram("__lose_weight");
                        Bundle bundle = new Bundle();
                        bundle.putString(TYPE, "Heart Health");
                        bundle.putString(PROGRAM_SELECTED, "__lose_weight");
                        bundle.putString(SELECT, "1");
                        bundle.putString(CLOSE, "0");
                        mEventsLogger.logEvent(HEALTH_PROGRAM_SELECT, bundle);
                        logCTEvents("Heart Health");
                    }
                    if (mViewPager.getCurrentItem() == 1) {
                        mUserProfile.setHealthProgram("__monitor_your_vitals");
                        Bundle bundle = new Bundle();
                        bundle.putString(TYPE, "Heart Health");
                        bundle.putString(PROGRAM_SELECTED, "__monitor_your_vitals");
                        bundle.putString(SELECT, "1");
                        bundle.putString(CLOSE, "0");
                        mEventsLogger.logEvent(HEALTH_PROGRAM_SELECT, bundle);
                        logCTEvents("Monitor Your Vitals");
                    }
                    if (mViewPager.getCurrentItem() == 2) {
                        mUserProfile.setHealthProgram("__get_active");
                        Bundle bundle = new Bundle();
                        bundle.putString(TYPE, "Heart Health");
                        bundle.putString(PROGRAM_SELECTED, "__get_active");
                        bundle.putString(SELECT, "1");
                        bundle.putString(CLOSE, "0");
                        mEventsLogger.logEvent(HEALTH_PROGRAM_SELECT, bundle);
                        logCTEvents("Get Active");
                    }
                    // Marks that a program was chosen into the profile; skipped when no profile
                    // was retrieved.
                    prefs.setSelectedLocalProgram(true);
                }
                // The repository update and result 1007 run whether or not a profile was
                // retrieved.
                TestProfileRepositoryImpl.INSTANCE.updateUser(mUserProfile);
                setResult(1007);
            } else {
                // Without a session, the choice goes only to preferences, and setSelectedProgram
                // records that one was made.
                prefs.setSelectedProgram(true);
                if (mViewPager.getCurrentItem() == 0) {
                    prefs.setGetSelectedProgram("__lose_weight");
                    Bundle bundle = new Bundle();
                    bundle.putString(TYPE, "Heart Health");
                    bundle.putString(PROGRAM_SELECTED, "__lose_weight");
                    bundle.putString(SELECT, "1");
                    bundle.putString(CLOSE, "0");
                    mEventsLogger.logEvent(HEALTH_PROGRAM_SELECT, bundle);
                    logCTEvents("Heart Health");
                }
                if (mViewPager.getCurrentItem() == 1) {
                    prefs.setGetSelectedProgram("__monitor_your_vitals");
                    Bundle bundle = new Bundle();
                    bundle.putString(TYPE, "Heart Health");
                    bundle.putString(PROGRAM_SELECTED, "__monitor_your_vitals");
                    bundle.putString(SELECT, "1");
                    bundle.putString(CLOSE, "0");
                    mEventsLogger.logEvent(HEALTH_PROGRAM_SELECT, bundle);
                    logCTEvents("Monitor Your Vitals");
                }
                if (mViewPager.getCurrentItem() == 2) {
                    prefs.setGetSelectedProgram("__get_active");
                    Bundle bundle = new Bundle();
                    bundle.putString(TYPE, "Heart Health");
                    bundle.putString(PROGRAM_SELECTED, "__get_active");
                    bundle.putString(SELECT, "1");
                    bundle.putString(CLOSE, "0");
                    mEventsLogger.logEvent(HEALTH_PROGRAM_SELECT, bundle);
                    logCTEvents("Get Active");
                }
                // RESULT_CODE (1005) is set and MainActivity started before the shared finish
                // below, so the caller gets the result and the user lands on the main screen.
                Intent intent = new Intent(this, MainActivity.class);
                intent.putExtra("fromSetUpScreen", true);
                setResult(RESULT_CODE);
                startActivity(intent);
            }
            // Both paths clear the program-dialog flag before finishing, so it stays off after any
            // selection.
            prefs.setProgramDialog(false);
            finish();
        });

    }

    /**
     * A new CleverTapEventsLogger is made per event; the event name is fixed and only the program
     * name varies.
     */
    private void logCTEvents(String programName) {
        CleverTapEventsLogger cleverTapEventsLogger = new CleverTapEventsLogger();
        cleverTapEventsLogger.logHealthSelectedProgramEvents("Health Circle - Program Selected", programName);
    }


    /**
     * Supplies the pager's fragments by position, each created with a fixed name argument.
     */
    private class PagerAdapter extends FragmentPagerAdapter {
        private String LOG_TAG = PagerAdapter.class.getSimpleName();
        /**
         * Page count the pager sees; getItem builds fragments for positions 0 and 1.
         */
        int numberOfPages = 2;

        public PagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            switch (position) {
                case 0:
                    return LoseWeightFragment.newInstance("LoseWeight");
                case 1:
                    return MonitorVitalsFragment.newInstance("MonitorVitals");
            }

            // Any position other than 0 or 1 logs an error and returns null.
            Log.e(LOG_TAG, "item returned is null!");
            return null;
        }

        @Override
        public int getCount() {
            return numberOfPages;
        }

        /**
         * POSITION_NONE makes the pager treat every page as changed on notifyDataSetChanged, so it
         * removes and re-adds them.
         */
        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }
    }

    /**
     * Shared by swipes and the arrow buttons: onPageSelected records the index, and scroll-state
     * changes apply it.
     */
    ViewPager.OnPageChangeListener mOnPageChangeListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageScrolled(int position, float positionOffset,
                                   int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            mFocusedPage = position;

        }

        @Override
        public void onPageScrollStateChanged(int state) {

            // Header restyling waits for the idle state so it runs once the page has settled, not
            // mid-swipe.
            if (state == ViewPager.SCROLL_STATE_IDLE) {

                if (mFocusedPage == 0) {
                    mBtnPrevious.setVisibility(View.GONE);
                    mBtnNext.setVisibility(View.VISIBLE);
                    mTextTitle.setText(R.string.lose_weight);
                    mView1.setBackgroundResource(R.drawable.pageing_indicator_circle);
                    mView2.setBackgroundResource(R.drawable.holo_grey_circle);
                    mView3.setBackgroundResource(R.drawable.holo_grey_circle);
                } else if (mFocusedPage == 1) {
                    mBtnNext.setVisibility(View.GONE);
                    mBtnPrevious.setVisibility(View.VISIBLE);
                    mTextTitle.setText(R.string.monitor_vitals);
                    mView1.setBackgroundResource(R.drawable.holo_grey_circle);
                    mView2.setBackgroundResource(R.drawable.pageing_indicator_circle);
                    mView3.setBackgroundResource(R.drawable.holo_grey_circle);
                } else if (mFocusedPage == 2) {
                    mBtnNext.setVisibility(View.GONE);
                    mBtnPrevious.setVisibility(View.VISIBLE);
                    mTextTitle.setText(R.string.get_active);
                    mView1.setBackgroundResource(R.drawable.holo_grey_circle);
                    mView2.setBackgroundResource(R.drawable.holo_grey_circle);
                    mView3.setBackgroundResource(R.drawable.pageing_indicator_circle);
                }
            }
            // Runs on every scroll-state change and sets the pager back to mFocusedPage, keeping
            // the pager and the recorded index in step.
            mViewPager.setCurrentItem(mFocusedPage);
        }
    };
    /**
     * Result code sent back from the no-session select path.
     */
    private int RESULT_CODE = 1005;
}
