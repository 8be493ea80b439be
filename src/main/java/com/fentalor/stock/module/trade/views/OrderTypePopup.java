/*
 * Builds the list of order types a trading screen may offer and shows them in a bubble popup
 * anchored to a view. getSupportedOrderTypes picks types from market, page kind, buy/sell side,
 * account kind and feature switches; updateOrderTypes loads that list into the base popup's shared
 * mData, which the inner adapter reads. showAsDropDown then places the bubble below or above the
 * anchor, dims the window and marks the row whose title matches the anchor's text. A row click
 * passes the OrderType to the callback and dismisses, and dismiss restores the window alpha.
 */
package com.fentalor.stock.module.trade.views;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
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
import java.util.Objects;

/**
 * Rows come from the inherited mData list. Call updateOrderTypes before showing so that list and
 * the bubble height are filled in.
 */
public class OrderTypePopup extends BaseBubblePopup {
    /**
     * Kept so updateOrderTypes can recompute the bubble height without a context argument.
     */
    private Context context;

    public OrderTypePopup(Context context) {
        super(context);
        this.context = context;
        // The adapter reads mData directly, so it sees the list that updateOrderTypes later fills
        // in.
        OrderTypeAdapter adapter = new OrderTypeAdapter();
        mRecyclerView.setAdapter(adapter);

        // The popup window spans the full width. The bubble inside is then inset by 18dp on each
        // side through FrameLayout params, and updateOrderTypes later casts those params back to
        // FrameLayout.LayoutParams.
        setWidth(WindowManager.LayoutParams.MATCH_PARENT);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.leftMargin = UIUtil.dip2px(18);
        params.rightMargin = UIUtil.dip2px(18);
        mBubbleLayout.setLayoutParams(params);

        // Stored so showAsDropDown can refresh the rows after changing selection flags.
        this.adapter = adapter;
    }

    private OrderTypeAdapter adapter;
    /**
     * Holds the parameter key of the last list build. It starts as null, so the first
     * updateOrderTypes call always rebuilds.
     */
    private String lastKey;

    /** The order types offered. */
    @SuppressWarnings("unchecked")
    public List<OrderType> getData() {
        // Unchecked cast of the base class's list. It holds only what updateOrderTypes adds, which
        // are OrderType values from getSupportedOrderTypes.
        return (List<OrderType>) mData;
    }

    public int getItemCount() {
        return mData.size();
    }
    /**
     * Builds a plain string key, for example "hk" + true + false + false gives "hktruefalsefalse".
     * TextUtils.equals also treats a null lastKey as different from any such key.
     */
    private boolean isParamsChanged(String market, boolean isSingle, boolean hasAdvanced, boolean isNightTrading) {
        final String currentKey = market + isSingle + hasAdvanced + isNightTrading;
        return !TextUtils.equals(lastKey, currentKey);
    }

    /**
     * Passes side 0, which passes both the "side != 1" and "side != 2" filters. The default is
     * therefore the first entry in list order, and it may be a sell-only type.
     */
    public static OrderType getDefaultOrderType(String market, boolean isSingle, boolean hasAdvanced, boolean isNightTrading) {
        List<OrderType> types = getSupportedOrderTypes(market, 0, isSingle, hasAdvanced, isNightTrading);
        if (types.size() > 0) {
            return types.get(0);
        }
        // Reached only when no type is enabled. A non-single hk request falls back to the ELMT
        // type, and every other branch, including unknown markets, returns LMT.
        if ("hk".equalsIgnoreCase(market) && isSingle) {
            return OrderType.ofKey(OrderType.KEY_LMT);
        } else if ("hk".equalsIgnoreCase(market)) {
            return OrderType.ofKey(OrderType.KEY_ELMT);
        } else if ("us".equalsIgnoreCase(market)) {
            return OrderType.ofKey(OrderType.KEY_LMT);
        } else if ("usoption".equalsIgnoreCase(market)) {
            return OrderType.ofKey(OrderType.KEY_LMT);
        }  else if (StockUtils.isHSMarket(market)){
            return OrderType.ofKey(OrderType.KEY_LMT);
        } else if (StockUtils.isCryptosMarket(market)){
            return OrderType.ofKey(OrderType.KEY_LMT);
        }else {
            return OrderType.ofKey(OrderType.KEY_LMT);
        }
    }

