/*
 * Shows premium offer pages in a vertical pager, with one page and one indicator circle for each
 * entry of AZB.getSecondTabData(). PageAdapter builds each page as a PlaceholderFragment that
 * carries a callback from premiumClick. That callback logs the paywall map and scrolls the pager
 * forward. purchaseProduct logs the map and hands the purchase to PaymentViewModel. PaymentUiSetup
 * opens PostPremiumActivity when the view model signals a completed purchase, and the Loadable
 * methods show or hide the loader view.
 */
package com.tellalio.android.instantheartrate.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.ViewModelProvider;
import androidx.viewpager.widget.ViewPager;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.ads.PaymentViewModel;
import com.tellalio.android.argus.ads.PaymentViewModelUiSetup;
import com.tellalio.android.argus.common.ColorUtils;
import com.tellalio.android.argus.common.Loadable;
import com.tellalio.android.argus.events.FBLogEventsHelper;
import com.tellalio.android.argus.main_menu.ArgusIconMap;
import com.tellalio.android.argus.post_premium_purchase.PostPremiumActivity;
import com.tellalio.android.argus.utils.AZB;
import com.tellalio.android.argus.utils.Asserts;
import com.tellalio.android.argus.view.CenteredCustomFontView;
import com.tellalio.android.instantheartrate.fragment.GetPremiumHealthBundle;
import com.tellalio.android.instantheartrate.fragment.PlaceholderFragment;

import fr.castorflex.android.verticalviewpager.VerticalViewPager;

import java.util.ArrayList;
import java.util.HashMap;

public class UpgradeNewPremiumActivity extends BasePremiumActivity implements Loadable {

    /**
     * Shared by the indicator code and the callbacks; it is null only before onCreate loads it,
     * and every use in the activity checks for null except the premiumClick loop.
     */
    ArrayList<HashMap<String, Object>> secondTabData = null;
    private FBLogEventsHelper mFBLogEventsHelper;
    /**
     * Held per instance, so it always points to this activity's pager. PageAdapter
     * callbacks scroll that pager.
     */
    VerticalViewPager verticalViewPager;
    /**
     * Index of the last selected page; the indicator reads it, and onPageSelected updates it.
     */
    private int mFocusedPage = 0;
    private View loader;
    private PaymentViewModel paymentViewModel;

