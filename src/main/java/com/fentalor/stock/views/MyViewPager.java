/*
 * A ViewPager subclass that adds no behaviour; its one constructor passes the XML arguments
 * straight through.
 */
package com.fentalor.stock.views;

import android.content.Context;
import android.util.AttributeSet;

import androidx.viewpager.widget.ViewPager;

/**
 * The app's pager of full-screen pictures.
 */
public class MyViewPager extends ViewPager {

    public MyViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