    /**
     * supported orders type
     *
     * @param market         order market
     * @param isAdvanced     current order from general order or advanced order page.false represents normal order page
     * @param isNightTrading is support night orders
     * @return supported orders type
     */
    public static List<OrderType> getSupportedOrderTypes(String market, int side,
                                                         boolean isSingle,
                                                         boolean isAdvanced,
                                                         boolean isNightTrading) {
        // The order of the add calls sets the display order and the default chosen by
        // getDefaultOrderType. Side 1 drops the sell-side smart types and the two-way condition
        // codes, side 2 drops the two smart buy types, and any other side keeps both. For example,
        // hk on the normal page with side 1 and every switch on gives ELMT, MKT, AM, AL, LMT, SP,
        // ODD, NEW_HIGH, NEW_LOW, then condition orders.
        List<OrderType> types = new ArrayList<>();
        IFeatureStrategy featureStrategy = SingleManager.getFeatureStrategy();
        // A short account gets no US smart orders and no condition orders at all, because of the
        // check at the end of this method.
        boolean shortAccount = SingleManager.getUserInfo().currentIsUSShortAccount();
        //港股
        if ("hk".equalsIgnoreCase(market) && isSingle) {
            // An hk single request always yields LMT without any feature check. The
            // condition-order block below is also skipped for it because isSingle is true.
            types.add(OrderType.ofKey(OrderType.KEY_LMT));
        }
        //高级委托下单页面展示的委托类型
        else if (isAdvanced) {
            //港股
            if ("hk".equalsIgnoreCase(market)) {
                // On the advanced page hk offers only these four switch-gated types. The US branch
                // adds nothing, so a US list there can hold condition orders only.
                if (featureStrategy.isSupportFeature(Feature.ORDER_LIMIT_HK)) {
                    types.add(OrderType.ofKey(OrderType.KEY_ELMT));
                }
                if (featureStrategy.isSupportFeature(Feature.ORDER_MARKET_HK)) {
                    types.add(OrderType.ofKey(OrderType.KEY_MKT));
                }
                if (featureStrategy.isSupportFeature(Feature.ORDER_NORMAL_LIMIT_HK)) {
                    types.add(OrderType.ofKey(OrderType.KEY_LMT));
                }
                if (featureStrategy.isSupportFeature(Feature.ORDER_SPECIAL_LIMIT_HK)) {
                    types.add(OrderType.ofKey(OrderType.KEY_SP));
                }

            }
            //美股：不添加委托类型
            else if ("us".equalsIgnoreCase(market)) {
            }
        } else {        //普通委托下单页面展示的委托类型
            //港股
            if ("hk".equalsIgnoreCase(market)) {
                // The normal hk page checks each switch separately, so any subset may appear, in
                // this fixed order.
                if (featureStrategy.isSupportFeature(Feature.ORDER_LIMIT_HK)) {
                    types.add(OrderType.ofKey(OrderType.KEY_ELMT));
                }
                if (featureStrategy.isSupportFeature(Feature.ORDER_MARKET_HK)) {
                    types.add(OrderType.ofKey(OrderType.KEY_MKT));
                }
                if (featureStrategy.isSupportFeature(Feature.ORDER_BIDDING_HK)) {
                    types.add(OrderType.ofKey(OrderType.KEY_AM));
                }
                if (featureStrategy.isSupportFeature(Feature.ORDER_BIDDING_LIMIT_HK)) {
                    types.add(OrderType.ofKey(OrderType.KEY_COMPETE_LIMIT));
                }
                if (featureStrategy.isSupportFeature(Feature.ORDER_NORMAL_LIMIT_HK)) {
                    types.add(OrderType.ofKey(OrderType.KEY_LMT));
                }
                if (featureStrategy.isSupportFeature(Feature.ORDER_SPECIAL_LIMIT_HK)) {
                    types.add(OrderType.ofKey(OrderType.KEY_SP));
                }
                //判断是否支持碎股类型
                if (featureStrategy.isSupportFeature(Feature.ORDER_ODD_HK)) {
                    types.add(OrderType.ofKey(OrderType.KEY_ODD));
                }

                if (featureStrategy.isSupportFeature(Feature.SMART_BREAK_BUY_HK) && side != 2) {
                    types.add(OrderType.ofKey(OrderType.KEY_SMART_NEW_HIGH));
                }
                if (featureStrategy.isSupportFeature(Feature.SMART_LOW_BUY_HK) && side != 2) {
                    types.add(OrderType.ofKey(OrderType.KEY_SMART_NEW_LOW));
                }

                if (featureStrategy.isSupportFeature(Feature.SMART_HIGH_SELL_HK) && side != 1) {
                    types.add(OrderType.ofKey(OrderType.KEY_SMART_HIGH_SELL));
                }
                if (featureStrategy.isSupportFeature(Feature.SMART_BREAK_SELL_HK) && side != 1) {
                    types.add(OrderType.ofKey(OrderType.KEY_SMART_NEW_LOW_SELL));
                }
                if (featureStrategy.isSupportFeature(Feature.SMART_TAKE_PROFIT_HK) && side != 1) {
                    types.add(OrderType.ofKey(OrderType.KEY_SMART_TAKE_PROFIT));
                }
                if (featureStrategy.isSupportFeature(Feature.SMART_STOP_LOSS_HK) && side != 1) {
                    types.add(OrderType.ofKey(OrderType.KEY_SMART_STOP_LOSS));
                }
                if(featureStrategy.isSupportFeature(Feature.SMART_TRAILING_STOP_HK) && side !=1){
                    types.add(OrderType.ofKey(OrderType.KEY_SMART_TRAILING_STOP));
                }

            }
            //美股
            else if ("us".equalsIgnoreCase(market)) {
                if (featureStrategy.isSupportFeature(Feature.ORDER_LIMIT_US)) {
                    types.add(OrderType.ofKey(OrderType.KEY_LMT));
                }
                if (featureStrategy.isSupportFeature(Feature.ORDER_MARKET_US)) {
                    types.add(OrderType.ofKey(OrderType.KEY_MKT));
                }
                // Night limit needs both the feature switch and the isNightTrading argument.
                if (featureStrategy.isSupportFeature(Feature.ORDER_NIGHTTRADING_US) && isNightTrading) {
                    types.add(OrderType.ofKey(OrderType.KEY_NIGHT_LIMIT));
                }
                // US smart orders depend on the account, unlike the hk and HS branches.
                if(!shortAccount){
                    //智能单
                    if (featureStrategy.isSupportFeature(Feature.SMART_BREAK_BUY_US) && side != 2) {
                        types.add(OrderType.ofKey(OrderType.KEY_SMART_NEW_HIGH));
                    }
                    if (featureStrategy.isSupportFeature(Feature.SMART_LOW_BUY_US) && side != 2) {
                        types.add(OrderType.ofKey(OrderType.KEY_SMART_NEW_LOW));
                    }
                    if (featureStrategy.isSupportFeature(Feature.SMART_HIGH_SELL_US) && side != 1) {
                        types.add(OrderType.ofKey(OrderType.KEY_SMART_HIGH_SELL));
                    }
                    if (featureStrategy.isSupportFeature(Feature.SMART_BREAK_SELL_US) && side != 1) {
                        types.add(OrderType.ofKey(OrderType.KEY_SMART_NEW_LOW_SELL));
                    }
                    if (featureStrategy.isSupportFeature(Feature.SMART_TAKE_PROFIT_US) && side != 1) {
                        types.add(OrderType.ofKey(OrderType.KEY_SMART_TAKE_PROFIT));
                    }
                    if (featureStrategy.isSupportFeature(Feature.SMART_STOP_LOSS_US) && side != 1) {
                        types.add(OrderType.ofKey(OrderType.KEY_SMART_STOP_LOSS));
                    }

                    if(featureStrategy.isSupportFeature(Feature.SMART_TRAILING_STOP_US) && side !=1){
                        types.add(OrderType.ofKey(OrderType.KEY_SMART_TRAILING_STOP));
                    }
                }

            }else if ("usoption".equalsIgnoreCase(market)) {
                // Option markets offer only limit and market types, with no smart or side-filtered
                // entries.
                if (featureStrategy.isSupportFeature(Feature.OPTION_ORDER_LIMIT)) {
                    types.add(OrderType.ofKey(OrderType.KEY_LMT));
                }
                if (featureStrategy.isSupportFeature(Feature.OPTION_ORDER_MARKET)) {
                    types.add(OrderType.ofKey(OrderType.KEY_MKT));
                }
            }
            //HS 市场
            else if(StockUtils.isHSMarket(market)){
                if (featureStrategy.isSupportFeature(Feature.ORDER_LIMIT_CN)) {
                    types.add(OrderType.ofKey(OrderType.KEY_LMT));
                }
                //智能单
                if (featureStrategy.isSupportFeature(Feature.SMART_BREAK_BUY_CN) && side != 2) {
                    types.add(OrderType.ofKey(OrderType.KEY_SMART_NEW_HIGH));
                }
                if (featureStrategy.isSupportFeature(Feature.SMART_LOW_BUY_CN) && side != 2) {
                    types.add(OrderType.ofKey(OrderType.KEY_SMART_NEW_LOW));
                }


                if (featureStrategy.isSupportFeature(Feature.SMART_HIGH_SELL_CN) && side != 1) {
                    types.add(OrderType.ofKey(OrderType.KEY_SMART_HIGH_SELL));
                }
                if (featureStrategy.isSupportFeature(Feature.SMART_BREAK_SELL_CN) && side != 1) {
                    types.add(OrderType.ofKey(OrderType.KEY_SMART_NEW_LOW_SELL));
                }
                if (featureStrategy.isSupportFeature(Feature.SMART_TAKE_PROFIT_CN) && side != 1) {
                    types.add(OrderType.ofKey(OrderType.KEY_SMART_TAKE_PROFIT));
                }

                if (featureStrategy.isSupportFeature(Feature.SMART_STOP_LOSS_CN) && side != 1) {
                    types.add(OrderType.ofKey(OrderType.KEY_SMART_STOP_LOSS));
                }

                if(featureStrategy.isSupportFeature(Feature.SMART_TRAILING_STOP_CN) && side !=1){
                    types.add(OrderType.ofKey(OrderType.KEY_SMART_TRAILING_STOP));
                }
            }
            //数字货币
            else if (StockUtils.isCryptosMarket(market)){
                //OSL
                if ("cryptoosl".equalsIgnoreCase(market)){
                    // Each supported crypto market code has its own switches. A crypto market that
                    // matches neither code adds nothing here.
                    if (featureStrategy.isSupportFeature(Feature.ORDER_LIMIT_CRYPTOS_OSL)) {
                        types.add(OrderType.ofKey(OrderType.KEY_LMT));
                    }
                    if (featureStrategy.isSupportFeature(Feature.ORDER_MARKET_CRYPTOS_OSL)) {
                        types.add(OrderType.ofKey(OrderType.KEY_MKT));
                    }
                    if (featureStrategy.isSupportFeature(Feature.ORDER_AMOUNT_CRYPTOS_OSL)) {
                        types.add(OrderType.ofKey(OrderType.KEY_AMOUNT));
                    }
                }

                if ("cryptohash".equalsIgnoreCase(market)){
                    if (featureStrategy.isSupportFeature(Feature.ORDER_LIMIT_CRYPTOS_HASHKEY)) {
                        types.add(OrderType.ofKey(OrderType.KEY_LMT));
                    }
                    if (featureStrategy.isSupportFeature(Feature.ORDER_MARKET_CRYPTOS_HASHKEY)) {
                        types.add(OrderType.ofKey(OrderType.KEY_MKT));
                    }
                    if (featureStrategy.isSupportFeature(Feature.ORDER_AMOUNT_CRYPTOS_HASHKEY)) {
                        types.add(OrderType.ofKey(OrderType.KEY_AMOUNT));
                    }
                }


            }

        }
        // Condition orders are appended after all plain types. Each is built by ofCondition with
        // the condition suffix in its title, with key LMT and the code stored. Whether a code is
        // offered is decided per market by the feature strategy.
        if (!isSingle && !shortAccount) {
            if (featureStrategy.isSupportConditionOrder(market, OrderType.CODE_YIYP)) {
                types.add(OrderType.ofCondition(OrderType.CODE_YIYP, true));
            }

            if (featureStrategy.isSupportConditionOrder(market, OrderType.CODE_YIYP_1)) {
                types.add(OrderType.ofCondition(OrderType.CODE_YIYP_1, true));
            }
            if (featureStrategy.isSupportConditionOrder(market, OrderType.CODE_YIY_BUY)) {
                types.add(OrderType.ofCondition(OrderType.CODE_YIY_BUY, true));
            }
            // The two-way sell code is hidden only for side 1, not for side 2.
            if (featureStrategy.isSupportConditionOrder(market, OrderType.CODE_YIY_SELL) && side != 1) {
                types.add(OrderType.ofCondition(OrderType.CODE_YIY_SELL, true));
            }

            if (featureStrategy.isSupportConditionOrder(market, OrderType.CODE_HSYIYP)) {
                types.add(OrderType.ofCondition(OrderType.CODE_HSYIYP, true));
            }
            if (featureStrategy.isSupportConditionOrder(market, OrderType.CODE_HSYIYP_1)) {
                types.add(OrderType.ofCondition(OrderType.CODE_HSYIYP_1, true));
            }
            if (featureStrategy.isSupportConditionOrder(market, OrderType.CODE_HSYIY_BUY)) {
                types.add(OrderType.ofCondition(OrderType.CODE_HSYIY_BUY, true));
            }
            if (featureStrategy.isSupportConditionOrder(market, OrderType.CODE_HSYIY_SELL) && side != 1) {
                types.add(OrderType.ofCondition(OrderType.CODE_HSYIY_SELL, true));
            }
        }


        return types;
    }

