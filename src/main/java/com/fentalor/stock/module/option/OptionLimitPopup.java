/*
 * Shows a bubble popup that lists option-limit choices in the RecyclerView supplied by
 * BaseBubblePopup and highlights the current choice. The constructor installs the adapter,
 * replaces any existing divider, points the arrow, and stores the list and the initial selection.
 * showAsDropDown measures the screen space below the anchor and opens the bubble downward with a
 * top arrow, or upward with a bottom arrow when it would not fit. Tapping a row records it as
 * selected, redraws, dismisses the popup, then passes the position and item to mCallback if one is
 * set.
 */
package com.fentalor.stock.module.option;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fentalor.stock.R;
import com.fentalor.stock.module.quote.stockquote.views.BaseBubblePopup;
import com.fentalor.stock.utils.ResUtils;
import com.fentalor.stock.views.bubble.BubbleArrow;
import com.fentalor.stock.views.itemdivider.HorizontalDividerItemDecoration;
import com.yx.basic.utils.UIUtil;

import java.util.List;

/**
 * 期权选项弹窗
 */
public class OptionLimitPopup extends BaseBubblePopup {

    /**
     * Rows are matched to this by reference (==), so the item passed in must be the same instance
     * held in the list or nothing is highlighted.
     */
    private OptionLimitItem selectedItem;
    private OptionLimitAdapter adapter = new OptionLimitAdapter();

    public OptionLimitPopup(Context context, List<OptionLimitItem> mData, OptionLimitItem item) {
        super(context);
        mRecyclerView.setAdapter(adapter);
        // The divider is swapped only when the base popup already added one; if it has none, the
        // list stays without dividers.
        if (mRecyclerView.getItemDecorationCount() > 0) {
            mRecyclerView.removeItemDecorationAt(0);
            mRecyclerView.addItemDecoration(new HorizontalDividerItemDecoration.Builder(context)
                    .color(ResUtils.getTopColor(R.color.dividerColor))
                    .size(context.getResources().getDimensionPixelSize(R.dimen.divider_height))
                    .margin(UIUtil.dip2px(2.0f))
                    .build());
        }
        mBubbleLayout.setArrowDirection(BubbleArrow.TOP);
        mBubbleLayout.setArrowPosition(UIUtil.dip2px(24.0f));
        selectedItem = item;
        // The adapter reads this list for its count and rows, so it must be non-null before the
        // popup is shown.
        this.mData = mData;
    }

    @Override
    protected int getItemWidth(Context context) {
        return UIUtil.dip2px(40.0f);
    }

    @Override
    protected int getItemHeight(Context context) {
        return UIUtil.dip2px(25.0f);
    }

    @Override
    public void showAsDropDown(View anchor) {
        int[] location = new int[2];
        anchor.getLocationOnScreen(location);
        // Free space below is window height minus navigation bar minus anchor height minus anchor
        // top. For example, a window of 2000 px, a 100 px bar, and a 100 px anchor at y 1700 leave
        // 100 px; a 150 px popup then opens above. The anchor's context must be an Activity
        // because of the cast.
        if (UIUtil.getWindowScreenHeight(anchor.getContext()) - UIUtil.getNavigationBarHeight((Activity) anchor.getContext())
                - anchor.getHeight() - location[1] > getRealHeight(anchor.getContext())) {
            mBubbleLayout.setArrowDirection(BubbleArrow.TOP_CENTER);
            // The x offset centres the bubble, whose width is the item width plus shadow on both
            // sides: a 200 px anchor, 120 px items and a 10 px shadow give (200 - 140) / 2 = 30.
            super.showAsDropDown(anchor, (anchor.getWidth() - (getItemWidth(anchor.getContext()) + 2 * mBubbleLayout.getShadowSize())) / 2, UIUtil.dip2px(2.0f));
        } else {
            mBubbleLayout.setArrowDirection(BubbleArrow.BOTTOM_CENTER);
            // This branch uses absolute screen coordinates: the top is the anchor's y, minus a 2
            // dp gap, minus the popup's full height.
            super.showAtLocation(anchor, Gravity.NO_GRAVITY, location[0] + (anchor.getWidth() - (getItemWidth(anchor.getContext()) + 2 * mBubbleLayout.getShadowSize())) / 2, location[1] - UIUtil.dip2px(2.0f) - getRealHeight(anchor.getContext()));
        }
    }


    /**
     * 选项列表适配器
     */
    class OptionLimitAdapter extends RecyclerView.Adapter<OptionLimitAdapter.LimitViewHolder> {


        @Override
        public LimitViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_option_limit, parent, false);
            return new LimitViewHolder(view);
        }

        @Override
        public void onBindViewHolder(LimitViewHolder holder, int position) {
            bindItem(holder, position);
        }

        private void bindItem(LimitViewHolder holder, int position) {
            // Highlight state is decided by reference equality with selectedItem, in both the
            // selected flag and the text colour.
            holder.textView.setSelected(selectedItem == mData.get(position));
            holder.textView.setTextColor(ResUtils.getTopColor(selectedItem == mData.get(position) ? R.color.colorPrimary : R.color.dark_default_text_color));
            holder.textView.setText(String.valueOf(((OptionLimitItem) mData.get(position)).label));
            // The lambda captures the bind-time position; notifyDataSetChanged rebinds every row,
            // which moves the highlight and refreshes these listeners. The popup is dismissed
            // before the callback runs.
            holder.textView.setOnClickListener(view -> {
                selectedItem = (OptionLimitItem) mData.get(position);
                adapter.notifyDataSetChanged();
                OptionLimitPopup.this.dismiss();
                if (mCallback != null) {
                    mCallback.onItemClick(position, (OptionLimitItem) mData.get(position));
                }
            });
        }

        @Override
        public int getItemCount() {
            return mData.size();
        }

        class LimitViewHolder extends RecyclerView.ViewHolder {
            TextView textView;
            public LimitViewHolder(View itemView) {
                super(itemView);
                textView = itemView.findViewById(R.id.option_limit);
            }
        }
    }

    /**
     * label is shown through String.valueOf, so a null label appears as the text "null".
     */
    public static class OptionLimitItem {
        public int value;
        public String label;
        public int index;

        public OptionLimitItem(int v, String l, int i) {
            this.value = v;
            this.label = l;
            this.index = i;
        }
    }
}
