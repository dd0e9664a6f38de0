/*
 * Shows the current user's friends, pending requests, following and followers as four swipeable
 * tabs. The pager and tab strip are rebuilt with new fragments on every onResume. A page-change
 * listener dims every tab title except the selected one. Child fragments report counts through
 * onDataDownloadedSuccess, which maps the reported title to a tab index and relabels that tab as
 * the count followed by a label. The indices there depend on the order in getFragments, so both
 * must change together.
 */
package com.tellalio.android.argus.community;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.common.ColorUtils;
import com.tellalio.android.argus.main_menu.MaterialDesignIconMap;
import com.tellalio.android.argus.main_menu.TitledFragment;
import com.tellalio.android.argus.view.CenteredCustomFontView;
import com.tellalio.android.argus.view.TitledViewPagerAdapter;
import com.tellalio.android.argus.widget.PagerSlidingTabStrip;

import java.util.ArrayList;
import java.util.List;

public class FriendsAndFollowersActivity extends AppCompatActivity implements UserPointerListFragment.OnDataDownloaded{

    /**
     * Alpha for unselected tab titles; the selected tab uses 1.
     */
    public static final float MIN_ALPHA = 0.5f;

    /** Fragments list */
    List<TitledFragment> fragments;

    /** ViewPager adapter */
    TitledViewPagerAdapter titledViewPagerAdapter;

    /** Pagerslider to show titles of the tabbed browsing */
    private PagerSlidingTabStrip mViewPagerTabView;