    /**
     * Describes one order type. The key selects plain behaviour, the code is set only for
     * condition orders, and the title is resolved once when the object is created. The selected
     * flag drives the row's selected state in the popup.
     */
    public static class OrderType implements Serializable {
        public OrderType(String key, String title) {
            this.key = key;
            this.title = title;
        }

        public static final String KEY_MKT = "MKT";
        public static final String KEY_LMT = "LMT";
        public static final String KEY_ELMT = "ELMT";//增强限价单
        public static final String KEY_AM = "AM";//竞价单
        /**
         * Same value as KEY_COMPETE_LIMIT, so ofKey gives both the compete-limit title.
         */
        public static final String KEY_AL = "AL";//竞价限价单
        public static final String KEY_SP = "SP";//特殊限价单
        public static final String KEY_ODD = "ODD";//碎股单
        public static final String KEY_NIGHT_LIMIT = "NIGHT_LMT";

        /** 条件单 code */
        public static final String CODE_YIYP = "30";
        public static final String CODE_YIYP_1 = "31";
        public static final String CODE_YIY_BUY = "32";
        public static final String CODE_YIY_SELL = "33";

        public static final String CODE_HSYIYP = "40";
        public static final String CODE_HSYIYP_1 = "41";
        public static final String CODE_HSYIY_BUY = "42";
        public static final String CODE_HSYIY_SELL = "43";

