/*
 * Shows a bubble popup with a list of price-condition items, drawn by an inner RecyclerView
 * adapter from the shared list mData. buildItems and buildQuoteItems each clear mData and refill
 * it for a market and a set of flags, and refresh and populate are shortcuts to buildItems. When
 * shown, the popup goes above or below its anchor depending on the free screen space. Clicking an
 * item reports it through mCallback, marks it selected via selectItem and dismisses the popup.
 * Dismissing restores the window's background alpha.
 */
package com.fentalor.stock.module.trade.views;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.fentalor.stock.R;
import com.fentalor.stock.module.quote.stockquote.views.BaseBubblePopup;
import com.fentalor.stock.utils.ResUtils;
import com.fentalor.stock.views.bubble.BubbleArrow;
import com.yx.basic.common.SingleManager;
import com.yx.basic.utils.UIUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import formatter.QuoteFormatter;

public class StallConditionPopup extends BaseBubblePopup {

    private Context context;
    private StallConditionAdapter adapter;

    /**
     * The adapter is attached before refresh fills mData. The arrow direction set here is replaced
     * each time the popup is shown.
     */
    public StallConditionPopup(@NonNull Context context, String market) {
        super(context);
        this.context = context;
        adapter = new StallConditionAdapter();
        mRecyclerView.setAdapter(adapter);
        mBubbleLayout.setArrowDirection(BubbleArrow.TOP_CENTER);
        refresh(market);
    }

    @Override
    public void dismiss() {
        // Resets the window's background alpha to fully opaque before closing. The content view's
        // context must be an Activity, or the cast throws ClassCastException.
        UIUtil.setBackgroundAlpha((Activity) getContentView().getContext(), 1f);
        super.dismiss();
    }

    @Override
    public void showAsDropDown(View anchor) {
        int[] locations = new int[2];
        anchor.getLocationOnScreen(locations);
        // Free space below the anchor is the screen height minus the navigation bar, the anchor's
        // height and its top y, and the popup drops down only when that space exceeds its real
        // height. For example, with a 2000px screen, a 100px navigation bar and an 80px anchor at
        // y 1700, 120px is left, so a taller popup is placed above.
        if (UIUtil.getWindowScreenHeight(anchor.getContext()) - UIUtil.getNavigationBarHeight((Activity) anchor.getContext())
                - anchor.getHeight() - locations[1] > getRealHeight(anchor.getContext())) {
            mBubbleLayout.setArrowDirection(BubbleArrow.TOP_CENTER);
            // The x offset centres the bubble under the anchor, with the bubble being one item
            // width plus a shadow on each side. For example, with anchor width 200px, item width
            // 112px and shadow 6px, the offset is (200 - 124) / 2 = 38px. The arrow points up
            // toward the anchor.
            super.showAsDropDown(anchor, (anchor.getWidth() - (getItemWidth(anchor.getContext()) + 2 * mBubbleLayout.getShadowSize())) / 2, UIUtil.dip2px(5.0F));
        } else {
            mBubbleLayout.setArrowDirection(BubbleArrow.BOTTOM_CENTER);
            // Above the anchor the position is absolute on the screen. The anchor's x is added to
            // the same centring offset, and y is the anchor's top plus 5dp minus the popup's real
            // height.
            super.showAtLocation(anchor, Gravity.NO_GRAVITY, locations[0] + (anchor.getWidth() - (getItemWidth(anchor.getContext()) + 2 * mBubbleLayout.getShadowSize())) / 2,
                    locations[1] + UIUtil.dip2px(5.0F) - getRealHeight(anchor.getContext()));
        }
        // Colour and shadow are set after the popup is placed, so the offsets above use whatever
        // shadow size the bubble held at the time of the call.
        mBubbleLayout.setBubbleColor(ResUtils.getTopColor(R.color.backgroundSecond));
        mBubbleLayout.setShadowSize(UIUtil.dip2px(3.0F));
        mBubbleLayout.setShadowColor(Color.parseColor("#3B000000"));
    }

    @Override
    protected int getItemHeight(Context context) {
        return UIUtil.dip2px(40.0F);
    }

    @Override
    protected int getItemWidth(Context context) {
        return UIUtil.dip2px(56.0F);
    }

    @Override
    protected void initItemData(Context context) {
        mData = new ArrayList<>();
    }

    /**
     * Passes showPrice as the fiveMode flag of buildItems, with price mode, latest-only and hide
     * all turned off.
     */
    public void populate(String market, boolean noBidOrder, boolean showPrice){
        buildItems(market, noBidOrder, false, false, showPrice, false);
    }
    public void refresh(String market) {
        populate(market, false, false);
    }

