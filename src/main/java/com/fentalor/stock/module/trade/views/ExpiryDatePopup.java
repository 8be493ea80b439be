/*
 * Builds and shows a bubble popup listing order validity choices for a trade form. updateOptions
 * fills the shared mData list with ExpiryOption entries chosen from market, order type, several
 * flags and feature switches, and skips the rebuild when the same inputs repeat. showAsDropDown
 * places the bubble below or above its anchor, dims the activity and marks as selected the entry
 * whose label matches the anchor's text. The inner adapter binds mData rows and, when a callback
 * is set, reports the tapped option and closes the popup. defaultExpiry gives the starting choice
 * without needing an instance.
 */
package com.fentalor.stock.module.trade.views;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.fentalor.stock.R;
import com.fentalor.stock.module.quote.stockquote.views.BaseBubblePopup;
import com.fentalor.stock.utils.ResUtils;
import com.fentalor.stock.views.bubble.BubbleArrow;
import com.yx.basic.common.SingleManager;
import com.yx.basic.common.feature.Feature;
import com.yx.basic.common.feature.IFeatureStrategy;
import com.yx.basic.model.optstock.utils.StockUtils;
import com.yx.basic.utils.UIUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ExpiryDatePopup extends BaseBubblePopup {

    /** The validities offered. */
    public int getItemCount() {
        return mData.size();
    }

    /**
     * Combined input key of the last rebuild. It is null at first, and the built key is a
     * concatenation that is never null, so the first updateOptions call always builds.
     */
    private String lastKey;
    private Context context;
    private OptionAdapter adapter;

    /**
     * Sets the adapter on the base class's list and stretches the popup to full width, with the
     * bubble inset 18dp from each side.
     */
    public ExpiryDatePopup(Context context) {
        super(context);
        this.context = context;
        adapter = new OptionAdapter();
        mRecyclerView.setAdapter(adapter);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.leftMargin = UIUtil.dip2px(18.0f);
        layoutParams.rightMargin = UIUtil.dip2px(18.0f);
        mBubbleLayout.setLayoutParams(layoutParams);
    }


    /**
     * TextUtils.equals treats two nulls as equal and a null against a string as different.
     */
    private boolean isKeyChanged(String key) {
        return !TextUtils.equals(lastKey, key);
    }

    /**
     * Returns false and keeps the current list when the key is unchanged. The key joins currency,
     * order key, order code, isDayAble, isOpen and isDlc, so for example "usLMT" + getCode() +
     * "truefalsefalse". A change in isOpen alone therefore rebuilds the list.
     */
    public boolean updateOptions(String currencyCode, OrderTypePopup.OrderType orderType, boolean isDayAble, boolean isOpen, boolean isDlc) {
        // code is the order type's key; the LMT, ELMT, SP, MKT and NIGHT_LMT checks below all test
        // this value case-insensitively.
        String code = orderType.getKey();

        String keyString = currencyCode + code + orderType.getCode() + isDayAble + isOpen + isDlc;

        if (!isKeyChanged(keyString)) {
            return false;
        }

        // The key is stored before the list is built, so a repeat call with the same inputs keeps
        // whatever this call produces, including an empty list.
        lastKey = keyString;
        mData.clear();
        boolean isOSmartOrder = "NIGHT_LMT".equalsIgnoreCase(code);
        // && binds tighter than ||, so this reads (hk and isDayAble) or isOpen or isDlc or a
        // NIGHT_LMT order; for example a us order with isOpen true also lands here. Any match
        // gives a single DAY entry and returns before any feature switch is consulted.
        if ("hk".equalsIgnoreCase(currencyCode)
                && isDayAble
                || isOpen
                || isDlc
                || isOSmartOrder
        ) {
            mData.add(ExpiryOption.of("DAY"));
            return true;
        }

        IFeatureStrategy featureStrategy = SingleManager.getFeatureStrategy();

        // Condition orders always offer DAY, and GTD only when CONDITION_GTDORDER is switched on.
        if (orderType.isConditionOrder()) {
            mData.add(ExpiryOption.of("DAY"));
            if (featureStrategy.isSupportFeature(Feature.CONDITION_GTDORDER)) {
                mData.add(ExpiryOption.of("GTD"));
            }
        } else if (orderType.isSmartOrder()) {
            // Smart orders get the codes 1, 10 and 13, labelled by ExpiryOption.of; 10 is also
            // what defaultExpiry returns for these orders outside crypto markets.
            mData.add(ExpiryOption.of("1"));
            mData.add(ExpiryOption.of("10"));
            mData.add(ExpiryOption.of("13"));
        } else {

            // DAY depends on one switch for every market. The other four start false and are
            // filled from the market's own switches, so a market matching none of the checks below
            // keeps them false.
            boolean isSupportDay = featureStrategy.isSupportFeature(Feature.ORDER_TIME_DAY);
            boolean isSupportFOK = false;
            boolean isSupportFAK = false;
            boolean isSupportGTD = false;
            boolean isSupportGTC = false;
            if ("hk".equalsIgnoreCase(currencyCode)) {
                isSupportFOK = featureStrategy.isSupportFeature(Feature.ORDER_TIME_FOK_HK);
                isSupportFAK = featureStrategy.isSupportFeature(Feature.ORDER_TIME_FAK_HK);
                isSupportGTD = featureStrategy.isSupportFeature(Feature.ORDER_TIME_GTD_HK);
                isSupportGTC = featureStrategy.isSupportFeature(Feature.ORDER_TIME_GTC_HK);

            }
            if ("us".equalsIgnoreCase(currencyCode)) {
                isSupportFOK = featureStrategy.isSupportFeature(Feature.ORDER_TIME_FOK_US);
                isSupportFAK = featureStrategy.isSupportFeature(Feature.ORDER_TIME_FAK_US);
                isSupportGTD = featureStrategy.isSupportFeature(Feature.ORDER_TIME_GTD_US);
                isSupportGTC = featureStrategy.isSupportFeature(Feature.ORDER_TIME_GTC_US);
            }

            if (StockUtils.isHSMarket(currencyCode)) {
                isSupportFOK = featureStrategy.isSupportFeature(Feature.ORDER_TIME_FOK_ASHARE);
                isSupportFAK = featureStrategy.isSupportFeature(Feature.ORDER_TIME_FAK_ASHARE);
                isSupportGTD = featureStrategy.isSupportFeature(Feature.ORDER_TIME_GTD_ASHARE);
                isSupportGTC = featureStrategy.isSupportFeature(Feature.ORDER_TIME_GTC_ASHARE);
            }

            // For hk only ELMT, LMT and SP order types list entries, in the order DAY, FOK, FAK,
            // GTD, GTC, each kept only if its switch is on; other hk order types end with an empty
            // list.
            if ("hk".equalsIgnoreCase(currencyCode)) {
                if ("ELMT".equalsIgnoreCase(code)
                        || "LMT".equalsIgnoreCase(code)
                        || "SP".equalsIgnoreCase(code)
                ){
                    if (isSupportDay) {
                        mData.add(ExpiryOption.of("DAY"));
                    }
                    if (isSupportFOK) {
                        mData.add(ExpiryOption.of("FOK"));
                    }
                    if (isSupportFAK) {
                        mData.add(ExpiryOption.of("FAK"));
                    }
                    if (isSupportGTD) {
                        mData.add(ExpiryOption.of("GTD"));
                    }
                    if (isSupportGTC) {
                        mData.add(ExpiryOption.of("GTC"));
                    }
                }
            }

            // us and the market tested by isHSMarket, whose switches are the ASHARE ones, list
            // entries only for LMT orders, in the same order as hk.
            if ("us".equalsIgnoreCase(currencyCode)) {
                if ("LMT".equalsIgnoreCase(code)) {
                    if (isSupportDay) {
                        mData.add(ExpiryOption.of("DAY"));
                    }
                    if (isSupportFOK) {
                        mData.add(ExpiryOption.of("FOK"));
                    }
                    if (isSupportFAK) {
                        mData.add(ExpiryOption.of("FAK"));
                    }
                    if (isSupportGTD) {
                        mData.add(ExpiryOption.of("GTD"));
                    }
                    if (isSupportGTC) {
                        mData.add(ExpiryOption.of("GTC"));
                    }
                }
            }

            if (StockUtils.isHSMarket(currencyCode)) {
                if ("LMT".equalsIgnoreCase(code)) {
                    if (isSupportDay) {
                        mData.add(ExpiryOption.of("DAY"));
                    }
                    if (isSupportFOK) {
                        mData.add(ExpiryOption.of("FOK"));
                    }
                    if (isSupportFAK) {
                        mData.add(ExpiryOption.of("FAK"));
                    }
                    if (isSupportGTD) {
                        mData.add(ExpiryOption.of("GTD"));
                    }
                    if (isSupportGTC) {
                        mData.add(ExpiryOption.of("GTC"));
                    }
                }
            }

            //加密货币
            if (StockUtils.isCryptosMarket(currencyCode)) {
                // LMT offers GTC then FAK and MKT offers GTC only, with no switch consulted; no
                // other order type gets entries here.
                if ("LMT".equalsIgnoreCase(code)) {
                    mData.add(ExpiryOption.of("GTC"));
                    mData.add(ExpiryOption.of("FAK"));
                }
                if ("MKT".equalsIgnoreCase(code)) {
                    mData.add(ExpiryOption.of("GTC"));
                }
            }
        }

        // Reaching here means the list was rebuilt even if nothing was added: a us MKT order
        // leaves mData empty and still returns true.
        return true;
    }


    /**
     * Crypto markets are checked before the smart-order test, so a smart crypto order still gets
     * GTC; other smart orders get 10 and every remaining case DAY.
     */
    public static ExpiryOption defaultExpiry(String currencyCode, OrderTypePopup.OrderType orderType,
                                             boolean isOpen) {


        if (StockUtils.isCryptosMarket(currencyCode)) {
            return ExpiryOption.of("GTC");
        }

        if (orderType.isSmartOrder()) {
            return ExpiryOption.of("10");
        }

        return ExpiryOption.of("DAY");
    }

    /**
     * Binds rows straight from the outer popup's mData rather than from a list of its own.
     */
    private class OptionAdapter extends RecyclerView.Adapter {

        /**
         * The selected flag drives the row's selected state. The click listener captures the bound
         * position; a tap reports that option and closes the popup only when mCallback is set,
         * otherwise it does nothing.
         */
        public void bindItem(OptionHolder holder, int position) {
            holder.nameView.setSelected(((ExpiryOption) mData.get(position)).isSelected());
            holder.nameView.setText(((ExpiryOption) mData.get(position)).getLabel());
            holder.itemView.setOnClickListener(view -> {
                if (mCallback != null) {
                    mCallback.onItemClick(position, (ExpiryOption) mData.get(position));
                    ExpiryDatePopup.this.dismiss();
                }
            });
        }


        @Override
        public int getItemCount() {
            return mData.size();
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            bindItem((OptionHolder) holder, position);
        }

        @NonNull
        @Override
        public OptionHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // Inflated against parent without attaching, so RecyclerView adds the row itself.
            View root = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_expiry_date_pop, parent,
                    false);
            return new OptionHolder(root);
        }

        class OptionHolder extends RecyclerView.ViewHolder {
            TextView nameView;

            public OptionHolder(@NonNull View itemView) {
                super(itemView);
                nameView = itemView.findViewById(R.id.notice_name_tv);
            }
        }
    }

    /**
     * One validity choice: value is the code passed to of, label is the localised text shown in
     * the list and matched in showAsDropDown, and selected is the row highlight.
     */
    public static class ExpiryOption implements Serializable {
        String value;
        String label;
        boolean selected;

        public ExpiryOption(String value, String label) {
            this.value = value;
            this.label = label;
        }

        /**
         * Codes not listed fall back to the good-for-the-day label but keep their own value, and 1
         * shares that label with DAY. selected starts false.
         */
        public static ExpiryOption of(String timeInForce) {
            int resId = R.string.good_for_the_day;
            switch (timeInForce) {
                case "DAY":
                    resId = R.string.good_for_the_day;
                    break;
                case "10":
                    resId = R.string.ninety_day;
                    break;
                case "GTC":
                    resId = R.string.good_till_cancelled;
                    break;
                case "FOK":
                    resId = R.string.good_fok;
                    break;
                case "GTD":
                    resId = R.string.good_till_date;
                    break;
                case "FAK":
                    resId = R.string.good_fak;
                    break;
                case "13":
                    resId = R.string.hundred_twenty_day;
                    break;
                case "1":
                    resId = R.string.good_for_the_day;
            }
            return new ExpiryOption(timeInForce, ResUtils.getTopString(resId));
        }

        public String getLabel() {
            return label;
        }

        public boolean isSelected() {
            return selected;
        }

        public String getValue() {
            return value;
        }

        public void setSelected(boolean selected) {
            this.selected = selected;
        }


    }

    @Override
    public void showAsDropDown(View anchor) {
        // A detached anchor has no screen position, so the popup is not shown and the background
        // stays undimmed.
        if(!anchor.isAttachedToWindow()){

            return;
        }
        // Dims the activity to 0.6; dismiss restores it to 1.
        UIUtil.setBackgroundAlpha((Activity) getContentView().getContext(), 0.6f);

        int[] location = new int[2];
        anchor.getLocationOnScreen(location);
        // Space below the anchor is screen height minus navigation bar, anchor height and anchor
        // top; for example 2000 - 100 - 80 - 1500 = 320 px. If getRealHeight gives 400 the bubble
        // opens above with a bottom arrow, otherwise below with a top arrow.
        if (UIUtil.getWindowScreenHeight(anchor.getContext())
                - UIUtil.getNavigationBarHeight((Activity) anchor.getContext())
                - anchor.getHeight()
                - location[1] > getRealHeight(anchor.getContext())) {
            mBubbleLayout.setArrowDirection(BubbleArrow.TOP_CENTER);

            // The x offset centres a bubble of item width plus a shadow on each side under the
            // anchor: anchor 600 px, item 300 px and shadow 10 px give (600 - 320) / 2 = 140. The
            // -5dp pulls the bubble up onto the anchor.
            super.showAsDropDown(anchor, (anchor.getWidth()
                    - (getItemWidth(anchor.getContext()) + mBubbleLayout.getShadowSize() * 2)) / 2,
                    -UIUtil.dip2px(5.0f));
        } else {
            mBubbleLayout.setArrowDirection(BubbleArrow.BOTTOM_CENTER);

            // Above the anchor the position is absolute: the same centring is added to the
            // anchor's screen x, and y is set so the bubble's bottom sits 5dp below the anchor's
            // top.
            super.showAtLocation(anchor, Gravity.NO_GRAVITY,
                    location[0] + (anchor.getWidth()
                            - (getItemWidth(anchor.getContext()) + mBubbleLayout.getShadowSize() * 2)) / 2,
                    location[1] + UIUtil.dip2px(5.0f) - getRealHeight(anchor.getContext()));
        }
        // The anchor's current text identifies the chosen option: every entry whose label equals
        // it is marked selected, all others are cleared, then the rows rebind. Anchors that are
        // not TextViews leave earlier marks as they were.
        if (anchor instanceof TextView){
            String label = ((TextView)anchor).getText().toString();
            for (ExpiryOption option : (List<ExpiryOption>) mData){
                if (option.label.equals(label)){
                    option.setSelected(true);
                }
                else{
                    option.setSelected(false);
                }
            }
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void dismiss() {
        UIUtil.setBackgroundAlpha((Activity) getContentView().getContext(), 1f);
        super.dismiss();
    }

    @Override
    protected void initItemData(Context context) {
        // mData starts empty here and updateOptions fills it.
        mData = new ArrayList<>();
    }

    /**
     * This 100dp width also enters the centring offsets in showAsDropDown.
     */
    @Override
    protected int getItemWidth(Context context) {
        return UIUtil.dip2px(100.0f);
    }

    @Override
    protected int getItemHeight(Context context) {
        return UIUtil.dip2px(40.0f);
    }
}