        /** 金额交易 */
        public static final String KEY_AMOUNT = "AMO";

        /**
         * 智能单：突破买入
         */
        public static final String KEY_SMART_NEW_HIGH = "11";

        /**
         * 智能单：低价买入
         */
        public static final String KEY_SMART_NEW_LOW = "4";

        /**
         * 智能单：高价卖出
         */
        public static final String KEY_SMART_HIGH_SELL = "3";

        /**
         * 智能单：跌破卖出
         */
        public static final String KEY_SMART_NEW_LOW_SELL = "8";

        /**
         * 智能单：止盈卖出
         */
        public static final String KEY_SMART_TAKE_PROFIT = "1";

        /**
         * 智能单：止损卖出
         */
        public static final String KEY_SMART_STOP_LOSS = "2";

        /**
         * 智能单：追踪止损
         */

        public static final String KEY_SMART_TRAILING_STOP = "13";

        //是否选中
        boolean selected;
        /**
         * order type key
         * {@link OrderType#KEY_MKT} and etc..
         */
        String key;
        /**
         * Null for types built by ofKey. isConditionOrder, isTwoWayOrder and getWebUrl branch on
         * it.
         */
        String code;
        String title;

        /**
         * 根据条件单code/类型 返回订单类型
         *
         * @param key order code { CODE_HSYIYP 、 CODE_HSYIYP_1 、 CODE_HSYIY_BUY 、 CODE_HSYIY_SELL 、
         *            CODE_YIYP 、 CODE_YIYP_1 、 CODE_YIY_BUY 、 CODE_YIY_SELL }
         * @return order type of this code
         */
        public static OrderType ofConditionCode(String key) {
            // Same as ofCondition without the suffix, giving a bare title for an existing
            // condition code.
            return ofCondition(key, false);
        }
        /**
         * Switching on a null key throws NullPointerException. An unknown code gets the first
         * condition title but still stores the given code.
         */
        public static OrderType ofCondition(String key, boolean addConditionPrefix) {
            int keyId;
            switch (key) {
                case OrderType.CODE_YIYP:
                    keyId = R.string.condition_rises_to_trigger_price_ayers;
                    break;
                case OrderType.CODE_YIYP_1:
                    keyId = R.string.condition_falls_to_trigger_price_ayers;
                    break;
                case OrderType.CODE_YIY_BUY:
                    keyId = R.string.condition_stop_loss_call_ayers;
                    break;
                case OrderType.CODE_YIY_SELL:
                    keyId = R.string.condition_twoway_limit_order_ayers;
                    break;
                case OrderType.CODE_HSYIYP:
                    keyId = R.string.condition_rises_to_trigger_price_hs;
                    break;
                case OrderType.CODE_HSYIYP_1:
                    keyId = R.string.condition_falls_to_trigger_price_hs;
                    break;
                case OrderType.CODE_HSYIY_BUY:
                    keyId = R.string.condition_stop_loss_call_hs;
                    break;
                case OrderType.CODE_HSYIY_SELL:
                    keyId = R.string.condition_twoway_limit_order_hs;
                    break;
                default:
                    keyId = R.string.condition_rises_to_trigger_price_ayers;
                    break;
            }
            // With the prefix flag set, the title reads "<condition title>(<condition order
            // label>)".
            String localTitle = addConditionPrefix ?
                    String.format("%s(%s)", ResUtils.getTopString(keyId), ResUtils.getTopString(R.string.condition_order))
                    : ResUtils.getTopString(keyId);
            // Every condition order has key LMT, so isLimitOrder is true for it and
            // getLocalizedTitle returns the plain limit title, not this one.
            OrderType type = new OrderType(OrderType.KEY_LMT, localTitle);
            type.setCode(key);
            return type;
        }

