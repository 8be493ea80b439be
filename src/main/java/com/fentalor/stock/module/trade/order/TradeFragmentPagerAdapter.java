/*
 * Serves a fixed list of fragments and titles to a ViewPager. Each page's id is its fragment's
 * hash code. Two maps from that id to the page index, as a string, are filled at construction.
 * getItemPosition uses them to decide whether the pager keeps a page in place or drops it.
 */
package com.fentalor.stock.module.trade.order;

import android.util.SparseArray;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.yx.basic.base.BaseFragment;

import java.util.List;

public class TradeFragmentPagerAdapter extends FragmentPagerAdapter {
    private List titles;
    private List<Fragment> fragments;
    private SparseArray<String> positions;
    private SparseArray<String> secondaryPositions;
    private FragmentManager fragmentManager;

    public TradeFragmentPagerAdapter(FragmentManager fragmentManager,
                                     List<Fragment> fragments, List titles) {
        super(fragmentManager);
        this.titles = titles;
        this.fragments = fragments;
        this.fragmentManager = fragmentManager;
        positions = new SparseArray<>();
        secondaryPositions = new SparseArray<>();
        rebuildPositions();
        rebuildSecondaryPositions();
    }

    private void rebuildSecondaryPositions() {
        secondaryPositions.clear();
        for (int i = 0; i < fragments.size(); i++) {
            // Keys are the int form of getItemId, so the key equals the fragment's own hashCode()
            // and getItemPosition can look it up directly.
            secondaryPositions.put(Long.valueOf(getItemId(i)).intValue(), String.valueOf(i));
        }
    }

    private void rebuildPositions() {
        positions.clear();
        for (int i = 0; i < fragments.size(); i++) {
            positions.put(Long.valueOf(getItemId(i)).intValue(), String.valueOf(i));
        }
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    /**
     * Every fragment must be a BaseFragment, or this cast throws. Identical hash codes would give
     * two pages the same id.
     */
    @Override
    public long getItemId(int position) {
        return ((BaseFragment) fragments.get(position)).hashCode();
    }

    /**
     * A fragment whose hash code is not in secondaryPositions returns POSITION_NONE, so the pager
     * removes it. A match returns POSITION_UNCHANGED when positions holds the same index string
     * for that key, and POSITION_NONE when it holds a different one.
     */
    @Override
    public int getItemPosition(Object object) {
        int hashCode = object.hashCode();
        String position = secondaryPositions.get(hashCode);
        if (position == null) {
            return POSITION_NONE;
        }
        if (positions.size() > 0 && positions != null) {
            for (int i = 0; i < positions.size(); i++) {
                if (positions.keyAt(i) == hashCode) {
                    if (position.equals(positions.get(positions.keyAt(i)))) {
                        return POSITION_UNCHANGED;
                    } else {
                        return POSITION_NONE;
                    }
                }
            }
            return POSITION_UNCHANGED;
        }
        return POSITION_UNCHANGED;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Titles must be CharSequence values and cover every page index.
        return (CharSequence) titles.get(position);
    }
}
