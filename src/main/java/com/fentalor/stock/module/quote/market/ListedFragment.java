/*
 * Shows a ranked list of newly listed stocks for one market, fed by a live rank stream from the
 * quote manager. startWatching builds a stream for the current sort column, order and row offset.
 * Each result then passes checkResult, isValidRank and buildItems before onDataLoaded hands the
 * rows to the adapter. The scroll listener slides the shared offset field from in steps of five
 * and restarts the watch, so only a window of rows is requested at a time. Tapping a column title
 * changes the sort and restarts the watch, and visibility changes start or stop it.
 */
package com.fentalor.stock.module.quote.market;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.h6ah4i.android.widget.advrecyclerview.decoration.SimpleListDividerDecorator;
import com.fentalor.stock.R;
import com.fentalor.stock.bean.market.StockItem;
import com.fentalor.stock.module.quote.market.adapter.NewStockRankAdapter;
import com.fentalor.stock.module.quote.optional.views.LandTitleContainer;
import com.fentalor.stock.module.quote.stockquote.StockDetailActivity;
import com.fentalor.stock.module.quote.stockquote.port.fragment.Refreshable;
import com.fentalor.stock.utils.tip.Tip;
import com.fentalor.stock.utils.ResUtils;
import com.fentalor.stock.views.hvscroll.HVSRecyclerView;
import com.fentalor.stock.views.hvscroll.HvScrollHelper;
import com.fentalor.stock.views.hvscroll.HvScrollListener;
import com.fentalor.stock.views.state.StateLayout;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.yx.basic.base.BaseFragment;
import com.yx.basic.common.SingleManager;
import com.yx.basic.model.quote.QuoteModelHelper;
import com.yx.basic.model.setting.GlobalSettingManager;
import com.yx.basic.utils.NetUtil;
import com.yx.basic.utils.log.YXLog;
import com.yx.quote.domainmodel.manager.QuoteManager;
import com.yx.quote.domainmodel.model.quote.QuoteInfo;
import com.yx.quote.domainmodel.model.secu.SecuID;
import com.yx.quote.domainmodel.stream.MultipleRankStream;

import com.trello.rxlifecycle4.android.FragmentEvent;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.disposables.Disposable;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

public class ListedFragment extends BaseFragment implements LandTitleContainer.ChangeListener,Refreshable {

    private TextView winningRateText;
    private TextView greyRocText;
    private StateLayout stateLayout;
    private SmartRefreshLayout refreshLayout;
    private LandTitleContainer titleContainer;
    private HVSRecyclerView recyclerView;
    private String market;
    private int permission;
    private NewStockRankAdapter adapter;
    /**
     * Row count reported by the last accepted rank, capped at 20 for permission 1; the scroll
     * listener compares visible positions against it.
     */
    private int total;
    /**
     * Rows requested per watch are 20 when permission is 1 and 30 otherwise; the same values serve
     * as the scroll listener's window threshold.
     */
    private final int pageSize = 30, smallPageSize = 20;
    /**
     * Sort code sent to the stream; it starts at the value onStateChanged assigns to column 0.
     */
    private int sortType = 22;
    private boolean reverseOrder = false;

    /**
     * Index of the first row requested; written by the scroll listener and read when building a
     * stream and when checking that a result matches the current window.
     */
    private volatile int from = 0;
    /**
     * Rows from the most recent accepted result; buildItems replaces it as a whole, and item
     * clicks and the error paths read it to decide whether rows are on screen.
     */
    private ArrayList items = new ArrayList();

    private Disposable watchDisposable;

    /**
     * Drops results whose start index no longer matches from, which happens when the window moved
     * after the request. For example, a reply for from 5 arriving after from became 10 is ignored.
     * When a result is rejected and no rows are loaded yet, the empty view is shown.
     */
    private boolean isValidRank(MultipleRankStream stream){
        if (stream.getSingleRankInfo() != null && stream.getSingleRank().getFrom() == from) {
            return true;
        } else if (items.isEmpty()) {
            stateLayout.showEmptyView();
        }
        return false;
    }

    /**
     * Replaces items with one StockItem per quote, each tagged with the rank's code. With
     * permission 1 the total is capped: a reported total of 57 becomes 20, matching the smaller
     * page.
     */
    private ArrayList buildItems(MultipleRankStream stream){
        total = stream.getSingleRank().getTotal();
        if (permission == 1 && total > smallPageSize) {
            total = smallPageSize;
        }
        items = new ArrayList();
        for (QuoteInfo item : stream.getSingleRankInfo()) {
            items.add(new StockItem(stream.getSingleRank().getCode(), item));
        }
        return items;
    }

    /**
     * Passes the window start, total and the items field to the adapter; the list argument is the
     * same object buildItems just stored there.
     */
    private void onDataLoaded(ArrayList list){
        adapter.updateRankData(from, total, items);
        if (!items.isEmpty()) {
            stateLayout.showSuccessView();
        } else {
            stateLayout.showEmptyView();
        }

        // Hosts that implement LoadingHost are told the refresh finished after the rows are
        // applied.
        if (mActivity instanceof LoadingHost) {
            ((LoadingHost) mActivity).onRefreshFinished();
        }
    }

