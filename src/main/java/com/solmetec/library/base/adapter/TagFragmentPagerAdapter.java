/*
 * Pager adapter that records the tag of each fragment FragmentPagerAdapter instantiates, keyed by
 * page position, so getFragment can later find that page's fragment through the FragmentManager.
 */
package com.solmetec.library.base.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.util.SparseArray;
import android.view.ViewGroup;

/**
 * 内部整理了Tag标签的Fragment管理器
 */
public abstract class TagFragmentPagerAdapter extends FragmentPagerAdapter {

    private SparseArray<String> tags = new SparseArray<>();

    private FragmentManager fragmentManager;

    public TagFragmentPagerAdapter(FragmentManager fm) {
        super(fm);
        fragmentManager = fm;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Fragment f = (Fragment) super.instantiateItem(container, position);
        // The tag is refreshed on every instantiation; a position never instantiated has no stored
        // tag.
        tags.put(position, f.getTag());
        return f;
    }

    public Fragment getFragment(int position) {
        return fragmentManager.findFragmentByTag(tags.get(position));
    }
}
