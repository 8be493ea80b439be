/*
 * Shows a paged, sortable, filterable list of warrants for one market and an optional underlying
 * stock, and refreshes it on a timer while the screen is shown. initBaseView wires the views and
 * picks the stock and market, and onVisibleChange starts loading. Sort changes, refresh, filter
 * popups, bus events and scrolling all change shared fields (offset, sortType, sortDescending,
 * filter) and then call loadWarrants. fetchWarrants reads those fields on each timer tick to build
 * the request. When the fragment is not nested inside StockDetailFragment, it also shows a header
 * with the underlying's realtime quote and top info.
 */
package com.fentalor.stock.module.quote.warrant;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.AppBarLayout;
import com.fentalor.stock.R;
import com.fentalor.stock.module.quote.optional.views.LandTitleContainer;
import com.fentalor.stock.module.quote.stockquote.StockDetailActivity;
import com.fentalor.stock.module.quote.stockquote.StockDetailFragment;
import com.fentalor.stock.module.quote.stockquote.StockDetailViewModel;
import com.fentalor.stock.module.quote.stockquote.port.fragment.BaseStockTabFragment;
import com.fentalor.stock.module.quote.warrant.adapter.WarrantAdapter;
import com.fentalor.stock.module.quote.warrant.api.WarrantLoader;
import com.fentalor.stock.module.quote.warrant.api.bean.IssuesResponse;
import com.fentalor.stock.module.quote.warrant.api.bean.WarrantRequest;
import com.fentalor.stock.module.quote.warrant.api.bean.WarrantResponse;
import com.fentalor.stock.module.quote.warrant.api.bean.WarrantStock;
import com.fentalor.stock.module.quote.warrant.api.bean.WarrantTopResponse;
import com.fentalor.stock.module.quote.warrant.view.FilterPopup;
import com.fentalor.stock.module.quote.warrant.view.MultiFilterPop;
import com.fentalor.stock.module.quote.warrant.view.StockItem2;
import com.fentalor.stock.module.quote.warrant.view.WarrantSelectedView;
import com.fentalor.stock.utils.LoginChecker;
import com.fentalor.stock.utils.ResUtils;
import com.fentalor.stock.utils.tip.Tip;
import com.fentalor.stock.views.hvscroll.HVSRecyclerView;
import com.fentalor.stock.views.hvscroll.HvScrollListener;
import com.fentalor.stock.views.state.StateLayout;
import com.yx.basic.common.SingleManager;
import com.yx.basic.common.rx.NextObserver;
import com.yx.basic.model.http.engine.base.BaseResponse;
import com.yx.basic.model.quote.QuoteModelHelper;
import com.yx.basic.model.setting.GlobalSettingManager;
import com.yx.basic.utils.Check;
import com.yx.basic.utils.NetUtil;
import com.yx.basic.utils.log.YXLog;
import com.yx.basic.utils.log.quoteaccess.QuoteAccessTracker;
import com.yx.quote.domainmodel.manager.QuoteManager;
import com.yx.quote.domainmodel.model.Stock;
import com.yx.quote.domainmodel.model.quote.QuoteInfo;
import com.yx.quote.domainmodel.model.quote.data.secu.StockData;
import com.yx.quote.domainmodel.stream.RealtimeStream;

import event.WarrantRangeEvent;
import event.WarrantTypeEvent;

import com.trello.rxlifecycle4.android.FragmentEvent;

import observer.ResponseObserver;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.ObservableSource;
import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.disposables.Disposable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.TreeSet;
import java.util.concurrent.TimeUnit;

import com.scwang.smart.refresh.layout.api.RefreshLayout;

import sort.SortMapper;

import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

/**
 * One fragment acts as the click, sort-header, refresh, multi-filter confirm and app-bar offset
 * listener, so every user action runs through the members below.
 */
public class WarrantFragment extends BaseStockTabFragment implements View.OnClickListener, LandTitleContainer.ChangeListener, OnRefreshListener, MultiFilterPop.OnFilterConfirmListener, AppBarLayout.OnOffsetChangedListener {

    private StockDetailViewModel detailViewModel;
    /**
     * True when the shared StockDetailViewModel already holds a stock; set in initBaseView and
     * used to hide or show the standalone header.
     */
    private boolean embeddedInDetail = true;
    private Stock stock;

    private AppBarLayout appBarLayout;
    private StateLayout stateLayout;
    private TextView typeText;
    private TextView issuerText;
    private TextView expiryText;
    private TextView multiFilterText;
    private FilterPopup typePopup;
    private FilterPopup issuerPopup;
    private FilterPopup expiryPopup;
    private MultiFilterPop multiFilterView;
    private RefreshLayout refreshLayout;