    /**
     * Restarts the watch with the current market, sort, order and window. An active watch is
     * disposed first and the new subscription then waits 200 ms; when no watch is active it starts
     * at once.
     */
    private void startWatching() {
        long deplay = 0;
        if (watchDisposable != null && !watchDisposable.isDisposed()) {
            watchDisposable.dispose();
            deplay = 200;
        }

        // The order flag is 0 when reverseOrder is set and 1 otherwise; permission 1 asks for 20
        // rows, every other value for 30.
        MultipleRankStream stream = QuoteManager.buildMultipleRankStream(market, "NEW_ALL", sortType, reverseOrder ? 0 : 1, from, permission == 1 ? smallPageSize : pageSize, 0, permission);

        // Permission 1 passes 0 as the refresh frequency, and others use the global rank poll
        // setting. The watch ends at the fragment's pause event, and results are handled on the
        // main thread. Unsuccessful results stop at checkResult and stale windows stop at
        // isValidRank, while errors raised by the stream go to onLoadError.
        watchDisposable = QuoteModelHelper.getQuoteManager()
                .beginWatchStream(stream, permission == 1 ? 0 : GlobalSettingManager.get().getRankPallFreq())
                .delaySubscription(deplay, TimeUnit.MILLISECONDS)
                .compose(bindUntilEvent(FragmentEvent.PAUSE))
                .observeOn(AndroidSchedulers.mainThread())
                .filter(s -> checkResult(s))
                .filter(s -> isValidRank(s))
                .map(s -> buildItems(s))
                .subscribe(s -> onDataLoaded(s), e -> onLoadError(e));
    }



    /**
     * On failure, rows already shown stay visible. The full-screen error or timeout view appears
     * only when nothing is loaded, and a toast appears only when rows are shown while offline. The
     * host gets onRefreshFailed on failure and onRefreshFinished on success.
     */
    private boolean checkResult(MultipleRankStream stream){
        if (!stream.isSuccessed()) {
            YXLog.e(TAG, stream.getError().toString());
            if(mActivity instanceof LoadingHost){
                ((LoadingHost) mActivity).onRefreshFailed();
            }

            if (items.isEmpty()) {
                if (!NetUtil.isNetWorkConnected(mActivity)) {
                    stateLayout.showTimeoutView();
                } else {
                    stateLayout.showErrorView();
                }
            } else if (!NetUtil.isNetWorkConnected(mActivity)) {
                Tip.showShortToastById(R.string.network_error);
            }
            return false;
        }
        if(mActivity instanceof LoadingHost){
            ((LoadingHost) mActivity).onRefreshFinished();
        }
        return true;
    }


    /**
     * Handles errors raised by the watch itself, unlike checkResult, which handles unsuccessful
     * results. Loaded rows stay on screen. With nothing loaded, the full-screen view is the error
     * view when online and the timeout view when offline. The network toast is shown in every
     * case.
     */
    private void onLoadError(Throwable error){

        if (!items.isEmpty()) {
            stateLayout.showSuccessView();
        } else if (NetUtil.isNetWorkConnected(mActivity)) {
            stateLayout.showErrorView();
        } else {
            stateLayout.showTimeoutView();
        }
        Tip.showShortToastById(R.string.network_error);
        YXLog.e(TAG, error.getLocalizedMessage());
        if(mActivity instanceof LoadingHost){
            ((LoadingHost) mActivity).onRefreshFailed();
        }
    }

    private void updateHkViews() {
        // 只有港股 才有 胜率和灰价罗
        greyRocText.setVisibility(TextUtils.equals(market, "hk") ? View.VISIBLE : View.GONE);
        // The winning rate view copies the grey view's visibility, so both appear or hide
        // together.
        winningRateText.setVisibility(greyRocText.getVisibility());
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_listed;
    }



    @Override
    public void refreshData() {
    }

    @Override
    protected void initBaseView(View rootView) {
        super.initBaseView(rootView);
        winningRateText = rootView.findViewById(R.id.winning_rate_tv);
        greyRocText = rootView.findViewById(R.id.grey_roc_tv);
        recyclerView = rootView.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(mActivity, RecyclerView.VERTICAL, false));
        recyclerView.addItemDecoration(new SimpleListDividerDecorator(ResUtils.getDrawable(mActivity, R.drawable.line_divider), true));
        refreshLayout = rootView.findViewById(R.id.m_refreshLayout);
        refreshLayout.setEnableRefresh(false);
        refreshLayout.setEnableLoadMore(true);
        stateLayout = rootView.findViewById(R.id.state_view);
        // The state view's reload action shows the loading view and restarts the watch.
        stateLayout.setOnReloadListener(ListedFragment.this::reload);
        titleContainer = rootView.findViewById(R.id.title_container);
        titleContainer.setDoubleStatus(true);
        titleContainer.registerListener();
        titleContainer.reSetChildState(0, 1);
        titleContainer.setChangeListener(this);
        // The market comes from the host activity's intent and falls back to hk when missing or
        // empty.
        market = mActivity.getIntent().getStringExtra("market");
        if (TextUtils.isEmpty(market)) {
            market = "hk";
        }
        permission = SingleManager.getUserInfo().getQuotePermission(market);
        // Permission values below 1 are stored as 0.
        if (permission < 1) {
            permission = 0;
        }

