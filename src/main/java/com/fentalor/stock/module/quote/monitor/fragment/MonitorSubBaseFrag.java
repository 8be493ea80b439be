/*
 * Shows a paged, self-refreshing list of monitor signal notifications for one market and page
 * type, and lets the user toggle push settings. Becoming visible calls the subclass's loadData,
 * and startPolling re-requests the first page on a timer. Pull-to-refresh restarts polling, and
 * load-more asks for older items using the last shown item's sequence number and time. Each
 * response is collected in pendingList and then merged into signalList, the list handed to the
 * adapter. Depending on how the pages overlap, the merge replaces, prepends or appends items, or
 * fetches further back first. Polling stops on pause, on stop, on hide, and on an error while the
 * list is empty.
 */
package com.fentalor.stock.module.quote.monitor.fragment;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.h6ah4i.android.widget.advrecyclerview.decoration.SimpleListDividerDecorator;
import com.fentalor.stock.R;
import com.fentalor.stock.module.quote.monitor.adapter.MonitorSignalAdapter;
import com.fentalor.stock.module.quote.monitor.api.MonitorLoader;
import com.fentalor.stock.module.quote.monitor.api.bean.SignalNotification;
import com.fentalor.stock.module.quote.monitor.api.bean.IndustryPushItem;
import com.fentalor.stock.module.quote.monitor.api.request.MonitorPushSettingRequestBody;
import com.fentalor.stock.module.quote.monitor.api.request.SignalListRequestBody;
import com.fentalor.stock.module.quote.monitor.api.response.SignalListResponse;
import com.fentalor.stock.module.quote.monitor.view.MonitorGroupSwitchView;
import com.fentalor.stock.utils.tip.Tip;
import com.fentalor.stock.utils.ResUtils;
import com.fentalor.stock.views.state.StateLayout;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.yx.basic.base.BaseFragment;
import com.yx.basic.common.SingleManager;
import com.yx.basic.common.rx.NextObserver;
import com.yx.basic.model.http.engine.base.BaseResponse;
import com.yx.basic.model.setting.GlobalSettingManager;
import com.yx.basic.utils.DateUtil;
import com.yx.quote.domainmodel.model.Stock;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.disposables.Disposable;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.TimeUnit;

import observer.ResponseObserver;

import com.scwang.smart.refresh.layout.api.RefreshLayout;

import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener;

/**
 * Subclasses supply the page type, setupView and loadData; the response handling below is shared
 * by every page type.
 */
public abstract class MonitorSubBaseFrag extends BaseFragment implements OnRefreshLoadMoreListener, StateLayout.ReloadListener {

    /**
     * Page size sent with each request; a response with fewer items than this marks the list as
     * fully loaded.
     */
    protected int pageSize = 20;
    protected int marketType;
    protected int pageType;
    protected RecyclerView recyclerView;
    protected StateLayout stateLayout;
    protected SmartRefreshLayout refreshLayout;
    protected MonitorLoader loader = new MonitorLoader();

    /**
     * signalList is what the adapter shows; pendingList holds fetched items until they can be
     * merged, including across chained requests.
     */
    protected List<SignalNotification> signalList = new ArrayList<>();
    protected List<SignalNotification> pendingList = new ArrayList<>();
    protected MonitorGroupSwitchView switchView;

    protected List tempList;

    protected String market = "";
    private long currentUid;

    private RecyclerView.Adapter adapter;
    /**
     * Handle of the current polling timer, kept so a restart or pause can cancel it.
     */
    private Disposable subscription;

    private void dispose() {
        if ((subscription != null) && (!subscription.isDisposed())) {
            subscription.dispose();
        }
    }

    /**
     * Removes, in place, every element already in signalList (matched by equals) and returns the
     * same list; on a subList view the removal also reaches the backing list.
     */
    private List removeExisting(List list) {
        Iterator iter = list.iterator();
        while (iter.hasNext()) {
            if (signalList.contains(iter.next())) {
                iter.remove();
            }
        }
        return list;
    }

    /**
     * An empty message only replaces the list when nothing is shown, so a failed or empty poll
     * never hides loaded signals.
     */
    protected void showEmptyState(String tip) {
        if (signalList.size() > 0) {
            stateLayout.showSuccessView();
        } else {
            stateLayout.setEmptyText(tip);
            stateLayout.showEmptyView();
        }
    }

