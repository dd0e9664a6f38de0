package com.tellalio.android.argus.view;

import android.os.Bundle;
import android.util.Log;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Pages built from a list of fragment definitions (title, class, arguments). Each page's fragment
 * is made once: getItem returns the same instance every time, also the one the fragment manager
 * brought back after a configuration change.
 */
public class BasicFragmentsViewPagerAdapter extends FragmentPagerAdapter {

    /**
     * What one page holds: its title, the class of its fragment and the fragment's arguments.
     */
    public static class FragmentDefinition {
        private final CharSequence title;
        private final Class<? extends Fragment> fragmentClass;
        private final Bundle arguments;
        private final float pageWidth;

        public FragmentDefinition(CharSequence title, Class<? extends Fragment> fragmentClass, Bundle arguments) {
            this(title, fragmentClass, arguments, 1f);
        }

        /**
         * @param pageWidth the page's width as a share of the pager's (1 fills it)
         */
        public FragmentDefinition(CharSequence title, Class<? extends Fragment> fragmentClass, Bundle arguments, float pageWidth) {
            this.title = title;
            this.fragmentClass = fragmentClass;
            this.arguments = arguments;
            this.pageWidth = pageWidth;
        }
    }

    private final String tag;
    private final List<FragmentDefinition> definitions;
    private final Fragment[] fragments;

    public BasicFragmentsViewPagerAdapter(String tag, FragmentManager fragmentManager, List<FragmentDefinition> definitions) {
        super(fragmentManager);
        this.tag = tag;
        this.definitions = new ArrayList<>(definitions);
        this.fragments = new Fragment[definitions.size()];
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        if (fragments[position] == null) {
            FragmentDefinition definition = definitions.get(position);
            try {
                Fragment fragment = definition.fragmentClass.newInstance();
                fragment.setArguments(definition.arguments);
                fragments[position] = fragment;
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(tag + ": could not create " + definition.fragmentClass, e);
            }
        }
        return fragments[position];
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        // A page its host asked for before the pager's first pass is already in the pending transaction
        // (tagged, not yet added): the same kept fragment is not added twice.
        Fragment pending = fragments[position];
        if (pending != null && pending.getTag() != null && !pending.isAdded() && !pending.isDetached()) {
            return pending;
        }
        Fragment fragment = (Fragment) super.instantiateItem(container, position);
        if (fragments[position] != fragment) {
            Log.d(tag, "Page " + position + " uses the fragment kept by the fragment manager.");
            fragments[position] = fragment;
        }
        return fragment;
    }

    @Override
    public int getCount() {
        return definitions.size();
    }

    @Override
    public float getPageWidth(int position) {
        return definitions.get(position).pageWidth;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return definitions.get(position).title;
    }

    /**
     * Drops the kept fragments.
     */
    public void onDestroy() {
        for (int i = 0; i < fragments.length; i++) {
            fragments[i] = null;
        }
    }
}
