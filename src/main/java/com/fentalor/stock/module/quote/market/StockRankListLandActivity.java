/*
 * Shows a ranked stock list in landscape with sortable columns and a 30-row window that slides as
 * the user scrolls. onCreate reads the market, board code, industry and constituent flag from the
 * intent. initView then picks the title layout and column set from that flag and wires the
 * adapter, refresh and scroll listeners. loadRankData watches a MultipleRankStream for the window
 * starting at firstIndex, and header sort changes, pull-to-refresh, reload, resume and window
 * shifts all restart it. Emissions are filtered on the main thread, built into StockItems and
 * given to the adapter with firstIndex and total.
 */
package com.fentalor.stock.module.quote.market;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewStub;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.h6ah4i.android.widget.advrecyclerview.decoration.SimpleListDividerDecorator;
import com.fentalor.stock.R;
import com.fentalor.stock.bean.market.StockItem;
import com.fentalor.stock.module.quote.market.adapter.StockRankAdapter;
import com.fentalor.stock.module.quote.optional.views.LandTitleContainer;
import com.fentalor.stock.module.quote.stockquote.land.StockQuoteLandActivity;
import com.fentalor.stock.utils.tip.Tip;
import com.fentalor.stock.utils.ResUtils;
import com.fentalor.stock.views.hvscroll.HVSRecyclerView;
import com.fentalor.stock.views.hvscroll.HvScrollListener;
import com.fentalor.stock.views.state.StateLayout;
import com.yx.basic.base.BaseActivity;
import com.yx.basic.common.SingleManager;
import com.yx.basic.model.quote.QuoteModelHelper;
import com.yx.basic.model.setting.GlobalSettingManager;
import com.yx.basic.utils.NetUtil;
import com.yx.basic.utils.log.YXLog;
import com.yx.quote.domainmodel.manager.QuoteManager;
import com.yx.quote.domainmodel.model.quote.QuoteInfo;
import com.yx.quote.domainmodel.stream.MultipleRankStream;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import rankutil.RankCalcUtil;
import theme.DrawableLoader;

import com.scwang.smart.refresh.layout.api.RefreshLayout;

import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

/**
 * 横屏股票排名列表
 */
public class StockRankListLandActivity extends BaseActivity implements LandTitleContainer.ChangeListener, OnRefreshListener {