    /** Listener that fades the titles of unselected tabs */
    private ViewPager.OnPageChangeListener mFadeListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_friends_and_followers);

        TextView textView = findViewById(R.id.activity_friends_and_followers_toolbar_text_view);
        textView.setText("Friends & Followers");

        CenteredCustomFontView centeredCustomFontView = findViewById(R.id.main_menu_toolbar_notification);
        centeredCustomFontView.setText(MaterialDesignIconMap.getInstance().get("account-plus"));
        centeredCustomFontView.setOnClickListener(view -> {
            Context context = view.getContext();
            // The intent has no tagged-users extra, so FriendsActivity opens its search screen.
            Intent intent = new Intent(context, FriendsActivity.class);
            context.startActivity(intent);
        });

        Toolbar toolbar = findViewById(com.cyvoria.glucosebuddyfree.R.id.main_menu_toolbar);
        toolbar.setNavigationIcon(R.drawable.abc_ic_ab_back_material);
        toolbar.setNavigationOnClickListener(view -> finish());

        ColorUtils.setStatusBarColor(this, ContextCompat.getColor(this, R.color.default_status_bar_color));
        ColorUtils.setToolbarTextAndIconColors(toolbar, ContextCompat.getColor(this, R.color.settings_activity_toolbar_text_color));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so fragments, adapter and fade listener are all recreated each
        // time.
        initViewPagerAndSlidingTabLayout();
    }

    /**
     * Initializes the view pager and its sliding tab strip
     */
    private void initViewPagerAndSlidingTabLayout() {

        fragments = getFragments();

        ViewPager viewPager = findViewById(R.id.activity_friends_and_followers_view_pager);
        // A limit equal to the page count keeps every page alive, so each tab loads and reports
        // its count without being visited.
        viewPager.setOffscreenPageLimit(fragments.size());

        FragmentManager fm = getSupportFragmentManager();

        titledViewPagerAdapter = new TitledViewPagerAdapter(fm, fragments);
        viewPager.setAdapter(titledViewPagerAdapter);

        mViewPagerTabView = findViewById(R.id.tabs);
        mViewPagerTabView.setViewPager(viewPager);

        mViewPagerTabView.setTextColor(ContextCompat.getColor(this, R.color.settings_activity_toolbar_text_color));

        fadeTabsText();
        setupFadeEffectOnPageChanged(viewPager);
    }

    private void setupFadeEffectOnPageChanged(ViewPager viewPager) {
        // The pager view persists across resumes, so the previous listener is removed to keep
        // listeners from piling up.
        if (mFadeListener != null) {
            viewPager.removeOnPageChangeListener(mFadeListener);
        }
        mFadeListener = new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                // Child 0 of the strip is treated as the row of tab views, one per page in pager
                // order.
                ViewGroup vg = (ViewGroup) mViewPagerTabView.getChildAt(0);
                int childCount = vg.getChildCount();
                for (int i = 0; i < childCount; i++) {
                    View v = vg.getChildAt(i);
                    float alpha = i == position ? 1f : MIN_ALPHA;
                    v.setAlpha(alpha);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

        };
        viewPager.addOnPageChangeListener(mFadeListener);
    }

    private void fadeTabsText() {
        //Initial fade
        ViewPager viewPager = findViewById(R.id.activity_friends_and_followers_view_pager);
        // onPageSelected does not fire for the starting page, so the initial dimming is applied
        // here.
        int selected = viewPager.getCurrentItem();
        ViewGroup vg = (ViewGroup) mViewPagerTabView.getChildAt(0);
        int childCount = vg.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View v = vg.getChildAt(i);
            float alpha = i == selected ? 1f : MIN_ALPHA;
            v.setAlpha(alpha);
        }
    }

    private List<TitledFragment> getFragments() {

        // The order here fixes the tab indices: friends 0, requests 1, following 2, followers 3.
        List<TitledFragment> fragments = new ArrayList<>();

        fragments.add(UserPointerListFragment.createForCurrentUser("friends", "Pending Friends"));
        fragments.add(new FriendRequestListFragment());
        fragments.add(UserPointerListFragment.createForCurrentUser("following", "Pending Following"));
        fragments.add(UserPointerListFragment.createForCurrentUser("followers", "Pending Followers"));

        return fragments;
    }

    @Override
    public void onStartDownload(String title) {
    }

    @Override
    public void onDataDownloadedSuccess(String title, int count) {
        // Titles are compared without regard to case, and the last check that matches wins. For
        // example, title "Following" with count 7 gives index 2 and the tab text "7 following". A
        // title matching none of the checks leaves index -1 and an empty label.
        String label = "friends";
        int index;
        if ("friends".equalsIgnoreCase(title)) {
            index = 0;
        } else {
            index = -1;
            label = "";
        }

        if (FriendRequestListFragment.NAME.equalsIgnoreCase(title)) {
            index = 1;
            label = FriendRequestListFragment.NAME;
        }

        if ("following".equalsIgnoreCase(title)) {
            index = 2;
            label = "following";
        }

        if ("followers".equalsIgnoreCase(title)) {
            index = 3;
            label = "followers";
        }
        CharSequence text = createSpannable(label, count);
        // The title is stored on the fragment as well as on the tab view, so the adapter can
        // return the same text.
        fragments.get(index).setPageTitle(text);
        updateTabText(index, text);
    }

    private void updateTabText(int tabIndex, CharSequence text) {
        // Guards against the strip having no tab views yet, such as before the pager is attached.
        if (mViewPagerTabView.getChildCount() == 0) {
            return;
        }
        View view = mViewPagerTabView.getChildAt(0);
        if (!(view instanceof ViewGroup)) {
            return;
        }
        ViewGroup container = (ViewGroup) view;
        if (container.getChildCount() < tabIndex) {
            return;
        }
        view = container.getChildAt(tabIndex);
        if (view instanceof TextView) {
            TextView tabTextView = (TextView) view;
            tabTextView.setText(text);
            tabTextView.setTextColor(ContextCompat.getColor(this, R.color.settings_activity_toolbar_text_color));
            // The strip is notified and the dimming is applied again after the relabel, so the
            // selected tab stays highlighted.
            mViewPagerTabView.notifyDataSetChanged();
            // Reapplies the dimming, which highlights the selected tab again.
            fadeTabsText();
        }
    }

    /**
     * Both parts get a white ForegroundColorSpan, which overrides the tab's text color. For count
     * 3 and text "friends" the result is "3 friends".
     */
    private CharSequence createSpannable(String text, int count) {
        Spannable countSpannable = new SpannableString(String.valueOf(count));
        countSpannable.setSpan(new ForegroundColorSpan(ContextCompat.getColor(this, R.color.white)), 0, countSpannable.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        Spannable textSpannable = new SpannableString(text);
        textSpannable.setSpan(new ForegroundColorSpan(ContextCompat.getColor(this, R.color.white)), 0, textSpannable.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        // TextUtils.concat keeps the spans of each part, unlike string concatenation.
        return TextUtils.concat(countSpannable, " ", textSpannable);
    }
}