        /**
         * An unknown key gets the market-order title but keeps its own key. A null key throws
         * NullPointerException.
         */
        public static OrderType ofKey(String key) {
            int keyId;
            switch (key) {
                case KEY_LMT:
                    keyId = R.string.limit_price_order;
                    break;
                case KEY_MKT:
                    keyId = R.string.market_price_order;
                    break;
                case KEY_AM:
                    keyId = R.string.compete_price_order;
                    break;
                case KEY_COMPETE_LIMIT:
                    keyId = R.string.compete_limit_price_order;
                    break;
                case KEY_ELMT:
                    keyId = R.string.enhance_limit_price_order;
                    break;
                case KEY_NIGHT_LIMIT:
                    keyId = R.string.night_limit_price_order;
                    break;
                case KEY_SP:
                    keyId = R.string.special_limit_price_order;
                    break;
                //碎股交易展示
                case KEY_ODD:
                    keyId = R.string.broken_stock_order;
                    break;
                case KEY_SMART_NEW_HIGH:
                    keyId = R.string.break_buy;
                    break;
                case KEY_SMART_NEW_LOW:
                    keyId = R.string.low_price_buy;
                    break;
                case KEY_SMART_HIGH_SELL:
                    keyId = R.string.height_price_sell;
                    break;
                case KEY_SMART_NEW_LOW_SELL:
                    keyId = R.string.break_price_sell;
                    break;
                case KEY_SMART_TAKE_PROFIT:
                    keyId = R.string.target_profit_sell;
                    break;
                case KEY_SMART_STOP_LOSS:
                    keyId = R.string.stop_loss_sell;
                    break;
                case KEY_AMOUNT:
                    keyId = R.string.by_money_amount;
                    break;
                case KEY_SMART_TRAILING_STOP:
                    keyId = R.string.track_stop_loss;
                    break;
                default:
                    keyId = R.string.market_price_order;
                    break;
            }
            return new OrderType(key, ResUtils.getTopString(keyId));
        }

