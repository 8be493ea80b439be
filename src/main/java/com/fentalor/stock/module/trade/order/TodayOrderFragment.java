/*
 * Shows the day's orders for one market, split into active and inactive groups, with the active
 * ones sortable. refreshData starts a query whose result flows through handleResponse or
 * handleError into bindOrders, buildDisplayList and the adapter, while updateState picks the list,
 * empty, timeout or error view. Refreshes come from becoming visible, a 15-second poll while
 * visible, order-change events, the reload button, and finished cancel or modify actions. Each
 * bind posts an OrderCountEvent on the shared bus. initBaseView must create the adapter before the
 * first refresh, because the response handlers use it.
 */
package com.fentalor.stock.module.trade.order;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fentalor.stock.R;
import com.fentalor.stock.module.trade.api.TradeLoader;
import com.fentalor.stock.module.trade.api.response.TodayOrderListBean;
import com.fentalor.stock.module.trade.order.adapter.OrderListAdapter;
import com.fentalor.stock.utils.RecyclerStyleHelper;
import com.fentalor.stock.utils.ResUtils;
import com.fentalor.stock.views.state.StateLayout;
import com.yx.basic.base.BaseActivity;
import com.yx.basic.base.BaseFragment;
import com.yx.basic.common.SingleManager;
import com.yx.basic.common.rx.NextObserver;
import com.yx.basic.model.http.engine.base.BaseResponse;
import com.yx.basic.utils.UIUtil;

import market.MarketChangeListener;

import event.OrderCountEvent;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.TimeUnit;

import kotlin.Unit;

import orderitem.DividerItem;
import orderitem.EmptyOrderItem;
import orderitem.OrderItem;

/**
 * description ：今日订单列表 fragment
 */

public class TodayOrderFragment extends BaseFragment implements MarketChangeListener {

    /**
     * Query subscriptions made by refreshData; dispose() trims them after each answer, and
     * disposeAll() clears them.
     */
    private final ArrayList<Disposable> disposables = new ArrayList<>();
    private boolean mIsViewReady = false;
    /** Set by answer code 107005, after which the tab stops asking. */
    private boolean mIsMRerror = false;
    /**
     * Replaced by the "key_market" argument and by onMarketChanged; upper-cased before it is sent
     * with the query.
     */
    private String market = "hk";// 市场
    private StateLayout stateLayout;// 状态布局
    private Disposable queryDisposable;
    private RecyclerView recyclerView;
    private OrderListAdapter orderAdapter;
    /**
     * The last bound active and inactive rows, kept so toggleSort can reorder without a new query.
     */
    private List activeOrders = new ArrayList<>();
    private List inactiveOrders = new ArrayList<>();
    /**
     * Sort state handed to the adapter: cycles 0, 1, -1, then back to 0 on each header click.
     */
    private int sortOrder = 0;
    private ImageView sortIcon;
    /**
     * Handle for the 15-second poll; it is disposed when the fragment becomes hidden.
     */
    private Disposable pollDisposable;

    private void reload() {
        stateLayout.showLoadingView();
        refreshData();
    }

