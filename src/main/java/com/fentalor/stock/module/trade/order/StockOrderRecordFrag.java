/*
 * Shows a paged list of trade order records for one market, with filters for order status, date
 * range and stock. Each filter popup, stock event or pull-to-refresh updates the matching field
 * and then calls refreshOrders, which clears the shared orders list and loads page 1.
 * loadOrderPage appends each page to that list and calls showOrders, which rebuilds every adapter
 * row with date section headers. pageNum tracks the next page to request, and reloadLoadedPages
 * uses the size of orders to fetch everything loaded so far again in one request. Bus
 * subscriptions are made in onResume and end at pause, and refreshOrders does nothing until
 * initBaseView has created refreshLayout.
 */
package com.fentalor.stock.module.trade.order;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fentalor.stock.R;
import com.fentalor.stock.module.trade.api.TradeLoader;
import com.fentalor.stock.module.trade.api.request.TradeOrderRequest;
import com.fentalor.stock.module.trade.api.response.TradeOrderResponse;
import com.fentalor.stock.module.trade.hold.view.OrderFilterPop;
import com.fentalor.stock.module.trade.order.adapter.OrderListAdapter;
import com.fentalor.stock.module.trade.views.TickTitleDecoration;
import com.fentalor.stock.module.trade.views.KeyboardHelper;
import com.fentalor.stock.module.trade.views.DateFilterPopup;
import com.fentalor.stock.module.trade.views.SearchStockPopup;
import com.fentalor.stock.utils.CurrencyUtils;
import com.fentalor.stock.utils.tip.Tip;
import com.fentalor.stock.utils.ResUtils;
import com.fentalor.stock.views.recycler.inject.IViewInjector;
import com.fentalor.stock.views.state.StateLayout;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.yx.basic.Organization;
import com.yx.basic.base.BaseFragment;
import com.yx.basic.common.Global;
import com.yx.basic.common.SingleManager;
import com.yx.basic.common.feature.Feature;
import com.yx.basic.common.feature.IFeatureStrategy;
import com.yx.basic.common.rx.NextObserver;
import com.yx.basic.model.http.engine.base.BaseResponse;
import com.yx.basic.model.optstock.utils.StockUtils;
import com.yx.basic.utils.DateUtil;
import com.yx.basic.utils.UIUtil;
import com.yx.basic.utils.log.YXLog;
import com.yx.quote.domainmodel.model.Stock;

import com.jakewharton.rxbinding4.view.RxView;

import kotlin.Unit;

import event.OrderChangedEvent;
import event.StockEvent;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.disposables.Disposable;

import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import com.trello.rxlifecycle4.android.FragmentEvent;

import observer.ResponseObserver;

import orderitem.OrderItem;

import com.scwang.smart.refresh.layout.api.RefreshLayout;

import listener.Refreshable;
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener;

/**
 * Registered as both the refresh listener and the load-more listener of its own
 * SmartRefreshLayout.
 */
public class StockOrderRecordFrag extends BaseFragment implements OnRefreshLoadMoreListener, Refreshable {

    private OrderListAdapter adapter;
    private StateLayout stateLayout;
    private SmartRefreshLayout refreshLayout;
    private Stock currentStock;
    private Disposable requestDisposable;
    private String market;
    /**
     * Read from KEY_IS_HISTORY; in showOrders it makes rows open the order detail instead of
     * offering cancel and modify actions.
     */
    private boolean isHistory;
    /**
     * Start and end dates in yyyyMMdd form. Both are sent with every request, but they change only
     * when a custom range is confirmed or when both are passed as arguments.
     */
    private String startDate;
    private String endDate;
    /**
     * Index of the quick date option, sent as a string; 6 marks a custom start-to-end range.
     */
    private int dateFlag;