        /**
         * 竞价限价单
         */
        public static final String KEY_COMPETE_LIMIT = "AL";

        /**
         * Smart buys are the two types that side 2 filters out in getSupportedOrderTypes.
         */
        public boolean isSmartBuy() {
            return OrderType.KEY_SMART_NEW_HIGH.equals(key) || OrderType.KEY_SMART_NEW_LOW.equals(key);
        }

        /**
         * These five are the smart types that side 1 filters out.
         */
        public boolean isSmartSell() {
            return OrderType.KEY_SMART_NEW_LOW_SELL.equals(key) || OrderType.KEY_SMART_HIGH_SELL.equals(key) ||
                    OrderType.KEY_SMART_TAKE_PROFIT.equals(key) || OrderType.KEY_SMART_STOP_LOSS.equals(key)
                    || OrderType.KEY_SMART_TRAILING_STOP.equals(key);
        }

        /**
         * A subset of smart types: breakout buy, high sell and take profit.
         */
        public boolean isSmartTrigger(){
            return Objects.equals(key,KEY_SMART_NEW_HIGH) || Objects.equals(key,KEY_SMART_HIGH_SELL)
                    || Objects.equals(key,KEY_SMART_TAKE_PROFIT);
        }

        /**
         * Covers LMT and night limit, and, through their LMT key, every condition order.
         */
        public boolean isLimitOrder() {
            return OrderType.KEY_LMT.equals(key) || OrderType.KEY_NIGHT_LIMIT.equals(key);
        }

        public boolean isSmartOrder() {
            return isSmartBuy() || isSmartSell();
        }

        public boolean isMarketOrder() {
            return OrderType.KEY_MKT.equals(key);
        }

        /**
         * True for bidding and market orders.
         */
        public boolean isCompeteOrMarket() {
            return OrderType.KEY_AM.equals(key) || OrderType.KEY_MKT.equals(key);
        }

        //碎股判断条件
        public boolean isOddLot(){
            // Matches only the odd-lot key.
            return OrderType.KEY_ODD.equals(key);
        }

        /**
         * 获取本地化订单类型标题
         *
         * @return 本地化标题
         */

        public String getTitle() {
            // Returns the title fixed at creation, including any condition suffix. showAsDropDown
            // compares it with the anchor text.
            return title;
        }

        public boolean isSelected() {
            return selected;
        }

        public void setSelected(boolean selected) {
            this.selected = selected;
        }

        public String getLocalizedTitle() {
            // Rebuilds the title from the key through ofKey, so a key changed by setKey is
            // reflected here but not in getTitle.
            return ofKey(key).getTitle();
        }
        /**
         * Take profit, stop loss and trailing stop. High sell and the low-sell type are not
         * included.
         */
        public boolean isProfitOrLossStop(){
            return Objects.equals(key,KEY_SMART_TAKE_PROFIT) || Objects.equals(key,KEY_SMART_STOP_LOSS)
                    || Objects.equals(key, KEY_SMART_TRAILING_STOP);
        }
        public boolean isTwoWayOrder(){
            // Matches the two-way sell code of either condition group.
            return Objects.equals(code,CODE_YIY_SELL) || Objects.equals(code,CODE_HSYIY_SELL);
        }

        public boolean isConditionOrder() {
            return OrderType.CODE_YIYP.equals(code) ||
                    OrderType.CODE_YIYP_1.equals(code) ||
                    OrderType.CODE_YIY_BUY.equals(code) ||
                    OrderType.CODE_YIY_SELL.equals(code) ||
                    OrderType.CODE_HSYIYP.equals(code) ||
                    OrderType.CODE_HSYIYP_1.equals(code) ||
                    OrderType.CODE_HSYIY_BUY.equals(code) ||
                    OrderType.CODE_HSYIY_SELL.equals(code);
        }

        public String getKey() {
            return key;
        }

