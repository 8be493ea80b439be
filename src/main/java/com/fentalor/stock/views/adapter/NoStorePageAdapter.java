package com.fentalor.stock.views.adapter;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

/**
 * A pager adapter over fragments that the owner keeps in its own lists; unlike a state adapter it
 * stores no saved state of the pages.
 */
public abstract class NoStorePageAdapter extends FragmentPagerAdapter {
    public NoStorePageAdapter(FragmentManager fm, int behavior) {
        super(fm, behavior);
    }
}
