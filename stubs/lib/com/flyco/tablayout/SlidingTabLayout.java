// Stands in for FlycoTabLayout's com.flyco.tablayout.SlidingTabLayout (not served): a row of titles
// over a ViewPager, the selected one in the selected colour with an indicator bar under it, and an
// underline across the bottom.
package com.flyco.tablayout;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.flyco.tablayout.listener.OnTabSelectListener;

public class SlidingTabLayout extends HorizontalScrollView {
    private final LinearLayout tabsContainer;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ViewPager viewPager;
    private String[] titles;
    private OnTabSelectListener listener;
    private int textSelectColor = Color.BLACK;
    private int textUnselectColor = Color.GRAY;
    private int indicatorColor = Color.TRANSPARENT;
    private float indicatorHeight = 2;
    private float indicatorWidth = -1;
    private int underlineColor = Color.TRANSPARENT;
    private float underlineHeight;

    public SlidingTabLayout(Context context) {
        this(context, null);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        setFillViewport(true);
        setWillNotDraw(false);
        tabsContainer = new LinearLayout(context);
        addView(tabsContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * The library throws IllegalStateException when the pager or its adapter is null, the titles
     * are empty or their count differs from the page count; this stub checks none of these.
     */
    public void setViewPager(ViewPager viewPager, String[] titles) {
        this.viewPager = viewPager;
        this.titles = titles;
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // The indicator jumps only when a page is selected, whereas the library slides it
                // along with the page's scroll offset.
                updateTabStyles();
            }
        });
        notifyDataSetChanged();
    }

    public void notifyDataSetChanged() {
        tabsContainer.removeAllViews();
        int padding = dp(10);
        for (int i = 0; i < titles.length; i++) {
            TextView tab = new TextView(getContext());
            tab.setText(titles[i]);
            tab.setGravity(Gravity.CENTER);
            tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            tab.setPadding(padding, 0, padding, 0);
            final int position = i;
            tab.setOnClickListener(v -> onTabClick(position));
            // Every tab gets an equal share of the width here, whereas the library sizes tabs to
            // their text unless equal spacing is turned on.
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f);
            lp.gravity = Gravity.CENTER_VERTICAL;
            tabsContainer.addView(tab, lp);
        }
        updateTabStyles();
    }

    private void onTabClick(int position) {
        if (viewPager.getCurrentItem() != position) {
            viewPager.setCurrentItem(position);
            if (listener != null) {
                listener.onTabSelect(position);
            }
        } else if (listener != null) {
            listener.onTabReselect(position);
        }
    }

    public int getCurrentTab() {
        return viewPager == null ? 0 : viewPager.getCurrentItem();
    }

    public void setCurrentTab(int index) {
        viewPager.setCurrentItem(index);
    }

    public TextView getTitleView(int index) {
        return (TextView) tabsContainer.getChildAt(index);
    }

    public void setOnTabSelectListener(OnTabSelectListener listener) {
        this.listener = listener;
    }

    public void setTextUnselectColor(int color) {
        textUnselectColor = color;
        updateTabStyles();
    }

    public void setIndicatorColor(int color) {
        indicatorColor = color;
        invalidate();
    }

    /** In dp. */
    public void setIndicatorHeight(float height) {
        indicatorHeight = height;
        invalidate();
    }

    /** In dp; below 0 the indicator is as wide as its tab. */
    public void setIndicatorWidth(float width) {
        indicatorWidth = width;
        invalidate();
    }

    public void setUnderlineColor(int color) {
        underlineColor = color;
        invalidate();
    }

    /** In dp. */
    public void setUnderlineHeight(float height) {
        underlineHeight = height;
        invalidate();
    }

    private void updateTabStyles() {
        int current = viewPager == null ? 0 : viewPager.getCurrentItem();
        for (int i = 0; i < tabsContainer.getChildCount(); i++) {
            TextView tab = (TextView) tabsContainer.getChildAt(i);
            tab.setSelected(i == current);
            tab.setTextColor(i == current ? textSelectColor : textUnselectColor);
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int height = getHeight();
        if (underlineHeight > 0) {
            paint.setColor(underlineColor);
            canvas.drawRect(0, height - dp(underlineHeight), tabsContainer.getWidth(), height, paint);
        }
        View tab = viewPager == null ? null : tabsContainer.getChildAt(viewPager.getCurrentItem());
        if (tab != null && indicatorHeight > 0) {
            float width = indicatorWidth < 0 ? tab.getWidth() : dp(indicatorWidth);
            float left = tab.getLeft() + (tab.getWidth() - width) / 2;
            paint.setColor(indicatorColor);
            canvas.drawRect(left, height - dp(indicatorHeight), left + width, height, paint);
        }
    }

    private int dp(float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }
}
