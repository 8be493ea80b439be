/*
 * Fills the base news list from loader.getSelfStockNewsList, 30 items per page, using lastNewsId
 * as the cursor. The first page loads the first time the fragment becomes visible after each view
 * creation. It also loads on a login event if no cursor is set. A first page replaces the list and
 * is saved to NewsCachePrefs, which loadCachedData reads back when the stored group matches; later
 * pages append. Each request cancels the one before it, and the response chooses between content,
 * empty, error and no-network states.
 */
package com.fentalor.stock.module.information.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;

import com.google.gson.reflect.TypeToken;
import com.fentalor.stock.R;
import com.fentalor.stock.model.storage.sharedpreferences.NewsCachePrefs;
import com.fentalor.stock.module.information.api.bean.NewsBean;
import com.fentalor.stock.module.information.api.response.NewsResponse;
import com.fentalor.stock.module.quote.search.SearchActivity;
import com.fentalor.stock.module.quote.stockquote.port.fragment.Refreshable;
import com.fentalor.stock.utils.ResUtils;
import com.yx.basic.common.SingleManager;
import com.yx.basic.common.UserManager;
import com.yx.basic.common.feature.Feature;
import com.yx.basic.common.rx.NextObserver;
import com.yx.basic.model.http.engine.base.BaseResponse;
import com.yx.basic.utils.NetUtil;
import com.yx.basic.utils.log.YXLog;
import com.yx.basic.utils.log.quoteaccess.QuoteAccessTracker;

import observer.ResponseObserver;

import io.reactivex.rxjava3.disposables.Disposable;

import java.util.List;

import news.NewsGroup;
import news.NewsTab;

/**
 * des 自选股资讯子页面
 */
public class OptionalNewsFragment extends BaseNewsFragment implements NewsTab, Refreshable {

    /**
     * Group id from NewsGroup, sent with each request and stored with the cache.
     */
    private int groupId;
    private Disposable requestDisposable;
    /**
     * Guards the load-on-first-visible. It is reset in onDestroyView, so a recreated view loads
     * again.
     */
    private boolean hasLoadedOnVisible = false;

    @Override
    protected void initBaseView(View view) {
        super.initBaseView(view);
        groupId = NewsGroup.getGroupId();
        refreshLayout.setEnableRefresh(true);
        refreshLayout.setEnableLoadMore(true);
        View emptyView = LayoutInflater.from(requireContext()).inflate(R.layout.layout_optinal_news_empty, null);
        stateLayout.setStateHeight(-1);
        emptyView.findViewById(R.id.add_btn).setOnClickListener(this::openSearch);
        stateLayout.setEmptyView(emptyView);
        stateLayout.setTimeoutText(R.string.no_relevant_data);
        stateLayout.setErrorText(R.string.no_relevant_data);
        refreshLayout.setBackgroundColor(ResUtils.getColor(mActivity, R.color.grayBackground));
    }

    private void openSearch(View view) {
        startActivity(new Intent(mActivity, SearchActivity.class));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SingleManager
                .getRxBus()
                .toAutoLifecycleObservable(this, UserManager.UserChangeEvent.class)
                .subscribe(new NextObserver<UserManager.UserChangeEvent>() {
                    @Override
                    public void onNext(UserManager.UserChangeEvent userChangeEvent) {
                        // Refreshes only when no cursor is set, meaning no page has loaded yet or
                        // a refresh is under way, so a login does not reset a list the user has
                        // paged through.
                        if (lastNewsId == null && userChangeEvent.isLoginEvent()) {
                            refreshNews();
                        }
                    }
                });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        hasLoadedOnVisible = false;
    }

    @Override
    protected void onVisibleChange(boolean isVisible) {
        super.onVisibleChange(isVisible);
        if (isVisible && !hasLoadedOnVisible) {
            hasLoadedOnVisible = true;
            refreshNews();
        }
    }

    @Override
    public void refreshData() {
        scrollToTopAndRefresh();
    }

    @Override
    protected void loadCachedData() {
        // The cache is used only if it was saved for the same group as groupId; otherwise the
        // screen waits for the network.
        if (NewsCachePrefs.getOptionalLangType() != groupId) {
            return;
        }
        String newsCache = NewsCachePrefs.getOptionalId();
        if (!TextUtils.isEmpty(newsCache)) {
            List<NewsBean> newsList = SingleManager.getGson().fromJson(newsCache, new TypeToken<List<NewsBean>>() {
            }.getType());
            // Cached items are appended and shown at once; a first network page later replaces
            // them through setDataList.
            newsAdapter.addDataList(newsList);
            newsAdapter.notifyDataSetChanged();
            showContent();
        }
    }

