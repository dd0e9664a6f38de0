/*
 * Serves a fixed list of titled fragments as ViewPager pages, where a page's position is its index
 * in the list and its title comes from that fragment.
 */
package com.tellalio.android.argus.view;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.tellalio.android.argus.main_menu.TitledFragment;

import java.util.List;

/**
 * Pages of the given fragments, titled by each fragment's page title.
 */
public class TitledViewPagerAdapter extends FragmentPagerAdapter {

    /**
     * The caller's list itself is held, not a copy, so positions index straight into it and must
     * stay within 0 to size - 1.
     */
    private final List<? extends TitledFragment> fragments;

    public TitledViewPagerAdapter(FragmentManager fragmentManager, List<? extends TitledFragment> fragments) {
        super(fragmentManager);
        this.fragments = fragments;
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return fragments.get(position).getPageTitle();
    }
}