        public String getCode() {
            return code;
        }
        /**
         * Gives a label, then the price, then the currency symbol, for example label + "10.5" +
         * "$". Take profit, stop loss and unknown keys give "--".
         */
        public static String buildPriceText(String key, String price, String currencySymbol) {
            String finalPrice = "--";
            switch (key) {
                case KEY_SMART_NEW_HIGH:
                    finalPrice = ResUtils.getTopString(R.string.price_breakout) + price + currencySymbol;
                    break;
                case KEY_SMART_NEW_LOW:
                    finalPrice = ResUtils.getTopString(R.string.down_price) + price + currencySymbol;
                    break;
                case KEY_SMART_HIGH_SELL:
                    finalPrice = ResUtils.getTopString(R.string.up_price) + price + currencySymbol;
                    break;
                case KEY_SMART_NEW_LOW_SELL:
                    finalPrice = ResUtils.getTopString(R.string.price_break_down) + price + currencySymbol;
                    break;
                case KEY_SMART_TRAILING_STOP:
                    finalPrice = ResUtils.getTopString(R.string.fall_more_than)+price+currencySymbol;
                default:
                    break;
            }
            return finalPrice;
        }

        /**
         * The breakout and drop types share one of two format strings, each filled with range,
         * previous and current values. Trailing stop gives label + range + "%", for example "5"
         * becomes label + "5%". Other keys give "--".
         */
        public static String buildPercentText(String key, String priceRange, String prev, String now) {
            String percentText = "--";
            switch (key) {
                case KEY_SMART_NEW_HIGH:
                case KEY_SMART_HIGH_SELL:
                    percentText = ResUtils.getTopFormattedString(R.string.dialog_price_break_among, priceRange, prev, now);
                    break;
                case KEY_SMART_NEW_LOW:
                case KEY_SMART_NEW_LOW_SELL:
                    percentText = ResUtils.getTopFormattedString(R.string.break_price_sell_among, priceRange, prev, now);
                    break;
                case KEY_SMART_TAKE_PROFIT:
                    percentText = ResUtils.getTopFormattedString(R.string.price_up_percent_profit, priceRange, prev, now);
                    break;
                case KEY_SMART_STOP_LOSS:
                    percentText = ResUtils.getTopFormattedString(R.string.price_up_percent_loss, priceRange, prev, now);
                    break;
                case KEY_SMART_TRAILING_STOP:
                    percentText = ResUtils.getTopString(R.string.fall_more_than)+priceRange+"%";
                    break;
                default:
                    break;
            }
            return percentText;
        }

        public String getWebUrl(){
            // Chooses one of three relative web paths by the condition code group. Types without a
            // code, and so every ofKey type, get the last path.
            if(CODE_YIYP.equals(code) ||
                    CODE_YIYP_1.equals(code) ||
                    CODE_YIY_BUY.equals(code) ||
                    CODE_YIY_SELL.equals(code)
            ) return "/webapp/market/generator.html?key=AyersConOrder";
            if(CODE_HSYIYP.equals(code) ||
                    CODE_HSYIYP_1.equals(code) ||
                    CODE_HSYIY_BUY.equals(code) ||
                    CODE_HSYIY_SELL.equals(code))   return "/webapp/market/generator.html?key=HSConOrder";
            return "/webapp/market/generator.html?key=Order&intel_source=1";
        }

        public void setCode(String code) {
            this.code = code;
        }

        /**
         * Changes only the key. The title and code stay as they were.
         */
        public void setKey(String key) {
            this.key = key;
        }
    }


