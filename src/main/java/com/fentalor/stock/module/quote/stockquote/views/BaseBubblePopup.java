/*
 * The constructor builds a frame holding a BubbleLayout, which wraps a vertical RecyclerView with
 * dividers. It then makes the popup wrap its content, take focus and close on outside taps.
 * Subclasses give the item width and height, set the adapter and may override initItemData.
 * setData refills mData in place and notifies any adapter. getRealHeight derives the popup's
 * height from the item count.
 */
package com.fentalor.stock.module.quote.stockquote.views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.PopupWindow;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fentalor.stock.views.bubble.BubbleLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * A popup list in a bubble: a {@link BubbleLayout} inside a frame, holding a vertical list of
 * {@link #mData}. Subclasses set the list's adapter, give the item size and report taps through
 * {@link #mCallback}.
 */
public abstract class BaseBubblePopup extends PopupWindow {
    protected BubbleLayout mBubbleLayout;
    protected RecyclerView mRecyclerView;
    protected List mData;
    protected ItemCallback mCallback;

    public BaseBubblePopup(Context context) {
        super(context);
        // Called from the base constructor, so an override runs before the subclass's own fields
        // are initialised. The same holds for getItemWidth a few lines below.
        initItemData(context);
        mRecyclerView = new RecyclerView(context);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(context));
        mRecyclerView.addItemDecoration(new DividerItemDecoration(context, DividerItemDecoration.VERTICAL));
        mBubbleLayout = new BubbleLayout(context);
        mBubbleLayout.addView(mRecyclerView, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        FrameLayout root = new FrameLayout(context);
        root.addView(mBubbleLayout, new FrameLayout.LayoutParams(
                getItemWidth(context) + 2 * mBubbleLayout.getShadowSize(), ViewGroup.LayoutParams.WRAP_CONTENT));
        setContentView(root);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setOutsideTouchable(true);
        // The background is transparent so the bubble draws its own look. PopupWindow needs a
        // background for outside-touch dismissal on older Android versions.
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    protected void initItemData(Context context) {
        mData = new ArrayList<>();
    }

    protected abstract int getItemWidth(Context context);

    protected abstract int getItemHeight(Context context);

    /**
     * The height the popup takes: every item, the bubble's shadow on both edges and its arrow.
     */
    protected int getRealHeight(Context context) {
        // The null checks cover a call made before the bubble is built.
        int shadow = mBubbleLayout == null ? 0 : mBubbleLayout.getShadowSize();
        int chrome = mBubbleLayout == null ? 0 : mBubbleLayout.getPaddingTop() + mBubbleLayout.getPaddingBottom();
        // The frame part is the larger of the bubble's vertical padding and twice its shadow. For
        // example, padding 24 and shadow 8 give 24; with three 40px items the height is 144.
        return Math.max(chrome, 2 * shadow) + mData.size() * getItemHeight(context);
    }

    public void setData(List<?> data) {
        // mData is refilled in place, so an adapter holding the same list sees the new items.
        mData.clear();
        mData.addAll(data);
        // With no adapter set yet, only the data changes.
        if (mRecyclerView.getAdapter() != null) {
            mRecyclerView.getAdapter().notifyDataSetChanged();
        }
    }

    public void setCallback(ItemCallback callback) {
        mCallback = callback;
    }

    /**
     * A tap on the item at position.
     */
    public interface ItemCallback {
        void onItemClick(int position, Object item);
    }
}