    private HVSRecyclerView recyclerView;
    private StockRankAdapter adapter;
    private LandTitleContainer titleContainer;
    /**
     * Total rank count, used by the adapter and by the scroll listener to decide whether the
     * window needs to slide.
     */
    private int total;
    private RefreshLayout refreshLayout;
    /**
     * Rows of the current window; buildItemList replaces it with a new list on each successful
     * emission.
     */
    private List dataList = new ArrayList<>();
    //市场编码
    private String market;
    //板块编码
    private String plateCode;
    private String industry;
    /**
     * Never changed in this class, so total always comes from the stream's count.
     */
    private boolean useTotalCount = true;
    /**
     * Rank position of the first row in the requested window. It moves in steps of 5 as the user
     * scrolls and is saved across recreation.
     */
    private int firstIndex = 0;
    private final int pageSize = 30;
    /**
     * Selects the constituent title layout, column set and sort table instead of the general ones.
     */
    private boolean fromConstituent = false;
    /**
     * Sort code sent with the request. The default of 1 is what header index 1 maps to in both
     * sort tables, and initView marks that header at start.
     */
    private int sortType = 1;
    /**
     * Set when the header reports order mode 2, which sends order 0 instead of 1; any other mode
     * gives normal order.
     */
    private boolean reverseOrder = false;
    private StateLayout stateLayout;
    /**
     * Current watch; it is disposed before each new one starts.
     */
    private Disposable rankDisposable;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The extras are read before initView because it uses fromConstituent for the title layout
        // and columns, and market for the adapter. firstIndex is restored afterwards, still before
        // onResume starts the first load.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_stock_rank_land);
        plateCode = getIntent().getStringExtra("platecode");
        market = getIntent().getStringExtra("market");
        industry = getIntent().getStringExtra("industry");
        fromConstituent = getIntent().getBooleanExtra("from_consituent", false);
        initView();
        if (savedInstanceState != null) {
            firstIndex = savedInstanceState.getInt("firstIndex", firstIndex);
        }
    }

    @Override
    public void onStateChanged(int sortIndex, int orderMode) {
        // The same header index means a different column in the two title layouts, so the flag
        // picks the matching table. For example, index 2 gives sort code 12 for constituents and 4
        // otherwise.
        if (fromConstituent) {
            applyConstituentSortIndex(sortIndex);
        } else {
            applySortIndex(sortIndex);
        }
        reverseOrder = orderMode == 2;
        loadRankData();
    }

    @Override
    public void onRefresh(RefreshLayout refreshLayout) {
        loadRankData();
    }

    /**
     * Maps each column index of the constituent header to its sort code. An index outside 0 to 9
     * leaves sortType unchanged.
     */
    private void applyConstituentSortIndex(int sortIndex) {
        switch (sortIndex) {
            case 0:
                sortType = 2;
                break;
            case 1:
                sortType = 1;
                break;
            case 2:
                sortType = 12;
                break;
            case 3:
                sortType = 10;
                break;
            case 4:
                sortType = 4;
                break;
            case 5:
                sortType = 5;
                break;
            case 6:
                sortType = 14;
                break;
            case 7:
                sortType = 20;
                break;
            case 8:
                sortType = 11;
                break;
            case 9:
                sortType = 21;
                break;
            default:
        }

    }

    /**
     * Same mapping for the general header, covering indexes 0 to 14; any other index keeps the
     * current sortType.
     */
    private void applySortIndex(int sortIndex) {

        switch (sortIndex) {
            case 0:
                sortType = 2;
                break;
            case 1:
                sortType = 1;
                break;
            case 2:
                sortType = 4;
                break;
            case 3:
                sortType = 12;
                break;
            case 4:
                sortType = 15;
                break;
            case 5:
                sortType = 5;
                break;
            case 6:
                sortType = 62;
                break;
            case 7:
                sortType = 16;
                break;
            case 8:
                sortType = 10;
                break;
            case 9:
                sortType = 20;
                break;
            case 10:
                sortType = 14;
                break;
            case 11:
                sortType = 11;
                break;
            case 12:
                sortType = 21;
                break;
            case 13:
                sortType = 61;
                break;
            case 14:
                sortType = 40;
                break;
        }
    }

    protected void initView() {
        stateLayout = findViewById(R.id.state_view);
        stateLayout.setOnReloadListener(() -> {
            retryLoad();
        });
        stateLayout.setBackgroundColor(ResUtils.getColor(this, R.color.mainBackground));
        refreshLayout = (RefreshLayout) findViewById(R.id.refreshLayout);
        refreshLayout.setOnRefreshListener(this);
        ViewStub recyclerViewTitle = findViewById(R.id.recycler_view_title);
        if (fromConstituent) {
            recyclerViewTitle.setLayoutResource(R.layout.layout_stocks_consituent_rank_title);
        } else {
            recyclerViewTitle.setLayoutResource(R.layout.layout_stocks_rank_title);
        }
        recyclerViewTitle.inflate();
        titleContainer = findViewById(R.id.title_container);
        titleContainer.setDoubleStatus(true);
        titleContainer.registerListener();
        titleContainer.reSetChildState(1, 1);
        titleContainer.setChangeListener(this);
        adapter = new StockRankAdapter(this, market);
        adapter.setFromConstituent(fromConstituent);
        adapter.setColumns(fromConstituent ? RankCalcUtil.CONSTITUENT_COLUMNS : RankCalcUtil.COLUMNS);
        adapter.setHvScrollListener(new HvScrollListener() {
            @Override
            public boolean onItemClick(int fixColumnPress) {
                // Collects every loaded row as market plus code. When there are rows, the quote
                // screen gets the whole list and the pressed row's data index. Otherwise it falls
                // back to the pressed item's own stock, if that item has a quote.
                ArrayList<String> codes = new ArrayList<>();
                for (StockItem item : (List<StockItem>) dataList) {
                    codes.add(item.market + item.code);
                }
                if (codes.isEmpty()) {
                    StockItem stockItem = adapter.getItem(fixColumnPress);
                    if (stockItem != null) {
                        QuoteInfo quoteInfo = stockItem.quoteInfo;
                        if (quoteInfo != null) {
                            //行情页面
                            StockQuoteLandActivity.startActivity(StockRankListLandActivity.this, quoteInfo.getStock());
                        }
                    }
                } else {
                    //行情页面
                    StockQuoteLandActivity.startActivity(StockRankListLandActivity.this, codes, adapter.getDataIndex(fixColumnPress), true);
                }
                return true;
            }
        });
        // Hands over the initial empty list. buildItemList later assigns a new list to the field,
        // and that list reaches the adapter through updateRankData.
        adapter.setDataList(dataList);
        recyclerView = findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        recyclerView.addItemDecoration(new SimpleListDividerDecorator(DrawableLoader.getDrawable(this, R.drawable.line_divider), true));
        recyclerView.setAdapter(adapter);
        findViewById(R.id.iv_back).setOnClickListener(this::onBackClicked);
        // Added after recyclerView is looked up, since the listener is attached to it.
        registerScrollListener();
    }

    private void registerScrollListener() {
        recyclerView.addOnScrollListener(scrollListener);
    }

    private void loadRankData() {
        // A live watch is disposed and the new one subscribes 200 ms later; when there is no live
        // watch, the load starts at once.
        long delay = 0;
        if (rankDisposable != null && !rankDisposable.isDisposed()) {
            rankDisposable.dispose();
            delay = 200;
        }
        adapter.setLimitedQuote(false);
        adapter.setExtraMode(false);
        // A permission below 2 marks the adapter as limited and requests level 0 in either branch,
        // while higher levels pass through. Each request asks for pageSize rows of plateCode
        // starting at firstIndex.
        int userOption = SingleManager.getUserInfo().getQuotePermission(market);
        //获取推送频率
        int pullFreqSetting = GlobalSettingManager.get().getRankPallFreq();
        MultipleRankStream stream;
        if (userOption < 2 && !TextUtils.isEmpty(industry)) {
            adapter.setLimitedQuote(true);
            stream = QuoteManager.buildMultipleRankStream(market, plateCode, sortType, !reverseOrder ? 1 : 0, firstIndex, pageSize, 0, 0);
        } else {
            if (userOption <= 1) {
                adapter.setLimitedQuote(true);
                userOption = 0;
            }
            stream = QuoteManager.buildMultipleRankStream(market, plateCode, sortType, !reverseOrder ? 1 : 0, firstIndex, pageSize, 0, userOption);
        }

        // The lifecycle binding ends the watch with the activity, and the filters run on the main
        // thread because they change views.
        rankDisposable = QuoteModelHelper.getQuoteManager().beginWatchStream(stream, pullFreqSetting)
                .delaySubscription(delay, TimeUnit.MILLISECONDS).compose(bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .filter(stream1 -> isStreamSuccessful(stream1))
                .filter(stream1 -> isExpectedPage(stream1))
                .map(stream1 -> buildItemList(stream1))
                .subscribe(dataList -> showRankList(dataList), e -> onLoadError(e));
    }

    /**
     * Drops emissions for any window other than the current firstIndex, such as a late reply from
     * before the last scroll shift. With no rows yet, it shows the empty view.
     */
    private boolean isExpectedPage(MultipleRankStream stream) {
        if (stream.getSingleRankInfo() != null &&
                stream.getSingleRank().getFrom() == firstIndex) {
            return true;
        } else {
            if (dataList.size() == 0) {
                stateLayout.showEmptyView();
            }
            return false;
        }
    }

    /**
     * Failed emissions are dropped without ending the watch. With no rows, the area shows the
     * timeout view when offline and the error view otherwise. With rows shown they stay, and a
     * toast appears only when offline.
     */
    private boolean isStreamSuccessful(MultipleRankStream stream) {
        if (!stream.isSuccessed()) {
            YXLog.e(TAG, stream.getError().toString());
            refreshLayout.finishRefresh();
            if (dataList.size() == 0) {
                if (!NetUtil.isNetWorkConnected(this)) {
                    stateLayout.showTimeoutView();
                } else {
                    stateLayout.showErrorView();
                }
            } else {
                if (!NetUtil.isNetWorkConnected(this)) {
                    Tip.showShortToastById(R.string.network_error);
                }
            }
            return false;
        } else {
            return true;
        }
    }

    /**
     * total takes the stream's count because useTotalCount stays true. The list is built new each
     * time rather than cleared in place.
     */
    private List buildItemList(MultipleRankStream stream) {
        dataList = new ArrayList<>();
        for (QuoteInfo quoteInfo : stream.getSingleRankInfo()) {
            dataList.add(new StockItem(stream.getSingleRank().getCode(), quoteInfo));
        }
        total = useTotalCount ? stream.getSingleRank().getTotal() : Math.max(20, dataList.size());
        return dataList;
    }

    /**
     * The parameter is the list buildItemList has just stored in the field.
     */
    private void showRankList(List dataList) {
        adapter.updateRankData(firstIndex, total, dataList);
        if (dataList.size() > 0) {
            stateLayout.showSuccessView();
        } else {
            stateLayout.showEmptyView();
        }
        refreshLayout.finishRefresh();
    }

    /**
     * A terminal error ends the watch until loadRankData runs again. Shown rows stay, and the
     * network toast appears in every case.
     */
    private void onLoadError(Throwable error) {
        if (dataList.size() > 0) {
            stateLayout.showSuccessView();
        } else {
            if (NetUtil.isNetWorkConnected(this)) {
                stateLayout.showErrorView();
            } else {
                stateLayout.showTimeoutView();
            }
        }
        Tip.showShortToastById(R.string.network_error);
        YXLog.e(TAG, error.getLocalizedMessage());
        refreshLayout.finishRefresh();
    }

    /**
     * Slides the 30-row window by 5 when the visible rows come within 5 of either edge, comparing
     * layout positions with firstIndex as rank positions. For example, with firstIndex 0 and last
     * visible row 26 while scrolling down, 30 - 26 = 4, so firstIndex becomes 5 and rows 5 to 34
     * are requested.
     */
    public RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            // A total that fits in one page needs no sliding.
            if (total <= pageSize) {
                return;
            }
            LinearLayoutManager layoutManager = (LinearLayoutManager)
                    recyclerView.getLayoutManager();
            int first = firstIndex;
            int last = firstIndex + pageSize;
            int dispFirst = layoutManager.findFirstVisibleItemPosition();
            int dispLast = layoutManager.findLastVisibleItemPosition();
            // Scrolling up shifts back only when the window does not start at 0 and the first
            // visible row is within 5 of its start.
            if (first > 0 && dispFirst - first <= 5 && dy < 0) {
                first -= 5;
            } else if (last - dispLast <= 5 && dy > 0) {
                first += 5;
            }
            // A request is sent only when the window actually moved, so scrolling inside it causes
            // no reload.
            if (firstIndex != first) {
                firstIndex = first;
                YXLog.e(TAG, "first = " + firstIndex + " 、dispFirst = " + dispFirst + " 、dispLast = " + dispLast);
                //重新拉取排名数据
                loadRankData();
            }
        }
    };

    private void retryLoad() {
        // The loading view is shown first so the reload is visible before data arrives.
        stateLayout.showLoadingView();
        loadRankData();
    }

    private void onBackClicked(View view) {
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each resume restarts the watch, including the first one after onCreate.
        loadRankData();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved so that onCreate can restore the window start after recreation.
        outState.putInt("firstIndex", firstIndex);
    }

    @Override
    protected boolean isImmersiveStatusBar() {
        return false;
    }
}
