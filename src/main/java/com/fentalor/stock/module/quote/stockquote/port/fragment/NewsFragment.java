/*
 * Shows a paged news list for the security held by the shared StockDetailViewModel, with a
 * language selector. initBaseView finds the view model, wires the load-more, reload and language
 * callbacks, builds the adapter, picks a starting language and makes the first request. loadNews
 * pages with the cursor lastNewsTime, the publish time of the last item received, where null means
 * start from the first page. Reloading and changing the language reset the cursor and the
 * no-more-data flag and then replace the list. Load-more appends to it. Starting a new request
 * disposes of the previous one, so only the latest response updates the screen.
 */
package com.fentalor.stock.module.quote.stockquote.port.fragment;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fentalor.stock.R;
import com.fentalor.stock.module.quote.api.IPOLoader;
import com.fentalor.stock.module.quote.api.response.HkStockNewsResponse;
import com.fentalor.stock.module.quote.stockquote.StockDetailFragment;
import com.fentalor.stock.module.quote.stockquote.StockDetailViewModel;
import com.fentalor.stock.module.quote.stockquote.api.bean.HkStockNews;
import com.fentalor.stock.module.quote.stockquote.views.LanguageSelectionView;
import com.fentalor.stock.module.web.InfoDetailActivity;
import com.fentalor.stock.utils.ImageLoader;
import com.fentalor.stock.utils.ResUtils;
import com.fentalor.stock.views.recycler.SlimAdapter;
import com.fentalor.stock.views.recycler.SlimInjector;
import com.fentalor.stock.views.recycler.inject.IViewInjector;
import com.fentalor.stock.views.state.StateLayout;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.yx.basic.common.Global;
import com.yx.basic.model.http.engine.base.BaseResponse;
import com.yx.basic.utils.Check;
import com.yx.basic.utils.DateUtil;

import newsread.NewsReadManager;

import observer.ResponseObserver;

import io.reactivex.rxjava3.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;

import com.scwang.smart.refresh.layout.api.RefreshLayout;

public class NewsFragment extends BaseStockTabFragment {

    /**
     * A page shorter than this is taken as the last page, and load-more is turned off.
     */
    private final int pageSize = 30;

    /**
     * A null value asks the loader for the first page. After each non-empty page it holds the last
     * item's publish time as a string.
     */
    private String lastNewsTime;
    private IPOLoader loader;
    /**
     * Sent with every request and used as the selected tag in the language view.
     */
    private int languageType;
    /**
     * A raw list that is swapped for the response's own list on a first load or reload. Load-more
     * then appends into that same list object.
     */
    private List newsList = new ArrayList();
    private SlimAdapter adapter;

    protected StateLayout stateLayout;
    protected SmartRefreshLayout refreshLayout;
    protected RecyclerView recyclerView;
    private LanguageSelectionView languageView;

