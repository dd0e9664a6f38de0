/*
 * FrameLayout that shows rotating in-house banners in a view pager, using a banner set from
 * AZB.getMonitorBannerSet. initializeBannerData loads that set once, reading the randomize flag,
 * rotation rule and period. It then builds an AdsAdapter, restores the start page saved in
 * preferences and starts rotation. Under CAROUSEL a Handler reposts switchAdTask every
 * rotationPeriod seconds, moving to the next page and wrapping at the end. onPause stops the
 * timer, and for ON_APP_OPEN or ON_VIEW_REVISITED it saves the next index so the following display
 * starts there.
 */
package com.tellalio.android.argus.ads;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.main_menu.ads.AdsAdapter;
import com.tellalio.android.argus.main_menu.ads.RotationalRule;
import com.tellalio.android.argus.preferences.IHRPreferences;
import com.tellalio.android.argus.preferences.IHRPreferencesImpl;
import com.tellalio.android.argus.utils.AZB;
import com.tellalio.android.argus.utils.Pausable;
import com.tellalio.android.argus.utils.viewpagerindicator.CirclePageIndicator;
import com.tellalio.android.instantheartrate.CustomViewPager;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashMap;

public class InhouseAdBanner extends FrameLayout
        implements Pausable
{
    private static final String IHR_BANNER = "ihr_banner";
    private static final String ST_BANNER = "st_banner";

    private String appName = "";
    @BindView(R.id.inhouse_ad_pager)
    protected CustomViewPager pager;
    @BindView(R.id.inhouse_ad_page_indicator)
    protected CirclePageIndicator pageIndicator;
    private AdsAdapter adapter;
    private IHRPreferences prefs;
    /**
     * Only the value 1 turns randomization on; any other value, including a missing key, leaves it
     * off.
     */
    private int randomize;
    private RotationalRule rotationalRule;
    /**
     * Stays 0 when the key is absent, which gives a zero delay between switches.
     */
    private int rotationPeriod;                      // seconds
    private Handler timerHandler;

    private ArrayList<HashMap<String, Object>> bannerData = null;
    private HashMap<String, Object> bannerSet;

    /**
     * The task re-arms itself through startRotatingBanner(this), so it loops until
     * stopRotatingBanner runs or the rule is no longer CAROUSEL.
     */
    private Runnable switchAdTask = new Runnable() {
        @Override
        public void run() {
            if (pager != null) {
                int pos = pager.getCurrentItem();
                if (pager.getAdapter() != null)
                    pos = getNextAdPage(pos);
                pager.setCurrentItem(pos);
            }
            startRotatingBanner(this);
        }
    };

    public InhouseAdBanner(Context context) {
        super(context);
        init();
    }

    public InhouseAdBanner(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public InhouseAdBanner(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public InhouseAdBanner(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
        init();
    }

    /**
     * Wraps around the page count, so with 3 pages position 2 becomes (2+1)%3 = 0; with zero pages
     * the modulo throws ArithmeticException.
     */
    private int getNextAdPage(int currentPostion) {
        return (currentPostion + 1) % pager.getAdapter().getCount();
    }

    private void init() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        // Inflated without attaching, then added explicitly, so the pager and indicator sit inside
        // this FrameLayout.
        View layout = inflater.inflate(R.layout.view_inhouse_banner, this, false);
        addView(layout);
        ButterKnife.bind(this,layout);

        // A no-argument Handler uses the Looper of the thread that builds the view, so rotation
        // callbacks run there.
        timerHandler = new Handler();
        prefs = new IHRPreferencesImpl();

    }

    @Override
    public void onPause() {
        stopRotatingBanner();
        // rotationalRule is null until banner data loads, and EnumSet.contains(null) is false, so
        // nothing is saved in that case.
        if (EnumSet.of(RotationalRule.ON_APP_OPEN, RotationalRule.ON_VIEW_REVISITED)
                .contains(rotationalRule)) {
            saveNextAdIndexToDisplay();
        }
    }

    private void saveNextAdIndexToDisplay() {
        // No adapter means setup has not happened yet, so there is no page to save.
        if (pager.getAdapter() == null)
            return;
        prefs.setNextAdIndex(getNextAdPage(pager.getCurrentItem()));
    }

    @Override
    public void onResume() {
        // Restarts rotation from switchAdTask; under any rule other than CAROUSEL this only clears
        // pending callbacks.
        startRotatingBanner(switchAdTask);
    }

    public void initializeBannerData(AdsListener listener) {
        // The set is cached after the first non-null load; a null result is retried on the next
        // call.
        if (bannerSet == null) {
            loadBannerData();
        }

        if ((bannerSet != null) && bannerSet.containsKey("banners")) {
            // Unchecked cast: the "banners" value must be a list of string-keyed maps, or the
            // failure appears when the adapter uses its elements.
            bannerData = (ArrayList<HashMap<String, Object>>) bannerSet.get("banners");
        }
        // The adapter gets its own copy of the list, and setup is skipped entirely when there is
        // no banner list.
        ArrayList<HashMap<String, Object>> bannerDataLocal = bannerData == null ? null : new ArrayList<>(bannerData);
        if (bannerDataLocal != null) setupAdsAdapter(listener, bannerDataLocal);
    }

    private void setupAdsAdapter(AdsListener listener, ArrayList<HashMap<String, Object>> bannerDataLocal) {
        boolean randomizeFlag = randomize == 1;
        // The stored flag is compared before it is overwritten; for example, stored false with
        // randomize 1 gives true as the last AdsAdapter argument, marking the change.
        boolean lastRandomize = prefs.getRandomizeAds();
        prefs.setRandomizeAds(randomizeFlag);

        adapter = new AdsAdapter(InhouseAdBanner.this.getContext(), bannerDataLocal, prefs, listener, randomizeFlag, appName, (randomizeFlag != lastRandomize));
        pager.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        pager.disableScroll(true);
        // Resumes at the index saved by onPause, or page 0 if none was saved.
        int indexToDisply = prefs.getNextAdIndex(0);
        pager.setCurrentItem(indexToDisply);
        startRotatingBanner(switchAdTask);
    }

    public void initializeBannerData(String appName, AdsListener listener){
        this.appName = appName;
        initializeBannerData(listener);
    }

    // PRIVATE Methods

    private void startRotatingBanner(Runnable r) {
        // Clearing first keeps at most one rotation pending; passing null removes every callback
        // and message on this handler.
        stopRotatingBanner();
        if (rotationalRule == RotationalRule.CAROUSEL) {
            // The period is in seconds and is converted to milliseconds, so 5 becomes a 5000 ms
            // delay.
            timerHandler.postDelayed(r, (rotationPeriod * 1000));
        }
    }

    private void stopRotatingBanner() {
        timerHandler.removeCallbacksAndMessages(null);
    }

    private void loadBannerData() {
        bannerSet = AZB.getMonitorBannerSet();
        if (bannerSet != null) {
            // Values are cast to Integer, so the set must store these keys as Integer; missing
            // keys default to 0.
            randomize = bannerSet.containsKey("randomize") ? (Integer) bannerSet.get("randomize") : 0;

            rotationalRule = RotationalRule.fromInt(bannerSet.containsKey("rotationRule") ? (Integer) bannerSet.get("rotationRule") : 0);
            // The period is read only under CAROUSEL; under other rules rotationPeriod keeps its
            // earlier value.
            if (rotationalRule == RotationalRule.CAROUSEL) {
                rotationPeriod = bannerSet.containsKey("rotationPeriod") ? (Integer) bannerSet.get("rotationPeriod") : 0;
            }
        }
    }

}
