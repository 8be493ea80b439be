/*
 * Shows the "hs" market page as one three-column grid list, built from fixed header items followed
 * by plate sections filled from live quote streams. When the page becomes visible, initItems
 * builds the headers and empty sections once. refreshHotEtfData then restarts the rank watch, the
 * SCM polling and, when the index feature is on, the index quote and trend watches. Each rank
 * update rewrites sectionMap on the main thread, and refreshItems flattens it into items in a
 * fixed order. Connect stocks also get time-sharing trends through trendCaches. All subscriptions
 * share one CompositeDisposable, which is cleared when the page stops or is hidden.
 * uiUpdateEnabled holds back redraws while the rank index popup is open.
 */
package com.fentalor.stock.module.quote.market;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fentalor.stock.R;
import com.fentalor.stock.bean.market.AllStockItem;
import com.fentalor.stock.bean.market.CategoryItem;
import com.fentalor.stock.bean.market.FilterItem;
import com.fentalor.stock.bean.market.HotPanelItem;
import com.fentalor.stock.bean.market.IndexPage;
import com.fentalor.stock.bean.market.MarketEntranceItem;
import com.fentalor.stock.bean.market.MarketItem;
import com.fentalor.stock.bean.market.MarketOverview;
import com.fentalor.stock.bean.market.PercentBarItem;
import com.fentalor.stock.bean.market.ScmInfoItem;
import com.fentalor.stock.bean.market.StockItem;
import com.fentalor.stock.module.quote.api.MarketLoader;
import com.fentalor.stock.module.quote.api.bean.MonitorItem;
import com.fentalor.stock.module.quote.api.response.ScmResponse;
import com.fentalor.stock.module.quote.market.adapter.FilterAdapter;
import com.fentalor.stock.module.quote.market.adapter.MarketTopAdapter;
import com.fentalor.stock.module.quote.market.listener.IndexItemClickListener;
import com.fentalor.stock.module.quote.market.util.MarketTopPageSnapHelper;
import com.fentalor.stock.module.quote.market.view.MarketDecoration;
import com.fentalor.stock.module.quote.market.view.MarketOverviewView;
import com.fentalor.stock.module.quote.market.view.RankIndexPopup;
import com.fentalor.stock.module.quote.monitor.MonitorElfActivity;
import com.fentalor.stock.module.quote.stockquote.StockDetailActivity;
import com.fentalor.stock.module.quote.warrant.view.MultiPercentBar;
import com.fentalor.stock.module.user.LoginActivity;
import com.fentalor.stock.utils.DensityUtil;
import com.fentalor.stock.utils.ListFilters;
import com.fentalor.stock.utils.AdJumpHandler;
import com.fentalor.stock.utils.RecyclerStyleHelper;
import com.fentalor.stock.utils.ResUtils;
import com.fentalor.stock.utils.UserUtil;
import com.fentalor.stock.utils.tip.Tip;
import com.fentalor.stock.views.recycler.SlimAdapter;
import com.fentalor.stock.views.recycler.SlimInjector;
import com.fentalor.stock.views.recycler.inject.IViewInjector;
import com.fentalor.stock.views.trend.TrendView;
import com.yx.basic.base.BaseActivity;
import com.yx.basic.base.BaseFragment;
import com.yx.basic.common.SingleManager;
import com.yx.basic.common.callback.OnCommonCallback;
import com.yx.basic.common.feature.Feature;
import com.yx.basic.common.feature.IFeatureStrategy;
import com.yx.basic.common.rx.NextObserver;
import com.yx.basic.model.http.api.user.response.UserUIConfigResponse;
import com.yx.basic.model.http.engine.base.BaseResponse;
import com.yx.basic.model.http.engine.base.RxSchedulers;
import com.yx.basic.model.quote.QuoteModelHelper;
import com.yx.basic.model.setting.GlobalSettingManager;
import com.yx.basic.utils.Check;
import com.yx.basic.utils.UIUtil;
import com.yx.basic.utils.log.YXLog;
import com.yx.quote.domainmodel.base.SubscribableStream;
import com.yx.quote.domainmodel.manager.QuoteManager;
import com.yx.quote.domainmodel.model.Stock;
import com.yx.quote.domainmodel.model.quote.QuoteInfo;
import com.yx.quote.domainmodel.model.quote.data.SeltaLixData;
import com.yx.quote.domainmodel.model.quote.data.TrendData;
import com.yx.quote.domainmodel.stream.MultipleRankStream;
import com.yx.quote.domainmodel.stream.MultipleSeltaLixStream;
import com.yx.quote.domainmodel.stream.RealtimeStream;
import com.yx.quote.domainmodel.stream.bean.RankInfo;

import com.jakewharton.rxbinding4.view.RxView;

import com.trello.rxlifecycle4.android.FragmentEvent;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.ObservableSource;
import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import jump.AppJumpHelper;

import formatter.QuoteFormatter;

import com.scwang.smart.refresh.layout.api.RefreshLayout;

import rankutil.RankCalcUtil;

import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import kotlin.Unit;

/**
 * Acts as the refresh listener of its own pull-to-refresh layout and as the long-press listener of
 * trend views, locking scroll and refresh while a trend is being long-pressed.
 */
