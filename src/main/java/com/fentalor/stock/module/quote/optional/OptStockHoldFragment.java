/*
 * Shows the stocks of one holdings group, keeps that list current from the opt-stock manager, and
 * opens search, order, web or detail screens from list taps. loadData reads the group's stocks
 * through RxSchedulers.io_main, applies smart sorting and any active rank sort, and hands the list
 * to the adapter. While the fragment is visible, quoteReceivedListener is the manager's hold
 * listener. Request results redraw the list, and pushed RealtimeStream items pass through an
 * emitter-backed Observable to onRealtimeUpdate on the main thread. Pull-to-refresh asks for fresh
 * holdings from the network, and an OptQuoteEvent reloads the list when the fragment is showing.
 */
package com.fentalor.stock.module.quote.optional;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.fentalor.stock.R;
import com.fentalor.stock.module.quote.optional.adapter.OptStockAdapter;
import com.fentalor.stock.module.quote.optional.util.RecyclerClickListener;
import com.fentalor.stock.module.quote.optional.views.OptionQuoteGuideView;
import com.fentalor.stock.module.quote.search.SearchActivity;
import com.fentalor.stock.module.quote.stockquote.StockDetailActivity;
import com.fentalor.stock.module.web.CommonWebViewActivity;
import com.yx.basic.common.HttpDomainPath;
import com.yx.basic.common.SingleManager;
import com.yx.basic.common.rx.NextObserver;
import com.yx.basic.model.http.engine.base.RxSchedulers;
import com.yx.basic.model.optstock.OnQuoteReceivedListener;
import com.yx.basic.model.optstock.utils.OptSortUtil;
import com.yx.basic.utils.log.YXLog;
import com.yx.quote.domainmodel.base.DomainModelStream;
import com.yx.quote.domainmodel.model.Stock;
import com.yx.quote.domainmodel.model.quote.QuoteInfo;
import com.yx.quote.domainmodel.stream.RealtimeStream;

import order.OrderActivity;

import events.OptQuoteEvent;

import com.trello.rxlifecycle4.android.FragmentEvent;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.ObservableEmitter;
import io.reactivex.rxjava3.core.ObservableOnSubscribe;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import com.scwang.smart.refresh.layout.api.RefreshLayout;

import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

public class OptStockHoldFragment extends BaseOptStockFragment implements OnRefreshListener {

    private OptionQuoteGuideView guideView;
    /**
     * Kept in a field so the same listener instance is registered in both onVisibleChange and
     * onRefresh.
     */
    private OnQuoteReceivedListener quoteReceivedListener = this::onStreamReceived;

    private void setEmitter(ObservableEmitter emitter) {
        this.emitter = emitter;
    }

    private void onStreamReceived(DomainModelStream domainModelStream) {
        // A null stream is handled like a request result. These redraws are posted to the
        // RecyclerView so they run on the main thread. Pushed realtime streams take the Rx path
        // instead and are dropped while no emitter is set.
        if (domainModelStream == null || domainModelStream.isRequestSource()) {
            recyclerView.post(() -> refreshAdapter());
        }else if (domainModelStream.isPushSource() && (domainModelStream instanceof RealtimeStream) && emitter != null) {
            emitter.onNext((RealtimeStream) domainModelStream);
        }
    }

    private void onStreamError(Throwable th) {
        YXLog.e(TAG, th);
    }

    public static OptStockHoldFragment newInstance(int i, String str) {
        OptStockHoldFragment optStockHoldFragment = new OptStockHoldFragment();
        Bundle bundle = new Bundle();
        bundle.putString("group_name", str);
        // The arguments carry the group under the keys group_id and group_name.
        bundle.putInt("group_id", i);
        optStockHoldFragment.setArguments(bundle);
        return optStockHoldFragment;
    }

    private void onRealtimeUpdate(RealtimeStream streams) {
        // With a sort active, one changed quote could move a row, so the whole list is re-sorted
        // and redrawn. When unsorted, only the row for the first quote's stock is updated, with
        // payload 0 so the adapter can do a partial rebind.
        if (sortOrder != 0) {
            refreshSort();
            adapter.notifyDataSetChanged();
            return;
        }
        QuoteInfo quoteInfo = streams.getInfos().get(0);
        adapter.notifyItemChanged(adapter.indexOfStock(quoteInfo.getStock().getId()), Integer.valueOf(0));
    }

