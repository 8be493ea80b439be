/*
 * Base news list screen: it sets up a pull-to-refresh RecyclerView of NewsBean rows and keeps the
 * rows' related-stock change figures live while they are on screen. When scrolling stops, the
 * visible range is compared with the last one watched. A new range opens realtime quote streams
 * grouped by market, and each update rewrites the change value of matching rows on the main thread
 * before the adapter redraws. Paging is left to subclasses: refreshNews clears the lastNewsId
 * cursor, loadMoreNews keeps it, and both call requestNews, which does nothing here.
 */
package com.fentalor.stock.module.information.fragment;

import android.text.TextUtils;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fentalor.stock.R;
import com.fentalor.stock.base.BaseRecyclerFragment;
import com.fentalor.stock.module.information.adapter.NewsAdapter;
import com.fentalor.stock.module.information.api.InformationLoader;
import com.fentalor.stock.module.information.api.bean.NewsBean;
import com.fentalor.stock.module.information.views.RecyclerViewLinearLayoutManager;
import com.yx.basic.common.SingleManager;
import com.yx.basic.model.quote.QuoteModelHelper;
import com.yx.basic.utils.UIUtil;
import com.yx.basic.utils.log.YXLog;
import com.yx.quote.domainmodel.base.DomainModelStream;
import com.yx.quote.domainmodel.manager.QuoteManager;
import com.yx.quote.domainmodel.model.Stock;
import com.yx.quote.domainmodel.model.quote.QuoteInfo;
import com.yx.quote.domainmodel.stream.RealtimeStream;

import com.trello.rxlifecycle4.android.FragmentEvent;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;

import com.scwang.smart.refresh.layout.api.RefreshLayout;

import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener;

/**
 * des 基类资讯页
 */
public class BaseNewsFragment extends BaseRecyclerFragment {

    protected NewsAdapter newsAdapter;
    protected LinearLayoutManager layoutManager;
    /**
     * Only one quote watch is live at a time; watchVisibleItem disposes the previous subscription
     * before storing a new one.
     */
    private Disposable newsSubscription;
    /**
     * Range last passed to watchVisibleItem, inclusive at both ends. lastVisibleItem starts at -1,
     * so the first idle scroll with a visible row at position 0 or later counts as a new range.
     */
    private int firstVisibleItem = 0;
    protected int lastVisibleItem = -1;

    /**
     * Paging cursor: the id of the last news item loaded. Null means the next request fetches the
     * first page.
     */
    protected String lastNewsId;
    protected InformationLoader loader;


    /**
     * Collects the stock of each row in [firstVisibleItem, lastVisibleItem) whose relation list is
     * non-empty and for which isOtcEtfStock is false. It splits them into HK, US and HS lists and
     * opens one realtime stream per non-empty market, using that market's quote permission.
     * Positions past the adapter's count are skipped, and if nothing qualifies the current
     * subscription keeps running.
     */
    private void watchVisibleItem(final int firstVisibleItem, final int lastVisibleItem) {
        List<Stock> stocks = new ArrayList<>();
        for (int i = firstVisibleItem; i < lastVisibleItem; i++) {
            if (i < newsAdapter.getItemCount()) {
                NewsBean newsBean = newsAdapter.getItemPosition(i);
                if (newsBean != null && newsBean.getRelationStocks() != null
                        && !newsBean.getRelationStocks().isEmpty() && !newsBean.isOtcEtfStock()) {
                    stocks.add(newsBean.getStock());
                }
            }
        }
        if (stocks.isEmpty()) {
            return;
        }
        List<Stock> hkStocks = new ArrayList<>();
        List<Stock> usStocks = new ArrayList<>();
        List<Stock> cnStocks = new ArrayList<>();
        // Null stocks and stocks that match none of the three market checks are dropped, so they
        // get no stream.
        for (Stock stock : stocks) {
            if (stock == null) {
                continue;
            }
            if (stock.isUSStock()) {
                usStocks.add(stock);
            } else if (stock.isHKStock()) {
                hkStocks.add(stock);
            } else if (stock.isHSStock()) {
                cnStocks.add(stock);
            }
        }

        List<Observable<RealtimeStream>> streams = new ArrayList<>();
        if (!hkStocks.isEmpty()) {
            RealtimeStream realtimeStream = QuoteManager.buildRealtimeStream(hkStocks,
                    1,
                    false,
                    SingleManager.getUserInfo().getHKQuotePermission());
            Observable<RealtimeStream> hkStream = QuoteModelHelper.getQuoteManager().beginWatchStream(realtimeStream);
            streams.add(hkStream);
        }
        if (!usStocks.isEmpty()) {
            RealtimeStream realtimeStream = QuoteManager.buildRealtimeStream(usStocks, 1,
                    false,
                    SingleManager.getUserInfo().getUSQuotePermission());
            Observable<RealtimeStream> usStreams = QuoteModelHelper.getQuoteManager().beginWatchStream(realtimeStream);
            streams.add(usStreams);
        }
        if (!cnStocks.isEmpty()) {
            RealtimeStream realtimeStream = QuoteManager.buildRealtimeStream(cnStocks, 1,
                    false,
                    SingleManager.getUserInfo().getHSQuotePermission());
            Observable<RealtimeStream> cnStreams = QuoteModelHelper.getQuoteManager().beginWatchStream(realtimeStream);
            streams.add(cnStreams);
        }
        if (streams.isEmpty()) {
            return;
        }
        // The old watch is disposed only once a new one is ready, so a range with no quotable rows
        // keeps the previous updates flowing.
        if (newsSubscription != null && !newsSubscription.isDisposed()) {
            newsSubscription.dispose();
        }
        // mergeArrayDelayError holds back one market's error until the other streams finish, so a
        // failing market does not cut off the rest. The chain ends at STOP. applyQuoteChanges
        // edits the beans after observeOn, on the main thread, using the range captured by this
        // call.
        newsSubscription = Observable.mergeArrayDelayError((Observable<RealtimeStream>[]) streams.toArray(new Observable[0]))
                .compose(this.bindUntilEvent(FragmentEvent.STOP))
                .filter(DomainModelStream::isDataSource)
                .filter(DomainModelStream::isSuccessed)
                .filter(BaseNewsFragment::hasQuoteInfos)
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext(stream -> applyQuoteChanges(firstVisibleItem, lastVisibleItem, stream))
                .subscribe(this::onQuotesUpdated, this::logError);
    }

