/*
 * A recycler fragment that shows pages of flash items from InformationLoader, rendered by a
 * SlimAdapter from the flashes list. load(true) asks from offset 0 and replaces the list, while
 * load(false) asks from the offset the last response returned and appends. Each load disposes the
 * one still in flight, so a refresh and a load-more do not both write to the list. The state
 * layout shows error, empty or no-network pages only while no items are held; once items exist,
 * failures leave them on screen.
 */
package com.fentalor.stock.module.information.fragment;

import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.fentalor.stock.R;
import com.fentalor.stock.base.BaseRecyclerFragment;
import com.fentalor.stock.module.information.api.InformationLoader;
import com.fentalor.stock.module.information.api.bean.NewsFlash;
import com.fentalor.stock.module.information.api.response.NewsFlashListResponse;
import com.fentalor.stock.views.recycler.SlimAdapter;
import com.fentalor.stock.views.recycler.inject.IViewInjector;
import com.yx.basic.model.http.engine.base.BaseResponse;
import com.yx.basic.utils.DateUtil;
import com.yx.basic.utils.NetUtil;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.rxjava3.disposables.Disposable;
import observer.ResponseObserver;

/**
 * The round-the-clock flashes, newest first: loaded the first time the page shows, refreshed by
 * pulling down, paged on by pulling up.
 */
public class WeekNewsFragment extends BaseRecyclerFragment {
    /**
     * Items asked per page; a page shorter than this marks the end of the data.
     */
    private static final int PAGE_SIZE = 20;

    /**
     * The one list handed to the adapter in initBaseView; load changes it in place rather than
     * passing a new list.
     */
    private final List<NewsFlash> flashes = new ArrayList<>();
    private SlimAdapter adapter;
    /**
     * Subscription of the load in flight, set in onSubscribe so the next load can dispose it.
     */
    private Disposable request;
    /**
     * Offset the server returned for the next page; used only when load is called with first
     * false.
     */
    private int offset;
    /**
     * Set the first time the page becomes visible so the first page loads once per view;
     * onDestroyView clears it so a recreated view loads again.
     */
    private boolean loaded;

    @Override
    protected void initBaseView(View view) {
        super.initBaseView(view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = SlimAdapter.create()
                .register(R.layout.item_week_news, NewsFlash.class, this::bindFlash)
                .attachTo(recyclerView);
        adapter.updateData(flashes);
        stateLayout.setErrorText(R.string.fail_got_data);
        stateLayout.setTimeoutText(R.string.fail_got_data);
        // Reload from the error page shows the loading state and starts over from the first page.
        stateLayout.setOnReloadListener(() -> {
            stateLayout.showLoadingView();
            load(true);
        });
        refreshLayout.setOnRefreshListener(layout -> load(true));
        refreshLayout.setOnLoadMoreListener(layout -> load(false));
    }

    private void bindFlash(NewsFlash flash, IViewInjector injector) {
        injector.text(R.id.tv_time, DateUtil.getNewsPublishTime(flash.getPublishTime()))
                .text(R.id.tv_content, flash.getContent());
    }

    @Override
    protected void onVisibleChange(boolean isVisible) {
        super.onVisibleChange(isVisible);
        if (isVisible && !loaded) {
            loaded = true;
            stateLayout.showLoadingView();
            load(true);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        loaded = false;
    }

    /** Loads the first page (replacing the list) or the page after the items shown. */
    private void load(boolean first) {
        // Disposing the previous load first means only the latest request's callbacks change the
        // list.
        if (request != null && !request.isDisposed()) {
            request.dispose();
        }
        // bindToLifecycle ties the request to the fragment's lifecycle.
        new InformationLoader().getNewsFlashList(first ? 0 : offset, PAGE_SIZE)
                .compose(bindToLifecycle())
                .subscribe(new ResponseObserver<BaseResponse<NewsFlashListResponse>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        super.onSubscribe(d);
                        request = d;
                    }

                    @Override
                    public void onNext(BaseResponse<NewsFlashListResponse> response) {
                        super.onNext(response);
                        // Both finish calls run on every response, since either a refresh or a
                        // load-more may have started this load.
                        refreshLayout.finishRefresh();
                        refreshLayout.finishLoadMore();
                        // A failed or empty response keeps any items already shown and shows the
                        // error page only when the list is empty.
                        if (!response.isSuccess() || response.getData() == null) {
                            if (flashes.isEmpty()) {
                                showError();
                            }
                            return;
                        }
                        List<NewsFlash> page = response.getData().getNewsFlashList();
                        // Clearing only after a good first-page response keeps the old items on
                        // screen while a refresh runs or if it fails.
                        if (first) {
                            flashes.clear();
                        }
                        if (page != null) {
                            flashes.addAll(page);
                        }
                        // The next page starts at the offset the server sends, not at the number
                        // of items held.
                        offset = response.getData().getOffset();
                        // With 20 per page, a page of 13 or a missing page turns load-more off; a
                        // full page of 20 leaves it on, so an exactly full last page is followed
                        // by one more request that returns nothing.
                        refreshLayout.setNoMoreData(page == null || page.size() < PAGE_SIZE);
                        adapter.notifyDataSetChanged();
                        if (flashes.isEmpty()) {
                            showEmpty();
                        } else {
                            showContent();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        refreshLayout.finishRefresh();
                        refreshLayout.finishLoadMore();
                        // With items on screen an error only ends the refresh; with none, the page
                        // shows no-network when the device is offline, otherwise the error view.
                        if (flashes.isEmpty()) {
                            if (NetUtil.isNetWorkConnected(getContext())) {
                                showError();
                            } else {
                                showNoNetwork();
                            }
                        }
                    }
                });
    }
}