    private void refreshAdapter() {
        // With a sort active, refreshSort is called instead of a plain full redraw.
        if (sortOrder != 0) {
            refreshSort();
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    private void finishRefreshing() {
        refreshLayout.finishRefresh();
    }

    private void loadHoldStocks(ObservableEmitter emitter) {
        List stocks = SingleManager.getOptStockManager().getStocks(groupId);
        // The list emits once and then completes; with smart sort on, it is first ordered in place
        // by OptSortUtil.sortByMarket.
        if (SingleManager.getOptStockManager().isSmartSort()) {
            Collections.sort(stocks, OptSortUtil::sortByMarket);
        }
        emitter.onNext(stocks);
        emitter.onComplete();
    }

    @Override
    protected void initBaseView(View view) {
        super.initBaseView(view);
        refreshLayout = view.findViewById(R.id.refresh_layout);
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setEnableLoadMore(false);
        recyclerView = view.findViewById(R.id.recycler_view);
        guideView = view.findViewById(R.id.v_account_guide);
        // Allows the pool to hold up to 30 recycled view holders of view type 0.
        recyclerView.getRecycledViewPool().setMaxRecycledViews(0, 30);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        adapter = new OptStockAdapter(getActivity(), groupId);
        adapter.setListMode(listMode);
        adapter.setDataList(stocks);
        recyclerView.setAdapter(this.adapter);
        this.recyclerView.addOnItemTouchListener(new RecyclerClickListener(getActivity(), recyclerView, new RecyclerClickListener.ItemClickCallback() {
            @Override
            public void onAddStockClick() {
               mActivity.startActivity(new Intent(mActivity, SearchActivity.class).putExtra("group_id", groupId));
            }

            @Override
            public void onEmptyAreaClick() {
                if (defaultHeaderHelper != null) {
                    defaultHeaderHelper.dismiss();
                }
                onEmptyClick();
            }

            @Override
            public void onOrderClick() {
                OrderActivity.start(mActivity);
            }

            @Override
            public void onSortChanged() {
                requestRefresh();
                // The adapter receives the new sortKey before refreshSort reorders the rows.
                adapter.setSortKey(sortKey);
                refreshSort();
            }

            @Override
            public void onItemSelected(View view, int position) {
                selectedIndex = position;
            }

            @Override
            public void onItemClick(View view, int i) {
                Stock stock = (Stock) stocks.get(i);
                // OTC fund stocks open a web detail page built from the upper-cased code, not the
                // native detail screen.
                if (stock.isOtcFundStock()) {
                    CommonWebViewActivity.start(mActivity, "", HttpDomainPath.buildWebUrl("/hqzx/market/fund.html#/detail/" + stock.getCode().toUpperCase()));
                    return;
                }
                // The detail screen gets the ids of every non-OTC stock so it can page between
                // them, and the start index is taken within that filtered list. Example: in [A, F,
                // B] with F an OTC fund, tapping B at position 2 gives [A, B] and index 1.
                ArrayList arrayList = new ArrayList<>();
                for (Stock stock2 : (List<Stock>) stocks) {
                    if (!stock2.isOtcFundStock()) {
                        arrayList.add(stock2.getId());
                    }
                }
                StockDetailActivity.startActivity(mActivity, arrayList, arrayList.indexOf(stock.getId()));
            }
        }));
        // Subscribing here at once stores the emitter that onStreamReceived pushes into. The chain
        // delivers on the main thread and ends at DESTROY, so later pushes are not handled.
        Observable.create(emitter -> setEmitter(emitter)).compose(bindUntilEvent(FragmentEvent.DESTROY)).observeOn(AndroidSchedulers.mainThread())
                .subscribe(streams -> onRealtimeUpdate((RealtimeStream) streams), throwable -> onStreamError(throwable));
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        SingleManager.getRxBus().toAutoLifecycleObservable(this, OptQuoteEvent.class)
                .subscribe(new NextObserver() {
                    @Override
                    public void onNext(Object obj) {
                        // The event payload is ignored. When the fragment is not showing, the
                        // reload is left to the next onVisibleChange(true), which calls loadData.
                        onOptQuoteEvent(null);
                    }

                    public void onOptQuoteEvent(OptQuoteEvent optQuoteEvent) {
                        if (isShowing()) {
                            loadData();
                        }
                    }
                });
    }

    @Override
    public void onRefresh(RefreshLayout refreshLayout) {
        // The listener is registered before refreshHoldingFromNet, so request-sourced streams
        // arriving afterwards redraw the list through onStreamReceived.
        SingleManager.getOptStockManager().setHoldListener(quoteReceivedListener, false);
        SingleManager.getOptStockManager().refreshHoldingFromNet();
        if (listMode == 2) {
            SingleManager.getOptStockManager().startGetStockIcon();
        }
        // The spinner is closed after a fixed 1000 ms, however long the network refresh takes.
        this.refreshLayout.postDelayed(() -> finishRefreshing(), 1000);
    }

    @Override
    protected void onSkinChanged(boolean isNightMode) {
        // The guide view is refreshed only for group 4, both here and in onVisibleChange.
        if (groupId == 4) {
            guideView.refresh(groupId);
        }
    }

    @Override
    protected void onVisibleChange(boolean isShow) {
        if (isShow) {
            if (groupId == 4) {
                guideView.refresh(groupId);
            }
            loadData();
            // Showing the fragment registers the listener after loading starts. Hiding it clears
            // the listener, so this fragment stops receiving quote updates while not visible.
            SingleManager.getOptStockManager().setHoldListener(quoteReceivedListener, false);
            return;
        }
        SingleManager.getOptStockManager().clearHoldListener();
    }

    @Override
    protected void loadData() {
        // The list is built inside the Observable by loadHoldStocks and bound to the fragment
        // lifecycle, so a result arriving after teardown is not delivered.
        Observable.create((ObservableOnSubscribe<List<Stock>>) emitter -> loadHoldStocks(emitter)).compose(RxSchedulers.io_main()).compose(this.bindToLifecycle()).subscribe(new NextObserver<List<Stock>>() {
            @Override
            public void onNext(List<Stock> list) {
                onLoaded(list);
            }

            public void onLoaded(List<Stock> list) {
                // stocks is replaced first, so onItemClick indexes the same list the adapter
                // shows. When sortOrder is non-zero, the rank sort is applied before the adapter
                // receives the list.
                stocks = list;
                adapter.setSortKey(sortKey);
                if (sortOrder != 0) {
                    OptSortUtil.sortStockByRankIndex(stocks, sortOrder, sortType);
                }
                adapter.setDataList(stocks);
            }
        });
    }
}