    /**
     * The argument key written here is the one getBundleData and onMarketChanged use.
     */
    public static TodayOrderFragment newInstance(String marketType) {
        TodayOrderFragment fragment = new TodayOrderFragment();
        Bundle bundle = new Bundle();
        bundle.putString("key_market", marketType);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Disposes every tracked subscription except the newest query, so an answer to an older query
     * cannot cancel the request still in flight.
     */
    private void dispose() {
        for (Iterator<Disposable> it = disposables.iterator(); it.hasNext(); ) {
            Disposable i = it.next();
            if (i == null) continue;
            // 保留当前查询的订阅
            if (i == queryDisposable) {
                continue;
            }
            if (!i.isDisposed()) {
                i.dispose();
                it.remove();
            }
        }
    }


    /**
     * Unlike dispose(), this also cancels the current query; it runs on answer code 107005 and in
     * onDestroy.
     */
    private void disposeAll() {
        for (Iterator<Disposable> it = disposables.iterator(); it.hasNext(); ) {
            Disposable i = it.next();
            if (i != null && !i.isDisposed()) {
                i.dispose();
                it.remove();
            }
        }
    }

    /**
     * Precedence: rows already in the adapter win, so a failed poll over a shown list keeps the
     * list. Only an empty adapter falls through to empty (on success), timeout (socket errors) or
     * the generic error view.
     */
    private void updateState(boolean loadSuccess, Throwable throwable) {
        if (orderAdapter.getItemCount() > 0) {
            stateLayout.showSuccessView();
        } else if (loadSuccess) {
            stateLayout.showEmptyView();
        } else if (throwable instanceof SocketTimeoutException || throwable instanceof SocketException) {
            stateLayout.showTimeoutView();
        } else {
            stateLayout.showErrorView();
        }
    }

    /**
     * Layout: a placeholder when there are no active rows, then the sorted active rows, then a
     * divider only if inactive rows exist, then the inactive rows unsorted. Example: 0 active and
     * 2 inactive gives [placeholder, divider, inactive, inactive].
     */
    private List buildDisplayList(List active, List inactive) {
        List result = new ArrayList<>();
        if (active.isEmpty()) {
            result.add(new EmptyOrderItem());
        }
        result.addAll(orderAdapter.sortOrders(active, sortOrder));
        if (!inactive.isEmpty()) {
            result.add(new DividerItem());
        }
        result.addAll(inactive);
        return result;
    }

    /**
     * First tick fires 15 seconds after subscribing and then every 15 seconds; each tick calls
     * refreshData on the main thread.
     */
    private void startPolling() {
        Observable.interval(15, 15, TimeUnit.SECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new NextObserver<Long>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        super.onSubscribe(d);
                        pollDisposable = d;
                    }

                    @Override
                    public void onNext(Long aLong) {
                        super.onNext(aLong);
                        refreshData();
                    }
                });
    }

    /**
     * Any failure, including 107005, only changes the shown state. After 107005 the flag makes
     * every later refreshData return without a request.
     */
    private void handleResponse(BaseResponse<List<TodayOrderListBean>> response) {
        if (response.isSuccess()) {
            bindOrders(response.getData());
            updateState(true, null);
        } else {
            if (response.getCode() == 107005) {
                mIsMRerror = true;
                disposeAll();
            }
            updateState(false, null);
        }
        dispose();
    }

    private void handleError(Throwable throwable) {
        updateState(false, throwable);
        dispose();
    }

    /**
     * A null or empty list clears the adapter and posts zero counts. Otherwise each order expands
     * into rows whose first element must be an OrderItem; the total posted counts rows in both
     * groups. For example, two orders of two rows each post 4.
     */
    private void bindOrders(List<TodayOrderListBean> orders) {
        if (orders == null || orders.isEmpty()) {
            orderAdapter.setItems(null);
            postOrderCount(0, 0);
            return;
        }
        List activeItems = new ArrayList<>(orders.size());
        List inactiveItems = new ArrayList<>(orders.size());
        int count = 0;
        for (int i = 0; i < orders.size(); i++) {
            TodayOrderListBean order = orders.get(i);
            // Requires the host Activity to be a BaseActivity; any other host throws
            // ClassCastException here.
            List items = order.buildOrderItem((BaseActivity) mActivity);
            OrderItem mainItem = (OrderItem) items.get(0);
            if (mainItem.isFlagged()) {
                count++;
            }
            // After a cancel completes, the adapter is reset and the list is queried again; the
            // second callback does nothing.
            mainItem.setCancelAction(order.buildCancelMarketAction(mActivity, orders,
                    this::onCancelFinished, TodayOrderFragment::emptyAction));
            mainItem.setModifyAction(order.buildModifyAction(mActivity,
                    order.isSupportModify(), this::onTradeChanged));
            if (order.isActive()) {
                activeItems.addAll(items);
            } else {
                inactiveItems.addAll(items);
            }
        }
        activeOrders = activeItems;
        inactiveOrders = inactiveItems;
        List display = buildDisplayList(activeItems, inactiveItems);
        orderAdapter.setItems(display);
        postOrderCount(activeItems.size() + inactiveItems.size(), count);
    }

    /**
     * Scrolls only when the target lies past the last fully visible row. For example, with row 5
     * last fully visible, position 7 scrolls and position 3 does not.
     */
    private void scrollToPositionIfHidden(LinearLayoutManager layoutManager, Integer position) {
        int lastVisible = layoutManager.findLastCompletelyVisibleItemPosition();
        if (position <= lastVisible) return;
        recyclerView.smoothScrollToPosition(position);
    }

    /**
     * Skipped while the fragment is detached; the event carries the market, so receivers can tell
     * which market's counts these are.
     */
    private void postOrderCount(int total, int count) {
        if (!isAdded()) return;
        SingleManager.getRxBus().post(new OrderCountEvent(total, count, market));
    }

    /**
     * Returns Unit because the callback is a Kotlin function type; the null result is not read
     * here.
     */
    private Unit onCancelFinished() {
        orderAdapter.reset();
        refreshData();
        return null;
    }

    private void onNameSortClick(View v) {
        toggleSort();
    }

    private void bindReloadListener() {
        stateLayout.setOnReloadListener(this::reload);
    }

    /**
     * The icon always follows the new state, but with fewer than two active rows the order cannot
     * change, so the list is not rebuilt.
     */
    private void toggleSort() {
        if (sortOrder == 0) {
            sortOrder = 1;
            sortIcon.setImageResource(R.drawable.ic_sort_asc);
        } else if (sortOrder == 1) {
            sortOrder = -1;
            sortIcon.setImageResource(R.drawable.ic_sort_desc);
        } else {
            sortOrder = 0;
            sortIcon.setImageResource(R.drawable.ic_sort_none);
        }
        if (activeOrders.size() < 2) return;
        List display = buildDisplayList(activeOrders, inactiveOrders);
        orderAdapter.refreshItems(display, true);
    }

    /**
     * Tells the host, if it implements OrderHostView, before querying the list again.
     */
    private Unit onTradeChanged() {
        if (mActivity instanceof OrderHostView) {
            ((OrderHostView) mActivity).onOrderChanged();
        }
        refreshData();
        return null;
    }

    private static Unit emptyAction() {
        return null;
    }

    /**
     * sz and sh are shown as one hs market. The list is cleared only once the view exists, because
     * the adapter is null before that. The new market is written back to the arguments so
     * getBundleData restores it if the fragment is recreated. No query is started here.
     */
    @Override
    public void onMarketChanged(String marketType) {
        if (TextUtils.equals(marketType, "sz") ||
                TextUtils.equals(marketType, "sh")) {
            market = "hs";
        } else {
            market = marketType;
        }
        if (mIsViewReady) {
            orderAdapter.setItems(null);
        }
        if (getArguments() != null) {
            getArguments().putString("key_market", market);
        }
    }

    @Override
    protected void getBundleData() {
        super.getBundleData();
        Bundle bundle = getArguments();
        if (bundle != null) {
            market = bundle.getString("key_market", "hk");
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_today_order;
    }

    /**
     * The adapter must be set and mIsViewReady raised before refreshData, since response handlers
     * and onMarketChanged touch the adapter.
     */
    @Override
    protected void initBaseView(View view) {
        super.initBaseView(view);
        stateLayout = view.findViewById(R.id.layout_state);
        TextView tvEmpty = stateLayout.getEmptyView().findViewById(R.id.tv_empty);
        tvEmpty.setText(R.string.not_order);
        ResUtils.setTopDrawableSized(mActivity, tvEmpty, R.drawable.ic_empty_deposit,
                UIUtil.dip2px(60f), UIUtil.dip2px(60f));
        sortIcon = view.findViewById(R.id.ivNameSort);
        View headerLayout =
                view.findViewById(R.id.layoutName);
        sortIcon.setVisibility(View.VISIBLE);
        headerLayout.setOnClickListener(this::onNameSortClick);
        recyclerView = view.findViewById(R.id.recycler_view);
        RecyclerStyleHelper.apply(recyclerView);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        orderAdapter = new OrderListAdapter();
        orderAdapter.setScrollRequestListener(position -> postScrollTo(layoutManager, position));
        recyclerView.setAdapter(orderAdapter);
        bindReloadListener();
        mIsViewReady = true;
        refreshData();
        // Bound to the fragment's lifecycle; change events refresh the list only while the
        // fragment is visible.
        SingleManager.getRxBus().toAutoLifecycleObservable(this, OrderChangedEvent.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new NextObserver<OrderChangedEvent>() {
                    @Override
                    public void onNext(OrderChangedEvent orderChangedEvent) {
                        super.onNext(orderChangedEvent);
                        if (TodayOrderFragment.this.isVisible()) {
                            TodayOrderFragment.this.refreshData();
                        }
                    }
                });
    }

    /**
     * Posting defers the scroll until the current layout pass is done, so visible positions are
     * measured against the new rows.
     */
    private Unit postScrollTo(LinearLayoutManager layoutManager, Integer position) {
        recyclerView.post(() -> scrollToPositionIfHidden(layoutManager, position));
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        disposeAll();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        orderAdapter.setItems(null);
    }

    /**
     * Each time the fragment becomes visible it refreshes at once and starts polling; when hidden,
     * the poll stops.
     */
    @Override
    protected void onVisibleChange(boolean isVisibleToUser) {
        super.onVisibleChange(isVisibleToUser);
        if (isVisibleToUser) {
            refreshData();
            startPolling();
        } else {
            if (pollDisposable != null) {
                pollDisposable.dispose();
            }
        }
    }

    /**
     * Does nothing after answer code 107005. Storing the new subscription in queryDisposable is
     * what lets dispose() spare it.
     */
    public void refreshData() {
        if (mIsMRerror) return;
        queryDisposable = TradeLoader.get().queryTodayOrderRecord(market.toUpperCase())
                .subscribe(this::handleResponse, this::handleError);
        disposables.add(queryDisposable);
    }
}