    /**
     * Refills mData without notifying the adapter. With every flag false, Hong Kong gives codes 2,
     * 1, 0, 5, 3, 4 and US gives 1, 0, 5, 3. With fiveMode on, an item with the empty code is
     * inserted before 0. Markets are compared with case-sensitive equals, so "HK" gives 2, 1, 0,
     * 3, 4 with no market-price item.
     */
    public void buildItems(String market, boolean noBidOrder, boolean priceMode, boolean latestOnly, boolean fiveMode,boolean isHide) {
        mData.clear();
        if (!latestOnly) {
            // the US market has no five-level buy/sell items
            if (!"us".equals(market)) {
                mData.add(new ConditionItem("2", ResUtils.getTopString(R.string.stock_detail_buy_five)));
            }
            mData.add(new ConditionItem("1", ResUtils.getTopString(R.string.stock_detail_buy_one)));
            if (fiveMode) {
                mData.add(new ConditionItem("", ResUtils.getTopString(R.string.price)));
            }
            mData.add(new ConditionItem("0", ResUtils.getTopString(R.string.latest_price)));

            if (!noBidOrder && !isHide && (("hk".equals(market) || "us".equals(market)))) {
                mData.add(new ConditionItem("5", ResUtils.getTopString(R.string.market_price)));
            }
            mData.add(new ConditionItem("3", ResUtils.getTopString(R.string.stock_detail_sell_one)));
            if (!"us".equals(market)) {
                mData.add(new ConditionItem("4", ResUtils.getTopString(R.string.stock_detail_sell_five)));
            }

        } else {
            // In latest-only mode the empty-code price item appears only when neither priceMode
            // nor noBidOrder is set, and the latest-price item 0 follows it.
            if (!priceMode && !noBidOrder) {
                mData.add(new ConditionItem("", ResUtils.getTopString(R.string.price)));
            }
            mData.add(new ConditionItem("0", ResUtils.getTopString(R.string.latest_price)));
        }
    }

    /**
     * Unlike buildItems, code "5" here carries the latest-price label and the empty code carries
     * the custom-price label. The list has two items without stall permission for the market and
     * four with it.
     */
    public void buildQuoteItems(String market) {
        mData.clear();
        mData.add(new ConditionItem("5", ResUtils.getTopString(R.string.latest_price)));
        mData.add(new ConditionItem("", ResUtils.getTopString(R.string.custom_price)));
        // follow-stall items need the matching quote permission
        if (!QuoteFormatter.hasStallPermission(SingleManager.getUserInfo().getQuotePermission(market))) {
            return;
        }
        mData.add(new ConditionItem("1", ResUtils.getTopString(R.string.follow_stall_buy_1)));
        mData.add(new ConditionItem("3", ResUtils.getTopString(R.string.follow_stall_sell_1)));

    }

    /**
     * Selection goes by code, not by identity, so every entry that shares item's code becomes
     * selected and all others are cleared. notifyDataSetChanged then rebinds each row so the new
     * state shows.
     */
    public void selectItem(ConditionItem item) {
        for (ConditionItem conditionItem : (List<ConditionItem>) mData) {
            conditionItem.setSelected(conditionItem.code.equals(item.code));
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Holds a condition code, its display label and a selection flag. The fields are
     * package-private and selectItem reads code directly.
     */
    public static class ConditionItem implements Serializable {

        String label;
        String code;
        boolean selected;

        public ConditionItem(String code, String label) {
            this.code = code;
            this.label = label;
        }



        /**
         * Known codes map to the labels used by buildQuoteItems. Any other code, including "0",
         * becomes the empty-code custom-price item, so the returned code can differ from the one
         * passed in.
         */
        public static ConditionItem createByCode(String code) {
            switch (code) {
                case "1":
                    return new ConditionItem("1", ResUtils.getTopString(R.string.follow_stall_buy_1));
                case "3":
                    return new ConditionItem("3", ResUtils.getTopString(R.string.follow_stall_sell_1));
                case "5":
                    return new ConditionItem("5", ResUtils.getTopString(R.string.latest_price));
                case "":
                    return new ConditionItem("", ResUtils.getTopString(R.string.custom_price));
                default:
                    return new ConditionItem("", ResUtils.getTopString(R.string.custom_price));
            }
        }

        public void setSelected(boolean selected) {
            this.selected = selected;
        }

        public String getLabel() {
            return label;
        }

        /**
         * Returns a title that can differ from the label, such as the stall titles for 1 and 3.
         * The empty code and any unknown code get the price title.
         */
        public String getTitle() {

            switch (code) {
                case "":
                    return ResUtils.getTopString(R.string.price);
                case "1":
                    return ResUtils.getTopString(R.string.title_stall_buy_1);
                case "3":
                    return ResUtils.getTopString(R.string.title_stall_sell_1);
                case "5":
                    return ResUtils.getTopString(R.string.latest_price);
            }
            return ResUtils.getTopString(R.string.price);
        }

        public String getCode() {
            return code;
        }

        public boolean isSelected() {
            return selected;
        }
    }

    class StallConditionAdapter extends RecyclerView.Adapter<StallConditionAdapter.StallConditionHolder> {

        @Override
        public StallConditionHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_stall_condtion_pop_v2, parent, false);
            StallConditionHolder viewHolder = new StallConditionHolder(itemView);
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(@NonNull StallConditionHolder holder, final int position) {
            bindItem(holder, position);
        }

        public void bindItem(StallConditionHolder holder, int position) {
            // Each bind copies the item's selection state to the TextView's selected flag, so rows
            // show the effect of selectItem after a rebind.
            holder.nameText.setSelected(((ConditionItem) mData.get(position)).isSelected());
            String name = ((ConditionItem) mData.get(position)).getLabel();
            holder.nameText.setText(name);
            // The listener keeps the position from bind time. When mCallback is null a click does
            // nothing at all. Otherwise the callback runs first, then the selection update, then
            // dismiss.
            holder.itemView.setOnClickListener(v -> {
                if (null != mCallback) {
                    mCallback.onItemClick(position, (ConditionItem) mData.get(position));
                    selectItem((ConditionItem) mData.get(position));
                    dismiss();
                }
            });
        }

        @Override
        public int getItemCount() {
            return mData.size();
        }

        class StallConditionHolder extends RecyclerView.ViewHolder {

            TextView nameText;

            public StallConditionHolder(View view) {
                super(view);
                nameText = (TextView) view.findViewById(R.id.notice_name_tv);
            }
        }
    }
}
