/*
 * A FrameLayout with a private SwipeViewPager filling it and a row of dots at the bottom centre.
 * BannerAdapter builds each page through the PageCreator from the data list and reports 0 pages
 * until both are set. notifyDataSetChanged makes the pager recreate every page and rebuilds the
 * dots. Automatic turning is a Runnable posted on this view that reposts itself while
 * turningMillis is above 0; detaching removes it and reattaching posts it again. A page change
 * relights the dots and reports the page and its item to the listener.
 */
package com.fentalor.stock.views.banner;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.List;

/**
 * A row of pages that turns by itself, with a dot per page below: the pages are made by a
 * PageCreator over a list the caller keeps and changes in place (then notifyDataSetChanged).
 */
public class CustomBanner extends FrameLayout {

    public enum IndicatorStyle {
        NONE, ORDINARY
    }

    /** Makes and fills the page views. */
    public interface PageCreator<T> {
        View createView(Context context, int position);

        void bindView(Context context, View view, int position, T data);

        /** The part of the banner's width a page takes. */
        default float getPageWeight(int position) {
            return BannerDefaults.getPageWeight(this, position);
        }

        /** Whether taps on pages are passed on. */
        default boolean isPageEnabled() {
            return BannerDefaults.isPageEnabled(this);
        }
    }

    public interface OnPageStateChangeListener<T> {
        void onPageSelected(int position, T data);

        void onPageClick(int position, T data);
    }

    private final SwipeViewPager pager;
    private final LinearLayout indicator;
    private final BannerAdapter adapter = new BannerAdapter();
    private PageCreator<Object> creator;
    /**
     * setPages stores the caller's list by reference, which is why the caller can change it in
     * place and then call notifyDataSetChanged.
     */
    private List<Object> data = new ArrayList<>();
    private OnPageStateChangeListener<Object> listener;
    private IndicatorStyle indicatorStyle = IndicatorStyle.ORDINARY;
    private long turningMillis;
    private final Runnable turn = new Runnable() {
        @Override
        public void run() {
            int count = adapter.getCount();
            if (count > 1) {
                // Moves with animation to (current + 1) % count, so with 3 pages, page 2 goes to
                // page 0. With 0 or 1 page it only reschedules.
                pager.setCurrentItem((pager.getCurrentItem() + 1) % count, true);
            }
            // stopTurning sets turningMillis to 0, so a run already in progress does not post
            // again.
            if (turningMillis > 0) {
                postDelayed(this, turningMillis);
            }
        }
    };

    public CustomBanner(Context context) {
        this(context, null);
    }