    /**
     * 条件单、交易单、委托提交单类型弹窗
     *
     * @param market        市场
     * @param side          买卖方向
     * @param isSingle      是否为条件单
     * @param hasAdvanced   true 为交易单、false 为委托提交单
     * @param isNotTrading  是否为夜盘
     * @return 是否更新成功
     */
    public boolean updateOrderTypes(String market, int side, boolean isSingle, boolean hasAdvanced,
                                    boolean isNotTrading) {
        // Returns false without touching the list when the parameter key is unchanged. side is
        // passed to the list build but does not appear in that key.
        if (!isParamsChanged(market, isSingle, hasAdvanced, isNotTrading)){
            return false;
        }
        // The key is recorded before the rebuild, so a repeat call with the same values is a
        // no-op.
        lastKey = market + isSingle + hasAdvanced + isNotTrading;
        mData.clear();
        // Replaces the contents rather than the list object, because the adapter and getData read
        // mData directly.
        mData.addAll(getSupportedOrderTypes(market, side, isSingle, hasAdvanced, isNotTrading));
        ViewGroup.LayoutParams layoutParams = mBubbleLayout.getLayoutParams();
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) layoutParams;
        // The new height comes from the capped getRealHeight for the new item count. The cast
        // relies on the FrameLayout params set in the constructor.
        params.height = getRealHeight(context);
        mBubbleLayout.setLayoutParams(params);
        return true;
    }

    /**
     * Creates the list that the adapter, getData and updateOrderTypes share.
     */
    @Override
    protected void initItemData(Context context) {
        mData = new ArrayList<>();
    }

    @Override
    protected int getItemWidth(Context context) {
        // showAsDropDown also uses this width, plus the bubble shadow on both sides, to centre the
        // bubble horizontally on the anchor.
        return UIUtil.dip2px(100);
    }

    @Override
    protected int getItemHeight(Context context) {
        return UIUtil.dip2px(40);
    }

    @Override
    protected int getRealHeight(Context context) {
        // Caps the bubble at 320dp, so if the base height is taller the list fits in that space.
        // For example, a base height equal to 400dp returns 320dp.
        int realHeight = super.getRealHeight(context);
        if (realHeight > UIUtil.dip2px(320)) {
            return UIUtil.dip2px(320);
        }
        return realHeight;
    }

    /**
     * Inner, not static, so it reads the popup's mData, mCallback and dismiss.
     */
    class OrderTypeAdapter extends RecyclerView.Adapter<OrderTypeAdapter.OrderTypeViewHolder> {


        @Override
        public int getItemCount() {
            return mData.size();
        }

        @NonNull
        @Override
        public OrderTypeViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_order_type_pop, parent, false);
            return new OrderTypeViewHolder(v);
        }

        @Override
        public void onBindViewHolder(@NonNull OrderTypeViewHolder holder, int position) {
            bindItem(holder, position);
        }

        public void bindItem(OrderTypeViewHolder holder, int position) {
            // The selected state comes from the flag that showAsDropDown sets by matching titles.
            holder.nameView.setSelected(((OrderType) mData.get(position)).isSelected());
            holder.nameView.setText(((OrderType) mData.get(position)).getTitle());
            // The listener captures the position at bind time. If no callback is set, a click does
            // nothing and the popup stays open.
            holder.itemView.setOnClickListener(v -> {
                if (mCallback != null) {
                    mCallback.onItemClick(position, (OrderType) mData.get(position));
                    dismiss();
                }

            });

        }

        class OrderTypeViewHolder extends RecyclerView.ViewHolder {
            TextView nameView;

            public OrderTypeViewHolder(@NonNull View itemView) {
                super(itemView);
                nameView = itemView.findViewById(R.id.notice_name_tv);
            }
        }
    }

    @Override
    public void dismiss() {
        // Sets window alpha back to 1.0, undoing the 0.6 dimming from showAsDropDown. The cast
        // needs the content view's context to be an Activity.
        UIUtil.setBackgroundAlpha((Activity) getContentView().getContext(), 1.0f);
        super.dismiss();
    }


    @Override
    public void showAsDropDown(View view) {
        // An anchor that is not attached has no window position, so the method shows nothing and
        // leaves the alpha unchanged.
        if (!view.isAttachedToWindow()) {
            return;
        }
        UIUtil.setBackgroundAlpha((Activity) getContentView().getContext(), 0.6f);

        int[] location = new int[2];
        view.getLocationOnScreen(location);
        int top = location[1];

        // The usable height is the window height minus the navigation bar height.
        int screenHeight = UIUtil.getWindowScreenHeight(view.getContext())
                - UIUtil.getNavigationBarHeight((Activity) view.getContext());

        // Free space below equals screen height minus anchor height minus anchor top. For example,
        // 2000 - 100 - 1500 = 400px, so a 600px bubble does not fit below and the else branch
        // runs.
        if (screenHeight - view.getHeight() - top > getRealHeight(view.getContext())) {
            mBubbleLayout.setArrowDirection(BubbleArrow.TOP_CENTER);
            // Centres the bubble on the anchor. For example, a 600px anchor, a 300px item width
            // and a 10px shadow give x = (600 - 320) / 2 = 140.
            int x = (view.getWidth() - (getItemWidth(view.getContext()) + mBubbleLayout.getShadowSize() * 2)) / 2;
            super.showAsDropDown(view, x, -UIUtil.dip2px(5));
        } else {
            mBubbleLayout.setArrowDirection(BubbleArrow.BOTTOM_CENTER);
            int x = (view.getWidth() - (getItemWidth(view.getContext()) + mBubbleLayout.getShadowSize() * 2)) / 2;
            // Places the bubble's bottom near the anchor top. With top 1500, a height of 600 and
            // 5dp equal to 15px, y = 1500 + 15 - 600 = 915.
            super.showAtLocation(view, Gravity.NO_GRAVITY, location[0] + x,
                    top + UIUtil.dip2px(5) - getRealHeight(view.getContext()));
        }
        // Only a TextView anchor supplies a title to match. Other anchors keep the earlier
        // selection flags and get no adapter refresh.
        if (view instanceof TextView) {
            String text = ((TextView) view).getText().toString();
            for (OrderType item : (List<OrderType>) mData) {
                // Exact title equality, so a condition order matches only when the anchor shows
                // the title with its suffix. Every other row is cleared, leaving at most the
                // matching titles selected.
                if (item.title.equals(text)) {
                    item.setSelected(true);
                } else {
                    item.setSelected(false);
                }
            }
            adapter.notifyDataSetChanged();
        }
    }
}