    private StockDetailViewModel viewModel;
    /**
     * The subscription of the request in flight, kept so that the next loadNews call can cancel
     * it.
     */
    private Disposable disposable;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_stock_news;
    }

    @Override
    protected void initBaseView(View rootView) {
        super.initBaseView(rootView);
        Fragment fragment = this;

        // The same parent walk as the other tabs, which shares the view model with the nearest
        // StockDetailFragment or falls back to this fragment's own scope.
        while (fragment != null) {
            fragment = fragment.getParentFragment();
            if (fragment instanceof StockDetailFragment) {
                break;
            }
        }

        viewModel = new ViewModelProvider(fragment != null ? fragment : this).get(StockDetailViewModel.class);

        languageView = rootView.findViewById(R.id.language_selection_view);
        refreshLayout = rootView.findViewById(R.id.refresh_layout);
        recyclerView = rootView.findViewById(R.id.recycler_view);
        stateLayout = rootView.findViewById(R.id.state_view);
        loader = new IPOLoader();


        refreshLayout.setEnableLoadMore(true);
        refreshLayout.setOnLoadMoreListener(this::onLoadMore);
        stateLayout.setOnReloadListener(this::onReload);

        setupRecyclerView();

        // App language type 3 is kept, and every other app language starts at 1.
        // onLanguageSelected can later set any index the selection view reports.
        if (Global.getAppLangType() == 3) {
            languageType = 3;
        } else {
            languageType = 1;
        }

        languageView.setSelectedTag(languageType);
        languageView.setSelectedCallback(index -> this.onLanguageSelected(index));
        // A null cursor makes the first load fetch from the start of the list.
        lastNewsTime = null;
        loadNews(1);

    }

    private void setupRecyclerView() {
        recyclerView.setLayoutManager(new LinearLayoutManager(mActivity));

        adapter = SlimAdapter.create()
                .register(R.layout.item_stock_news, new SlimInjector<HkStockNews>() {

                    // Marks the item read and greys the title at once. onInject sets the read
                    // colour only when a row is bound again.
                    private void onItemClick(HkStockNews newsItem, IViewInjector viewInjector, View view) {
                        NewsReadManager.getInstance().markRead(newsItem);
                        viewInjector.textColor(R.id.tv_title, ResUtils.getTopColor(R.color.textColorThird));
                        openNewsDetail(newsItem);
                    }

                    @Override
                    public void onInject(HkStockNews data, IViewInjector viewInjector) {
                        // A null item gets placeholder dashes and hides the tag and poster, and no
                        // click listener is set.
                        if (data == null) {
                            viewInjector.text(R.id.tv_title, "--")
                                    .gone(R.id.tv_tag)
                                    .text(R.id.tv_news_source, "--")
                                    .text(R.id.tv_news_time, "--")
                                    .gone(R.id.iv_poster);
                            return;
                        }
                        viewInjector.text(R.id.tv_title, data.getTitle());

                        String tag = data.getTag();
                        if (TextUtils.isEmpty(tag)) {
                            viewInjector.gone(R.id.tv_tag);
                        } else {
                            viewInjector.visible(R.id.tv_tag).text(R.id.tv_tag, tag);
                        }
                        viewInjector.text(R.id.tv_news_source, data.getSource())
                                .text(R.id.tv_news_time, DateUtil.getNewsPublishTime(data.getPublishTime()));

                        ImageView poster = viewInjector.findViewById(R.id.iv_poster);
                        //如果有图片给个图片的位置
                        List<String> pictureUrls = data.getPictureUrls();
                        // The poster's visibility is set on both branches, so a recycled row never
                        // keeps the previous item's image.
                        if (Check.isEmpty(pictureUrls) || TextUtils.isEmpty(pictureUrls.get(0))) {
                            poster.setVisibility(View.GONE);
                        } else {
                            poster.setVisibility(View.VISIBLE);
                            ImageLoader.loadPlainImage(mActivity, pictureUrls.get(0), poster);
                        }
                        //是否已读
                        if (NewsReadManager.getInstance().isRead(data).isRead()) {
                            viewInjector.textColor(R.id.tv_title, ResUtils.getTopColor(R.color.textColorThird));
                        } else {
                            viewInjector.textColor(R.id.tv_title, ResUtils.getTopColor(R.color.textColorDefault));
                        }
                        //添加点击事件
                        viewInjector.itemView().setOnClickListener(view1 -> onItemClick(data, viewInjector, view1));
                    }
                })
                .attachTo(recyclerView);

    }

    /**
     * News type 3 selects the focus-stock page key, and every other type opens the plain stock
     * info page.
     */
    private void openNewsDetail(HkStockNews data) {
        if (data == null) return;
        String url = "info_stock";
        if (data.getNewsType() == 3) {
            url = "info_focus_stock";
        }

        InfoDetailActivity.start(mActivity, "", 1, data.getNewsId(), null, url);
    }

    // refresh: 1 = first load, 2 = reload, 3 = load more
    private void loadNews(int refresh) {
        // Cancelling the earlier request stops a late response from overwriting newer state. For
        // example, a load-more still running when the language changes cannot append pages in the
        // old language.
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
            disposable = null;
        }
        // retry(3) resubscribes up to three times after an error, so a request is tried at most
        // four times before onError runs.
        loader.getNewsList(viewModel.secuId.getId(), lastNewsTime, pageSize, languageType)
                .compose(bindToLifecycle())
                .retry(3)
                .subscribe(new ResponseObserver<BaseResponse>() {
                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        // The error view is shown for every mode, load-more included, so a failed
                        // page hides the list already loaded.
                        refreshLayout.finishLoadMore(false);
                        stateLayout.showErrorView();
                    }

                    @Override
                    public void onSubscribe(Disposable d) {
                        super.onSubscribe(d);
                        disposable = d;
                    }

                    @Override
                    public void onNext(BaseResponse response) {
                        super.onNext(response);
                        // The load-more spinner stops even when the response is unsuccessful or
                        // has no data. In that case a first load or reload shows the error view.
                        refreshLayout.finishLoadMore(true);
                        // The cast assumes the response data is an HkStockNewsResponse.
                        HkStockNewsResponse newsResponse = (HkStockNewsResponse) response.getData();
                        if (response.isSuccess() && newsResponse != null) {
                            List<HkStockNews> list = newsResponse.getList();
                            boolean listEmpty = Check.isEmpty(list);
                            if (listEmpty) {
                                // In load-more mode an empty page only ends paging; in the other
                                // modes it means the stock has no news.
                                if (refresh == 3) {
                                    refreshLayout.finishLoadMoreWithNoMoreData();
                                } else {
                                    stateLayout.showEmptyView();
                                }
                            } else {
                                stateLayout.showSuccessView();
                                // For example, if a page's last item was published at time T, the
                                // next load-more sends T as the cursor.
                                lastNewsTime = String.valueOf(list.get(list.size() - 1).getPublishTime());
                                if (refresh == 3) {
                                    newsList.addAll(list);
                                } else {
                                    newsList = list;
                                }
                                adapter.updateData(newsList);
                            }
                            // For example, a page of 12 items is under the 30-item page size and
                            // ends paging, while a page of 30 items leaves load-more on.
                            if (listEmpty || list.size() < pageSize) {
                                refreshLayout.finishLoadMoreWithNoMoreData();
                            }
                            // A fresh list is shown from its top. Appended pages keep the scroll
                            // position.
                            if (refresh != 3 && !listEmpty) {
                                recyclerView.scrollToPosition(0);
                            }
                        } else if (refresh != 3) {
                            stateLayout.showErrorView();
                        }

                    }
                });
    }


    /**
     * 重新加载
     */
    private void onReload() {
        // Resetting the no-more-data flag lets load-more work again after an earlier page had
        // ended paging.
        stateLayout.showLoadingView();
        lastNewsTime = null;
        refreshLayout.setNoMoreData(false);
        loadNews(2);
    }


    /**
     * The listener's parameter is unused, and loadNews works through the refreshLayout field
     * instead.
     */
    private void onLoadMore(RefreshLayout refreshLayout) {
        loadNews(3);
    }

    /**
     * The index reported by the language view becomes the new language type, and the list reloads
     * from the first page in reload mode.
     */
    private Unit onLanguageSelected(int type) {
        stateLayout.showLoadingView();
        lastNewsTime = null;
        languageType = type;
        refreshLayout.setNoMoreData(false);
        loadNews(2);
        return null;
    }

    @Override
    public int getTabId() {
        // A fixed id for this tab; InlineProfileFragment returns 501.
        return 100;
    }

}
