/*
 * Shows the order book ladder for one stock inside an OrderHostView activity: a header row
 * followed by one row per price level, fed by a realtime quote stream. setStock picks the level
 * count from market, saved choice and permission, and setStallSize rebuilds items from
 * positionItems; updateQuote then overwrites those rows in place and redraws. Quote redraws are
 * throttled to one per 100 ms and broker updates to one per 500 ms. For US stocks permissionLevel
 * 2 (Nasdaq) or 5 (national) selects the feed, and a missing permission replaces the rows with a
 * guide row linking to a subscription page.
 */
package com.fentalor.stock.module.trade.order;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fentalor.stock.R;
import com.fentalor.stock.model.storage.sharedpreferences.SettingsPrefs;
import com.fentalor.stock.module.quote.stockquote.views.DeepLayout;
import com.fentalor.stock.module.quote.stockquote.views.GearSelectPopup;
import com.fentalor.stock.module.quote.view.stockdetail.BrokerView;
import com.fentalor.stock.module.web.CommonWebViewActivity;
import com.fentalor.stock.utils.AdJumpHandler;
import com.fentalor.stock.utils.ResUtils;
import com.fentalor.stock.views.ChangeAnimLayout;
import com.fentalor.stock.views.recycler.SlimAdapter;
import com.fentalor.stock.views.recycler.SlimInjector;
import com.fentalor.stock.views.recycler.inject.IViewInjector;
import com.fentalor.stock.views.state.StateLayout;
import com.yx.basic.base.BaseFragment;
import com.yx.basic.common.HttpDomainPath;
import com.yx.basic.common.SingleManager;
import com.yx.basic.common.rx.NextObserver;
import com.yx.basic.model.optstock.utils.StockUtils;
import com.yx.basic.model.quote.QuoteModelHelper;
import com.yx.basic.model.setting.GlobalSettingManager;
import com.yx.basic.utils.UIUtil;
import com.yx.basic.utils.Utils;
import com.yx.quote.conduct.http.api.StockID;
import com.yx.quote.domainmodel.base.DomainModelStream;
import com.yx.quote.domainmodel.manager.QuoteManager;
import com.yx.quote.domainmodel.model.Stock;
import com.yx.quote.domainmodel.model.quote.QuoteInfo;
import com.yx.quote.domainmodel.model.quote.data.CryptosPositionQuoteData;
import com.yx.quote.domainmodel.model.quote.data.PositionQuoteData;
import com.yx.quote.domainmodel.stream.RealtimeStream;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.disposables.Disposable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import trade.order.dialog.PriceTextFormatter;

import formatter.QuoteFormatter;

import quoteutil.StockTypeChecker;

import stalls.StallGuideItem;
import stalls.StallHeaderItem;
import stalls.StallItem;

/**
 * 撮合盘 fragment
 */
public class StallFragment extends BaseFragment {

    /**
     * Renders items with the three row types registered in initViews: guide, price level and
     * header.
     */
    private SlimAdapter adapter;
    private BrokerView brokerView;
    /**
     * 买入
     */
    private int buyGearsRes = R.string.buy_gears;
    /**
     * 卖出
     */
    private int sellGearsRes = R.string.sell_gears;
    /**
     * 标的
     */
    private Stock stock;
    /**
     * 买入卖出列表
     */
    private final List items = new ArrayList<>();
    /**
     * 买入卖出集合
     */
    private final List positionItems = new ArrayList<>();

    /**
     * Last bid or ask size seen per row, keyed by adapter position plus "-buy" or "-sell", so
     * calcDelta can report the change since the previous bind.
     */
    private final HashMap lastValues = new HashMap<>();
    private GearSelectPopup gearPopup;
    /**
     * 当前的报价
     */
    private QuoteInfo quoteInfo;

    /**
     * Number of price levels shown; set by setStock, the gear popup or the grey cap of 5. A value
     * of 1 switches rows to the large layout in bindPositionRow.
     */
    private int stallCount;

    private ViewStub deepStub;
    /**
     * Null until the stub is inflated; quote and lifecycle calls skip it while null.
     */
    private DeepLayout deepLayout;
    /**
     * 是否有灰度股票
     */
    private boolean hasGreyStock;

    /**
     * Time of the last quote actually drawn, used by updateQuote to defer redraws closer than 100
     * ms apart.
     */
    private long lastQuoteTime;
    private StateLayout stateLayout;
    /**
     * 与当前价相同的三角标记是否已显示
     */
    private boolean triangleShown;
    /**
     * 权限等级
     */
    private int permissionLevel = 2;

    /**
     * Replaced on each onSubscribe; onResume resubscribes only when it exists and is disposed, so
     * a fragment that never subscribed is not subscribed there.
     */
    private Disposable subscription;

    /**
     * Throttle stamp for updateBroker, which ignores calls within 500 ms of the previous accepted
     * one.
     */
    private long lastBrokerUpdateTime;