public class HSMarketFragment extends BaseFragment implements OnRefreshListener, TrendView.onLongPressListener {
    private RefreshLayout refreshLayout;
    private View rootView;
    private MarketOverview marketOverview;
    private RecyclerView recyclerView;
    private SlimAdapter adapter;
    /**
     * The one flattened list the adapter shows. MarketDecoration and the span lookup hold this
     * same object, so refreshItems rebuilds it in place with clear and addAll instead of assigning
     * a new list.
     */
    private List items = new ArrayList<>();
    /**
     * Rows that always come first, built once in initItems: the optional index page, the entrance
     * row and the SCM row.
     */
    private List headerItems = new ArrayList<>();
    /**
     * Synchronized map; applyRankStream runs in doOnNext after observeOn, so sections are
     * rewritten and read by refreshItems on the main thread. Display
     * order is set explicitly in initItems and refreshItems, not by this map's insertion order.
     */
    private Map<String, List> sectionMap = Collections.synchronizedMap(new LinkedHashMap<>());
    /**
     * Keys are market followed by code, as built in isTrendStale and bindStockItem.
     * applySeltaLix stores under the stream's own keys, so a trend is only found again when
     * both forms are the same string.
     */
    private Map trendCaches = new HashMap<>();
    private FilterAdapter filterAdapter;
    /**
     * Header row of the HS_ALL section. applyRankStream puts it back at the head each time that
     * section is rewritten, so the filter grid stays on top of the stock list.
     */
    private FilterItem filterItem = new FilterItem("HS_ALL", "hs");
    private IndexPage indexPage;
    /**
     * Handle of the current rank watch, also held in disposables. loadRankStreams disposes it
     * before starting a new watch, so only one rank watch runs at a time.
     */
    private Disposable rankDisposable;
    /**
     * Sent as 1 or 0 in the HS_ALL rank request. It is reset to true whenever the filter choice
     * changes.
     */
    private boolean sortDescending = true;
    private ScmInfoItem scmInfoItem;
    /**
     * Pending one-shot hot ETF request. It is disposed before a new one starts, so repeated taps
     * do not launch the ETF page twice.
     */
    private Disposable hotEtfDisposable;
    private MarketEntranceItem entranceItem;
    /**
     * First hot ETF quote, cached by openEtfFromStream. Once set, openHotEtf launches the ETF page
     * at once and makes no request.
     */
    private volatile QuoteInfo hotEtfQuote;
    // false while the rank index popup is showing
    private boolean uiUpdateEnabled = true;
    /**
     * Cleared but never disposed in the shown code, so it keeps accepting new subscriptions after
     * each clear.
     */
    private CompositeDisposable disposables = new CompositeDisposable();
    /**
     * Makes initItems run its body only once for the fragment's lifetime.
     */
    private boolean initialized = false;
    /**
     * Created on first use and reused for later taps.
     */
    private RankIndexPopup rankIndexPopup;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_market_base;
    }

    @Override
    protected void initBaseView(View view) {
        rootView = view;
        refreshLayout = view.findViewById(R.id.refreshLayout);
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setEnableLoadMore(false);
        recyclerView = view.findViewById(R.id.recycler_view);
        RecyclerStyleHelper.apply(recyclerView);
        recyclerView.addItemDecoration(new MarketDecoration(items));
        // Three spans per row, so each HotPanelItem takes one cell and every other row takes the
        // full width. For example, a title followed by six hot panels fills the title row and then
        // two rows of three panels.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), 3);
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int i) {
                // The bounds check returns full width for any position outside the current items
                // list.
                return i < items.size() && items.get(i) instanceof HotPanelItem ? 1 : 3;
            }
        });
        recyclerView.setLayoutManager(gridLayoutManager);

        // Pairs each item class with a layout and a bind method. A new row type needs its own
        // register call here before it can be added to items.
        adapter = SlimAdapter.create()
                .register(R.layout.layout_market_index, IndexPage.class, (page, injector) -> bindIndexItem(page, injector))
                .register(R.layout.layout_market_entrance, MarketEntranceItem.class, (entrance, injector) -> bindEntrance(entrance, injector))
                .register(R.layout.item_us_market_overview, MarketOverview.class, (overview, injector) -> bindMarketOverview(overview, injector))
                .register(R.layout.market_mutil_overview, PercentBarItem.class, (percentItem, injector) -> bindPercentBar(percentItem, injector))
                .register(R.layout.monitor_center, MonitorItem.class, new SlimInjector<MonitorItem>() {
                    @Override
                    public void onInject(MonitorItem data, IViewInjector injector) {
                        bind(data, injector);
                    }

                    private void bind(MonitorItem monitorItem, IViewInjector injector) {
                        bindMonitorContent(monitorItem, injector);
                    }
                })
                .register(R.layout.market_all_stock_filter, FilterItem.class, (filter, injector) -> bindFilter(filter, injector))
                .register(R.layout.layout_scm_info, ScmInfoItem.class, (scmItem, injector) -> bindScmHeader(scmItem, injector))
                .register(R.layout.market_title_view, CategoryItem.class, (category, injector) -> bindPlateTitle(category, injector))
                .register(R.layout.hot_panel_item, HotPanelItem.class, (panelItem, injector) -> bindHotPanel(panelItem, injector))
                .register(R.layout.market_stock_item, StockItem.class, (stockItem, injector) -> bindStockItem(stockItem, injector))
                .register(R.layout.market_all_stock_item, AllStockItem.class, (allStockItem, injector) -> bindAllStockItem(allStockItem, injector))
                .attachTo(recyclerView);
    }

    @Override
    protected boolean keepContentView() {
        return true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return rootView == null ? super.onCreateView(inflater, container, savedInstanceState) : rootView;
    }

    @Override
    public void onRefresh(RefreshLayout refreshLayout) {
        getActivity().runOnUiThread(() -> refreshLayout.finishRefresh());
        refreshHotEtfData();
    }

    @Override
    public void onStop() {
        super.onStop();
        dispose();
    }

    @Override
    protected void onVisibleChange(boolean visibleHinted) {
        if (visibleHinted) {
            initItems();
            refreshHotEtfData();
        } else {
            dispose();
        }
    }

    /**
     * Every code that the rank stream can return must be put into sectionMap here, because
     * applyRankStream calls clear on sectionMap.get(code) directly. CONNECT_ALL starts empty and
     * never gets a title row. CONCEPT_ALL and INDUSTRY_ALL start with only their title, and HS_ALL
     * starts with the filter row. The order matches refreshItems, except that marketOverview is
     * absent until the first HS_ALL data.
     */
    private void initItems() {
        if (!initialized) {
            initialized = true;
            filterAdapter = new FilterAdapter(mActivity);
            indexPage = new IndexPage("hs");
            scmInfoItem = new ScmInfoItem();
            entranceItem = new MarketEntranceItem();

            // The index page is added only with this feature. subscribeIndexQuotes is gated by the
            // same check. applyRealtime and applyTrendStream redraw position 0, which is where
            // this page sits when the feature is on.
            if (SingleManager.getFeatureStrategy().isSupportFeature(Feature.MARKET_CN_INDEX))
                headerItems.add(indexPage);
            headerItems.add(entranceItem);
            headerItems.add(scmInfoItem);

            sectionMap.put("CONCEPT_ALL", new ArrayList());
            sectionMap.get("CONCEPT_ALL").add(new CategoryItem("CONCEPT_ALL", "hs"));
            sectionMap.put("INDUSTRY_ALL", new ArrayList());
            sectionMap.get("INDUSTRY_ALL").add(new CategoryItem("INDUSTRY_ALL", "hs"));
            sectionMap.put("CONNECT_ALL", new ArrayList());

            sectionMap.put("HS_ALL", new ArrayList());
            sectionMap.get("HS_ALL").add(filterItem);

            items.addAll(headerItems);
            items.addAll(sectionMap.get("CONNECT_ALL"));
            items.addAll(sectionMap.get("CONCEPT_ALL"));
            items.addAll(sectionMap.get("INDUSTRY_ALL"));
            items.addAll(sectionMap.get("HS_ALL"));
            adapter.updateData(items);
        }
    }

    /**
     * Restarts every live feed. dispose runs first, so calling this repeatedly replaces the
     * subscriptions instead of stacking duplicates.
     */
    public void refreshHotEtfData() {
        dispose();
        loadRankStreams();
        if (SingleManager.getFeatureStrategy().isSupportFeature(Feature.MARKET_CN_INDEX)) {
            // The permission is read again on each call, so a changed permission takes effect at
            // the next refresh.
            int permission = SingleManager.getUserInfo().getHSQuotePermission();
            subscribeIndexQuotes(permission);
        }
        startScmPolling();
    }

    private void dispose() {
        if (disposables != null && !disposables.isDisposed()) {
            // clear disposes the held subscriptions but leaves the container usable, unlike
            // dispose.
            disposables.clear();
        }
    }

    /**
     * Requests time-sharing data for the connect stocks whose cached trend is missing or stale.
     */
    public void subscribeTrends() {

        // A HashSet removes duplicate stocks. Each key is market followed by code: market "m" with
        // code "123" is looked up as "m123".
        HashSet<Stock> stocks = new HashSet<>();
        for (MarketItem item : (List<MarketItem>) sectionMap.get("CONNECT_ALL")) {
            if (item instanceof StockItem) {
                StockItem stockItem = (StockItem) item;
                if (isTrendStale(stockItem.market + stockItem.code)) {
                    stocks.add(Stock.newStock(stockItem.market, stockItem.code));
                }
            }
        }
        // Returns early when every connect stock has a fresh cached trend, so no request is sent.
        if (stocks.isEmpty()) return;
        int permission = SingleManager.getUserInfo().getQuotePermission("hs");
        // A one-shot request, not a watch. Failed streams are dropped by the filter. Successful
        // ones are written into trendCaches on the main thread.
        disposables.add(QuoteModelHelper.getQuoteManager()
                .requestStream(QuoteManager.buildMultipleSeltaLixStream(stocks, 1, permission))
                .filter(stream -> stream.isSuccessed())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(stream -> {
                    applySeltaLix(stream);
                }));
    }

    /**
     * A trend is stale when it has no cache entry, when the entry's referenced trend is gone (get
     * returns null), or when isExpired returns true for the 60 * 1000 limit.
     */
    private boolean isTrendStale(String key) {
        TrendCache cache = (TrendCache) trendCaches.get(key);
        return cache == null || cache.get() == null || cache.isExpired(60 * 1000);
    }

    /**
     * Builds one multi-rank watch from four RankInfo entries. Only HS_ALL takes its sort type from
     * the filter grid and its direction from sortDescending. The other three use fixed arguments.
     */
    private void loadRankStreams() {
        if (rankDisposable != null && !rankDisposable.isDisposed()) rankDisposable.dispose();
        int quotePermission = SingleManager.getUserInfo().getHSQuotePermission();
        List<RankInfo> infos = new ArrayList<>();
        infos.add(new RankInfo("hs", "CONCEPT_ALL", 1, 1, 0, 6, 0, quotePermission));
        infos.add(new RankInfo("hs", "INDUSTRY_ALL", 1, 1, 0, 6, 0, quotePermission));
        infos.add(new RankInfo("hs", "HS_ALL", RankCalcUtil.getSortType(filterAdapter.getRankType()), sortDescending ? 1 : 0, 0, 5, 0, quotePermission));
        infos.add(new RankInfo("hs", "CONNECT_ALL", 1, 1, 0, 5, 0, quotePermission));

        // The refresh frequency argument is 0 when the permission equals 1, and the global market
        // rank frequency otherwise. After the filter, observeOn puts applyRankStream and then
        // refreshItems on the main thread, so the sections are rewritten before the list is
        // rebuilt.
        QuoteModelHelper.getQuoteManager()
                .beginWatchStream(QuoteManager.buildMultipleRankStream("hsmarketfragment", infos),
                        quotePermission == 1?0: GlobalSettingManager.get().getMarketRankRefreshFreq())
                .filter(stream -> isRankStreamValid(stream))
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext(stream -> applyRankStream(stream))
                .subscribe(new NextObserver<MultipleRankStream>() {
                    @Override
                    public void onNext(MultipleRankStream rankStream) {
                        refreshItems();
                    }

                    @Override
                    public void onSubscribe(Disposable d) {
                        // The handle is stored both here and in disposables. This lets either
                        // dispose or the next loadRankStreams stop the watch.
                        disposables.add(rankDisposable = d);
                    }

                    @Override
                    public void onError(Throwable e) {
                        YXLog.e(TAG, e.toString());
                    }
                });
    }

    /**
     * Failed streams are logged and dropped. A stream passes only when it succeeded and its rank
     * list is non-null, because applyRankStream iterates that list without a null check.
     */
    private boolean isRankStreamValid(MultipleRankStream stream) {
        if (!stream.isSuccessed()) {
            YXLog.e(TAG, stream.getError().toString());
        }
        return stream.isSuccessed() && stream.getRankInfoList() != null;
    }

    /**
     * The interval starts with delay 0, so the first query runs at once and then repeats every
     * refresh-frequency seconds. flatMap sends one new request per tick and does not cancel a
     * slower earlier one. The stream stops at DESTROY or when disposables is cleared.
     */
    private void startScmPolling() {
        Observable.interval(0, GlobalSettingManager.get().getMarketRankRefreshFreq(), TimeUnit.SECONDS)
                .flatMap(aLong -> queryScmFinance(aLong))
                .compose(bindUntilEvent(FragmentEvent.DESTROY))
                .filter(response -> isResponseSuccess(response))
                .subscribe(new NextObserver<BaseResponse<ScmResponse>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        super.onSubscribe(d);
                        disposables.add(d);
                    }

                    @Override
                    public void onNext(BaseResponse<ScmResponse> response) {
                        super.onNext(response);
                        // The data is stored even when redraws are held back, so the next bind of
                        // the SCM row shows the latest values.
                        scmInfoItem.setScmData(response.getData());
                        // Only the SCM row is redrawn, and only when it is in the list and no
                        // popup is open.
                        if (items.contains(scmInfoItem)) {
                            int position = items.indexOf(scmInfoItem);
                            if (uiUpdateEnabled) adapter.notifyItemChanged(position);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        YXLog.e(TAG, e.toString());
                    }
                });
    }

    /**
     * The tick count is ignored. Each tick builds a new MarketLoader request with the same
     * argument.
     */
    private static ObservableSource<BaseResponse<ScmResponse>> queryScmFinance(Long aLong) {
        return new MarketLoader().queryScmFinanceInfo("2");
    }

    private static boolean isResponseSuccess(BaseResponse<ScmResponse> response) {
        return response.isSuccess();
    }

    /**
     * Tapping the title opens the full HS_ALL rank list in the current sort; clicks are throttled
     * to one per 500 ms. The grid uses the single shared filterAdapter, so the selected cell
     * survives rebinds.
     */
    private void bindFilter(FilterItem filter, IViewInjector injector) {
        TextView tvTitle = (TextView) injector.findViewById(R.id.tv_title);
        tvTitle.setText(filter.getTitle());
        RxView.clicks(tvTitle)
                .throttleFirst(500, TimeUnit.MILLISECONDS)
                .subscribe(new PlateTrendClickObserver(filter));

        GridView gridView = (GridView) injector.findViewById(R.id.grid);
        gridView.setAdapter(filterAdapter);
        gridView.setOnItemClickListener((parent, view, position, id) -> onGridItemClick(injector, parent, view, position, id));
    }

    /**
     * Passes the inverse of sortDescending as the ascending flag. This way the full list opens in
     * the same order as the rows shown here.
     */
    class PlateTrendClickObserver extends NextObserver<Unit> {
        private final FilterItem filter;

        PlateTrendClickObserver(FilterItem filter) {
            this.filter = filter;
        }

        @Override
        public void onNext(Unit clickEvent) {
            super.onNext(clickEvent);
            openRankList(filter,
                    RankCalcUtil.getSortType(filterAdapter.getRankType()),
                    !sortDescending);
        }
    }

    /**
     * Tapping a new cell selects it, resets the sort to descending, redraws the filter row and
     * restarts the rank watch. Tapping the already selected cell does nothing, except for cell 7,
     * which opens the index popup and holds back redraws. For example, with cell 2 selected,
     * tapping 5 reloads, tapping 5 again does nothing, and with 7 selected, tapping 7 opens the
     * popup.
     */
    private void onGridItemClick(IViewInjector injector, AdapterView<?> parent, View view, int pos, long id) {
        if (filterAdapter.getSelectedPosition() != pos) {
            filterAdapter.setSelectedPosition(pos);
            sortDescending = true;
            adapter.notifyItemChanged(injector.getItemPosition());
            loadRankStreams();
        } else if (pos == 7) {
            uiUpdateEnabled = false;
            showRankIndexPopup(view);
        }
    }

    /**
     * The dismiss override turns redraws back on, so every way of closing the popup restores them.
     * Rows that changed while it was open are redrawn only by a later notify.
     */
    private void showRankIndexPopup(View anchor) {
        if (rankIndexPopup == null) {
            rankIndexPopup = new RankIndexPopup(mActivity, (index, value) -> {
                onRankIndexSelected(index, (Integer) value);
            }) {
                @Override
                public void dismiss() {
                    super.dismiss();
                    uiUpdateEnabled = true;
                }
            };
        }
        rankIndexPopup.showAsDropDown(anchor);
    }

    /**
     * Forces cell 7 as the selection and stores the chosen value as its custom rank type before
     * restarting the rank watch with the descending sort.
     */
    private void onRankIndexSelected(int index, Integer value) {
        filterAdapter.setSelectedPosition(7);
        filterAdapter.setCustomRankType(value);
        sortDescending = true;
        loadRankStreams();
    }

    /**
     * Tapping the row opens the connect rank list, and tapping the sz title shows a tips dialog.
     * scmItem.bind fills the content from the data stored by the SCM polling.
     */
    private void bindScmHeader(ScmInfoItem scmItem, IViewInjector injector) {
        String teString = getString(R.string.hs_stock_all_tip_pattern, ResUtils.getAppName());
        injector.text(R.id.tv_second, teString);
        injector.findViewById(R.id.ll_item)
                .setOnClickListener(view -> openConnectRankList(view));
        TextView tvTitle = injector.findViewById(R.id.layout_sz).findViewById(R.id.tv_title);
        // Attaches a 12 dp info icon to the right of the title, marking it as the tap target for
        // showSzTips.
        ResUtils.setRightDrawableSized(mActivity, tvTitle, R.drawable.ic_about, DensityUtil.dp2px(12.0F), DensityUtil.dp2px(12.0F));
        injector.findViewById(R.id.layout_sz).findViewById(R.id.tv_title)
                .setOnClickListener(view -> showSzTips(view));
        scmItem.bind(injector.findViewById(R.id.layout_content));
    }

    /**
     * Sends only the market, plate code and title, with no sort extras, unlike openRankList.
     */
    private void openConnectRankList(View view) {
        Intent rankList = new Intent(mActivity, StockRankListActivity.class);
        rankList.putExtra("market", "hs");
        rankList.putExtra("platecode", "CONNECT_ALL");
        rankList.putExtra("title", ResUtils.getTopString(R.string.hs_shares_all));
        mActivity.startActivity(rankList);
    }

    private void showSzTips(View view) {
        Tip.showFullConfirmDialog(mActivity,
                null, ResUtils.getTopString(R.string.sz_tips), ResUtils.getTopString(R.string.i_know),
                null, "", null, 0, false, 3);
    }

    /**
     * Wires three entries, each throttled to one click per 500 ms: range ranking, hot ETF and
     * stock picking. The stock-pick entry is visible only when the screener feature is supported
     * and at least one of the two optional features is.
     */
    private void bindEntrance(MarketEntranceItem entrance, IViewInjector injector) {
        IFeatureStrategy featureStrategy = SingleManager.getFeatureStrategy();
        // 如果功能未开启，将选股器入口隐藏
        int visible = featureStrategy.isSupportFeature(Feature.SMARTPICKS_STOCKSCREENER)
                && featureStrategy.isSupportFeaturesOr(new Feature[]{Feature.OPTIONAL_CN, Feature.OPTIONAL_ZHT}) ? View.VISIBLE : View.GONE;
        injector.findViewById(R.id.layout_stock_pick).setVisibility(visible);
        RxView.clicks(injector.findViewById(R.id.layout_range_roc))
                .throttleFirst(500, TimeUnit.MILLISECONDS)
                .subscribe(new RangeRankClickObserver());
        RxView.clicks(injector.findViewById(R.id.layout_hot_etf))
                .throttleFirst(500, TimeUnit.MILLISECONDS)
                .subscribe(new HotEtfClickObserver());
        RxView.clicks(injector.findViewById(R.id.layout_stock_pick))
                .throttleFirst(500, TimeUnit.MILLISECONDS)
                .subscribe(new StockPickClickObserver());
    }

    class RangeRankClickObserver extends NextObserver<Unit> {

        @Override
        public void onNext(Unit clickEvent) {
            super.onNext(clickEvent);
            RangeRankActivity.start(mActivity, "hs");
        }
    }

    class HotEtfClickObserver extends NextObserver<Unit> {

        @Override
        public void onNext(Unit clickEvent) {
            super.onNext(clickEvent);
            openHotEtf();
        }
    }

    /**
     * Not logged in opens login. When logged in and needsTradeLogin is false, it jumps to the main
     * trade page. Otherwise it goes to the "hs" stock screener through the login-checked jump
     * handler.
     */
    class StockPickClickObserver extends NextObserver<Unit> {

        @Override
        public void onNext(Unit clickEvent) {
            super.onNext(clickEvent);
            if (!SingleManager.getUserInfo().isLogin()) {
                mActivity.startActivity(LoginActivity.newIntent(mActivity));
            } else if (!UserUtil.needsTradeLogin()) {
                AppJumpHelper.jump(mActivity, "fentaLor-goto://main_trade");
            } else {
                AdJumpHandler.handleJumpWithLoginCheck(mActivity, UserUIConfigResponse.JUMP_APP, "fentaLor-goto://stock_screener?market=hs", false);
            }
        }
    }

    /**
     * With a cached quote, the ETF page opens at once. Otherwise a one-shot HOTETFFIRST_ALL
     * request runs, and its first quote opens the page. The request is bound until PAUSE, so
     * leaving the page drops a late result. Results with an empty rank list are filtered out, so
     * nothing opens in that case.
     */
    private void openHotEtf() {
        if (hotEtfQuote != null) {
            ETFRankActivity.launch(mActivity,
                    "hs",
                    hotEtfQuote.getStock().getName(),
                    hotEtfQuote.getStock().getCode(),
                    "");
        } else {
            if (hotEtfDisposable != null) hotEtfDisposable.dispose();
            int quotePermission = SingleManager.getUserInfo().getQuotePermission("hs");
            ArrayList<RankInfo> detailAll = new ArrayList<>();
            detailAll.add(new RankInfo("hs", "HOTETFFIRST_ALL", 1, 1, 0, 1, 0,
                    quotePermission));
            hotEtfDisposable = QuoteModelHelper.getQuoteManager()
                    .requestStream(QuoteManager.buildMultipleRankStream("hot_etf_all", detailAll))
                    .observeOn(AndroidSchedulers.mainThread())
                    .compose(bindUntilEvent(FragmentEvent.PAUSE))
                    .filter(multipleRankStream -> hasRankInfo(multipleRankStream))
                    .subscribe(stream -> openEtfFromStream(stream), e -> onEtfError(e));
        }
    }

    private static boolean hasRankInfo(MultipleRankStream multipleRankStream) {
        return Check.isNotEmpty(multipleRankStream.getRankInfoList());
    }

    /**
     * Caches the first quote of the first rank info, so later taps skip the request for the rest
     * of the fragment's lifetime.
     */
    private void openEtfFromStream(MultipleRankStream multipleRankStream) {
        hotEtfQuote = multipleRankStream.getRankInfoList().get(0).getQuoteInfo(0);
        ETFRankActivity.launch(mActivity,
                "hs",
                hotEtfQuote.getStock().getName(),
                hotEtfQuote.getStock().getCode(),
                "");
    }

    private void onEtfError(Throwable e) {
        YXLog.e(TAG, e);
    }

    private void bindIndexItem(IndexPage page, IViewInjector injector) {
        bindIndexList(page, injector);
    }

    /**
     * The width is a third of the screen minus 8 dp, times three, with integer division. With 1080
     * px and 8 dp = 24 px, 1056 / 3 = 352, giving 1056 px. With 1081 px, 1057 / 3 = 352 again, so
     * up to 2 px of remainder is dropped. Layout manager, snap helper, click listener and adapter
     * are set up only on the first bind; later binds only notify.
     */
    private void bindIndexList(IndexPage page, IViewInjector injector) {
        resetIndicator(injector, page);
        RecyclerView recyclerView = (RecyclerView) injector.findViewById(R.id.recycler_view);
        int width = (UIUtil.getWindowScreenWidth(mActivity) - UIUtil.dip2px(8.0F)) / 3;
        recyclerView.getLayoutParams().width = width * 3;
        if (recyclerView.getAdapter() == null) {
            recyclerView.setLayoutManager(new LinearLayoutManager(mActivity, LinearLayoutManager.HORIZONTAL, false));
            MarketTopPageSnapHelper pageSnapHelper = new MarketTopPageSnapHelper();
            pageSnapHelper.attach(recyclerView, (OnCommonCallback<Integer>) pageIndex -> {
                onIndexPageChanged(page, injector, pageIndex);
            });
            IndexItemClickListener listener = new IndexItemClickListener(mActivity, (OnCommonCallback<Integer>) index -> {
                openStockDetail(page, index);
            });
            listener.attach(recyclerView);
            recyclerView.setAdapter(new MarketTopAdapter(mActivity, page));
        }
        RecyclerView.Adapter adapter = recyclerView.getAdapter();
        if (adapter != null) adapter.notifyDataSetChanged();
    }

    /**
     * Stores the snapped page index on the page, then resets the indicator.
     */
    private void onIndexPageChanged(IndexPage page, IViewInjector injector, Integer pageIndex) {
        page.setPageIndex(pageIndex);
        resetIndicator(injector, page);
    }

    /**
     * Passes the ids of all index stocks together with the tapped position.
     */
    private void openStockDetail(IndexPage page, Integer index) {
        StockDetailActivity.startActivity(mActivity,
                ListFilters.map(page.getStocks(), stock -> stock.getId()),
                index);
    }

    /**
     * The indicator is always cleared and hidden. The page size is fixed at 3, the same count used
     * to size the list width in bindIndexList.
     */
    private void resetIndicator(IViewInjector injector, IndexPage page) {
        LinearLayout linearLayout = (LinearLayout) injector.findViewById(R.id.container_indicator);
        linearLayout.removeAllViews();
        linearLayout.setVisibility(View.GONE);
        page.setPageSize(3);
    }

    /**
     * The overview is created and updated from HS_ALL rank data in updateOverview, and only bound
     * once refreshItems has added it.
     */
    private void bindMarketOverview(MarketOverview overview, IViewInjector injector) {
        injector.text(R.id.fall_count_tv, overview.getFallCount());
        injector.text(R.id.rise_count_tv, overview.getRiseCount());
        injector.text(R.id.time_tv, overview.getTime());

        MarketOverviewView view = (MarketOverviewView) injector.findViewById(R.id.market_overview);
        view.updateData(overview.getOverviewData());
    }

    private void bindPercentBar(PercentBarItem percentItem, IViewInjector injector) {
        MultiPercentBar percentBar = (MultiPercentBar) injector.findViewById(R.id.percent_bar);
        percentBar.setData(percentItem);
        throw null;
    }

    private void bindMonitorContent(MonitorItem monitorItem, IViewInjector injector) {
        injector.clicked(R.id.tv_title, v -> {
            onTitleClick(v);
        });
        injector.clicked(R.id.monitor_content_view, v -> onMonitorContentClick(monitorItem, v));
        throw null;
    }

    private void onMonitorContentClick(MonitorItem monitorItem, View view) {
        throw null;
    }

    /**
     * When not logged in, it starts login for a result. onLoginResult opens the monitor only when
     * the result is RESULT_OK and the user is then logged in.
     */
    private void onTitleClick(View view) {
        if (SingleManager.getUserInfo().isLogin()) {
            MonitorElfActivity.start(mActivity, 2);
        } else {
            ((BaseActivity) mActivity).startActivityForResult(new Intent(mActivity, LoginActivity.class), (activity, requestCode, resultCode, data) -> onLoginResult(activity, requestCode, resultCode, data));
        }
    }

    private void onLoginResult(BaseActivity activity, int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            if (SingleManager.getUserInfo().isLogin()) {
                MonitorElfActivity.start(mActivity, 2);
            }
        }
    }

    /**
     * The whole row is the tap target, throttled to one click per 500 ms.
     */
    private void bindPlateTitle(CategoryItem category, IViewInjector injector) {
        ((TextView) injector.findViewById(R.id.tv_title)).setText(category.getTitle());
        RxView.clicks(injector.itemView())
                .throttleFirst(500, TimeUnit.MILLISECONDS)
                .subscribe(new PlateTitleClickObserver(category));
    }

    /**
     * INDUSTRY_ALL and CONCEPT_ALL open the hot plate ranking with the plate tag and title. US_ALL
     * opens the rank list with sort type 1 and ascending false. Any other tag does nothing.
     */
    class PlateTitleClickObserver extends NextObserver<Unit> {
        private final CategoryItem category;

        PlateTitleClickObserver(CategoryItem category) {
            this.category = category;
        }

        @Override
        public void onNext(Unit clickEvent) {
            switch (category.getTag()) {
                case "INDUSTRY_ALL":
                    Intent intent = new Intent(mActivity, HotPlateRankActivity.class);
                    intent.putExtra("market", "hs");
                    intent.putExtra("platecode", category.getTag());
                    intent.putExtra("title", category.getTitle());
                    mActivity.startActivity(intent);
                    break;
                case "CONCEPT_ALL":
                    Intent intent1 = new Intent(mActivity, HotPlateRankActivity.class);
                    intent1.putExtra("market", "hs");
                    intent1.putExtra("platecode", category.getTag());
                    intent1.putExtra("title", category.getTitle());
                    mActivity.startActivity(intent1);
                    break;
                case "US_ALL":
                    openRankList(category, 1, false);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * The leading stock is found once per field through QuoteFormatter.getLeadingStock, and its
     * percent, color and name fill the lower line of the panel.
     */
    private void bindHotPanel(HotPanelItem panelItem, IViewInjector injector) {
        Stock stock = panelItem.getQuoteInfo().getStock();
        injector.text(R.id.tv_panel_name, stock.getName());
        injector.text(R.id.tv_roc, QuoteFormatter.formatRoc(panelItem.getQuoteInfo()));
        injector.textColor(R.id.tv_roc, QuoteFormatter.getRocColor(panelItem.getQuoteInfo()));
        injector.text(R.id.tv_stock_percent, QuoteFormatter.formatLeadingPercent(QuoteFormatter.getLeadingStock(panelItem.getQuoteInfo())));
        injector.textColor(R.id.tv_stock_percent, QuoteFormatter.getLeadingColor(QuoteFormatter.getLeadingStock(panelItem.getQuoteInfo())));
        injector.text(R.id.tv_stock_name, QuoteFormatter.getLeadingName(QuoteFormatter.getLeadingStock(panelItem.getQuoteInfo())));
        RxView.clicks(injector.findViewById(R.id.ll_hot_panel_item))
                .throttleFirst(500, TimeUnit.MILLISECONDS)
                .subscribe(new HotPanelClickObserver(panelItem, stock));
    }

    /**
     * Opens the detail page only when the quote has quote data with sector data; otherwise the tap
     * is ignored.
     */
    class HotPanelClickObserver extends NextObserver<Unit> {
        private final HotPanelItem panelItem;
        private final Stock stock;

        HotPanelClickObserver(HotPanelItem panelItem, Stock stock) {
            this.panelItem = panelItem;
            this.stock = stock;
        }

        @Override
        public void onNext(Unit clickEvent) {
            if (panelItem.getQuoteInfo().getQuote_data() != null && panelItem.getQuoteInfo().getQuote_data().getSectorData() != null) {
                StockDetailActivity.startActivity(mActivity, stock);
            }
        }
    }

    /**
     * The trend comes from trendCaches under market followed by code. A missing or cleared entry
     * passes null to the trend view. The code reads as code, a dot and the upper-cased market:
     * code "123" in market "m" shows "123.M". Tap handling is delegated with the whole sectionMap.
     */
    private void bindStockItem(StockItem stockItem, IViewInjector injector) {
        SoftReference<TrendData> ref = (SoftReference<TrendData>) trendCaches.get(stockItem.market + stockItem.code);
        TrendData trendData = ref != null ? ref.get() : null;
        TrendView vTrend = (TrendView) injector.findViewById(R.id.v_trend);
        vTrend.setData(trendData);
        injector
                .gone(R.id.tv_delay)
                .text(R.id.tv_name, stockItem.name)
                .text(R.id.tv_code, stockItem.code + "." + stockItem.market.toUpperCase())
                .text(R.id.tv_now, stockItem.price)
                .text(R.id.tv_roc, stockItem.change)
                .textColor(R.id.tv_now, stockItem.color)
                .textColor(R.id.tv_roc, stockItem.color);

        HKMarketFragment.openStockDetail(injector.itemView(), stockItem, sectionMap);
    }

    /**
     * The second column is shown and filled only when the selected filter cell is above 0. With
     * cell 0 it is hidden and empty. The index text and color follow the current rank type.
     */
    private void bindAllStockItem(AllStockItem allStockItem, IViewInjector injector) {
        injector
                .gone(R.id.tv_delay)
                .text(R.id.tv_name, allStockItem.name)
                .text(R.id.tv_code, allStockItem.code + "." + allStockItem.market.toUpperCase())
                .text(R.id.tv_now, allStockItem.price)
                .visibility(R.id.tv_second, filterAdapter.getSelectedPosition() > 0 ? View.VISIBLE : View.GONE)
                .text(R.id.tv_second, filterAdapter.getSelectedPosition() > 0 ? allStockItem.change : "")
                .text(R.id.tv_index, RankCalcUtil.getIndexText(allStockItem, filterAdapter.getRankType()))
                .textColor(R.id.tv_now, allStockItem.color)
                .textColor(R.id.tv_second, allStockItem.color)
                .textColor(R.id.tv_index, RankCalcUtil.getIndexColor(allStockItem, filterAdapter.getRankType()));

        HKMarketFragment.openStockDetail(injector.itemView(), allStockItem, sectionMap);
    }

    /**
     * SORT_ASC receives sortRise unchanged, so callers pass true for ascending.
     */
    private void openRankList(CategoryItem category, int sortType, boolean sortRise) {
        Intent intent = new Intent(mActivity, StockRankListActivity.class);
        intent.putExtra("market", "hs").putExtra("SORT_TYPE", sortType).putExtra("SORT_ASC", sortRise);
        intent.putExtra("platecode", category.getTag()).putExtra("title", category.getTitle());
        mActivity.startActivity(intent);
    }

    /**
     * Permission 0 uses the delayed realtime frequency with push subscription off. Permission 1
     * uses frequency 0 with push off. Any other value uses the resend frequency with push on. The
     * trend watch below uses frequency 0 for permission 1 and the trend frequency otherwise.
     */
    private void subscribeIndexQuotes(int permission) {
        SubscribableStream<RealtimeStream> rtStream = QuoteManager.buildRealtimeStream(indexPage.getStocks(), 1, permission);
        int rtFreq = 0;
        if (permission == 0) {
            rtFreq = GlobalSettingManager.get().getDelayQuoteRealtimeFreq();
            rtStream.setSubscribeEnable(false);
        } else if (permission == 1) {
            rtFreq = 0;
            rtStream.setSubscribeEnable(false);
        } else {
            rtFreq = GlobalSettingManager.get().getQuoteResendFreq();
            rtStream.setSubscribeEnable(true);
        }
        disposables.add(QuoteModelHelper.getQuoteManager()
                .beginWatchStream(rtStream, rtFreq)
                .filter(stream -> isRealtimeReady(stream))
                .compose(RxSchedulers.io_main())
                .compose(bindToLifecycle())
                .subscribe(stream -> applyRealtime(stream), Throwable::printStackTrace));

        disposables.add(QuoteModelHelper.getQuoteManager()
                .beginWatchStream(QuoteManager.buildMultipleSeltaLixStream(indexPage.getStocks(),
                        1, permission),
                        permission == 1? 0: GlobalSettingManager.get().getTrendFreq())
                .filter(stream -> isSeltaLixSuccessful(stream))
                .subscribeOn(io.reactivex.rxjava3.schedulers.Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(stream -> {
                    applyTrendStream(stream);
                }));
    }

    /**
     * Rank infos with no data are skipped, so such a section keeps its previous rows. HS_ALL is
     * rebuilt as the filter row plus stock rows and also updates the overview. CONNECT_ALL gets
     * stock rows with no title. Every other code gets a new title plus hot panels, so six quotes
     * make a title row and two rows of three panels.
     */
    private void applyRankStream(MultipleRankStream multipleRankStream) {
        for (RankInfo info : multipleRankStream.getRankInfoList()) {
            if (info.getDatas() == null || info.getDatas().size() == 0) continue;
            String key = info.getCode();
            sectionMap.get(key).clear();
            switch (key) {
                case "HS_ALL":
                    sectionMap.get(info.getCode()).add(filterItem);
                    for (QuoteInfo quoteInfo : info.getDatas()) {
                        sectionMap.get(info.getCode()).add(new AllStockItem(info.getCode(), quoteInfo));
                    }
                    updateOverview(info);
                    break;
                case "CONNECT_ALL":
                    for (QuoteInfo quoteInfo : info.getDatas()) {
                        sectionMap.get(info.getCode()).add(new StockItem(info.getCode(), quoteInfo));
                    }
                    break;
                default:
                    sectionMap.get(info.getCode()).add(new CategoryItem(info.getCode(), "hs"));
                    for (QuoteInfo quoteInfo : info.getDatas()) {
                        sectionMap.get(info.getCode()).add(new HotPanelItem(info.getCode(), quoteInfo));
                    }
            }
        }
        // Runs after every rank update, but subscribeTrends requests only the connect stocks whose
        // trend is stale.
        subscribeTrends();
    }

    /**
     * Created on the first HS_ALL data. Until then refreshItems leaves it out of the list.
     */
    private void updateOverview(RankInfo rankInfo) {
        if (marketOverview == null) {
            marketOverview = new MarketOverview("hs");
        }
        marketOverview.update(rankInfo);
    }

    private static boolean isSeltaLixSuccessful(MultipleSeltaLixStream stream) {
        return stream.isSuccessed();
    }

    /**
     * Each key is used both to build the stock and as the trend's slot on the index page. Row 0 is
     * then redrawn unless the popup is open.
     */
    private void applyTrendStream(MultipleSeltaLixStream stream) {
        for (Map.Entry<String, List<SeltaLixData>> entry : stream.getDataInfos().entrySet()) {
            indexPage.updateTrend(TrendData.buildInstance(Stock.newStock(entry.getKey()), entry.getValue()), entry.getKey());
        }
        if(uiUpdateEnabled)adapter.notifyItemChanged(0);
    }

    private static boolean isRealtimeReady(RealtimeStream stream) {
        return stream.isSuccessed() && stream.isDataSource();
    }

    /**
     * A stream with null infos changes nothing and triggers no redraw.
     */
    private void applyRealtime(RealtimeStream stream) {
        if (stream.getInfos() != null) {
            for (QuoteInfo quoteInfo : stream.getInfos()) {
                indexPage.updateQuote(quoteInfo);
            }
            if(uiUpdateEnabled)adapter.notifyItemChanged(0);
        }
    }

    /**
     * Each key gets a new cache entry, replacing the older one and restarting its age. The whole
     * list is then handed to the adapter again.
     */
    private void applySeltaLix(MultipleSeltaLixStream stream) {
        for (Map.Entry<String, List<SeltaLixData>> entry : stream.getDataInfos().entrySet()) {
            trendCaches.put(entry.getKey(), new TrendCache(TrendData.buildInstance(Stock.newStock(entry.getKey()), entry.getValue())));
        }
        if(uiUpdateEnabled)adapter.updateData(items);
    }

    /**
     * Rebuilds items in the initItems order, with the overview inserted before HS_ALL. Only the
     * range from the first connect row to the end is notified, so header rows are not redrawn
     * here. For example, with 3 headers, 5 connect rows, 7 + 7 plate rows, the overview and 6
     * HS_ALL rows, the size is 29, so the range starts at 3 with 26 rows.
     */
    public void refreshItems() {
        items.clear();
        items.addAll(headerItems);
        items.addAll(sectionMap.get("CONNECT_ALL"));
        items.addAll(sectionMap.get("CONCEPT_ALL"));
        items.addAll(sectionMap.get("INDUSTRY_ALL"));
        if(marketOverview!=null)items.add(marketOverview);
        items.addAll(sectionMap.get("HS_ALL"));
        // The notify is skipped while the list is scrolling or the popup is open, even though
        // items has already been rebuilt.
        if(uiUpdateEnabled && recyclerView.getScrollState() == RecyclerView.SCROLL_STATE_IDLE){
            // With no connect rows, the range starts right after the headers, the same position
            // the first connect row would have had.
            int start  = sectionMap.get("CONNECT_ALL").isEmpty() ? headerItems.size() : items.indexOf(sectionMap.get("CONNECT_ALL").get(0));
            adapter.notifyItemRangeChanged(start,items.size() - start);
        }
    }

    @Override
    public void onLongPress(int progress, SeltaLixData drive) {
        refreshLayout.setEnableRefresh(progress != 1);
        try {
            recyclerView.suppressLayout(progress == 1);
        } catch (IllegalStateException e) {
            YXLog.e(TAG, "onLongPressing;IllegalStateException:" + e.toString());
        }
    }
}