    /**
     * Null means all statuses; otherwise it holds one of the codes offered in buildStatusItems.
     */
    private String orderStatus;
    private TextView statusText;
    private TextView dateText;
    private TextView stockLabel;
    private OrderFilterPop statusFilterPop;
    private DateFilterPopup dateFilterPop;
    private KeyboardHelper cryptoPop;

    private RecyclerView recyclerView;

    /**
     * Next page to request. It stays 1 until the first successful response, then becomes index +
     * 1.
     */
    private int pageNum = 1;
    private final int pageSize = 30;

    /**
     * nowDate from the last successful response; caps the date picker and is the reference for row
     * date labels.
     */
    private String serverDate;

    /**
     * Sets the default date option to 1 and creates orders here, because that field is declared
     * further down without an initializer.
     */
    public StockOrderRecordFrag() {
        this.dateFlag = 1;
        orders = new ArrayList<>();
    }

    /**
     * Puts the market in first and then copies the caller's bundle over it, so a key_market entry
     * in that bundle wins over the market argument.
     */
    public static StockOrderRecordFrag newInstance(String market, Bundle bundle) {
        StockOrderRecordFrag frag = new StockOrderRecordFrag();
        Bundle realBundle = new Bundle();
        realBundle.putString("key_market", market);
        if (bundle != null && !bundle.isEmpty()) {
            realBundle.putAll(bundle);
        }
        frag.setArguments(realBundle);
        return frag;
    }

    @Override
    protected void getBundleData() {
        super.getBundleData();
        if (getArguments() != null) {
            market = getArguments().getString("key_market");
            isHistory = getArguments().getBoolean("KEY_IS_HISTORY");
            String start = getArguments().getString("key_start_date");
            String end = getArguments().getString("key_end_date");
            // An empty or unparseable flag keeps the current value (1 from the constructor).
            dateFlag = parseDateFlag(getArguments().getString("key_date_flag"));
            // A start and end date given together always override the parsed flag with custom
            // range 6.
            if (!TextUtils.isEmpty(start) && !TextUtils.isEmpty(end)) {
                dateFlag = 6;
                startDate = start;
                endDate = end;
            }
            currentStock = com.yx.quote.domainmodel.model.Stock.newStock(getArguments().getString("key_stock_id"));
        }
        // An empty or missing market falls back to "hk" before any request builds
        // market.toUpperCase().
        if (TextUtils.isEmpty(market)) market = "hk";
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_order_record;
    }