        adapter = new NewStockRankAdapter(mActivity, permission, market);
        adapter.setHvScrollListener(new HvScrollListener() {

            @Override
            public boolean onItemClick(int position) {
                // Collects the ids of every loaded row that has a stock, so the detail screen can
                // page through the whole list; rows without a stock are skipped.
                ArrayList stocks = new ArrayList();
                for (Object item : items) {
                    SecuID stock = ((StockItem) item).quoteInfo.getStock();
                    if (stock != null) {
                        stocks.add(stock.getId());
                    }
                }
                // With no ids, only the tapped row's stock is opened, and only if the adapter has
                // an item at that position.
                if (stocks.isEmpty()) {
                    StockItem _item = adapter.getStockItem(position);
                    if (_item != null) {
                        StockDetailActivity.startActivity(mActivity, _item.quoteInfo.getStock());
                    }
                } else {
                    StockDetailActivity.startActivity(mActivity, stocks, adapter.getStockIndex(position));
                }
                return true;
            }

            @Override
            public boolean onItemLongClick(int position) {
                return HvScrollHelper.onItemLongClick(this, position);
            }
        });
        adapter.setDataList(items);
        recyclerView.setAdapter(adapter);
        // Permission 1 gets a 20-row window and is marked as having no more data from the start;
        // 0, 2 and 3 use a 30-row window; any other value gets no scroll listener, so the window
        // never moves.
        switch (permission) {
            case 1:
                addScrollListener(smallPageSize);
                refreshLayout.setNoMoreData(true);
                break;
            case 3:
            case 2:
                addScrollListener(pageSize);
                break;
            case 0:
                addScrollListener(pageSize);
                break;
            default:
                break;
        }

        updateHkViews();
    }


    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStateChanged(int type, int status) {
        switch (type) {
            case 0:
                sortType = 22;
                break;
            case 1:
                sortType = 23;
                break;
            case 2:
                sortType = 2;
                break;
            case 3:
                sortType = 27;
                break;
            case 4:
                sortType = 24;
                break;
            case 5:
                sortType = 25;
                break;
            case 6:
                sortType = 26;
                break;
            case 7:
                sortType = 29;
                break;
            case 8:
                sortType = 28;
                break;
        }

        reverseOrder = status == 2;
        startWatching();
    }

    @Override
    protected void onVisibleChange(boolean isVisible) {
        super.onVisibleChange(isVisible);
        if (isVisible) {
            startWatching();
        } else {
            if (watchDisposable != null && !watchDisposable.isDisposed()) {
                watchDisposable.dispose();
            }
        }
    }

    private void reload() {
        stateLayout.showLoadingView();
        startWatching();
    }

    private void addScrollListener(int pageSize) {
        OnQuoteListScrollListener scrollListener = new OnQuoteListScrollListener(pageSize);
        recyclerView.addOnScrollListener(scrollListener);
    }

    /**
     * Slides the requested window as the list scrolls. Example with threshold 30 and from 0:
     * scrolling down until the last visible row is 26 leaves 30 - 26 = 4, which is at most 5. So
     * from becomes 5 and the watch restarts for rows 5 to 34. Scrolling up with from 10 and first
     * visible row 14 gives 4, so from drops back to 5.
     */
    public class OnQuoteListScrollListener extends RecyclerView.OnScrollListener {
        private int threshold;

        public OnQuoteListScrollListener(int threshold) {
            this.threshold = threshold;
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            LinearLayoutManager lm = (LinearLayoutManager) recyclerView.getLayoutManager();
            int tempFrom = from;
            int to = from + threshold;
            int dispFirst = lm.findFirstVisibleItemPosition();
            int dispLast = lm.findLastVisibleItemPosition();

            // Once the last row of the total is visible, load-more is switched off.
            if (dispLast >= total - 1 && total > 0) {
                refreshLayout.setNoMoreData(true);
            }

            // When every row fits in one window there is nothing to slide.
            if (total <= threshold) {
                return;
            }

            // from only moves in steps of 5 starting at 0, so requiring it above 0 keeps the
            // backward step from making it negative.
            if (tempFrom > 0 && dispFirst - tempFrom <= 5 && dy < 0) {
                tempFrom = tempFrom - 5;
            } else if (to - dispLast <= 5 && dy > 0) {
                tempFrom = tempFrom + 5;
            }

            // Only an actual change of from restarts the watch, and never for permission 1.
            if (from != tempFrom) {
                from = tempFrom;
                YXLog.e(TAG, "first = " + from + " 、dispFirst = "+dispFirst+" 、dispLast = "+dispLast);
                if (permission != 1) {
                    startWatching();
                }
            }
        }

    }
}