    public CustomBanner(Context context, AttributeSet attrs) {
        super(context, attrs);
        pager = new SwipeViewPager(context);
        pager.setAdapter(adapter);
        addView(pager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        indicator = new LinearLayout(context);
        indicator.setOrientation(LinearLayout.HORIZONTAL);
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        params.bottomMargin = dp(8);
        addView(indicator, params);
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                updateIndicator();
                // The bounds check covers a list that shrank before the adapter was notified.
                if (listener != null && position < data.size()) {
                    listener.onPageSelected(position, data.get(position));
                }
            }
        });
    }

    @SuppressWarnings("unchecked")
    public <T> void setPages(PageCreator<T> creator, List<T> data) {
        // The unchecked casts rely on the creator, the list and the listener sharing one element
        // type. A mismatch shows up as a ClassCastException inside the creator's or listener's
        // typed methods.
        this.creator = (PageCreator<Object>) creator;
        this.data = (List<Object>) data;
        notifyDataSetChanged();
    }

    @SuppressWarnings("unchecked")
    public <T> void setOnPageStateChangeListener(OnPageStateChangeListener<T> listener) {
        this.listener = (OnPageStateChangeListener<Object>) listener;
    }

    public void notifyDataSetChanged() {
        adapter.notifyDataSetChanged();
        indicator.removeAllViews();
        // One 6dp white dot with 3dp side margins per page. Brightness is set afterwards by
        // updateIndicator.
        for (int i = 0; i < adapter.getCount(); i++) {
            View dot = new View(getContext());
            GradientDrawable shape = new GradientDrawable();
            shape.setShape(GradientDrawable.OVAL);
            shape.setColor(Color.WHITE);
            dot.setBackground(shape);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(dp(6), dp(6));
            params.leftMargin = dp(3);
            params.rightMargin = dp(3);
            indicator.addView(dot, params);
        }
        updateIndicator();
    }

    private void updateIndicator() {
        // IndicatorStyle.NONE only hides the row; the dots are still built.
        indicator.setVisibility(indicatorStyle == IndicatorStyle.NONE ? GONE : VISIBLE);
        for (int i = 0; i < indicator.getChildCount(); i++) {
            // With the current item 1 of 3, the dot alphas are 0.4, 1 and 0.4.
            indicator.getChildAt(i).setAlpha(i == pager.getCurrentItem() ? 1f : 0.4f);
        }
    }

    /** Turns to the next page every millis, the last page wrapping to the first. */
    public void startTurning(long millis) {
        // Stopping first prevents a second call from leaving two posts of turn pending. A millis
        // value of 0 or less turns only once, because run reposts only when turningMillis is above
        // 0.
        stopTurning();
        turningMillis = millis;
        postDelayed(turn, millis);
    }

    public void stopTurning() {
        turningMillis = 0;
        removeCallbacks(turn);
    }

    /** Whether the user may swipe between pages. */
    public void setScroll(boolean scroll) {
        pager.swipeEnabled = scroll;
    }

    public void setIndicatorStyle(IndicatorStyle style) {
        indicatorStyle = style;
        updateIndicator();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Turning pauses while the view is detached, but turningMillis is kept so
        // onAttachedToWindow can resume it.
        removeCallbacks(turn);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (turningMillis > 0) {
            // Removing before posting avoids two pending posts if the view is attached again
            // without a detach in between.
            removeCallbacks(turn);
            postDelayed(turn, turningMillis);
        }
    }

    private int dp(int value) {
        // Math.round on the float product: at density 2.75, dp(6) = round(16.5) = 17.
        return Math.round(value * getResources().getDisplayMetrics().density);
    }

    private final class BannerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            // Because the count is 0 while creator is null, the pager never calls the methods
            // below that use creator before setPages.
            return creator == null || data == null ? 0 : data.size();
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            return view == object;
        }

        @Override
        public float getPageWidth(int position) {
            // A weight below 1 makes a page narrower than the banner, so part of the next page
            // shows.
            return creator.getPageWeight(position);
        }

        @Override
        public int getItemPosition(@NonNull Object object) {
            // POSITION_NONE makes the pager destroy and recreate every page on
            // notifyDataSetChanged, so items changed in place are bound again.
            return POSITION_NONE;
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            View view = creator.createView(getContext(), position);
            creator.bindView(getContext(), view, position, data.get(position));
            // When isPageEnabled is false, no click listener is set on the page.
            if (creator.isPageEnabled()) {
                view.setOnClickListener(v -> {
                    // The item is read at click time, so it reflects in-place changes to the list.
                    // The bounds check covers a list that has shrunk.
                    if (listener != null && position < data.size()) {
                        listener.onPageClick(position, data.get(position));
                    }
                });
            }
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            container.removeView((View) object);
        }
    }

    private static final class SwipeViewPager extends ViewPager {
        boolean swipeEnabled = true;

        SwipeViewPager(Context context) {
            super(context);
        }

        @Override
        public boolean onInterceptTouchEvent(MotionEvent ev) {
            // Uses the same gating as ScrollViewPager: when swipe is off, the pager neither
            // intercepts nor handles touches.
            return swipeEnabled && super.onInterceptTouchEvent(ev);
        }

        @Override
        public boolean onTouchEvent(MotionEvent ev) {
            return swipeEnabled && super.onTouchEvent(ev);
        }
    }
}