    @Override
    protected void initBaseView(View inflate) {
        super.initBaseView(inflate);
        statusText = inflate.findViewById(R.id.tv_status);
        stockLabel = inflate.findViewById(R.id.tv_stock);
        dateText = inflate.findViewById(R.id.tv_date);
        statusText.setText(CurrencyUtils.getOrderStatusText(orderStatus));
        // A custom range is shown on two lines as start, a dash, a newline and then end.
        if (dateFlag == 6) {
            dateText.setText(String.format("%s-\n%s",startDate,endDate));
        } else {
            dateText.setText(CurrencyUtils.getDateFlagText(dateFlag));
        }
        // With no stock the label reads "all products" for a crypto market or "all stock"
        // otherwise; with a stock it reads "code name".
        String stockText = currentStock == null
                ? ResUtils.getTopString(StockUtils.isCryptosMarket(market) ? R.string.all_products : R.string.all_stock)
                : String.format("%s %s", currentStock.getCode(), currentStock.getName());
        stockLabel.setText(stockText);
        refreshLayout = inflate.findViewById(R.id.refresh_layout);
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setOnLoadMoreListener(this);
        // Auto load-more is off, so the next page loads only on an explicit pull-up and
        // onLoadMore.
        refreshLayout.setEnableAutoLoadMore(false);
        stateLayout = inflate.findViewById(R.id.layout_state);
        TextView emptyTip = stateLayout.getEmptyView().findViewById(R.id.tv_empty);
        emptyTip.setText(R.string.not_order);
        ResUtils.setTopDrawableSized(mActivity, emptyTip, R.drawable.order_empty, UIUtil.dip2px(120), UIUtil.dip2px(120));
        adapter = new OrderListAdapter();
        adapter.setTitleEnabled(false);
        recyclerView = inflate.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(mActivity));
        // The decoration reads the adapter's own item list and draws a sticky header for each
        // OrderItem that showOrders flagged as a title bar.
        recyclerView.addItemDecoration(new TickTitleDecoration(mActivity, adapter.getItems()) {
            @Override
            public boolean isTitleItem(Object o) {
                return o instanceof OrderItem && ((OrderItem) o).isTitleBar();
            }

            @Override
            public String getTitle(Object o) {
                if (o instanceof OrderItem) return ((OrderItem) o).getHeaderText();
                return "";
            }
        });
        recyclerView.setAdapter(adapter);
        // The reload button on the error, timeout or empty view shows the loading view and then
        // starts again from page 1.
        stateLayout.setOnReloadListener(this::retryLoad);
        initListeners(inflate);
    }

    private void initListeners(View view) {
        view.findViewById(R.id.status_layout).setOnClickListener(this::onStatusClick);
        // For this app type, date option 4 is forced and the date filter is hidden. This overrides
        // any flag from the arguments, and the request made afterwards uses 4.
        if (Global.getAppType() == Organization.FUCHANG.getAppType()) {
            dateFlag = 4;
            dateText.setVisibility(View.GONE);
        } else {
            dateText.setVisibility(View.VISIBLE);
            // throttleFirst drops taps within 500 ms of the last one. Toggling selected means the
            // popup opens only on the tap that turns selection on, and dismissal clears the
            // selection again.
            RxView.clicks(dateText).throttleFirst(500, TimeUnit.MILLISECONDS)
                    .subscribe(new ResponseObserver<Unit>() {
                        @Override
                        public void onNext(Unit o) {
                            super.onNext(o);
                            dateText.setSelected(!dateText.isSelected());
                            if (dateText.isSelected()) {
                                showDateFilter();
                            }
                        }
                    });
        }
        RxView.clicks(view.findViewById(R.id.stock_layout)).throttleFirst(500, TimeUnit.MILLISECONDS)
                .subscribe(new ResponseObserver<Unit>() {
                    @Override
                    public void onNext(Unit o) {
                        super.onNext(o);
                        // Crypto markets reuse one lazily built KeyboardHelper. Other markets
                        // build a new SearchStockPopup on every tap, limited to the markets from
                        // getSearchStockMarket, and focus its search input 180 ms after it is
                        // shown.
                        if (StockUtils.isCryptosMarket(market)) {
                            if (cryptoPop == null) {
                                cryptoPop = new KeyboardHelper(requireContext());
                                cryptoPop.setInteractive(true);
                            }
                            cryptoPop.showForStock(view.findViewById(R.id.layout_header),
                                    currentStock, false);
                        } else {
                            SearchStockPopup pop = new SearchStockPopup(currentStock,
                                    mActivity, false, getSearchStockMarket(), null);
                            pop.adjustContainerHeight(mActivity, stockLabel);
                            pop.showAsDropDown(stockLabel, 0, UIUtil.dip2px(1));
                            pop.getRootView().postDelayed(pop::focusSearchInput, 180);
                        }
                    }
                });
    }

    private void retryLoad() {
        stateLayout.showLoadingView();
        refreshOrders();
    }

    /**
     * Builds the searchable markets from feature flags. The CN flag adds both "sh" and "sz", and
     * the result is empty when no flag is supported.
     */
    private String[] getSearchStockMarket() {
        IFeatureStrategy strategy = SingleManager.getFeatureStrategy();
        List<String> list = new ArrayList<>();
        if (strategy.isSupportFeature(Feature.TRADE_ACCOUNT_HK)) {
            list.add("hk");
        }
        if (strategy.isSupportFeature(Feature.TRADE_ACCOUNT_US) || strategy.isSupportFeature(Feature.OPTION_ACCOUNT_OPEN)) {
            list.add("us");
        }
        if (strategy.isSupportFeature(Feature.TRADE_ACCOUNT_CN)) {
            list.add("sh");
            list.add("sz");
        }
        return list.toArray(new String[0]);
    }

    private void onStatusClick(View v) {
        showStatusFilter();
    }

    /**
     * The popup is built once, but its items are rebuilt on every show so the selection marks
     * follow the current orderStatus.
     */
    private void showStatusFilter() {
        if (statusFilterPop == null) {
            statusFilterPop = new OrderFilterPop.Builder(getContext())
                    .setCancelButton(ResUtils.getTopString(R.string.cancel), ResUtils.getTopColor(R.color.textColorSecond), 16)
                    .setCancelBackground(ResUtils.getTopDrawable(R.drawable.shape_btn_negative))
                    .setConfirmButton(ResUtils.getTopString(R.string.confirm), ResUtils.getTopColor(R.color.white), 16)
                    .setConfirmBackground(ResUtils.getTopDrawable(R.drawable.shape_bg_order_confirm))
                    .addViewType(R.layout.header_order_filter, AllOrderActivity.OrderHeaderItem.class, StockOrderRecordFrag::bindStatusHeader)
                    .addViewType(R.layout.item_order_filter, AllOrderActivity.OrderFilterItem.class, StockOrderRecordFrag::bindStatusItem)
                    .setOnSelectListener(this::onStatusSelected).build();
        }
        statusFilterPop.setItems(buildStatusItems()).showAsDropDown(statusText, 0, UIUtil.dip2px(1));
    }

    /**
     * Takes only the first selected item. An empty selection or an unchanged status does nothing;
     * otherwise the label is updated and page 1 is reloaded. It returns null because the listener
     * expects a Kotlin Unit.
     */
    private Unit onStatusSelected(List items) {
        if (items.isEmpty()) return null;
        AllOrderActivity.OrderFilterItem item = (AllOrderActivity.OrderFilterItem) items.get(0);
        String status = item.getValue() != null ? (String) item.getValue() : null;
        if (!TextUtils.equals(orderStatus, status)) {
            orderStatus = status;
            statusText.setText(item.getText());
            refreshOrders();
        }
        return null;
    }

    private static void bindStatusHeader(AllOrderActivity.OrderHeaderItem headerItem, IViewInjector injector) {
        injector.text(R.id.title_tv, headerItem.getTitle());
    }

    private static void bindStatusItem(AllOrderActivity.OrderFilterItem headerItem, IViewInjector injector) {
        injector.text(R.id.text_tv, headerItem.getText());
        injector.selected(R.id.text_tv, headerItem.isSelected());
    }

    /**
     * One header row and then eight status options. The "all" option carries a null value and is
     * marked selected when orderStatus is null or empty.
     */
    private List buildStatusItems() {
        List items = new ArrayList<>();
        items.add(new AllOrderActivity.OrderHeaderItem(ResUtils.getTopString(R.string.order_status), false, true));
        items.add(new AllOrderActivity.OrderFilterItem(ResUtils.getTopString(R.string.all), "status", null, TextUtils.isEmpty(orderStatus)));
        items.add(new AllOrderActivity.OrderFilterItem(ResUtils.getTopString(R.string.traded_all), "status", "0", "0".equals(orderStatus)));
        items.add(new AllOrderActivity.OrderFilterItem(ResUtils.getTopString(R.string.part_traded), "status", "3", "3".equals(orderStatus)));
        items.add(new AllOrderActivity.OrderFilterItem(ResUtils.getTopString(R.string.waiting_traded), "status", "2", "2".equals(orderStatus)));
        items.add(new AllOrderActivity.OrderFilterItem(ResUtils.getTopString(R.string.part_removed), "status", "7", "7".equals(orderStatus)));
        items.add(new AllOrderActivity.OrderFilterItem(ResUtils.getTopString(R.string.had_removed), "status", "6", "6".equals(orderStatus)));
        items.add(new AllOrderActivity.OrderFilterItem(ResUtils.getTopString(R.string.place_order_fail), "status", "-1", "-1".equals(orderStatus)));
        items.add(new AllOrderActivity.OrderFilterItem(ResUtils.getTopString(R.string.traded_scrap), "status", "8", "8".equals(orderStatus)));
        return items;
    }

    /**
     * The popup is built once with a 365-day maximum range. Every show resets its upper date limit
     * to serverDate and preselects dateFlag together with the stored yyyyMMdd start and end dates.
     */
    private void showDateFilter() {
        if (dateFilterPop == null) {
            (dateFilterPop = new DateFilterPopup.Builder(mActivity)
                    .setBackground(R.color.colorForeground)
                    .setQuickName(ResUtils.getTopString(R.string.trade_time), 16, R.color.dark_default_text_color, true)
                    .setQuickItems(3, Arrays.asList(getResources().getStringArray(R.array.order_date_filter)))
                    .setItemStyle(R.color.selector_color_text_focus_state, 14, R.drawable.selector_order_select_tv)
                    .setDiyName(getString(R.string.diy), 16, R.color.dark_default_text_color, true)
                    .setTipsText(getString(R.string.order_date_filter_tips), 12, R.color.textColorSecond)
                    .setPickerStyle(14, R.color.selector_color_text_focus_state, R.drawable.selector_order_select_tv)
                    .setDateLabel(ResUtils.getTopString(R.string.date))
                    .setMaxRange(365, TimeUnit.DAYS)
                    .setErrorOnEmpty(true)
                    .setReverseRangeTip(true)
                    .setDateStyle(14, R.color.selector_textcolor_date_dark, 3, ResUtils.getColor(mActivity, R.color.dividerColor))
                    .setCancelButton(getString(R.string.cancel), 16, R.color.textColorSecond, R.drawable.shape_btn_negative)
                    .setConfirmButton(getString(R.string.confirm), 16, R.color.white, R.drawable.shape_btn_positive, this::onDateFilterConfirmed)
                    .build())
                    .setOnDismissListener(this::onDateFilterDismissed);
        }
        dateFilterPop.setDateLimits(null, serverDate, false);
        dateFilterPop.selectQuickOrDates(dateFlag, DateUtil.generateDate(startDate, "yyyyMMdd"), DateUtil.generateDate(endDate, "yyyyMMdd"))
                .showAsDropDown(dateText, 0, UIUtil.dip2px(1));
    }

    /**
     * Clears the date label's selected state 100 ms after dismissal, so the next tap reopens the
     * popup.
     */
    private void onDateFilterDismissed() {
        dateText.postDelayed(this::resetDateSelected, 100);
    }

    private void resetDateSelected() {
        dateText.setSelected(false);
    }

    /**
     * A non-null quickName means a quick option was confirmed; it reloads only when the index
     * differs from dateFlag, and startDate and endDate are left as they were. A custom range
     * always sets flag 6, stores both dates as yyyyMMdd and reloads, even if the dates are
     * unchanged.
     */
    private void onDateFilterConfirmed(int quickIndex, String quickName, Date dateFrom, Date dateEnd) {

        if (quickName != null) {
            if (dateFlag != quickIndex) {
                dateText.setText(CurrencyUtils.getDateFlagText(dateFlag = quickIndex));
                pageNum = 1;
                refreshOrders();
            }
        } else {
            dateFlag = 6;
            dateText.setText(String.format("%s-\n%s", DateUtil.formatDateToStr(dateFrom, "yyyyMMdd"),
                    DateUtil.formatDateToStr(dateEnd, "yyyyMMdd")));
            startDate = DateUtil.formatDateToStr(dateFrom, "yyyyMMdd");
            endDate = DateUtil.formatDateToStr(dateEnd, "yyyyMMdd");
            pageNum = 1;
            refreshOrders();
        }
    }

    /**
     * Turns pull-to-refresh and load-more on or off together. They are turned off while the error
     * view owns the screen and back on after a successful page.
     */
    private void setPagingEnabled(boolean enabled) {
        refreshLayout.setEnableRefresh(enabled);
        refreshLayout.setEnableLoadMore(enabled);
    }

    /**
     * Clears the cached orders and the adapter, resets the no-more-data state and requests page 1.
     * Calls made before initBaseView are ignored because refreshLayout is still null.
     */
    public void refreshOrders() {
        if (refreshLayout != null) {
            orders.clear();
            adapter.setData(null);
            refreshLayout.setNoMoreData(false);
            loadOrderPage(1);
        }
    }

    /**
     * pageNum of 1 means no page has loaded yet, so this falls back to a normal refresh. Otherwise
     * it requests page 1 with a page size equal to orders.size(); for example, two loaded pages of
     * 30 give one request of size 60.
     */
    public void reloadLoadedPages() {
        if (pageNum == 1) {
            refreshOrders();
        } else {
            // 用一页重新拉取已加载的全部订单
            TradeOrderRequest request = new TradeOrderRequest(startDate,
                    endDate, "" + dateFlag, market.toUpperCase(), orderStatus, 1,orders.size() ,
                            currentStock == null ? "":currentStock.getCode());
            // This request is not stored in requestDisposable, so dispose() does not cancel it,
            // and it leaves pageNum and the no-more-data state as they were.
            TradeLoader.get().queryAllOrderRecord(request).subscribe(new ResponseObserver<BaseResponse<TradeOrderResponse>>() {
                @Override
                public void onError(Throwable e) {
                    super.onError(e);
                    finishRefreshing();
                }

                @Override
                public void onNext(BaseResponse<TradeOrderResponse> response) {
                    super.onNext(response);
                    // Only a successful response with at least one row replaces orders; any other
                    // response keeps the current list on screen.
                    if (response.isSuccess() && response.getData().list.size() > 0) {
                        stateLayout.showSuccessView();
                        serverDate = response.getData().nowDate;
                        orders.clear();
                        orders.addAll(response.getData().list);
                        showOrders(orders);
                    }
                    finishRefreshing();
                }
            });
        }
    }

    /**
     * Raw list of TradeOrderResponse.ListBean rows collected across pages. It outlives the view,
     * which lets onVisibleChange redraw without a request.
     */
    private ArrayList orders;

    /**
     * Cancels any request still in flight before starting, so a late response for an older filter
     * cannot be appended to the new results.
     */
    private void loadOrderPage(int index) {
        dispose();
        TradeOrderRequest request = new TradeOrderRequest(startDate, endDate, "" + dateFlag,
                market.toUpperCase(), orderStatus, index, pageSize, currentStock == null ? "":currentStock.getCode());
        TradeLoader.get().queryAllOrderRecord(request).subscribe(new ResponseObserver<BaseResponse<TradeOrderResponse>>() {
            @Override
            public void onSubscribe(Disposable d) {
                super.onSubscribe(d);
                requestDisposable = d;
            }

            // With nothing loaded yet, it shows the timeout or error view and disables paging,
            // leaving the reload button as the way to retry; with rows already shown, the list
            // stays.
            @Override
            public void onError(Throwable e) {
                super.onError(e);
                finishRefreshing();
                if (orders.isEmpty()) {
                    if (e instanceof SocketTimeoutException) {
                        stateLayout.showTimeoutView();
                    } else {
                        stateLayout.showErrorView();
                    }
                    setPagingEnabled(false);
                } else {
                    stateLayout.showSuccessView();
                }
            }

            @Override
            public void onNext(BaseResponse<TradeOrderResponse> response) {
                super.onNext(response);
                finishRefreshing();
                if (response.isSuccess()) {
                    serverDate = response.getData().nowDate;
                    // Page 1 clears the list again on success, because the order-changed handler
                    // calls loadOrderPage(1) directly without refreshOrders clearing it first.
                    if (index == 1) orders.clear();
                    orders.addAll(response.getData().list);
                    showOrders(orders);
                    if (orders.size()==0) {
                        stateLayout.showEmptyView();
                    } else {
                        stateLayout.showSuccessView();
                    }
                    // For example, a successful page 2 sets pageNum to 3, which the next
                    // onLoadMore requests.
                    pageNum = index + 1;
                    setPagingEnabled(true);
                    // For example, a server pageNum of 3 with pages equal to 3 turns off further
                    // load-more.
                    refreshLayout.setNoMoreData(response.getData().pageNum >= response.getData().pages);
                } else {
                    // A failed response shows the error view only when nothing is cached, and
                    // always shows the server message.
                    if (orders.isEmpty()) {
                        stateLayout.showErrorView();
                        setPagingEnabled(false);
                    } else {
                        stateLayout.showSuccessView();
                    }
                    Tip.showErrorMessage(response.getMsg());
                }
            }
        });
    }

    @Override
    public void onRefresh(RefreshLayout refreshLayout) {
        refreshOrders();
    }

    @Override
    public void onLoadMore(RefreshLayout refreshLayout) {
        // Requests the page stored after the last successful load, with the same filters.
        loadOrderPage(pageNum);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Only the adapter is cleared; orders is kept so onVisibleChange can rebuild rows from the
        // cache.
        adapter.setData(null);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        dispose();
    }

    private void dispose() {
        if (requestDisposable != null && !requestDisposable.isDisposed()) {
            requestDisposable.dispose();
        }
    }

    @Override
    protected void onSkinChanged(boolean isNightMode) {
        // Decorations are redrawn so the sticky headers pick up the new theme.
        recyclerView.invalidateItemDecorations();
    }

    /**
     * Stops both the refresh and the load-more indicators, whichever one started the request.
     */
    private void finishRefreshing() {
        refreshLayout.finishRefresh();
        refreshLayout.finishLoadMore();
    }

    /**
     * Rebuilds every row from the full order list on each call. An order is a title bar when it is
     * first or when its createDate differs from the previous row's, so sections depend on the
     * server's row order. This also sets titleBar on the ListBean objects themselves.
     */
    private void showOrders(List<TradeOrderResponse.ListBean> list) {
        if (list != null && !list.isEmpty()) {
            List<OrderItem> items = new ArrayList<>();
            for (int i = 0; i < list.size(); i++) {
                TradeOrderResponse.ListBean  sectionItem = list.get(i);
                if (i == 0) {
                    sectionItem.setTitleBar(true);
                } else {
                    sectionItem.setTitleBar(!TextUtils.equals(list.get(i - 1).getCreateDate(), sectionItem.getCreateDate()));
                }
                List<OrderItem> orderItem = sectionItem.buildOrderItem(mActivity, false);
                // Only the first OrderItem of each order gets the date label, title flag and
                // actions, so buildOrderItem must return at least one item.
                OrderItem itempar = orderItem.get(0);
                // The label is built from createDate relative to serverDate, using the
                // year-month-day and month-day format strings.
                itempar.setDateLabel(DateUtil.getDateByStr(sectionItem.getCreateDate(), serverDate,
                        ResUtils.getTopString(R.string.date_format_ymd),
                        ResUtils.getTopString(R.string.date_format_md)
                ));
                itempar.setTitleBar(sectionItem.isTitleBar());
                if (isHistory) {
                    itempar.setItemClick(() -> openOrderDetail(sectionItem));
                } else {
                    // Cancel and modify actions are attached only when the server sets their flags
                    // to 1.
                    if (sectionItem.cancelFlag == 1) {
                        itempar.setCancelAction(sectionItem.buildCancelMarketAction(mActivity, StockOrderRecordFrag::noAction));
                    }
                    if (sectionItem.modifyFlag == 1) {
                        itempar.setModifyAction(sectionItem.buildModifyAction(mActivity, true));
                    }
                }
                items.addAll(orderItem);
            }
            adapter.setData(items);
        } else {
            adapter.setData(null);
        }
    }

    /**
     * Callback for the cancel action that only returns Kotlin Unit as null.
     */
    private static Unit noAction() {
        return null;
    }

    /**
     * Ignored before the view exists, or when the new stock has the same market and code as the
     * current one. A null stock means all stocks; null following null still passes the check and
     * reloads.
     */
    public void onStockChanged(Stock stock) {
        if (stockLabel == null || (stock != null && currentStock != null
                && TextUtils.equals(currentStock.getMarket(), stock.getMarket())
                 && TextUtils.equals(currentStock.getCode(), stock.getCode()))) return;
        // Crypto coins show only their code; other stocks show "code name".
        if (stock != null && stock.isCryptosCoin()) {
            stockLabel.setText(stock.getCode());
        } else {
            stockLabel.setText(stock == null ? ResUtils.getTopString(StockUtils.isCryptosMarket(market) ? R.string.all_products : R.string.all_stock)
                    : String.format("%s %s", stock.getCode(), stock.getName()));
        }
        currentStock = stock;
        refreshOrders();
    }

    /**
     * Returns null so it fits the Kotlin Unit item-click callback.
     */
    private Unit openOrderDetail(TradeOrderResponse.ListBean item) {
        OrderDetailActivity.start(getContext(), item.market, item.orderId);
        return null;
    }

    /**
     * Logs a parse failure and keeps the current dateFlag instead of throwing.
     */
    private int parseDateFlag(String s) {
        try {
            if (!TextUtils.isEmpty(s)) return Integer.parseInt(s);
        } catch (Exception e) {
           YXLog.e(TAG, "dateFlagToIndex: ", e);
        }
        return dateFlag;
    }

    /**
     * Subscriptions are made on every resume and end at pause, so they never pile up. Events that
     * arrive while the fragment is not showing are dropped.
     */
    @Override
    public void onResume() {
        super.onResume();
        SingleManager.getRxBus().toAutoLifecycleObservable(this, StockEvent.class, FragmentEvent.PAUSE)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new NextObserver<StockEvent>() {
                    @Override
                    public void onNext(StockEvent stockEvent) {
                        super.onNext(stockEvent);
                        if(!isShowing()){
                            return;
                        }
                        onStockChanged(stockEvent.getStock());
                    }
                });

        SingleManager.getRxBus().toAutoLifecycleObservable(this, OrderChangedEvent.class, FragmentEvent.PAUSE)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new NextObserver<OrderChangedEvent>() {
                    @Override
                    public void onNext(OrderChangedEvent orderChangedEvent) {
                        super.onNext(orderChangedEvent);
                        if(!isShowing()){
                            return;
                        }
                        // Loads only page 1, which replaces the cached list on success and sets
                        // pageNum back to 2.
                        loadOrderPage(1);
                    }
                });
    }

    /**
     * Loads on the first visit. Later visits redraw the cached orders, because onDestroyView may
     * have cleared the adapter.
     */
    @Override
    protected void onVisibleChange(boolean isFragmentVisible) {
        super.onVisibleChange(isFragmentVisible);
        if (isFragmentVisible) {
            if (orders.isEmpty()) {
                refreshOrders();
            } else {
                stateLayout.showSuccessView();
                showOrders(orders);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result code 10000 from a started activity reloads all loaded pages, keeping the amount
        // already scrolled through.
        if (resultCode == 10000){
            reloadLoadedPages();
        }
    }

}