    protected RecyclerView.Adapter createAdapter(Context mActivity, List data){
        return new MonitorSignalAdapter(mActivity, data);
    }

    /**
     * Maps the market code from the arguments to the request's numeric market type, for example
     * "us" gives 1 and any unlisted code gives 3.
     */
    public int getMarketType() {
        switch (market) {
            case "hk":
                return 0;
            case "us":
                return 1;
            case "hs":
                return 2;
            default:
                return 3;
        }
    }

    public abstract int getPageType();

    /**
     * Clearing the no-more-data flag lets load-more work again after an earlier short page had
     * disabled it.
     */
    public void reload() {
        refreshLayout.setNoMoreData(false);
        startPolling();
    }

    protected ArrayList getOptStockIds() {
        List<Stock> stockList = SingleManager.getOptStockManager().getStocks(0);
        ArrayList optStockIds = new ArrayList();
        for (Stock stock : stockList) {
            optStockIds.add(stock.getId());
        }
        return optStockIds;
    }

    @Override
    protected void getBundleData() {
        super.getBundleData();
        if (getArguments() != null) {
            market = getArguments().getString("market");
            marketType = getMarketType();
            pageType = getPageType();
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_monitor_sub_base;
    }

    /**
     * Cancels any earlier timer first, so repeated refreshes or reloads never leave two timers
     * requesting at once.
     */
    protected void startPolling() {
        dispose();
        // The initial delay of 0 fetches immediately, then again every configured number of
        // seconds; the delay is read only when polling starts.
        Observable.interval(0, GlobalSettingManager.get().getMonitorOptStockFreq(), TimeUnit.SECONDS)
            .subscribe(new NextObserver<Long>() {
                @Override
                public void onSubscribe(Disposable d) {
                    super.onSubscribe(d);
                    subscription = d;
                }

                @Override
                public void onNext(Long test) {
                    super.onNext(test);
                    // Zero sequence number and zero time ask for the first page rather than
                    // continuing after a known item.
                    loadSignals(0, 0);
                }
            });
    }

    /** Lays the signals out in a grid of this many columns. */
    protected void setSpanCount(int spanCount) {
        recyclerView.setLayoutManager(new GridLayoutManager(mActivity, spanCount));
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    protected abstract void setupView();


    /**
     * splitNumber and unixTime are the paging cursor: zero for the first page, or the sequence
     * number and time of the item to continue after.
     */
    protected void loadSignals(long splitNumber, long unixTime) {

        // page types 1 and 3 need a selected group on the switch view
        if (getPageType() == 1 || getPageType() == 3) {
            // Without an IndustryPushItem tag there is no group identifier to send, so these page
            // types skip the request entirely.
            if (!(switchView.getKeyTv().getTag() instanceof IndustryPushItem)) {
                return;
            }
        }

        String industry = "";
        if (getPageType() == 1 || getPageType() == 3) {
            IndustryPushItem item = (IndustryPushItem) switchView.getKeyTv().getTag();
            industry = item.getIdentifier();
        }

        // The optional-stock id list is only sent for page type 5; other types send null.
        ArrayList optStockIds = null;
        if (getPageType() == 5) {
            optStockIds = getOptStockIds();
        }

        loader.getSignalList(new SignalListRequestBody(getMarketType(),
                getPageType(),
                pageSize,
                splitNumber,
                unixTime,
                industry,
                optStockIds))
            .compose(bindToLifecycle()).subscribe(new ResponseObserver<BaseResponse<SignalListResponse>>() {


                @Override
                public void onNext(BaseResponse<SignalListResponse> response) {
                    super.onNext(response);
                    refreshLayout.finishRefresh();
                    refreshLayout.finishLoadMore();
                    if (response != null && response.isSuccess()) {

                        // A change of logged-in user drops both lists, so one account's signals
                        // are never merged with another's.
                        if (SingleManager.getUserInfo() != null && currentUid != SingleManager.getUserInfo().getXUid()) {//当账号为空时，说明是未登录状态，即未登录的情况不能清除数据。
                            currentUid = SingleManager.getUserInfo().getXUid();
                            signalList.clear();
                            pendingList.clear();
                            adapter.notifyDataSetChanged();
                        }

                        SignalListResponse signalListResponse = response.getData();
                        // A successful response without data is treated as the end of the list,
                        // but only once something is already shown.
                        if (signalListResponse == null) {
                            if (signalList.size() > 0) {
                                refreshLayout.setNoMoreData(true);
                            }
                            return;
                        }
                        List<SignalNotification> fetchList = signalListResponse.getList();
                        if (fetchList != null && fetchList.size() > 0) {//数据没拉完或是拉的下一页
                            // Items accumulate here across chained requests until the overlap with
                            // signalList is found.
                            pendingList.addAll(fetchList);
                            if (signalList.size() > 0) {
                                // If the oldest pending item is on a different calendar day than
                                // the newest shown item, the shown list is stale and is replaced
                                // outright instead of merged.
                                if (!TextUtils.equals(DateUtil.formatDateToStr(new Date(pendingList.get(pendingList.size() - 1).getUnixTime()), "yyyy-MM-dd"), DateUtil.formatDateToStr(new Date(signalList.get(0).getUnixTime()), "yyyy-MM-dd"))) {
                                    signalList.clear();
                                    signalList.addAll(pendingList);
                                    pendingList.clear();
                                    adapter.notifyDataSetChanged();
                                    showEmptyState(getResources().getString(R.string.no_relevant_data));
                                    return;
                                }
                                // Overlap found: only the items ahead of the current first item
                                // are new. For example, if signalList starts with X and
                                // pendingList is [A, B, X, Y], then A and B are prepended.
                                if (pendingList.contains(signalList.get(0))) {//拉取的数据中包含当前第一条，只把它之前的新数据插到前面
                                    int index = pendingList.indexOf(signalList.get(0));
                                    // removeExisting guards against items that are already further
                                    // down the shown list being added twice.
                                    signalList.addAll(0, removeExisting(pendingList.subList(0, index)));
                                    pendingList.clear();
                                    adapter.notifyDataSetChanged();
                                    showEmptyState(getResources().getString(R.string.no_relevant_data));
                                } else {
                                    // The oldest pending item is still newer than or as new as the
                                    // first shown item, so there is a gap; request the next older
                                    // page and keep accumulating before merging.
                                    if (signalList.get(0).getSeqNum() != pendingList.get(pendingList.size() - 1).getSeqNum() && signalList.get(0).getUnixTime() <= pendingList.get(pendingList.size() - 1).getUnixTime()) {
                                        loadSignals(pendingList.get(pendingList.size() - 1).getSeqNum(), pendingList.get(pendingList.size() - 1).getUnixTime());//继续往前搜索
                                    } else if (signalList.get(signalList.size() - 1).getSeqNum() != pendingList.get(0).getSeqNum() && signalList.get(signalList.size() - 1).getUnixTime() >= pendingList.get(0).getUnixTime()) {
                                        signalList.addAll(removeExisting(pendingList));
                                        pendingList.clear();
                                        adapter.notifyDataSetChanged();
                                        showEmptyState(getResources().getString(R.string.no_relevant_data));
                                    }
                                }
                            } else {
                                signalList.addAll(pendingList);
                                pendingList.clear();
                                adapter.notifyDataSetChanged();
                                showEmptyState(getResources().getString(R.string.no_relevant_data));
                            }
                        } else {
                            showEmptyState(getResources().getString(R.string.no_relevant_data));
                        }
                        // A short or missing page means the server has nothing further, which
                        // disables load-more until reload clears the flag.
                        if (fetchList == null || fetchList.size() < pageSize) {
                            refreshLayout.setNoMoreData(true);
                        }
                    } else {
                        showErrorState();
                    }
                }

                @Override
                public void onError(Throwable ex) {
                    super.onError(ex);
                    refreshLayout.finishRefresh();
                    refreshLayout.finishLoadMore();
                    showErrorState();
                }
            });

    }

    @Override
    public void onStop() {
        super.onStop();
        dispose();
    }

    @Override
    protected void initBaseView(View view) {
        super.initBaseView(view);
        switchView = view.findViewById(R.id.switch_view);
        recyclerView = view.findViewById(R.id.mRecyclerView);
        stateLayout = view.findViewById(R.id.layout_state);
        stateLayout.setStateStyle(StateLayout.StateStyle.LIGHT);
        refreshLayout = view.findViewById(R.id.refresh_layout);
        setupView();
        refreshLayout.setOnRefreshLoadMoreListener(this);
        refreshLayout.setEnableLoadMore(true);
        stateLayout.setOnReloadListener(this);
        // The adapter is given signalList, the same list the merge code mutates before each
        // notifyDataSetChanged.
        recyclerView.setLayoutManager(new LinearLayoutManager(mActivity));
        adapter = createAdapter(mActivity, signalList);
        recyclerView.setAdapter(adapter);
        recyclerView.addItemDecoration(new SimpleListDividerDecorator(ResUtils.getDrawable(mActivity, R.drawable.line_divider), true));
        // Seeding currentUid here stops the first successful response from clearing the list for
        // the user who is already logged in.
        if (SingleManager.getUserInfo() != null) {
            currentUid = SingleManager.getUserInfo().getXUid();
        }
    }

    public abstract void loadData();

    /**
     * Needs at least one shown item to use as the cursor; with an empty list, load-more sends no
     * request.
     */
    @Override
    public void onLoadMore(RefreshLayout refreshLayout) {
        if (signalList.size() > 0) {
            loadSignals(signalList.get(signalList.size() - 1).getSeqNum(), signalList.get(signalList.size() - 1).getUnixTime());
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        dispose();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * Hiding the page stops the timer, so only the visible page keeps polling.
     */
    @Override
    protected void onVisibleChange(boolean visible) {
        super.onVisibleChange(visible);
        if (visible) {
            loadData();
        } else {
            dispose();
        }
    }

    /**
     * Polling only stops when there is nothing to show; with data on screen, errors are ignored
     * and the timer keeps running until a later success.
     */
    protected void showErrorState() {
        if (signalList.size() > 0) {
            stateLayout.showSuccessView();
        } else {
            stateLayout.showErrorView();
            dispose();
        }
    }

    @Override
    public void onReload() {
        startPolling();
    }

    @Override
    public void onRefresh(RefreshLayout refreshLayout) {
        reload();
    }

    /**
     * Sends a single identifier with status 1 for on or 0 for off. The item's stored status
     * changes only after the server accepts it.
     */
    protected void updatePushSetting(boolean status, IndustryPushItem item, int type) {
        List<MonitorPushSettingRequestBody.PushSettingListBean> list = new ArrayList<>();
        MonitorPushSettingRequestBody.PushSettingListBean bean = new MonitorPushSettingRequestBody.PushSettingListBean();
        bean.setIdentifier(item.getIdentifier());
        bean.setStatus(status ? 1 : 0);
        list.add(bean);
        loader.postPushSetting(new MonitorPushSettingRequestBody(type, list)).compose(bindToLifecycle())
            .subscribe(new ResponseObserver<BaseResponse<Object>>() {
                @Override
                public void onNext(BaseResponse<Object> response) {
                    super.onNext(response);
                    if (response.isSuccess()) {
                        item.setStatus(status ? 1 : 0);
                        if (status) {
                            Tip.showShortToast(getResources().getString(R.string.monitor_push_open_success));
                        } else {
                            Tip.showShortToast(getResources().getString(R.string.monitor_push_close_success));
                        }
                    } else {
                        // On rejection, the switch is set back to the status the item still holds,
                        // undoing the user's toggle on screen.
                        switchView.setOpen(item.getStatus() == 1);
                        // One specific error code gets its own message; any other code is
                        // formatted into the generic failure text.
                        if (response.getCode() == 808018) {
                            Tip.showShortToast(getResources().getString(R.string.monitor_push_industry_limit));
                        } else {
                            Tip.showShortToast(String.format(getResources().getString(R.string.operation_fail_whith_error_code), response.getCode()));
                        }
                    }
                }

                @Override
                public void onError(Throwable ex) {
                    super.onError(ex);
                    switchView.setOpen(item.getStatus() == 1);
                    Tip.showShortToast(getResources().getString(R.string.operation_fail));
                }
            });
    }

    public void validateState() {
        market.hashCode();
        getPageType();
    }
}