    /**
     * Posted by updateQuote when a quote arrives too soon; it draws whatever quoteInfo holds when
     * it runs, so only the newest quote is drawn. onDetach removes it.
     */
    private final Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            if (quoteInfo != null) {
                updateQuote(quoteInfo);
            }
        }
    };

    /**
     * 点击买入栏位触发的事件
     */
    private void onBuyPriceClick(OrderHostView activity, View v) {
        // Gives a 50 ms haptic pulse before reading the tapped row.
        Vibrator vibrator = (Vibrator) mActivity.getSystemService(Context.VIBRATOR_SERVICE);
        vibrator.vibrate(50L);

        TextView tvBuy = v.findViewById(R.id.buy_price_tv);
        CharSequence price = tvBuy.getText();
        // Empty rows show "--" from bindPositionRow, so tapping them vibrates but changes nothing.
        if (price.equals("--")) {
            return;
        }
        activity.setLeftText(price);
        // Clearing the flag before the redraw lets bindPositionRow place the triangle again
        // against the host's new current price.
        triangleShown = false;
        adapter.notifyDataSetChanged();
    }

    /**
     * Used as a stream filter so updates carrying an error never reach updateQuote.
     */
    private static boolean hasNoError(RealtimeStream stream) {
        return stream.getError() == null;
    }

    /**
     * 计算买入、卖出栏位的差量，以方便控件刷新时做动画
     *
     * @param value    当前值
     * @param lastTime 缓存上次数值所用的键
     * @return 差量
     */
    private double calcDelta(Double value, String lastTime) {
        // A null size counts as 0, so a row going from empty to 300 reports +300.
        if (value == null) {
            value = 0d;
        }
        Double lastValue = (Double) lastValues.get(lastTime);
        //第一次不显示增量，避免界面上增量闪烁
        double change = lastValue != null ? value - lastValue : 0d;
        // Stores the new value even on the first call; for key "2-buy", sizes 200 then 350 give 0
        // then +150.
        lastValues.put(lastTime, value);
        return change;
    }

    /**
     * 低频通道，订阅行情以更新撮合盘
     */
    private void subscribeQuote() {
        //权限等级
        int permissionQuoteLevel = SingleManager.getUserInfo().getQuotePermission(stock.getMarket());
        // Grey stocks force level 3 for both the account level and the requested level, so the
        // checks below pass for them.
        if (stock.isGrey_flag()) {
            permissionQuoteLevel = 3;
            permissionLevel = 3;
        }
        //权限不足时不订阅
        if (permissionQuoteLevel < 2 ||
                permissionLevel < 2 ||
                permissionLevel > permissionQuoteLevel) {
            // Returns when the account level for the market is below 2, or the requested level is
            // below 2 or above the account level; e.g. account 2 with requested 5 returns here,
            // before the old subscription is cancelled.
            return;
        }

        // Drops the previous stream first, so switching US gear does not leave two feeds writing
        // into the rows.
        cancelSubscription();

        // Requests the order book channel, or all channels for crypto coins, whose quotes use the
        // separate crypto fields read by fillCryptosQuote.
        String subType = "ob";
        if (stock.isCryptosCoin()) {
            subType = "all";
        }

        RealtimeStream realtimeStream = QuoteManager.buildRealtimeStream(
                new StockID(stock), 0, subType, permissionLevel);
        // The resend frequency comes from global settings and is passed into beginWatchStream.
        int hz = GlobalSettingManager.get().getQuoteResendFreq();
        // Only data-source events without an error reach the observer, and they are delivered on
        // the main thread because updateQuote touches views.
        QuoteModelHelper.getQuoteManager()
                .beginWatchStream(realtimeStream, hz)
                .filter(DomainModelStream::isDataSource)
                .filter(StallFragment::hasNoError)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new NextObserver<RealtimeStream>() {

                    @Override
                    public void onSubscribe(Disposable d) {
                        super.onSubscribe(d);
                        //记录每次的订阅事件
                        subscription = d;
                    }

                    @Override
                    public void onNext(RealtimeStream realtimeStream) {
                        super.onNext(realtimeStream);
                        // updateQuote stores this quote even when the fragment is hidden, so it
                        // can be drawn once visible.
                        QuoteInfo quoteInfo = realtimeStream.getSingleInfo();
                        updateQuote(quoteInfo);
                    }
                });
    }

    /**
     * 根据五档信息，填充买入卖出列表的数据
     *
     * @param pclose    前收盘价
     * @param positions 五档数据
     */
    private void fillPositions(double pclose, List positions) {
        // Rebuilds positionItems from scratch, one StallItem per level, for setStallSize to copy
        // into items later; integer sizes are widened to double.
        positionItems.clear();
        for (PositionQuoteData.PositionItem data : (List<PositionQuoteData.PositionItem>) positions) {
            StallItem item = new StallItem();
            item.setBidPrice(data.getBid_price());
            item.setBidSize((double) data.getBid_size());
            item.setAskPrice(data.getAsk_price());
            item.setAskSize((double) data.getAsk_size());
            // Colours come from the price minus the reference close, e.g. a bid of 10.2 against a
            // close of 10.0 passes +0.2 to getPriceColor.
            item.setBidColor(AdJumpHandler.getPriceColor(data.getBid_price() - pclose));
            item.setAskColor(AdJumpHandler.getPriceColor(data.getAsk_price() - pclose));
            positionItems.add(item);
        }
    }

    /**
     * Handles a gear popup choice: shows the count in the header, rebuilds the rows and persists
     * the value, which setStock reads back for the hk, sh and sz markets.
     */
    private void onStallCountSelected(TextView v, int position, Integer value) {
        v.setText(String.valueOf(value));
        updateStallCount(value.intValue());
        //缓存已选的档数
        SettingsPrefs.getSettingsPrefs().saveInteger("key_trade_stall_count", value.intValue());
    }

    /**
     * The stock travels in the arguments bundle so onCreate can restore it when the system
     * recreates the fragment.
     */
    public static StallFragment newInstance(Stock stock) {
        StallFragment fragment = new StallFragment();
        Bundle args = new Bundle();
        args.putParcelable("key_stock", stock);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Binds the broker view, depth stub, state layout and list, registering one injector per row
     * type; must run before setStock, whose setStallSize calls notifyItemsChanged on the adapter.
     */
    private void initViews(View view) {

        // 经纪商布局
        brokerView = view.findViewById(R.id.broker_layout);
        brokerView.getContainerLayout().setPadding(0, 0, 0, 0);
        // 盘口布局，开始隐藏，收到Quote 报价后自动展示
        deepStub = view.findViewById(R.id.deep_layout);
        // Fires once on inflation; onDeepInflated configures the resulting DeepLayout.
        deepStub.setOnInflateListener((stub, inflated) -> onDeepInflated(stub, inflated));

        //判断是否进行展示
        if (StockTypeChecker.supportsDeepView(stock)) {
            // Making a ViewStub visible inflates it on first use, so the depth chart is only built
            // for stocks that support it.
            deepStub.setVisibility(View.VISIBLE);
        } else {
            deepStub.setVisibility(View.GONE);
        }

        stateLayout = view.findViewById(R.id.state_layout);
        stateLayout.showSuccessView();

        RecyclerView recyclerView = view.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = SlimAdapter.create().register(R.layout.stall_guide, new SlimInjector<StallGuideItem>() {

            @Override
            public void onInject(StallGuideItem data, IViewInjector injector) {
                injector.text(R.id.tv_guide, ResUtils.getTopString(data.getTextRes()));
                injector.itemView().setOnClickListener(this::openMarketingPage);
            }

            /**
             * 打开美股行情权限页
             */
            private void openMarketingPage(View v) {
                String url = HttpDomainPath.buildWebUrl("/transaction/marketing/quotes.html#/index");
                // levelType is 0 when the user already has national permission and 1 otherwise.
                String initUrl = String.format("%s?market=us&levelType=%d", url, SingleManager.getUserInfo().hasUsNationPermission() ? 0 : 1);
                CommonWebViewActivity.start(mActivity, "", initUrl);
            }
        }).register(R.layout.stall_item, new SlimInjector<StallItem>() {

            @Override
            public void onInject(StallItem data, IViewInjector injector) {
                bindPositionRow(data, injector);
            }

        }).register(R.layout.stall_header, new SlimInjector<StallHeaderItem>() {

            @Override
            public void onInject(StallHeaderItem data, IViewInjector injector) {
                // The header shows the level count and the buy and sell captions that updateQuote
                // chose for regular, pre or post hours.
                TextView stall_gears_tv = (TextView) injector.findViewById(R.id.stall_gears_tv);
                stall_gears_tv.setText(String.valueOf(data.getCount()));
                injector.text(R.id.buy_gears_tv, getString(buyGearsRes));
                injector.text(R.id.sell_gears_tv, getString(sellGearsRes));

                // US stocks hide the level selector and show the Nasdaq/national toggle instead,
                // the toggle itself only for users with all-US access.
                if ("us".equals(stock.getMarket())) {
                    injector.gone(R.id.stall_gears_layout);
                    //全美股权限
                    if (SingleManager.getUserInfo().isAllUSQuoteAccess()) {
                        injector.visible(R.id.view_us_grade);
                    } else {
                        injector.gone(R.id.view_us_grade);
                    }
                    //全美行情且有权限时选中全美，否则选中纳斯达克
                    if (permissionLevel == 5 &&
                            SingleManager.getUserInfo().isAllUSQuoteAccess()) {
                        injector.selected(R.id.tv_nasdaq, false);
                        injector.selected(R.id.tv_national, true);
                    } else {
                        injector.selected(R.id.tv_nasdaq, true);
                        injector.selected(R.id.tv_national, false);
                    }
                    //纳斯达克
                    injector.clicked(R.id.tv_nasdaq, v -> selectNasdaq(injector, v));
                    //完全行情
                    injector.clicked(R.id.tv_national, v -> selectNational(injector, v));
                } else {
                    injector.visible(R.id.stall_gears_layout);
                    injector.gone(R.id.view_us_grade);
                    //计算点击事件
                    if (("hk".equals(stock.getMarket()) &&
                            SingleManager.getUserInfo().getQuotePermission(stock.getMarket()) != 2) ||
                            "sh".equals(stock.getMarket()) ||
                            "sz".equals(stock.getMarket())) {
                        // Only this branch opens the gear popup; HK at quote level 2, crypto coins
                        // and every other market hide the selector in the branches below.
                        stall_gears_tv.setOnClickListener(v -> showGearPopup(data, injector));
                    } else if (stock.isCryptosCoin()) {
                        injector.gone(R.id.stall_gears_layout);
                    } else {
                        injector.gone(R.id.stall_gears_layout);
                    }
                }

                // Taps anywhere in the selector layout are forwarded to the count text, so they
                // only act where a listener was set above.
                injector.findViewById(R.id.stall_gears_layout).setOnClickListener(v -> {
                    stall_gears_tv.performClick();
                });
            }

            /**
             * 选择纳斯达克行情
             */
            private void selectNasdaq(IViewInjector injector, View v) {
                //已经是LV2，不做处理
                if (permissionLevel == 2) {
                    // Level 2 already is the Nasdaq feed, so a repeated tap does not resubscribe.
                    return;
                }

                //LV2
                setUsGearMode(0);
                injector.selected(R.id.tv_nasdaq, true);
                injector.selected(R.id.tv_national, false);

                //如果没有权限，提示开订阅权限
                if (!SingleManager.getUserInfo().hasUsNasdaqPermission()) {
                    // setUsGearMode has already reset to one level; without Nasdaq permission that
                    // level is then replaced by the guide row.
                    refreshGuideItems(0);
                }
            }

            /**
             * 选择全美行情
             */
            private void selectNational(IViewInjector injector, View v) {

                //如果已经是LV5权限，则不再做处理
                if (permissionLevel == 5) {
                    // Level 5 already is the national feed, so a repeated tap does nothing.
                    return;
                }
                //LV5
                setUsGearMode(1);
                injector.selected(R.id.tv_nasdaq, false);
                injector.selected(R.id.tv_national, true);

                //如果未开启权限，提示开订阅权限
                if (!SingleManager.getUserInfo().hasUsNationPermission()) {
                    // Without national permission the guide row replaces the single level set up
                    // by setUsGearMode.
                    refreshGuideItems(1);
                }
            }
        }).attachTo(recyclerView);
        // Hands items to the adapter once; later methods mutate this same list and call
        // notifyItemsChanged rather than passing a new list.
        adapter.updateData(items);
    }

    /**
     * 点击卖出栏位触发的事件
     */
    private void onSellPriceClick(OrderHostView activity, View v) {
        Vibrator vibrator = (Vibrator) mActivity.getSystemService(Context.VIBRATOR_SERVICE);
        vibrator.vibrate(50L);

        TextView tvSell = v.findViewById(R.id.sell_price_tv);
        CharSequence price = tvSell.getText();
        // As on the buy side, an empty "--" row is ignored after the vibration.
        if (price.equals("--")) {
            return;
        }
        activity.setLeftText(price);
        triangleShown = false;
        adapter.notifyDataSetChanged();
    }

    /**
     * 设置美股的撮合盘模式
     */
    private void setUsGearMode(int state) {
        // State 1 selects the national feed (level 5), anything else Nasdaq (level 2); the state
        // is saved for setStock and onViewCreated, the list drops to one level and the stream is
        // resubscribed at the new level.
        permissionLevel = (state == 1 ? 5 : 2);
        SettingsPrefs.getSettingsPrefs().saveInteger("KEY_stall_us_gear", state);
        refreshGuideItems(-1);
        subscribeQuote();
    }

    /**
     * 解除行情订阅
     */
    private void cancelSubscription() {
        // The disposed handle stays in subscription, which onResume uses as the signal to
        // subscribe again.
        if (subscription != null && !subscription.isDisposed()) {
            subscription.dispose();
        }
    }

    /**
     * 取到当前五档信息中的最大买卖数量。用于显示百分比。
     */
    private int maxPositionQuantity() {
        // With at most the header in items there are no levels, so the bars get a max of 0.
        if (items.size() <= 1) {
            return 0;
        }
        double maxBidSize = 0;
        // Starts at index 1 to skip the header and takes the largest bid or ask size across all
        // rows, so both sides share one scale; bids 300, 120 and asks 500, 80 give 500.
        for (int i = 1; i < items.size(); i++) {
            StallItem item = (StallItem) items.get(i);
            if (item.getBidSize() != null && item.getBidSize() > maxBidSize) {
                maxBidSize = item.getBidSize();
            }
            if (item.getAskSize() != null && item.getAskSize() > maxBidSize) {
                maxBidSize = item.getAskSize();
            }
        }
        // Truncated to int because ProgressBar takes int values; a largest size of 0.7 gives 0.
        return (int) maxBidSize;
    }

    /**
     * Crypto counterpart of fillPositions: sizes are already doubles, and the result likewise
     * replaces positionItems for setStallSize.
     */
    private void fillCryptosPositions(double pclose, List positions) {
        positionItems.clear();
        for (CryptosPositionQuoteData.CryptosPositionItem data : (List<CryptosPositionQuoteData.CryptosPositionItem>) positions) {
            StallItem item = new StallItem();
            item.setBidPrice(data.getBid_price());
            item.setBidSize(data.getBid_size());
            item.setAskPrice(data.getAsk_price());
            item.setAskSize(data.getAsk_size());

            item.setBidColor(AdJumpHandler.getPriceColor(data.getBid_price() - pclose));
            item.setAskColor(AdJumpHandler.getPriceColor(data.getAsk_price() - pclose));
            positionItems.add(item);
        }
    }

    /**
     * Rebuilds the rows for the given count, then clears the host's loading indicator if the
     * fragment is still attached.
     */
    private void updateStallCount(int count) {
        setStallSize(count);
        OrderHostView v = (OrderHostView) getActivity();
        if (v != null) {
            v.hideLoading();
        }
    }

    /**
     * 刷新美股相关的引导页
     *
     * @param state 美股模式.-1,恢复为1档 1，national模式，0，nasdaq 模式
     */
    private void refreshGuideItems(int state) {
        // A negative state only resets to one level; setStallSize rebuilds items from
        // positionItems, which drops any guide row.
        if (state < 0) {
            setStallSize(1);
            return;
        }
        //移除其guide
        Iterator it = items.iterator();
        // Keeps only the header so the guide becomes the sole row under it; removing through the
        // iterator avoids skipped elements or a concurrent modification error.
        while (it.hasNext()) {
            Object item = it.next();
            if (!(item instanceof StallHeaderItem)) {
                it.remove();
            }
        }

        //加入guide
        items.add(new StallGuideItem(state == 1 ? R.string.us_national_guide : R.string.us_nasdaq_guide));
        notifyItemsChanged();
    }

    /**
     * 填充盘口布局的view
     *
     * @param stub stub
     * @param inflated inflated
     */
    private void onDeepInflated(ViewStub stub, View inflated) {
        // The stub's inflated view is the DeepLayout; configuring it here means only stocks whose
        // stub was made visible get it set up.
        deepLayout = (DeepLayout) inflated;
        deepLayout.setDeepGrade(Arrays.asList(10, 20, 40, 60));
        deepLayout.setTitleHorizontalMargin(UIUtil.dip2px(12));
        deepLayout.setDeepItemHeight(UIUtil.dip2px(30));
        // Price taps on the depth chart reach the host activity through DeepCallback.
        deepLayout.setDeepCallBack(new DeepCallback(this));
        deepLayout.attachStock(stock);
    }

    /**
     * * 格式化加密货币盘口价
     *
     * @param quoteInfo info
     */
    private void fillCryptosQuote(QuoteInfo quoteInfo) {
        // Crypto quotes have no pre or post branch here, so the captions always revert to the
        // regular ones.
        buyGearsRes = R.string.buy_gears;
        sellGearsRes = R.string.sell_gears;
        double pclose = quoteInfo.getCryptos_quote_data().getPclose();
        List positions = quoteInfo.getCryptos_position_quote().getPosition_list();
        // An empty book leaves the current rows as they are.
        if (positions == null || positions.isEmpty()) {
            return;
        }

        fillCryptosPositions(pclose, positions);
        //如果是灰度股票，盘口只能展示五档
        Stock cryptosStock = quoteInfo.getStock();
        if (cryptosStock != null && cryptosStock.isGrey_flag()) {
            hasGreyStock = true;
            // A grey coin caps the count at 5 and rebuilds the rows from the fresh positionItems,
            // then returns because setStallSize already placed the new data.
            if (stallCount > 5) {
                stallCount = 5;
                updateStallCount(stallCount);
                return;
            }
        }

        // Level i of the quote goes into row i+1, as row 0 is the header; when the book is shorter
        // than the row count the remaining rows keep their previous values.
        for (int itemIndex = 1; itemIndex < items.size(); itemIndex++) {
            int positionIndex = itemIndex - 1;
            if (positionIndex >= positions.size()) {
                break;
            }
            StallItem item = (StallItem) items.get(itemIndex);
            CryptosPositionQuoteData.CryptosPositionItem positionItem = (CryptosPositionQuoteData.CryptosPositionItem) positions.get(positionIndex);
            item.setBidPrice(positionItem.getBid_price());
            item.setBidSize(positionItem.getBid_size());
            item.setAskPrice(positionItem.getAsk_price());
            item.setAskSize(positionItem.getAsk_size());

            // Keeping the raw item lets bindPositionRow show the crypto item's own price and size
            // strings.
            item.setPositionItem(positionItem);

            item.setBidColor(AdJumpHandler.getPriceColor(positionItem.getBid_price() - pclose));
            item.setAskColor(AdJumpHandler.getPriceColor(positionItem.getAsk_price() - pclose));
        }
        notifyItemsChanged();
    }

    /**
     * 填充position 样式
     *
     * @param data position 数据
     * @param injector 样式
     */
    private void bindPositionRow(StallItem data, IViewInjector injector) {
        // US rows label both sides with the feed name: Nasdaq at level 2, national at any other
        // level.
        if (stock.isUSStock()) {
            injector.visible(R.id.tv_us_bid_name);
            injector.text(R.id.tv_us_bid_name, ResUtils.getTopString(permissionLevel == 2 ? R.string.stall_us_nasdaq : R.string.stall_us_national));
            injector.visible(R.id.tv_us_sell_name);
            injector.text(R.id.tv_us_sell_name, ResUtils.getTopString(permissionLevel == 2 ? R.string.stall_us_nasdaq : R.string.stall_us_national));
        } else {
            injector.gone(R.id.tv_us_bid_name);
            injector.gone(R.id.tv_us_sell_name);
        }
        //第一档使用单独的背景色
        if (injector.getItemPosition() == 1) {
            injector.background(R.id.left_layout, R.color.stall_buy_bg);
            injector.background(R.id.right_layout, R.color.stall_sell_bg);
        } else {
            injector.background(R.id.left_layout, R.color.stall_buy_second);
            injector.background(R.id.right_layout, R.color.stall_sell_second);
        }

        TextView tv = (TextView) injector.findViewById(R.id.buy_price_tv);
        tv.setTextColor(data.getBidColor());
        // A missing or zero price shows "--", which the click handlers treat as an empty row.
        if (data.getBidPrice() == null || data.getBidPrice() == 0d) {
            tv.setText("--");
        } else {
            //加密货币使用原始价格字符串
            if (data.getPositionItem() instanceof CryptosPositionQuoteData.CryptosPositionItem) {
                tv.setText(((CryptosPositionQuoteData.CryptosPositionItem) data.getPositionItem()).getBid_price_str());
            } else {
                tv.setText(Utils.reBuildNum(3, data.getBidPrice()));
            }
        }

        //显示买入数量
        if (data.getBidSize() == null) {
            injector.text(R.id.buy_count_tv, "--");
        } else {
            if (data.getPositionItem() instanceof CryptosPositionQuoteData.CryptosPositionItem) {
                injector.text(R.id.buy_count_tv, ((CryptosPositionQuoteData.CryptosPositionItem) data.getPositionItem()).getBid_size_str());
            } else {
                injector.text(R.id.buy_count_tv, QuoteFormatter.formatNumber(data.getBidSize(), 3));
            }
        }
        //动画
        ChangeAnimLayout changeLayout = (ChangeAnimLayout) injector.findViewById(R.id.layout_buy);
        // Keys combine adapter position and side, e.g. "3-buy", so each row and side animates
        // against its own previous size.
        changeLayout.start(calcDelta(data.getBidSize(), injector.getItemPosition() + "-buy"));

        //显示ui动画
        changeLayout = (ChangeAnimLayout) injector.findViewById(R.id.layout_sell);
        changeLayout.start(calcDelta(data.getAskSize(), injector.getItemPosition() + "-sell"));

        TextView sellPriceTv = (TextView) injector.findViewById(R.id.sell_price_tv);
        sellPriceTv.setTextColor(data.getAskColor());
        if (data.getAskPrice() == null || data.getAskPrice() == 0d) {
            sellPriceTv.setText("--");
        } else {
            if (data.getPositionItem() instanceof CryptosPositionQuoteData.CryptosPositionItem) {
                sellPriceTv.setText(((CryptosPositionQuoteData.CryptosPositionItem) data.getPositionItem()).getAsk_price_str());
            } else {
                sellPriceTv.setText(Utils.reBuildNum(3, data.getAskPrice()));
            }
        }

        if (data.getAskSize() == null) {
            injector.text(R.id.sell_count_tv, "--");
        } else {
            if (data.getPositionItem() instanceof CryptosPositionQuoteData.CryptosPositionItem) {
                injector.text(R.id.sell_count_tv, ((CryptosPositionQuoteData.CryptosPositionItem) data.getPositionItem()).getAsk_size_str());
            } else {
                injector.text(R.id.sell_count_tv, QuoteFormatter.formatNumber(data.getAskSize(), 3));
            }
        }
        // Computed per bind across all rows, so every bar in the ladder uses the same maximum.
        int maxPositionQuantity = maxPositionQuantity();
        //赋值
        ProgressBar buyProgress = (ProgressBar) injector.findViewById(R.id.buy_progress);
        // An empty side only resets progress and leaves visibility unchanged; a non-empty side
        // sets max before progress.
        if (data.getBidSize() == null || data.getBidSize() == 0d) {
            buyProgress.setProgress(0);
        } else {
            buyProgress.setMax(maxPositionQuantity);
            buyProgress.setProgress(data.getBidSize().intValue());
            buyProgress.setVisibility(View.VISIBLE);
        }

        ProgressBar sellProgress = (ProgressBar) injector.findViewById(R.id.sell_progress);
        if (data.getAskSize() == null || data.getAskSize() == 0d) {
            sellProgress.setProgress(0);
        } else {
            sellProgress.setMax(maxPositionQuantity);
            sellProgress.setProgress(data.getAskSize().intValue());
            sellProgress.setVisibility(View.VISIBLE);
        }

        // 美股,美股期权，港股(level2)不显示委托
        boolean isShowOrder = !stock.isUSStock() && !stock.isUSStockOpt()
                && (!stock.isHKStock() || SingleManager.getUserInfo().getQuotePermission(stock.getMarket()) != 2);
        // The level column is hidden for US stocks and options and for HK at quote level 2; it
        // shows the adapter position, which equals the level because the header is row 0.
        injector.visibility(R.id.order_tv, isShowOrder ? View.VISIBLE : View.GONE);
        injector.text(R.id.order_tv, String.valueOf(injector.getItemPosition()));

        // When detached, the triangle, click handlers and row sizing below are all skipped.
        OrderHostView activity = (OrderHostView) getActivity();
        if (activity == null) {
            return;
        }

        // 去掉千分位
        //与当前价相同的价格显示三角标记并加粗
        String buyPrice = PriceTextFormatter.formatPrice(data.getBidPrice()).replace(",", "");
        // Only the first row in a redraw whose price, stripped of thousands separators, equals the
        // host's current market text gets the triangle and bold text; triangleShown then stays set
        // until notifyItemsChanged or a tap clears it.
        if (!triangleShown && buyPrice.equals(activity.getCurrentMarket())) {
            injector.visible(R.id.buy_triangle);
            tv.getPaint().setFakeBoldText(true);
            triangleShown = true;
        } else {
            injector.invisible(R.id.buy_triangle);
            tv.getPaint().setFakeBoldText(false);
        }

        String sellPrice = PriceTextFormatter.formatPrice(data.getAskPrice()).replace(",", "");
        // Checked after the bid, so once a bid has the triangle no ask in the same redraw gets it.
        if (!triangleShown && sellPrice.equals(activity.getCurrentMarket())) {
            injector.visible(R.id.sell_triangle);
            sellPriceTv.getPaint().setFakeBoldText(true);
            triangleShown = true;
        } else {
            injector.invisible(R.id.sell_triangle);
            sellPriceTv.getPaint().setFakeBoldText(false);
        }


        // One level uses 44 dp rows, text 15 (13 when QuoteFormatter reports a large font) and 6
        // dp bars; more levels use 27 dp rows, text 11 and 3 dp bars.
        boolean small = stallCount == 1;
        //赋值方位
        injector.clicked(R.id.left_layout, v -> onBuyPriceClick(activity, v));
        injector.clicked(R.id.right_layout, v -> onSellPriceClick(activity, v));

        int height = UIUtil.dip2px(small ? 44 : 27);
        int textSize = small ? (QuoteFormatter.isLargeFont(quoteInfo) ? 13 : 15) : 11;
        int proHeight = UIUtil.dip2px(small ? 6 : 3);

        // Sizes are set on every bind because a recycled row may still carry the other mode's
        // dimensions.
        ViewGroup.LayoutParams layoutParams = injector.itemView().getLayoutParams();
        layoutParams.height = height;
        injector.itemView().setLayoutParams(layoutParams);
        injector.textSize(R.id.tv_us_bid_name, textSize);
        injector.textSize(R.id.buy_price_tv, textSize);
        injector.textSize(R.id.buy_count_tv, textSize);

        injector.textSize(R.id.tv_us_sell_name, textSize);
        injector.textSize(R.id.sell_price_tv, textSize);
        injector.textSize(R.id.sell_count_tv, textSize);

        layoutParams = buyProgress.getLayoutParams();
        layoutParams.height = proHeight;
        buyProgress.setLayoutParams(layoutParams);

        layoutParams = sellProgress.getLayoutParams();
        layoutParams.height = proHeight;
        sellProgress.setLayoutParams(layoutParams);
    }

    private void showGearPopup(StallHeaderItem data, IViewInjector injector) {
        TextView stall_gears_tv = (TextView) injector.findViewById(R.id.stall_gears_tv);
        View stall_gear_layout = injector.findViewById(R.id.stall_gears_layout);
        // Created once and reused; its selection callback captures the count view of the header
        // present at creation.
        if (gearPopup == null) {
            gearPopup = new GearSelectPopup(getContext(), stallCount,
                    (position, value) -> onStallCountSelected(stall_gears_tv, position, (Integer) value));
        }

        // 灰度股票及沪深股票只显示1档，5档
        if (hasGreyStock ||
                "sh".equals(stock.getMarket()) ||
                "sz".equals(stock.getMarket())) {
            // Grey stocks, sh and sz offer 1 or 5 levels, crypto coins only 5, and other markets
            // 1, 5 or 10.
            gearPopup.setData(Arrays.asList(1, 5));
        } else {
            if (stock.isCryptosCoin()) {
                gearPopup.setData(Arrays.asList(5));
            } else {
                gearPopup.setData(Arrays.asList(1, 5, 10));
            }
        }

        //事件
        gearPopup.setOnDismissListener(this::onPopupDismiss);
        gearPopup.showAsDropDown(stall_gear_layout);
        // Dims the window while the popup is open; onPopupDismiss restores full opacity.
        setBackgroundAlpha(0.8f);
    }

    /**
     * Rebuilds items as the header plus size rows, reusing positionItems objects where present and
     * blank rows beyond; size 10 with 5 levels gives 5 filled and 5 empty rows, which later quotes
     * update in place.
     */
    private void setStallSize(int size) {
        stallCount = size;
        items.clear();
        items.add(new StallHeaderItem(size));
        for (int i = 0; i < size; i++) {
            if (i < positionItems.size()) {
                items.add(positionItems.get(i));
            } else {
                items.add(new StallItem());
            }
        }
        notifyItemsChanged();

        // Keeps the popup's highlighted value in step with counts set outside it, such as the grey
        // cap.
        if (gearPopup != null) {
            gearPopup.setSelectValue(size);
        }
    }

    private boolean isBrokerVisible() {
        // Broker rows appear only for non-grey HK stocks at HK quote level 3 whose type1 is at
        // most 2, or is 4 or 5.
        return stock.isHKStock() &&
                SingleManager.getUserInfo().getHKQuotePermission() == 3
                && !stock.isGrey_flag()
                && (stock.getType1() <= 1 || stock.getType1() == 2
                || stock.getType1() == 5
                || stock.getType1() == 4);
    }

    private void onPopupDismiss() {
        setBackgroundAlpha(1f);
    }

    public void notifyItemsChanged() {
        // Clears the triangle flag before each full redraw so one row can take it again.
        triangleShown = false;
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    public void setBackgroundAlpha(float bgAlpha) {
        Context context = getContext();
        if (context instanceof Activity) {
            UIUtil.setBackgroundAlpha((Activity) context, bgAlpha);
        }
    }

    public void updateBroker(QuoteInfo quoteInfo) {
        // Ignored while the fragment is not showing.
        if (!isShowing()) {
            return;
        }

        //broker不需要高频调用
        if (System.currentTimeMillis() - lastBrokerUpdateTime < 500) {
            // Calls within 500 ms of the last accepted one are dropped outright; unlike
            // updateQuote, nothing is deferred.
            return;
        }
        lastBrokerUpdateTime = System.currentTimeMillis();

        brokerView.updateDate(quoteInfo);
        // The broker view is shown only when the stock qualifies and the view holds broker data
        // after the update.
        if (isBrokerVisible()
                && brokerView.getQuoteInfo() != null
                && brokerView.getQuoteInfo().getBroker_quote() != null) {
            brokerView.setVisibility(View.VISIBLE);
        } else {
            brokerView.setVisibility(View.GONE);
        }
    }

    /**
     * 设置stock，并刷新其权限与档数
     */
    public void setStock(Stock stock) {
        // On the first call there is no previous stock, so the comparison below sees the same
        // stock and the level set elsewhere is kept.
        if (this.stock == null) {
            this.stock = stock;
        }

        if (!stock.getMarket().equals(this.stock.getMarket()) ||
                !stock.getCode().equals(this.stock.getCode())) {
            // The level comes from the market of the new stock, then grey and, for US stocks,
            // the saved US gear (1 means national, 0 means Nasdaq, -1 means unset) override it.
            permissionLevel = SingleManager.getUserInfo().getQuotePermission(stock.getMarket());
            if (stock.isGrey_flag()) {
                permissionLevel = 3;
            }
            int usGear = SettingsPrefs.getSettingsPrefs().getInteger("KEY_stall_us_gear", -1);
            if (usGear == 1 && "us".equals(stock.getMarket())) {
                //如果已经缓存了全美行情，并且有权限，则直接尝试赋值
                if (SingleManager.getUserInfo().isAllUSQuoteAccess()) {
                    permissionLevel = 5;
                } else {
                    //否则，降低级别进行展示
                    permissionLevel = 2;
                }
            } else if (usGear == 0 && "us".equals(stock.getMarket())) {
                permissionLevel = 2;
            }
        }

        // Clears the cached book and quote so nothing from the previous stock is reused.
        this.stock = stock;
        positionItems.clear();
        quoteInfo = null;

        if ("hk".equals(this.stock.getMarket())) {
            // HK uses the saved count (default 5), capped at 5 once a grey stock has been seen,
            // otherwise forced to 1 at HK quote level 2.
            stallCount = SettingsPrefs.getSettingsPrefs().getInteger("key_trade_stall_count", 5);
            //灰度股票最多5档
            if (hasGreyStock
                    && stallCount > 5) {
                stallCount = 5;
            } else if (SingleManager.getUserInfo().getHKQuotePermission() == 2) {
                //如果是港股，并且权限等级是LV2的话，窗口只能为1
                stallCount = 1;
            }
        } else if ("sh".equals(this.stock.getMarket()) || "sz".equals(this.stock.getMarket())) {
            // sh and sz use the saved count, capped at 5.
            stallCount = SettingsPrefs.getSettingsPrefs().getInteger("key_trade_stall_count", 5);
            //最多5档
            if (stallCount > 5) {
                stallCount = 5;
            }
        } else if ("us".equals(this.stock.getMarket())
                || "usoption".equals(this.stock.getMarket())) {
            //美股,只能是一档
            stallCount = 1;
        } else if (StockUtils.isCryptosMarket(this.stock.getMarket())) {
            // Crypto markets always get 5; a market matched by none of these branches keeps the
            // previous count.
            stallCount = 5;
        }

        // Rows are rebuilt blank here, because positionItems was just cleared, until the next
        // quote fills them.
        updateStallCount(stallCount);
    }

    public void updateQuote(QuoteInfo data) {
        // Stored before any check, so onVisibleChange and refreshRunnable can draw it later.
        this.quoteInfo = data;

        if (!isShowing()) {
            return;
        }

        long delay = System.currentTimeMillis() - lastQuoteTime;
        // A quote within 100 ms of the last drawn one replaces any pending refresh, so a burst
        // collapses into one redraw of the newest quote.
        if (delay < 100) {
            SingleManager.getHandlerTools().removeCallbacksFromUi(refreshRunnable);
            SingleManager.getHandlerTools().postDelayToUi(refreshRunnable, delay);
            return;
        }

        //判断是否进行展示
        if (StockTypeChecker.supportsDeepView(stock)) {
            deepStub.setVisibility(View.VISIBLE);
        } else {
            deepStub.setVisibility(View.GONE);
        }

        if (deepLayout != null) {
            deepLayout.updateQuoteInfo(data);
        }

        // Stamped before the early returns below, so a quote with an empty book still counts
        // toward the 100 ms throttle.
        lastQuoteTime = System.currentTimeMillis();

        // Stock quotes take this branch; crypto quotes, carried in separate fields, take the last
        // branch.
        if (data.getQuote_data() != null
                && QuoteFormatter.getPositionQuote(data) != null) {

            // The colour reference is the previous close in regular and pre-market hours, but the
            // regular close after hours.
            double pclose;
            if (data.isSimpleQuoteHours()) {//ext quotes
                if (data.isSimplePreHours()) {//pre
                    buyGearsRes = R.string.stall_buy_gears_pre;
                    sellGearsRes = R.string.stall_sell_gears_pre;

                    pclose = data.getQuote_data().getPclose();
                } else {//post
                    buyGearsRes = R.string.stall_buy_gears_post;
                    sellGearsRes = R.string.stall_sell_gears_post;

                    pclose = data.getQuote_data().getClose();
                }
            } else {
                buyGearsRes = R.string.buy_gears;
                sellGearsRes = R.string.sell_gears;

                pclose = data.getQuote_data().getPclose();
            }

            List positions = QuoteFormatter.getPositionQuote(data).getPosition_list();
            if (positions == null || positions.isEmpty()) {
                // An empty book leaves the rows unchanged.
                return;
            }
            // The fresh positionItems only show if setStallSize runs later; this pass writes into
            // the existing rows below.
            fillPositions(pclose, positions);

            // 美股相关
            //1.如果是全美行情但没有权限，引导订阅。
            if (!stock.isUSStock() || permissionLevel != 5 || SingleManager.getUserInfo().hasUsNationPermission()) {
                //2.如果是纳斯达克行情但没有权限，引导订阅。
                if (!stock.isUSStock() || permissionLevel != 2 || SingleManager.getUserInfo().hasUsNasdaqPermission()) {
                    //如果是灰度股票，盘口只能展示五档
                    Stock s = data.getStock();
                    if (s != null && s.isGrey_flag()) {
                        hasGreyStock = true;
                        // A grey stock caps the count at 5 and rebuilds the rows from the fresh
                        // positionItems, returning since they already hold this quote.
                        if (stallCount > 5) {
                            stallCount = 5;
                            updateStallCount(stallCount);
                            return;
                        }
                    }

                    // Row i+1 takes level i; with a shorter book the extra rows keep their old
                    // values.
                    for (int itemIndex = 1; itemIndex < items.size(); itemIndex++) {
                        int positionIndex = itemIndex - 1;
                        if (positionIndex >= positions.size()) {
                            break;
                        }

                        StallItem item = (StallItem) items.get(itemIndex);
                        PositionQuoteData.PositionItem position = (PositionQuoteData.PositionItem) positions.get(positionIndex);
                        item.setBidPrice(position.getBid_price());
                        item.setBidSize((double) position.getBid_size());
                        item.setAskPrice(position.getAsk_price());
                        item.setAskSize((double) position.getAsk_size());

                        // Stores the raw item so bindPositionRow can tell stock levels from crypto
                        // ones.
                        item.setPositionItem(position);

                        item.setBidColor(AdJumpHandler.getPriceColor(position.getBid_price() - pclose));
                        item.setAskColor(AdJumpHandler.getPriceColor(position.getAsk_price() - pclose));
                    }
                    notifyItemsChanged();
                } else {
                    // Nasdaq feed without Nasdaq permission: the Nasdaq guide replaces the levels.
                    refreshGuideItems(0);
                }
            } else {
                // National feed without national permission: the national guide replaces the
                // levels.
                refreshGuideItems(1);
            }
        } else if (data.getCryptos_quote_data() != null && data.getCryptos_position_quote() != null) {
            fillCryptosQuote(data);
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            // Restores the stock from newInstance; onCreateView and onViewCreated both read it.
            stock = bundle.getParcelable("key_stock");
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.stall_fragment, container, false);
        // Views must exist before setStock, which rebuilds and redraws the rows.
        initViews(view);
        setStock(stock);
        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Drops a pending deferred refresh so it cannot run once the fragment is detached.
        SingleManager.getHandlerTools().mUiHandler.removeCallbacks(refreshRunnable);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops the stream while paused; onResume sees the disposed handle and subscribes again.
        cancelSubscription();
        if (deepLayout != null) {
            deepLayout.onPause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (deepLayout != null) {
            deepLayout.onResume();
        }
        //如果订阅已解除，则重新订阅
        if (subscription != null && subscription.isDisposed()) {
            subscribeQuote();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        //单独行情订阅
        permissionLevel = SingleManager.getUserInfo().getQuotePermission(stock.getMarket());
        // Same level rule as setStock: the market level, 3 for grey stocks, then a saved US gear
        // chooses 5 (only with all-US access) or 2.
        if (stock.isGrey_flag()) {
            permissionLevel = 3;
        }

        int usGear = SettingsPrefs.getSettingsPrefs().getInteger("KEY_stall_us_gear", -1);
        if (usGear == 1 && "us".equals(stock.getMarket())) {
            //如果已经缓存了全美行情，并且有权限，则直接尝试赋值
            if (SingleManager.getUserInfo().isAllUSQuoteAccess()) {
                permissionLevel = 5;
            } else {
                //否则，降低级别进行展示
                permissionLevel = 2;
            }
        } else if (usGear == 0 && "us".equals(stock.getMarket())) {
            permissionLevel = 2;
        }
        // First subscription; later ones come from onResume or a US gear change.
        subscribeQuote();
    }

    @Override
    protected void onVisibleChange(boolean visible) {
        super.onVisibleChange(visible);
        // Redraws the last stored quote when shown again, since updateQuote only stores quotes
        // while hidden.
        if (visible && quoteInfo != null) {
            updateQuote(quoteInfo);
        }
    }
}