    /**
     * Each given flag is added to the intent; with no flags a plain launch intent is used.
     */
    public static void start(Context context, Integer... flags) {
        Asserts.assertNotNull("context", context);

        Intent intent = new Intent(context, UpgradeNewPremiumActivity.class);
        for (Integer flag : flags) {
            intent.addFlags(flag);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upgradepremium_pagerview);

        loader = findViewById(com.cyvoria.glucosebuddyfree.R.id.loader);

        CenteredCustomFontView ccfvClose = (CenteredCustomFontView) findViewById(com.cyvoria.glucosebuddyfree.R.id.cross);
        ccfvClose.setText(ArgusIconMap.getInstance().get("close"));
        ccfvClose.setOnClickListener(view -> finish());

        mFBLogEventsHelper = new FBLogEventsHelper(this);

        ColorUtils.setStatusBarColor(this,
                Color.BLACK,
                Color.WHITE
        );

        // Fills the inherited products field before the pages are built.
        products = getProducts();

        // The data must be loaded before initializeViews and the adapter, because both size
        // themselves from it.
        secondTabData = AZB.getSecondTabData();
        initializeViews();
        verticalViewPager = findViewById(R.id.verticalviewpager);
        verticalViewPager.setAdapter(new PageAdapter(getSupportFragmentManager(), secondTabData));
        verticalViewPager.setPageMarginDrawable(new ColorDrawable(ContextCompat.getColor(this, android.R.color.holo_green_dark)));
        verticalViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageScrollStateChanged(int index) {
                // Indicator views are found by name: "view1" to "viewN", one for each data entry.
                // The one numbered mFocusedPage+1 is filled and the rest are outlined; with
                // mFocusedPage 2, "view3" is filled. The layout must contain an id for every
                // entry.
                String temp = "view" + (mFocusedPage + 1);
                int i = 0;
                if (secondTabData != null) {
                    int identifier;
                    for (i = 1; i <= secondTabData.size(); i++) {
                        String id = "view" + (i);
                        identifier = getResources().getIdentifier(id, "id", getPackageName());
                        if (temp.equalsIgnoreCase(id)) {
                            findViewById(identifier).setBackgroundResource(R.drawable.filled_pager_circle);
                        } else {
                            findViewById(identifier).setBackgroundResource(R.drawable.view_pager_indicator_circle);
                        }
                    }
                }
            }

            @Override
            public void onPageSelected(int index) {
                // Only records the index; the circles are redrawn on the next scroll state change.
                mFocusedPage = index;
            }
        });
        paymentInit();
    }

    /**
     * Shows indicator circles "view1" to "viewN" for the N data entries, and leaves any others at
     * their layout visibility.
     */
    private void initializeViews() {

        if (secondTabData != null) {
            for (int i = 1; i <= secondTabData.size(); i++) {
                String id = "view" + (i);
                int identifier = this.getResources().getIdentifier(id, "id", this.getPackageName());
                findViewById(identifier).setVisibility(View.VISIBLE);

            }
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        // The navigation bar is hidden again each time the window regains focus, for example after
        // a dialog closes.
        if (hasFocus) {
            hideNavigationBar();
        }
    }

    @Override
    protected void onResume() {
        // The translucent status flag is set before super.onResume.
        setStatusBarTranslucent(true);
        super.onResume();
        // PlaceholderFragment keeps one callback for all pages, set as the adapter builds them.
        // Pages the fragment manager restores are not built again, so the callback is set again
        // here and the pages scroll this activity's pager.
        for (Fragment page : getSupportFragmentManager().getFragments()) {
            if (page instanceof PlaceholderFragment) {
                ((PlaceholderFragment) page).setInterface(premiumClick(verticalViewPager.getCurrentItem()));
                break;
            }
        }
    }

    /**
     * The paywall map is logged only when given; the purchase itself always goes to the view
     * model, with null as the second argument and this activity as the third.
     */
    public void purchaseProduct(String productID, HashMap<String, Object> adaptyPaywall) {
        if (adaptyPaywall != null) {
            mFBLogEventsHelper.logEvents(adaptyPaywall);
        }
        paymentViewModel.purchaseProduct(productID, null,this);
    }

    private void paymentInit() {
        paymentViewModel = new ViewModelProvider(this).get(PaymentViewModel.class);
        new PaymentUiSetup(paymentViewModel, this, this, this).setup();
    }

    /**
     * Static, so it holds no hidden reference to the activity; the activity is passed in as
     * context, lifecycle owner and Loadable.
     */
    private static class PaymentUiSetup extends PaymentViewModelUiSetup {
        public PaymentUiSetup(PaymentViewModel viewModel, LifecycleOwner lifecycleOwner, Context context, Loadable activity) {
            super(viewModel, lifecycleOwner, context, activity);
        }

        @Override
        protected void setupPostPurchaseActivityNavigation() {
            // Each value posted to this live data while the lifecycle owner is active starts
            // PostPremiumActivity.
            getViewModel().getPostPremiumPurchaseActivityNavigationLiveData()
                    .observe(getLifecycleOwner(),
                            o -> PostPremiumActivity.startFromUpgradeNewPremiumActivity(getContext()));
        }
    }


    /**
     * The callback captures position. It logs the map if present, then calls setCurrentItem for
     * each index from position to the last, which leaves the pager on the last page. When position
     * is already the last index, the pager stays on it.
     */
    private GetPremiumHealthBundle premiumClick(final int position) {
        return new GetPremiumHealthBundle() {
            @Override
            public void onPremiumClick(String productId, HashMap<String, Object> adaptyPaywall) {
                if (adaptyPaywall != null) {
                    mFBLogEventsHelper.logEvents(adaptyPaywall);
                }

                for (int i = position; i < secondTabData.size(); i++) {
                    verticalViewPager.setCurrentItem(i);
                }

            }

        };
    }

    public class PageAdapter extends FragmentPagerAdapter {
        ArrayList<HashMap<String, Object>> secondTabData;

        public PageAdapter(FragmentManager fm, ArrayList<HashMap<String, Object>> secondTabData) {
            super(fm);

            this.secondTabData = secondTabData;

        }

        @Override
        public Fragment getItem(final int position) {

            // Pages are numbered from 1, so position 0 becomes page 1 with data entry 0.
            return PlaceholderFragment.newInstance(position + 1, secondTabData.get(position), premiumClick(position));
        }

        @Override
        public int getCount() {
            // A null list gives zero pages.
            if (secondTabData != null) {
                return secondTabData.size();
            } else {
                return 0;
            }
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes the pager treat every page as changed when the adapter is
            // notified, so the pages are rebuilt.
            return POSITION_NONE;
        }

    }

    protected void setStatusBarTranslucent(boolean makeTranslucent) {
        if(makeTranslucent) {
            this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        } else {
            this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }

    private void hideNavigationBar(){
        // Sticky immersive mode hides the navigation bar; a swipe shows it for a short time, and
        // the stable layout flag keeps the content from shifting.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
                View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY |
                View.SYSTEM_UI_FLAG_IMMERSIVE |
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
    }

    @Override
    public void setLoadingVisible(boolean visible) {
        // GONE rather than INVISIBLE, so the hidden loader takes no space in the layout.
        if (visible) {
            loader.setVisibility(View.VISIBLE);
        } else {
            loader.setVisibility(View.GONE);
        }
    }

    @Override
    public void showLoading() {
        setLoadingVisible(true);
    }

    @Override
    public void hideLoading() {
        setLoadingVisible(false);
    }
}