    private HVSRecyclerView recyclerView;
    private WarrantAdapter adapter;
    private LandTitleContainer titleContainer;
    private View rootView;
    /**
     * Raw list of WarrantStock for the current page window; each successful response replaces it
     * rather than appending to it.
     */
    private List warrants = new ArrayList();
    /**
     * Issuer beans from the server; filled once by onIssuersLoaded, and the issuer popup is built
     * on this same list instance.
     */
    private List issuers = new ArrayList();

    /**
     * Lazily filled in initTypeMap: type-popup row index to the type value sent in the request.
     */
    private HashMap typeIndexMap = new HashMap();
    /**
     * Lazily filled in initExpiryConditions: expiry-popup row index to the ConditionBean sent in
     * the request.
     */
    private HashMap expiryConditionMap = new HashMap();

    /**
     * Sort type from the arguments, default 4; SortMapper turns it into a header column index for
     * the initial sort arrow.
     */
    private int sortType = 4;
    private boolean isFromAll = false;
    private boolean showCbAd = false;
    private boolean sortDescending = true;
    /**
     * Start index of the requested window. The scroll listener moves it in steps of 5, and refresh
     * and filter changes reset it to 0.
     */
    private volatile int offset = 0;
    /**
     * Total row count reported by the last successful response; the scroll listener skips paging
     * while it is no more than pageSize.
     */
    private int total;
    private final int pageSize = 30;
    private String market;
    /**
     * Subscription of the current polling request, kept so that cancelRequestDelay can dispose it
     * before a new one starts.
     */
    private Disposable warrantDisposable;

    private WarrantLoader loader = new WarrantLoader();
    private StockItem2 stockInfoView;
    private WarrantSelectedView selectedView;
    /**
     * Holds the realtime-quote and top-info subscriptions so that clearDisposables can stop them
     * when the fragment is hidden.
     */
    private CompositeDisposable disposables = new CompositeDisposable();
    private View divider;
    private View popupAnchor;
    /**
     * Range filter received from outside; applied and cleared the next time the fragment becomes
     * visible.
     */
    private WarrantRangeEvent pendingFilter;
    /**
     * Filter sent with every warrant request; popup selections and onFilterConfirmed write their
     * parts into this one object.
     */
    private WarrantRequest.FilterBean filter = new WarrantRequest.FilterBean();
    /**
     * Set at the end of initBaseView; updateStock only calls resetFilters after this, because
     * resetFilters touches views.
     */
    private boolean initialized = false;