    private void logError(Throwable throwable) {
        YXLog.e(TAG, throwable.getLocalizedMessage());
    }

    /**
     * For every quote in the update, scans rows from firstVisibleItem up to, but not including,
     * lastVisibleItem. It compares the quote's stock id only with the first entry of each row's
     * relation list. The change is stored as an int of roc times 100, truncated: 0.0256 becomes
     * 2.56 and is stored as 2.
     */
    private void applyQuoteChanges(int firstVisibleItem, int lastVisibleItem, RealtimeStream stream) {
        if (stream.getInfos() != null && stream.getInfos().size() > 0) {
            for (QuoteInfo quoteInfo : stream.getInfos()) {
                for (int i = firstVisibleItem; i < lastVisibleItem; i++) {
                    if (i < newsAdapter.getItemCount()) {
                        NewsBean newsBean = newsAdapter.getItemPosition(i);
                        if (newsBean != null && newsBean.getRelationStocks() != null && newsBean.getRelationStocks().size() > 0) {
                            NewsBean.RelationStock stock = newsBean.getRelationStocks().get(0);
                            if (TextUtils.equals(quoteInfo.getStock().getId(), stock.getStockId())) {
                                stock.setChg((int) (quoteInfo.getQuote_data().getRoc() * 100.0));
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Redraws the whole list after applyQuoteChanges has edited the beans in place.
     */
    private void onQuotesUpdated(RealtimeStream stream) {
        newsAdapter.notifyDataSetChanged();
    }

    /**
     * Drops updates that carry no quote infos, so the adapter is not redrawn for nothing.
     */
    private static boolean hasQuoteInfos(RealtimeStream stream) {
        return stream.getInfos() != null && stream.getInfos().size() > 0;
    }

    /**
     * The loader, adapter and listeners are created before loadCachedData runs at the end, since
     * subclasses fill the adapter from that hook.
     */
    @Override
    protected void initBaseView(View view) {
        super.initBaseView(view);
        stateLayout.setStateHeight(UIUtil.dip2px(200));
        loader = new InformationLoader();
        stateLayout.setTimeoutText(R.string.fail_got_data);
        stateLayout.setErrorText(R.string.fail_got_data);
        stateLayout.setErrorSrc(R.drawable.ic_timeout_light);
        refreshLayout.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                refreshNews();
            }

            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                loadMoreNews();
            }
        });
        layoutManager = new RecyclerViewLinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        newsAdapter = new NewsAdapter(this);
        recyclerView.setAdapter(newsAdapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Quotes are re-watched only once scrolling settles, not on every scroll frame.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    int currentFirstVisibleItem = layoutManager.findFirstVisibleItemPosition();
                    int currentLastVisibleItem = layoutManager.findLastVisibleItemPosition();
                    // A range sharing no rows with the last one is watched afresh. For example,
                    // last 0..5 and now 7..12 watches positions 7 to 12 through the exclusive end
                    // 13.
                    if (currentFirstVisibleItem > lastVisibleItem || currentLastVisibleItem < firstVisibleItem) {
                        lastVisibleItem = currentLastVisibleItem;
                        firstVisibleItem = currentFirstVisibleItem;
                        watchVisibleItem(currentFirstVisibleItem, currentLastVisibleItem + 1);
                    } else if (currentLastVisibleItem != lastVisibleItem) {
                        if (currentLastVisibleItem > lastVisibleItem) {
                            watchVisibleItem(currentFirstVisibleItem, currentLastVisibleItem + 1);
                        } else {
                            watchVisibleItem(currentFirstVisibleItem, currentLastVisibleItem + 1);
                        }
                        lastVisibleItem = currentLastVisibleItem;
                        firstVisibleItem = currentFirstVisibleItem;
                    }
                }
            }
        });
        // The retry action shows the loading view and reloads from the first page.
        stateLayout.setOnReloadListener(this::reloadWithLoading);
        loadCachedData();
    }

    /**
     * Subclass hook called at the end of initBaseView, after the adapter exists; empty here.
     */
    protected void loadCachedData() {
    }

    private void reloadWithLoading() {
        stateLayout.showLoadingView();
        refreshNews();
    }

    protected void refreshNews() {
        lastNewsId = null;
        requestNews();
    }

    protected void loadMoreNews() {
        requestNews();
    }

    /**
     * Subclass hook that performs the request and reads lastNewsId as the cursor; empty here.
     */
    protected void requestNews() {
    }
}