    @Override
    protected void requestNews() {
        // Cancels any in-flight request so that a stale page cannot land after a newer refresh or
        // load-more.
        if (requestDisposable != null && !requestDisposable.isDisposed()) {
            requestDisposable.dispose();
            requestDisposable = null;
        }
        // Sends 1 only when OPTIONAL_ZHT is supported and OPTIONAL_CN is not; every other
        // combination sends 0.
        boolean isOnlyTw = SingleManager.getFeatureStrategy().isSupportFeature(Feature.OPTIONAL_ZHT)
                && !SingleManager.getFeatureStrategy().isSupportFeature(Feature.OPTIONAL_CN);
        loader.getSelfStockNewsList(lastNewsId, 30, groupId, isOnlyTw ? 1 : 0)
                .compose(this.bindToLifecycle())
                .subscribe(new ResponseObserver<BaseResponse>() {

                    @Override
                    public void onSubscribe(Disposable d) {
                        super.onSubscribe(d);
                        requestDisposable = d;
                    }

                    @Override
                    public void onNext(BaseResponse baseResponse) {
                        super.onNext(baseResponse);
                        if (baseResponse.isSuccess()) {
                            NewsResponse data = (NewsResponse) baseResponse.getData();
                            List<NewsBean> newsBeanList = data.getNewsBeanList();
                            // An empty result on the first page (no cursor) shows the empty view.
                            // On a later page the list stays and only the text changes to
                            // has_no_more.
                            if (newsBeanList == null || newsBeanList.isEmpty()) {
                                if (TextUtils.isEmpty(lastNewsId)) {
                                    setEmptyText(R.string.no_optinal_news);
                                    showEmpty();
                                } else {
                                    setEmptyText(R.string.has_no_more);
                                    showContent();
                                }
                            } else {
                                // A first page replaces the list and is cached for the next start;
                                // later pages append.
                                if (TextUtils.isEmpty(lastNewsId)) {
                                    newsAdapter.setDataList(newsBeanList);
                                    NewsCachePrefs.saveOptionalIds(newsBeanList, groupId);
                                } else {
                                    newsAdapter.addDataList(newsBeanList);
                                }
                                newsAdapter.notifyDataSetChanged();
                                showContent();
                                if (TextUtils.isEmpty(lastNewsId)) {
                                    recyclerView.scrollToPosition(0);
                                }
                                // Advances the cursor to the last item's id, so the next load-more
                                // continues after it.
                                lastNewsId = newsBeanList.get(newsBeanList.size() - 1).getNewsId();
                                trackHkNewsList(newsBeanList);
                            }
                            // Fewer than 30 items marks the end: a page of 12 turns further
                            // load-more off, while a full page of 30 keeps it on. A null list also
                            // counts as the end.
                            refreshLayout.setNoMoreData(newsBeanList == null || newsBeanList.size() < 30);
                        } else {
                            // The two codes in checkNotLoggedIn show the empty view with the
                            // no_optinal_goto text. Other failures show the error view only when
                            // the list is empty, so items already loaded stay visible.
                            if (checkNotLoggedIn(baseResponse.getCode())) {
                                setEmptyText(R.string.no_optinal_goto);
                                showEmpty();
                            } else if (newsAdapter.getItemCount() == 0) {
                                showError();
                            }
                        }
                        // Stops both the refresh and the load-more indicators, whichever one
                        // started this request.
                        finishRefreshing();
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Errors keep an existing list. With no items, the state shown depends on
                        // whether the network is connected.
                        super.onError(e);
                        finishRefreshing();
                        if (newsAdapter.getItemCount() == 0) {
                            if (NetUtil.isNetWorkConnected(getContext())) {
                                showError();
                            } else {
                                showNoNetwork();
                            }
                        }
                    }
                });
    }

    /**
     * Sends one tracking event per batch if at least one item's stock is an HK stock; the loop
     * stops at the first match.
     */
    private void trackHkNewsList(List<NewsBean> newsBeanList) {

        if (newsBeanList == null || newsBeanList.isEmpty()) {
            return;
        }
        boolean isTrack = false;
        for (NewsBean newsBean : newsBeanList) {
            if (newsBean.getStock() != null && newsBean.getStock().isHKStock()) {
                isTrack = true;
                YXLog.d("QuoteAccess", newsBean.getTitle() + newsBean.getStock().getName());
                break;
            }
        }
        if (isTrack) {
            QuoteAccessTracker.INSTANCE.track("HKnews-list-Watchlist");
        }

    }

    private boolean checkNotLoggedIn(int code) {
        return code == 806906 || code == 810305;
    }


    private void finishRefreshing() {
        refreshLayout.finishRefresh();
        refreshLayout.finishLoadMore();
    }


    /**
     * Does nothing before the view exists; refreshData delegates here.
     */
    @Override
    public void scrollToTopAndRefresh() {
        if (recyclerView == null) {
            return;
        }
        recyclerView.scrollToPosition(0);
        refreshNews();
    }

    /**
     * Unlike scrollToTopAndRefresh, this starts the refresh through the refresh layout. The layout
     * shows its refresh header and calls onRefresh, and so refreshNews.
     */
    @Override
    public void scrollToTopAndAutoRefresh() {
        if (recyclerView == null || refreshLayout == null) {
            return;
        }
        recyclerView.scrollToPosition(0);
        refreshLayout.autoRefresh();
    }
}