    @Override
    public void onClick(View v) {
        // Each filter tab first collapses the app bar without animation, then posts the popup so
        // it is shown after the collapse has been laid out, anchored where popupAnchor ends up.
        int id = v.getId();
        if (id == R.id.tv_warrant_type) {
            appBarLayout.setExpanded(false, false);
            appBarLayout.post(this::showTypePopup);
        } else if (id == R.id.tv_duo_date) {
            appBarLayout.setExpanded(false, false);
            appBarLayout.post(this::showExpiryPopup);
        } else if (id == R.id.tv_multi_filter) {
            appBarLayout.setExpanded(false, false);
            appBarLayout.post(this::showMultiFilter);
        } else if (id == R.id.tv_issuer) {
            appBarLayout.setExpanded(false, false);
            appBarLayout.post(this::onIssuerClicked);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The arguments are optional; without them the defaults stay: sort type 4, not from the
        // all list, no CB ad.
        Bundle bundle = getArguments();
        if (bundle != null) {
            sortType = bundle.getInt("key_warrant_type", 4);
            isFromAll = bundle.getBoolean("is_from_all", false);
            showCbAd = bundle.getBoolean("KEY_SHOW_CB_AD", false);
        }
        // Warrant-type events from the bus stay subscribed until DESTROY and add one type to the
        // type filter.
        SingleManager.getRxBus().toAutoLifecycleObservable(this, WarrantTypeEvent.class, FragmentEvent.DESTROY)
                .subscribe(this::onWarrantTypeEvent, Throwable::printStackTrace);
        //外部筛选事件只在认购牛熊直接进入时有效
        if (mActivity instanceof WarrantActivity) {
            SingleManager.getRxBus().toAutoLifecycleObservable(this, WarrantRangeEvent.class, FragmentEvent.DESTROY)
                    .subscribe(this::onFilterEvent);
        }
    }

    // reuse the view built earlier instead of inflating it again
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            return super.onCreateView(inflater, container, savedInstanceState);
        }
        return rootView;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_warrant;
    }

    public void setPendingFilter(WarrantRangeEvent pendingFilter) {
        this.pendingFilter = pendingFilter;
    }

    @Override
    protected void initBaseView(View rootView) {
        super.initBaseView(rootView);
        this.rootView = rootView;
        // share the view model of the enclosing StockDetailFragment, if there is one
        Fragment f = this;
        // Climbs the parent chain until a StockDetailFragment is found; if none exists, f ends as
        // null and the view model is scoped to this fragment.
        while (f != null) {
            f = f.getParentFragment();
            if (f instanceof StockDetailFragment) {
                break;
            }
        }
        detailViewModel = new ViewModelProvider(f == null ? this : f).get(StockDetailViewModel.class);
        // In a standalone screen the view model has no stock, so the fragment shows its own
        // toolbar, search box and stock header.
        embeddedInDetail = detailViewModel.stock != null;
        if (!embeddedInDetail) {
            rootView.findViewById(R.id.toolbar_layout).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.warrant_search_tv).setOnClickListener(this::onSearchClick);
            stockInfoView = rootView.findViewById(R.id.layout_stock_info);
            stockInfoView.setOnClickListener(this::onStockInfoClick);
            divider = rootView.findViewById(R.id.v_divider);
            selectedView = rootView.findViewById(R.id.layout_warrant_info);
        } else {
            rootView.findViewById(R.id.toolbar_layout).setVisibility(View.GONE);
        }

        popupAnchor = rootView.findViewById(R.id.v_line_pop);
        popupAnchor.setBackgroundColor(ResUtils.getTopColor(R.color.dividerColor));

        typeText = rootView.findViewById(R.id.tv_warrant_type);
        issuerText = rootView.findViewById(R.id.tv_issuer);
        expiryText = rootView.findViewById(R.id.tv_duo_date);
        multiFilterText = rootView.findViewById(R.id.tv_multi_filter);
        // The multi-filter label starts in its inactive colour until a confirmed filter has
        // values.
        setMultiFilterActive(false);


        typeText.setOnClickListener(this);
        issuerText.setOnClickListener(this);
        expiryText.setOnClickListener(this);
        multiFilterText.setOnClickListener(this);

        stateLayout = rootView.findViewById(R.id.state_view);
        stateLayout.setEmptySrc(R.drawable.empty_warrant);
        stateLayout.setEmptyText(R.string.not_warrant);
        stateLayout.setErrorText(R.string.error_warrant);
        stateLayout.setTimeoutText(R.string.error_warrant);
        stateLayout.setOnReloadListener(this::reload);

        refreshLayout = rootView.findViewById(R.id.refreshLayout);
        refreshLayout.setOnRefreshListener(this);

        titleContainer = rootView.findViewById(R.id.title_container);
        titleContainer.setDoubleStatus(false);
        titleContainer.registerListener();
        titleContainer.setChangeListener(this);
        // Maps the sort type to a header column and marks it with state 1, which onStateChanged
        // treats as descending.
        int sortTypeState = SortMapper.toIndex(sortType);
        titleContainer.reSetChildState(sortTypeState, 1);

        recyclerView = rootView.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(mActivity, RecyclerView.VERTICAL, false));
        adapter = new WarrantAdapter(mActivity, isFromAll);
        adapter.setHvScrollListener(new HvScrollListener() {
            @Override
            public boolean onItemClick(int position) {
                // Passes the whole page as "hk"+code so the detail screen can swipe between
                // warrants; adapter.getHkIndex converts the row position into an index into that
                // list.
                ArrayList codes = new ArrayList();
                for (Object item : warrants) {
                    codes.add("hk" + ((WarrantStock) item).code);
                }
                if (!codes.isEmpty()) {
                    StockDetailActivity.startActivity(WarrantFragment.this.mActivity, codes, adapter.getHkIndex(position));
                } else {
                    WarrantStock stock = adapter.getWarrantAt(position);
                    if (stock != null) {
                        StockDetailActivity.startActivity(WarrantFragment.this.mActivity, "hk", stock.code);
                    }
                }
                return true;
            }
        });
        adapter.setDataList(warrants);
        recyclerView.setAdapter(adapter);
        registerScrollListener();
        appBarLayout = rootView.findViewById(R.id.warrant_app_bar);
        appBarLayout.addOnOffsetChangedListener(this);
        initPopups();

        // A warrant or CBBC page lists warrants of its underlying: the relative stock from the
        // current quote is used when present, otherwise the page's own stock. Any other stock is
        // used directly.
        if (detailViewModel.stock != null) {
            if (detailViewModel.stock.isHKWarrant() || detailViewModel.stock.isHKCbbc()) {
                QuoteInfo quoteInfo = detailViewModel.getQuoteInfoLiveData().getValue();
                if (quoteInfo != null) {
                    StockData stockData = quoteInfo.getQuote_data().getWarrantData();
                    if (stockData != null && stockData.getRelative_stock_data() != null) {
                        stock = stockData.getRelative_stock_data().getStock();
                    }
                }
                if (stock == null) {
                    stock = detailViewModel.stock;
                }
            } else {
                stock = detailViewModel.stock;
            }
            // market is always taken from the page's own stock, even when stock was replaced by
            // the underlying.
            market = detailViewModel.stock.getMarket();
        }
        initialized = true;
    }

    // cancels a running request; returns the delay in ms to wait before the next one
    public int cancelRequestDelay(){
        // The returned delay feeds delaySubscription in loadWarrants, so a new request starts 200
        // ms after a cancelled one, or at once when nothing was running.
        if (warrantDisposable != null && !warrantDisposable.isDisposed()) {
            warrantDisposable.dispose();
            return 200;
        }
        return 0;
    }

    private void registerScrollListener() {
        recyclerView.addOnScrollListener(scrollListener);
    }

    @Override
    public int getTabId() {
        return 504;
    }

    private void showTypePopup() {
        typePopup.showAsDropDown(popupAnchor);
    }

    private void loadIssuers() {
        // issuersLoading keeps repeated taps from starting parallel requests. Responses that fail
        // or have an empty list are filtered out, so issuers stays empty and the next tap tries
        // again.
        if (issuers.isEmpty() && !issuersLoading) {
            issuersLoading = true;
            loader.getIssuesList().compose(bindUntilEvent(FragmentEvent.DESTROY))
                    .filter(WarrantFragment::isIssuesValid)
                    .doFinally(this::resetIssuersLoading)
                    .subscribe(this::onIssuersLoaded, Throwable::printStackTrace);
        }
    }

    private void resetIssuersLoading() {
        issuersLoading = false;
    }

    private boolean issuersLoading = false;

    private static boolean isIssuesValid(BaseResponse response) {
        return response.isSuccess() && Check.isNotEmpty(((IssuesResponse) response.getData()).list);
    }

    private void onIssuersLoaded(BaseResponse response) {
        // Checked again because the list may have been filled while the request was in flight. The
        // popup then opens for the tap that started the load.
        if (issuers.isEmpty()) {
            List list = ((IssuesResponse) response.getData()).list;
            issuers.addAll(list);
            showIssuerPopup();
        }
    }

    private void showExpiryPopup() {
        expiryPopup.showAsDropDown(popupAnchor);
    }

    private void onSearchClick(View view) {
        if (LoginChecker.check()) {
            WarrantStockSearchActivity.start(mActivity, 1, true, null, 100);
        }
    }

    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
        // AppBarLayout offsets are 0 when fully expanded and negative while collapsing, so
        // pull-to-refresh only works with the bar fully open.
        this.refreshLayout.setEnableRefresh(verticalOffset >= 0);
    }

    private void onStockInfoClick(View view) {
        // stock may be null here; the header is hidden in that case by onVisibleChange.
        StockDetailActivity.startActivity(mActivity, stock);
    }

    @Override
    public void onStateChanged(int tab, int newState) {
        YXLog.e(TAG, tab + "  " + newState);
        // State 0 clears the column sort and goes back to sort type 3 ascending. State 1 sorts the
        // tapped column descending, and any other state sorts it ascending.
        if (newState == 0) {
            sortType = 3;
            sortDescending = false;
        } else {
            sortDescending = newState == 1;
            sortType = SortMapper.toSortType(tab);
        }
        // The new sort reuses the current offset rather than resetting it.
        loadWarrants();
    }

    private void reload() {
        stateLayout.showLoadingView();
        loadWarrants();
    }

    @Override
    public void onRefresh(RefreshLayout refreshLayout) {
        // Pull-to-refresh goes back to the first window before reloading.
        offset = 0;
        loadWarrants();
    }

    @Override
    protected void onVisibleChange(boolean isVisible) {
        super.onVisibleChange(isVisible);
        if (isVisible) {
            // The standalone header is refreshed on each show. With no stock, the header, selected
            // view and divider are hidden, and loadTopInfo returns at once.
            if (!embeddedInDetail) {
                if (stock == null) {
                    stockInfoView.setVisibility(View.GONE);
                    selectedView.setVisibility(View.GONE);
                    divider.setVisibility(View.INVISIBLE);
                } else {
                    stockInfoView.setVisibility(View.VISIBLE);
                    divider.setVisibility(View.VISIBLE);
                }
                stockInfoView.setStockInfo(stock);
                loadTopInfo();
            }

            if (pendingFilter != null) {
                // An external range filter selects its type row, applies the type filter without a
                // server request (notify false), sets the call-price range and confirms the
                // multi-filter. This branch never calls loadWarrants itself.
                TreeSet set = typePopup.getSelectedItems();
                set.add(convertTypeIndex(pendingFilter.getType()));
                typePopup.setSelectedItems(set);
                filterListener.onSelectionChanged(set, typePopup, false);

                multiFilterView.setCallPriceText(pendingFilter.getCallPriceLow(), pendingFilter.getCallPriceHigh());
                multiFilterView.confirm();
                setMultiFilterActive(multiFilterView.hasActiveFilter());
                // Cleared so the same external filter is applied only once.
                pendingFilter = null;
            } else {
                loadWarrants();
            }
        } else {
            // On hide, the polling request and the realtime and top-info subscriptions are all
            // stopped, and the next show starts them again.
            cancelRequestDelay();
            clearDisposables();
        }
    }

    private void watchRealtimeQuote() {
        // Requires a non-null stock; it is only called from loadTopInfo after that check.
        int level = SingleManager.getUserInfo().getQuotePermission(stock.getMarket());
        int realFreq;
        RealtimeStream realtimeStream;
        // Permission level 2 or more gets a level-based stream at the resend frequency; lower
        // levels get the delayed stream at the delayed-quote frequency.
        if (level >= 2) {
            realFreq = GlobalSettingManager.get().getQuoteResendFreq();
            realtimeStream = QuoteManager.buildRealtimeStream(stock, 1, level);
        } else {
            realtimeStream = QuoteManager.buildRealtimeStream(stock, 1, false, 0);
            realFreq = GlobalSettingManager.get().getDelayQuoteRealtimeFreq();
        }

        // Only data-source emissions pass; onRealtimeStream then ends the refresh spinner on
        // errors and lets only successful streams reach the header. The stream ends at STOP, and
        // the subscription goes into disposables.
        QuoteModelHelper.getQuoteManager()
                .beginWatchStream(realtimeStream, realFreq)
                .filter(WarrantFragment::isDataSourceStream)
                .compose(bindUntilEvent(FragmentEvent.STOP))
                .observeOn(AndroidSchedulers.mainThread())
                .filter(this::onRealtimeStream)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new NextObserver<RealtimeStream>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        super.onSubscribe(d);
                        disposables.add(d);
                    }

                    @Override
                    public void onNext(RealtimeStream realtimeStream) {
                        super.onNext(realtimeStream);
                        stockInfoView.bindRealtimeData(realtimeStream);
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        refreshLayout.finishRefresh();
                    }
                });

    }

    private static boolean isDataSourceStream(RealtimeStream s) {
        return s.isDataSource();
    }

    private boolean onRealtimeStream(RealtimeStream s) {
        // Errors are logged and the refresh spinner is stopped. A toast is shown only when the
        // device is offline.
        if (s.getError() != null) {
            YXLog.v(TAG, "receive RealtimeStream error:" + s.getError().toString());
            refreshLayout.finishRefresh();
            if (!NetUtil.isNetWorkConnected(mActivity)) {
                Tip.showShortToast(getString(R.string.network_error));
            }
        }
        return s.isSuccessed();
    }

    private void loadWarrants() {
        // Any running request is cancelled first, and its returned delay postpones the new one.
        int delay = cancelRequestDelay();
        adapter.setDelayedMode(false);
        int quoteLevel = SingleManager.getUserInfo().getQuotePermission(market);
        // Quote permission 1 or lower puts the adapter in delayed mode.
        adapter.setDelayedMode(quoteLevel <= 1);
        // For hk, when isPayPreTimes is set, the interval is Integer.MAX_VALUE seconds, so in
        // practice only the immediate tick at time 0 fetches. Otherwise it polls at the rank
        // refresh frequency until STOP.
        int freq = "hk".equals(market) && SingleManager.getFeatureStrategy().isPayPreTimes() ?
                Integer.MAX_VALUE : GlobalSettingManager.get().getRankPallFreq();
        Observable.interval(0L, freq, TimeUnit.SECONDS)
                .delaySubscription(delay, TimeUnit.MILLISECONDS)
                .compose(bindUntilEvent(FragmentEvent.STOP))
                .flatMap(this::fetchWarrants)
                .subscribe(new ResponseObserver<BaseResponse<WarrantResponse>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        super.onSubscribe(d);
                        warrantDisposable = d;
                    }

                    @Override
                    public void onNext(BaseResponse<WarrantResponse> response) {
                        super.onNext(response);
                        if (response.isSuccess()) {
                            // The adapter is told the window start and total so it can place this
                            // page of rows.
                            total = response.getData().total;
                            warrants = response.getData().warrants;
                            adapter.setPageData(offset, total, warrants);
                            // Access is tracked as the market warrants list when hosted in
                            // WarrantActivity for hk, otherwise as the index detail page only
                            // while the fragment is showing.
                            if (mActivity instanceof WarrantActivity && ("hk".equals(market))) {
                                QuoteAccessTracker.INSTANCE.track("Market-Warrants-Warrants");
                            } else if (isShowing()) {
                                QuoteAccessTracker.INSTANCE.track("HKindex-detailpage-warrants");
                            }
                        }
                        // This runs even for a failed response, so the state follows whatever list
                        // is currently held.
                        if (!warrants.isEmpty()) {
                            stateLayout.showSuccessView();
                        } else {
                            stateLayout.showEmptyView();
                        }
                        refreshLayout.finishRefresh();
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        // A failure keeps old rows on screen when there are any. Otherwise it
                        // shows the error view if the device is online, or the timeout view if it
                        // is not.
                        if (!warrants.isEmpty()) {
                            stateLayout.showSuccessView();
                        } else if (NetUtil.isNetWorkConnected(mActivity)) {
                            stateLayout.showErrorView();
                        } else {
                            stateLayout.showTimeoutView();
                        }
                        YXLog.e(TAG, e.getLocalizedMessage());
                        refreshLayout.finishRefresh();
                    }
                });
    }

    private FilterPopup.OnSelectListener filterListener = new FilterPopup.OnSelectListener() {
        @Override
        public void onSelectionChanged(TreeSet treeSet, FilterPopup popup, boolean notifyServerRefresh) {
            // The popups are told apart by identity. Selected row indices are turned into issuer
            // ids, type values or expiry conditions and stored in the shared filter.
            if (popup == WarrantFragment.this.issuerPopup) {
                ArrayList ids = new ArrayList();
                for (int index : (TreeSet<Integer>) treeSet) {
                    ids.add(((IssuesResponse.IssuesBean) issuers.get(index)).id);
                }
                filter.issuer = ids;
            } else if (popup == WarrantFragment.this.typePopup) {
                // The maps are filled on first use; for example type rows {0, 2} become types [3,
                // 2].
                if (typeIndexMap.isEmpty()) {
                    initTypeMap();
                }
                ArrayList types = new ArrayList();
                for (int index : (TreeSet<Integer>) treeSet) {
                    types.add(typeIndexMap.get(index));
                }
                filter.type = types;
            } else if (popup == WarrantFragment.this.expiryPopup) {
                if (expiryConditionMap.isEmpty()) {
                    initExpiryConditions();
                }
                ArrayList dates = new ArrayList();
                for (int index : (TreeSet<Integer>) treeSet) {
                    dates.add(expiryConditionMap.get(index));
                }
                filter.to_expire_date = dates;
            }
            popup.dismiss();
            // Any filter change restarts from the first window and scrolls to the top. The server
            // is only asked again when notifyServerRefresh is true.
            offset = 0;
            recyclerView.scrollToPosition(0);
            if (notifyServerRefresh) {
                loadWarrants();
            }
        }
    };

    /**
     * The tick value is unused; each request is built from the current fields. security_code is
     * null when there is no underlying stock.
     */
    private ObservableSource fetchWarrants(Long tick) {
        WarrantRequest request = new WarrantRequest();
        request.market = market;
        request.security_code = stock == null ? null : stock.getCode();
        request.from = offset;
        request.count = pageSize;
        // Descending sends 0 and ascending sends 1.
        request.sort_direction = sortDescending ? 0 : 1;
        request.sort_type = sortType;
        request.filter = filter;
        return loader.getWarrant(request);
    }

    private void loadTopInfo() {
        if (stock == null) return;
        watchRealtimeQuote();
        loader.queryWarrantTopInfo(stock.getMarket(), stock.getCode(), 0)
                .compose(bindUntilEvent(FragmentEvent.DESTROY))
                .subscribe(new ResponseObserver<BaseResponse<WarrantTopResponse>>() {
                    @Override
                    public void onSubscribe(Disposable disposable) {
                        super.onSubscribe(disposable);
                        disposables.add(disposable);
                    }

                    @Override
                    public void onNext(BaseResponse<WarrantTopResponse> warrantTopResponseBaseResponse) {
                        super.onNext(warrantTopResponseBaseResponse);
                        // Binds the top info together with the stock id and the showCbAd argument.
                        selectedView.bindData(warrantTopResponseBaseResponse.getData(), stock.getId(), showCbAd);
                    }
                });
    }

    public void updateStock(String code, String market) {
        this.market = market;
        // An empty code clears the stock so that requests cover the whole market. This method does
        // not load; the next show or reload does.
        this.stock = Check.isNotEmpty(code) ? Stock.newStock(this.market, code) : null;
        if (initialized) resetFilters();
    }

    private void initPopups() {
        // The type and expiry popups show the array strings as they are. On dismiss, they copy
        // their selection back and recolour their tab 50 ms later.
        typePopup = new FilterPopup(this.mActivity,
                Arrays.asList(getResources().getStringArray(R.array.warrant_type_array)),
                filterListener) {
            @Override
            public String getItemText(Object o) {
                return getTypeName((String) o);
            }

            @Override
            public void onDismiss() {
                WarrantFragment.this.typePopup.setSelectedItems(this.getSelectedItems());
                typeText.postDelayed(this::updateTextState, 50);
            }

            private void updateTextState() {
                boolean selected = !this.getSelectedItems().isEmpty();
                typeText.setSelected(selected);
                typeText.setTextColor(ResUtils.getColor(mActivity, selected ? R.color.guide_button_color : R.color.textColorSecond));
            }

            public String getTypeName(String item) {
                return item;
            }
        };

        expiryPopup = new FilterPopup(this.mActivity,
                Arrays.asList(getResources().getStringArray(R.array.warrant_expiry_array)),
                filterListener) {
            @Override
            public void onDismiss() {
                WarrantFragment.this.expiryPopup.setSelectedItems(this.getSelectedItems());
                expiryText.postDelayed(this::updateTextState, 50);
            }

            private void updateTextState() {
                boolean selected = !this.getSelectedItems().isEmpty();
                expiryText.setSelected(selected);
                expiryText.setTextColor(ResUtils.getColor(mActivity, selected ? R.color.guide_button_color : R.color.textColorSecond));
            }

            @Override
            public String getItemText(Object o) {
                return getExpiryName((String) o);
            }

            public String getExpiryName(String item) {
                return item;
            }
        };

        // On dismiss the multi-filter tab is recoloured 100 ms later, based on whether any range
        // is active.
        multiFilterView = new MultiFilterPop(this.mActivity, this) {
            @Override
            public void onDismiss() {
                multiFilterText.postDelayed(this::updateHighlight, 100);
            }

            private void updateHighlight() {
                multiFilterText.setSelected(false);
                setMultiFilterActive(multiFilterView.hasActiveFilter());
            }
        };
    }

    private void onIssuerClicked() {
        // The first tap loads issuers, and onIssuersLoaded opens the popup afterwards.
        if (issuers.isEmpty()) {
            loadIssuers();
        } else {
            showIssuerPopup();
        }
    }

    private void showIssuerPopup() {
        // Built once, on the first show after issuers are loaded; later shows reuse it and keep
        // its selection.
        if (issuerPopup == null) {
            issuerPopup = new FilterPopup(this.mActivity,
                    this.issuers,
                    filterListener) {
                @Override
                public String getItemText(Object o) {
                    return getIssuerName((IssuesResponse.IssuesBean) o);
                }

                @Override
                public void onDismiss() {
                    WarrantFragment.this.issuerPopup.setSelectedItems(this.getSelectedItems());
                    issuerText.postDelayed(this::updateTextState, 50);
                }

                private void updateTextState() {
                    boolean selected = !this.getSelectedItems().isEmpty();
                    issuerText.setSelected(selected);
                    issuerText.setTextColor(ResUtils.getColor(mActivity, selected ? R.color.guide_button_color : R.color.textColorSecond));
                }

                public String getIssuerName(IssuesResponse.IssuesBean item) {
                    return item.name;
                }
            };
        }
        issuerPopup.showAsDropDown(popupAnchor);
    }

    public void clearDisposables() {
        if(disposables != null) disposables.clear();
    }

    public void resetFilters() {
        // Replacing the filter drops every condition. Each popup is only cleared if it was
        // created, because the issuer popup exists only after issuers were loaded.
        filter = new WarrantRequest.FilterBean();
        if (typePopup != null) {
            typePopup.clearSelection();
            typeText.setText(R.string.warrant_type);
            typeText.setSelected(false);
            typeText.setTextColor(ResUtils.getColor(mActivity, R.color.textColorSecond));
        }
        if (issuerPopup != null) {
            issuerPopup.clearSelection();
            issuerText.setText(R.string.warrant_issuer);
            issuerText.setSelected(false);
            issuerText.setTextColor(ResUtils.getColor(mActivity, R.color.textColorSecond));
        }
        if (expiryPopup != null) {
            expiryPopup.clearSelection();
            expiryText.setText(R.string.warrant_expiry_date);
            expiryText.setSelected(false);
            expiryText.setTextColor(ResUtils.getColor(mActivity, R.color.textColorSecond));
        }
        setMultiFilterActive(false);
        offset = 0;
        recyclerView.scrollToPosition(0);
    }

    private void setMultiFilterActive(boolean active) {
        multiFilterText.setTextColor(ResUtils.getColor(mActivity, active ? R.color.guide_button_color : R.color.textColorSecond));
    }

    private void showMultiFilter() {
        // While the multi-filter popup is open, its tab uses the primary text colour; onDismiss
        // sets the final colour.
        multiFilterText.setTextColor(ResUtils.getColor(mActivity, R.color.textColorPrimary));
        multiFilterView.showWithFilter(popupAnchor, filter);
    }

    @Override
    public void onFilterConfirmed(WarrantRequest.FilterBean filter) {
        // Only the eight range fields are copied, so the issuer, type and expiry selections stay
        // as they were.
        this.filter.moneyness = filter.moneyness;
        this.filter.leverage_ratio = filter.leverage_ratio;
        this.filter.premium = filter.premium;
        this.filter.outstanding_ratio = filter.outstanding_ratio;
        this.filter.strike_price = filter.strike_price;
        this.filter.exchange_ratio = filter.exchange_ratio;
        this.filter.call_price = filter.call_price;
        this.filter.implied_volatility = filter.implied_volatility;
        offset = 0;
        recyclerView.scrollToPosition(0);
        loadWarrants();
    }

    private void initExpiryConditions() {
        // Row indices 0 to 3 map to the pairs (0,3), (3,6), (6,12) and (12,0), which are sent as
        // they are.
        expiryConditionMap.put(0, new WarrantRequest.FilterBean.ConditionBean(0L, 3L));
        expiryConditionMap.put(1, new WarrantRequest.FilterBean.ConditionBean(3L, 6L));
        expiryConditionMap.put(2, new WarrantRequest.FilterBean.ConditionBean(6L, 12L));
        expiryConditionMap.put(3, new WarrantRequest.FilterBean.ConditionBean(12L, 0L));
    }

    private void initTypeMap() {
        // Row index to type value: 0→3, 1→4, 2→2, 3→1. convertTypeIndex is the reverse of this.
        typeIndexMap.put(0, 3);
        typeIndexMap.put(1, 4);
        typeIndexMap.put(2, 2);
        typeIndexMap.put(3, 1);
    }

    private void onWarrantTypeEvent(WarrantTypeEvent event) {
        appBarLayout.setExpanded(false, true);
        // The listener below rebuilds filter.type from the selected rows, so what ends up in the
        // request is the row mapping of the whole selection.
        if (filter.type == null) {
            filter.type = new ArrayList<>(2);
        }
        filter.type.add(event.getTypeIndex());
        TreeSet set = typePopup.getSelectedItems();
        // For example, type 1 becomes row 3, and the later lookup of row 3 in typeIndexMap gives
        // type 1 again.
        set.add(convertTypeIndex(event.getTypeIndex()));
        typePopup.setSelectedItems(set);
        filterListener.onSelectionChanged(set, typePopup, true);
        typeText.setSelected(true);
        typeText.setTextColor(ResUtils.getColor(mActivity, R.color.guide_button_color));
    }

    //将类型转成typePopup的位置
    private int convertTypeIndex(int index) {
        switch (index) {
            case 1:
                return 3;
            case 2:
                return 2;
            case 3:
                return 0;
            case 4:
                return 1;
        }
        // Types other than 1 to 4 return -1.
        return -1;
    }

    private void onFilterEvent(WarrantRangeEvent event) {
        // The range filter is only stored here and takes effect in onVisibleChange.
        appBarLayout.setExpanded(false, true);
        setPendingFilter(event);
    }

    //预加载监听
    public RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            // With at most one page of rows there is no window to move.
            if (total <= pageSize) {
                return;
            }
            LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
            int first = offset;
            int end = offset + pageSize;
            int dispFirst = layoutManager.findFirstVisibleItemPosition();
            int dispLast = layoutManager.findLastVisibleItemPosition();
            // The window moves by 5 when the first visible row comes within 5 of its start while
            // scrolling up, or the last visible row within 5 of its end while scrolling down. For
            // example, with offset 0 and the last visible row 26, 30 - 26 = 4, so offset becomes 5
            // and the list is reloaded from row 5.
            if (offset > 0 && dispFirst - offset <= 5 && dy < 0) {
                offset -= 5;
            } else if (end - dispLast <= 5 && dy > 0) {
                offset += 5;
            }
            // Only a moved window triggers a reload, which also cancels any request still running.
            if (first != offset) {
                YXLog.d(TAG, "first = " + offset + " 、dispFirst = " + dispFirst + " 、dispLast = " + dispLast);
                loadWarrants();
            }
        }
    };
}
