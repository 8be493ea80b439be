/*
 * Shows a recommended-news feed in a pull-to-refresh list made of an optional banner carousel, a
 * flash-news ticker row and pages of news items. When the view is built, cached banner and news
 * JSON from NewsCachePrefs are shown at once; the first time the fragment becomes visible it
 * requests the top page, and pull-up requests further pages using the last item's score kept in
 * requestBody. Each response updates newsList, and rebuildAdapterItems reassembles adapterItems
 * (banner, flash row, news) for mainAdapter and picks the success, empty or error state. When the
 * list stops scrolling, watchStocks subscribes to realtime quotes for the visible rows and writes
 * their change values back into the items. The ticker advances through a handler-posted runnable
 * that runs only while the fragment is visible.
 */
package com.fentalor.stock.module.information.fragment;

import android.animation.ValueAnimator;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.reflect.TypeToken;
import com.fentalor.stock.R;
import com.fentalor.stock.model.storage.sharedpreferences.NewsCachePrefs;
import com.fentalor.stock.module.information.api.InformationLoader;
import com.fentalor.stock.module.information.api.bean.NewsBean;
import com.fentalor.stock.module.information.api.bean.NewsFlash;
import com.fentalor.stock.module.information.api.request.CommendNewsRequestBody;
import com.fentalor.stock.module.information.api.response.RecommendNewsResponse;
import com.fentalor.stock.module.information.bean.FlashNewsBean;
import com.fentalor.stock.module.information.views.RecyclerViewLinearLayoutManager;
import com.fentalor.stock.module.quote.api.bean.BannerData;
import com.fentalor.stock.module.quote.api.bean.BannerListBean;
import com.fentalor.stock.module.quote.stockquote.StockDetailActivity;
import com.fentalor.stock.module.web.CommonWebViewActivity;
import com.fentalor.stock.module.web.InfoDetailActivity;
import com.fentalor.stock.utils.ImageLoader;
import com.fentalor.stock.utils.AdJumpHandler;
import com.fentalor.stock.utils.NewsReporter;
import com.fentalor.stock.utils.ResUtils;
import com.fentalor.stock.views.banner.CustomBanner;
import com.fentalor.stock.views.recycler.SlimAdapter;
import com.fentalor.stock.views.recycler.SlimInjector;
import com.fentalor.stock.views.recycler.inject.IViewInjector;
import com.fentalor.stock.views.state.StateLayout;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.yx.basic.base.BaseFragment;
import com.yx.basic.common.Global;
import com.yx.basic.common.HttpDomainPath;
import com.yx.basic.common.SingleManager;
import com.yx.basic.common.feature.Feature;
import com.yx.basic.common.feature.IFeatureStrategy;
import com.yx.basic.common.rx.NextObserver;
import com.yx.basic.common.rx.WithLoading;
import com.yx.basic.model.http.engine.base.BaseResponse;
import com.yx.basic.model.quote.QuoteModelHelper;
import com.yx.basic.utils.DateUtil;
import com.yx.basic.utils.NetUtil;
import com.yx.basic.utils.UIUtil;
import com.yx.basic.utils.log.YXLog;
import com.yx.basic.utils.log.quoteaccess.QuoteAccessTracker;
import com.yx.quote.domainmodel.base.DomainModelStream;
import com.yx.quote.domainmodel.manager.QuoteManager;
import com.yx.quote.domainmodel.model.Stock;
import com.yx.quote.domainmodel.model.quote.QuoteInfo;
import com.yx.quote.domainmodel.stream.RealtimeStream;

import app.ai.AiChatHelper;

import apphelper.LanguageHelper;
import apphelper.TabReloadable;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.disposables.Disposable;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import com.trello.rxlifecycle4.android.FragmentEvent;

import newsread.NewsReadManager;

import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener;
import refreshcallback.Refreshable;

import com.scwang.smart.refresh.layout.api.RefreshLayout;

import observer.ResponseObserver;

import com.jakewharton.rxbinding4.view.RxView;

import textutil.TextEllipsizer;

import kotlin.Unit;

/**
 * 推荐页面
 */
public class RecommendMainFragment extends BaseFragment implements OnRefreshLoadMoreListener,
        Refreshable, TabReloadable {


    private StateLayout stateLayout;
    private RecyclerView newsRecyclerView;
    private SmartRefreshLayout refreshLayout;
    /**
     * mainAdapter shows adapterItems and is created in setupAdapter; flashAdapter is created
     * lazily in bindFlashNews the first time the ticker row's RecyclerView is bound.
     */
    private SlimAdapter mainAdapter;
    private SlimAdapter flashAdapter;

    /**
     * banner数据
     */
    private List<BannerData> bannerData = new ArrayList<>();
    /**
     * Created only by loadCache, when the cached banner list is non-empty; rebuildAdapterItems
     * puts it first in adapterItems whenever it is non-null.
     */
    private BannerListBean bannerListBean;

    /**
     * 列表数据
     */
    private List adapterItems = new ArrayList<>();
    /**
     * News in display order. The same NewsBean objects are appended to adapterItems, so flags or
     * change values set on them show up after the next notify.
     */
    private List<NewsBean> newsList = new ArrayList<>();
    /**
     * The ticker reads its list; the flash row goes into adapterItems only when that list is
     * non-null.
     */
    private FlashNewsBean flashNews = new FlashNewsBean();
    private LinearLayoutManager newsLayoutManager;
    /**
     * Carries the paging cursor between requests: requestTopNews sets top and clears lastScore,
     * and each successful response stores its last item's score for the next load-more.
     */
    private CommendNewsRequestBody requestBody = new CommendNewsRequestBody(true);

    /**
     * The in-flight news request; loadNews disposes it before starting another, so only the latest
     * response updates the list.
     */
    private Disposable newsDisposable;

    /**
     * With lastPosition, this is the visible range last passed to watchStocks. Because
     * lastPosition starts at -1, the first idle event with a real first position always takes the
     * disjoint branch.
     */
    private int firstVisiblePosition = 0;
    protected int lastPosition = -1;
    /**
     * Set by loadCache when either cached string is non-empty, even if the parsed list turns out
     * empty.
     */
    protected boolean hasCache = false;
    /**
     * Replaced in onCreate by LanguageHelper's value; used both to match the cached news language
     * and as a request parameter.
     */
    private int langType = Global.getAppLangType();


    private int pageIndex = 1;
    /**
     * 快讯列表滚动偏移量
     */
    protected int bannerScrollOffset = UIUtil.dip2px(68f);

    /**
     * 快讯列表播放间隔
     */
    protected long bannerIntervalMs = 5000;

    /**
     * 一个快讯item的滚动耗时
     */
    protected long animDurationMs = 1000;
    /**
     * Built in initBaseView with vertical scrolling disabled, so the ticker cannot be dragged and
     * moves only through the scrollToPosition calls in scrollFlashAnimated.
     */
    private LinearLayoutManager flashLayoutManager = null;

    /**
     * The current merged quote subscription; watchStocks disposes it before it subscribes again.
     */
    private Disposable streamDisposable;
    /**
     * Ensures the network refresh on visibility happens once per view. It is reset in
     * onDestroyView so that a recreated view refreshes again.
     */
    private boolean hasRefreshed = false;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_recommend_main;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read here, before initBaseView runs loadCache, so the cache language is compared against
        // the current language rather than the Global default.
        langType = LanguageHelper.getLangType();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        hasRefreshed = false;
    }

    @Override
    protected void initBaseView(View view) {
        super.initBaseView(view);
        stateLayout = view.findViewById(R.id.state_layout);
        refreshLayout = view.findViewById(R.id.refreshLayout);
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setEnableLoadMore(true);
        refreshLayout.setOnLoadMoreListener(this);

        newsRecyclerView = view.findViewById(R.id.mNewsRecyclerView);
        newsLayoutManager = new RecyclerViewLinearLayoutManager(getContext());
        // The anonymous subclass returns false from canScrollVertically, which keeps user drags
        // from moving the ticker.
        flashLayoutManager = new LinearLayoutManager(mActivity) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        };
        newsRecyclerView.setLayoutManager(newsLayoutManager);
        // Child rows cannot take focus while the list has it.
        newsRecyclerView.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        // Must come before loadCache, which calls mainAdapter.notifyDataSetChanged.
        setupAdapter();
        newsRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {

            }

            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Only the idle state does any work; dragging and settling are ignored, so quotes
                // are re-subscribed once per finished scroll.
                switch (newState) {
                    case RecyclerView.SCROLL_STATE_IDLE:
                        // Both positions are adapter indices, and watchStocks receives last + 1 as
                        // an exclusive end.
                        int first = newsLayoutManager.findFirstVisibleItemPosition();
                        int last = newsLayoutManager.findLastVisibleItemPosition();

                        // 不存在可见项的交集，完全分离，直接添加订阅
                        if (first > lastPosition || last < firstVisiblePosition) {
                            lastPosition = last;
                            firstVisiblePosition = first;
                            watchStocks(first, last + 1);
                        } else {
                            // 停留在同一项 不做处理
                            if (last != lastPosition) {
                                // The whole visible range is passed on. Each watchStocks call
                                // disposes the previous subscription, so only the range passed in
                                // the latest call gets quote updates.
                                if (last > lastPosition) {
                                    // 向下滑动 范围指向更大的数据
                                    watchStocks(first, last + 1);
                                } else {
                                    // 方向上滑动 范围指向更小的数据
                                    watchStocks(first, last + 1);
                                }
                                // The stored range is updated only when a subscription was made
                                // for it.
                                lastPosition = last;
                                firstVisiblePosition = first;
                            }
                        }

                        break;
                    case RecyclerView.SCROLL_STATE_DRAGGING:
                        break;
                    case RecyclerView.SCROLL_STATE_SETTLING:
                        break;
                }
            }
        });


        // Tapping reload on the error or timeout view goes through reloadOnError.
        stateLayout.setOnReloadListener(this::reloadOnError);
        // Shows the cached banner and news before any network response arrives.
        loadCache();

    }

    /**
     * 重新加载
     */
    private void reloadOnError() {
        // The loading view stays until the response reaches rebuildAdapterItems, which sets the
        // final state.
        stateLayout.showLoadingView();
        refreshData();
    }

    private void loadCache() {
        // Banner cache: a JSON list of BannerData parsed through Gson with a TypeToken for the
        // generic list type.
        String bannerBeans = NewsCachePrefs.getBannerId();
        if (!TextUtils.isEmpty(bannerBeans)) {
            hasCache = true;
            Type listType = new TypeToken<List<BannerData>>() {
            }.getType();
            List<BannerData> bannerBeanList = SingleManager.getGson().fromJson(bannerBeans, listType);
            if (bannerBeanList != null && !bannerBeanList.isEmpty()) {
                // The banner holder is inserted at index 0 only once; later calls just replace its
                // data list.
                if (bannerListBean == null) {
                    bannerListBean = new BannerListBean();
                    adapterItems.add(0, bannerListBean);
                }
                bannerListBean.setBannerDataList(bannerBeanList);
            }
        }
        // This local shadows the field and holds the language the news cache was saved under.
        // Example: if the cache was saved under language 1 and the current language is 0, the news
        // cache is skipped while the banner can still be shown.
        int langType = NewsCachePrefs.getRecommendLangType();
        String newsIds = NewsCachePrefs.getRecommendId();
        if (langType == this.langType && !TextUtils.isEmpty(newsIds)) {
            hasCache = true;
            Type listType = new TypeToken<List<NewsBean>>() {
            }.getType();
            List<NewsBean> newsList = SingleManager.getGson().fromJson(newsIds, listType);
            if (newsList != null && newsList.size() > 0) {
                // Removes the previous news objects from adapterItems before replacing them, so
                // items already there are not duplicated.
                adapterItems.removeAll(this.newsList);
                this.newsList.clear();
                this.newsList.addAll(newsList);
                adapterItems.addAll(this.newsList);
            }
        }

        // Without any cache, the state layout keeps whatever state it started in until the first
        // response.
        if (hasCache) {
            mainAdapter.notifyDataSetChanged();
            stateLayout.showSuccessView();
        }
    }

    /**
     * Load-more is enabled only in the success state. The error, timeout and empty helpers below
     * turn it off, so the footer cannot fire on an empty list.
     */
    protected void showSuccessState() {
        stateLayout.showSuccessView();
        refreshLayout.setEnableLoadMore(true);
    }

    protected void showErrorState() {
        stateLayout.showErrorView();
        refreshLayout.setEnableLoadMore(false);
    }

    protected void showTimeoutState() {
        stateLayout.showTimeoutView();
        refreshLayout.setEnableLoadMore(false);
    }

    protected void showEmptyState() {
        stateLayout.showEmptyView();
        refreshLayout.setEnableLoadMore(false);
    }

    /**
     * 装载adapter 列表
     */
    private void setupAdapter() {
        // Each item type is bound by its class: BannerListBean to the banner layout, FlashNewsBean
        // to the ticker row and NewsBean to a news row. After this, loadCache and
        // rebuildAdapterItems change adapterItems and call only notifyDataSetChanged.
        mainAdapter =
                SlimAdapter.create()
                        .register(R.layout.item_information_banner, BannerListBean.class,
                                (BannerListBean data, IViewInjector injector) ->
                                        bindBanner(injector, data.getBannerDataList()))
                        .register(R.layout.item_flash_news_tab, FlashNewsBean.class, this::bindFlashNews)
                        .register(R.layout.item_news, NewsBean.class, new SlimInjector<NewsBean>() {
                            /**
                             * 打开新闻
                             */
                            private void openNews(NewsBean bean, TextView title, View v) {
                                NewsReadManager.getInstance().markRead(bean);
                                title.setTextColor(ResUtils.getColor(mActivity, R.color.dark_third_text_color));
                                InfoDetailActivity.start(mActivity, "", 1, bean.getNewsId(), bean.getAlgorithm());
                            }

                            /**
                             * 滚动重新加载
                             */
                            private void scrollAndRefresh(View view) {
                                newsRecyclerView.scrollToPosition(0);
                                refreshLayout.autoRefresh();
                            }

                            @Override
                            public void onInject(NewsBean data, IViewInjector injector) {
                                View newsLineView = injector.findViewById(R.id.news_line_view);
                                View llNewsRefresh = injector.findViewById(R.id.ll_news_refresh);
                                RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) injector.itemView().getLayoutParams();

                                // Identity comparison with the last element of newsList. The last
                                // row gets a 30dp bottom margin and no divider, and every other
                                // row has its margin reset because views are reused.
                                if (data == newsList.get(newsList.size() - 1)) {
                                    layoutParams.setMargins(0, 0, 0, UIUtil.dip2px(30f));
                                    newsLineView.setVisibility(View.GONE);
                                } else {
                                    layoutParams.setMargins(0, 0, 0, 0);
                                    newsLineView.setVisibility(View.VISIBLE);
                                }
                                // 点击更新列表
                                llNewsRefresh.setOnClickListener(view -> scrollAndRefresh(view));
                                // The history line marks the item that was last before the most
                                // recent load-more; its row shows a tap-to-refresh bar in place of
                                // the divider.
                                if (data.isHistoryLine()) {
                                    llNewsRefresh.setVisibility(View.VISIBLE);
                                    newsLineView.setVisibility(View.GONE);
                                } else {
                                    llNewsRefresh.setVisibility(View.GONE);
                                }

                                TextView tvTitle = injector.findViewById(R.id.news_title_tv);
                                ImageView smallImage = injector.findViewById(R.id.news_small_iv);
                                View rlStockInfo = injector.findViewById(R.id.stock_info_ll);
                                TextView tvStockName = injector.findViewById(R.id.stock_name_tv);
                                TextView tvStockChg = injector.findViewById(R.id.stock_chg_tv);
                                ImageView ivBig = injector.findViewById(R.id.news_big_iv);
                                View llMiddle = injector.findViewById(R.id.news_mid_ll);
                                ImageView ivMiddle1 = injector.findViewById(R.id.news_mid_1_iv);
                                ImageView ivMiddle2 = injector.findViewById(R.id.news_mid_2_iv);
                                ImageView ivMiddle3 = injector.findViewById(R.id.news_mid_3_iv);
                                TextView tvTag = injector.findViewById(R.id.news_label_tv);
                                TextView tvOrigin = injector.findViewById(R.id.news_source_tv);
                                TextView tvDate = injector.findViewById(R.id.news_times_tv);
                                View dismiss = injector.findViewById(R.id.news_close_view);
                                // INVISIBLE keeps the close view's space in the layout while it
                                // stays hidden on every row.
                                dismiss.setVisibility(View.INVISIBLE);
                                // 给股票区域添加点击
                                RxView.clicks(rlStockInfo).throttleFirst(500, TimeUnit.MILLISECONDS)
                                        .subscribe(new NextObserver<Unit>() {
                                            @Override
                                            public void onNext(Unit clickEvent) {
                                                super.onNext(clickEvent);
                                                // OTC ETF items open the fund page in a web view,
                                                // built from the item's ETF id; all other items open
                                                // the stock detail screen for the item's stock.
                                                if (data.isOtcEtfStock()) {
                                                    CommonWebViewActivity.start(mActivity, "", HttpDomainPath.buildWebUrl(
                                                            "/hqzx/market/fund.html#/detail/" + data.getETFSinId()));
                                                } else {
                                                    StockDetailActivity.startActivity(mActivity, data.getStock());
                                                }

                                            }
                                        });
                                // The read state decides the title color on every bind, because
                                // recycled rows keep the previous item's color.
                                boolean isRead = NewsReadManager.getInstance().isRead(data).isRead();
                                if (isRead) {
                                    tvTitle.setTextColor(ResUtils.getColor(mActivity, R.color.dark_third_text_color));
                                } else {
                                    tvTitle.setTextColor(ResUtils.getColor(mActivity, R.color.dark_default_text_color));
                                }
                                injector.itemView().setOnClickListener(v -> openNews(data, tvTitle, v));
                                // 小图，三图，无图的交叉处理
                                if (data.getImgList() == null || data.getImgList().isEmpty()) {
                                    smallImage.setVisibility(View.GONE);
                                    llMiddle.setVisibility(View.GONE);
                                    tvTitle.setMaxLines(2);
                                } else if (data.getImgList().size() >= 3) {
                                    tvTitle.setMaxLines(2);
                                    smallImage.setVisibility(View.GONE);
                                    llMiddle.setVisibility(View.VISIBLE);

                                    ivMiddle2.setVisibility(View.GONE);
                                    ivMiddle3.setVisibility(View.GONE);

                                    ImageLoader.loadRoundedImage(mActivity, data.getImgList().get(0), 5, ivMiddle1);
                                    ivMiddle2.setVisibility(View.VISIBLE);
                                    ImageLoader.loadRoundedImage(mActivity, data.getImgList().get(1), 5, ivMiddle2);
                                    ivMiddle3.setVisibility(View.VISIBLE);
                                    ImageLoader.loadRoundedImage(mActivity, data.getImgList().get(2), 5, ivMiddle3);
                                } else {
                                    smallImage.setVisibility(View.VISIBLE);
                                    ImageLoader.loadRoundedImage(mActivity, data.getImgList().get(0), 5, smallImage);
                                    llMiddle.setVisibility(View.GONE);
                                    // With a small thumbnail and no stock row there is room for a
                                    // third title line.
                                    if (TextUtils.isEmpty(data.getStockName())) {
                                        tvTitle.setMaxLines(3);
                                    } else {
                                        tvTitle.setMaxLines(2);
                                    }
                                }
                                // The big-image view is hidden for every item.
                                ivBig.setVisibility(View.GONE);
                                if (TextUtils.isEmpty(data.getStockName())) {
                                    rlStockInfo.setVisibility(View.GONE);
                                } else {
                                    rlStockInfo.setVisibility(View.VISIBLE);
                                }
                                // Name and change share the color that AdJumpHandler derives from
                                // the item's change value.
                                tvStockChg.setTextColor(AdJumpHandler.getPriceColor(data.getStockChgValue()));
                                tvStockName.setTextColor(AdJumpHandler.getPriceColor(data.getStockChgValue()));

                                // News type 3 shows the fixed "place_top" label, which takes
                                // precedence over the item's own tag; without either, the label is
                                // hidden.
                                if (data.getNewsType() == 3) {
                                    tvTag.setText(getResources().getString(R.string.place_top));
                                    tvTag.setVisibility(View.VISIBLE);
                                } else if (!TextUtils.isEmpty(data.getTag())) {
                                    tvTag.setVisibility(View.VISIBLE);
                                    tvTag.setText(data.getTag());
                                } else {
                                    tvTag.setVisibility(View.GONE);
                                }

                                if (TextUtils.isEmpty(data.getSource()))
                                    tvOrigin.setVisibility(View.GONE);
                                else tvOrigin.setVisibility(View.VISIBLE);


                                tvTitle.setText(data.getTitle());
                                tvStockName.setText(data.getStockName());
                                tvStockChg.setText(data.getStockChg());
                                tvOrigin.setText(data.getSource());
                                tvDate.setText(DateUtil.getNewsPublishTime(data.getPublishTime()));
                                // Binds the AI summary button to this fragment and the item's news
                                // id.
                                AiChatHelper.bindSummaryButton(injector.findViewById(R.id.aiView), RecommendMainFragment.this, data.getNewsId());
                            }


                        })
                        .attachTo(newsRecyclerView);
        mainAdapter.updateData(adapterItems);
    }


    private String getLangParam() {
        // Only language type 0 sends "abs"; any other language sends null for this request
        // parameter.
        if (langType == 0) return "abs";
        return null;
    }

    private void requestTopNews(boolean showLoading) {
        // A top request with no lastScore asks for the first page. setNoMoreData(false) re-enables
        // the load-more footer after a previous empty page turned it off.
        requestBody.setTop(true);
        requestBody.setLastScore(null);
        loadNews(showLoading);
        refreshLayout.setNoMoreData(false);
    }

    private void refreshData() {
        // Refreshes without the blocking loading dialog that WithLoading would add.
        requestTopNews(false);
    }


    @Override
    public void scrollToTopAndRefresh() {
        // The views exist only after initBaseView, so calls that come before it are ignored;
        // autoRefresh then leads to onRefresh.
        if (newsRecyclerView != null && refreshLayout != null) {
            newsRecyclerView.scrollToPosition(0);
            refreshLayout.autoRefresh();
        }
    }

    @Override
    public void onRefresh(@NonNull RefreshLayout refreshLayout) {
        refreshData();
    }

    @Override
    public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
        // Keeps the lastScore stored by the previous response, so the server continues after the
        // last item shown.
        requestBody.setTop(false);
        loadNews(false);
    }


    @Override
    protected void onVisibleChange(boolean visible) {
        super.onVisibleChange(visible);
        if (visible) {
            // Removing before posting keeps repeated visibility changes from queuing more than one
            // ticker step at a time.
            if (flashNews.getList() != null && flashNews.getList().size() > 1) {
                SingleManager.getHandlerTools().removeCallbacksFromUi(flashTurnRunnable);
                SingleManager.getHandlerTools().postDelayToUi(flashTurnRunnable, bannerIntervalMs);
            }
            // The first time the fragment becomes visible, the network refresh runs and replaces
            // any cached content.
            if (!hasRefreshed) {
                hasRefreshed = true;
                refreshData();
            }
        } else {
            // Stops the ticker while hidden; becoming visible again re-posts it.
            SingleManager.getHandlerTools().removeCallbacksFromUi(flashTurnRunnable);
        }
    }

    private void loadNews(boolean showLoading) {
        // Cancels the earlier request so that a slower earlier response cannot overwrite a newer
        // one.
        if (newsDisposable != null && !newsDisposable.isDisposed()) {
            newsDisposable.dispose();
            newsDisposable = null;
        }
        IFeatureStrategy strategy = SingleManager.getFeatureStrategy();
        String includeStockMkt = strategy.getIncludeStockMkt();
        // Sent as 1 only when the ZHT feature is supported and CN is not, otherwise 0.
        boolean onlyTC = strategy.isSupportFeature(Feature.OPTIONAL_ZHT) && !strategy.isSupportFeature(
                Feature.OPTIONAL_CN);

        Observable<BaseResponse<RecommendNewsResponse>> newsObservable =
                new InformationLoader()
                        .getRecommendNewsList(requestBody, langType, getLangParam(), includeStockMkt,
                                onlyTC ? 1 : 0)
                        .compose(bindToLifecycle());

        if (showLoading) {
            // Only callers that pass true get the loading overlay; every call shown here passes
            // false.
            newsObservable = newsObservable.compose(new WithLoading<>(mActivity));
        }
        newsObservable.subscribe(new ResponseObserver<BaseResponse<RecommendNewsResponse>>() {
            @Override
            public void onNext(BaseResponse<RecommendNewsResponse> recommendNewsResponseBaseResponse) {
                super.onNext(recommendNewsResponseBaseResponse);
                if (recommendNewsResponseBaseResponse.isSuccess()) {
                    List<NewsBean> newsBeans = recommendNewsResponseBaseResponse.getData().getNewsBeanList();
                    if (newsBeans != null && !newsBeans.isEmpty()) {

                        // Reports each received item's id and algorithm to NewsReporter when one
                        // is registered.
                        for (NewsBean newsBean : newsBeans) {
                            NewsReporter tracker = SingleManager.getSingle(NewsReporter.class);
                            if (tracker != null) {
                                tracker.report(newsBean.getNewsId(), newsBean.getAlgorithm());
                            }
                        }

                        // The last item's score becomes the cursor for the next load-more.
                        requestBody.setLastScore(newsBeans.get(newsBeans.size() - 1).getScore());
                        // A top response replaces the list and is saved as the cache under the
                        // current language. A load-more response is appended instead.
                        if (requestBody.isTop()) {
                            newsList.clear();
                            newsList.addAll(newsBeans);

                            NewsCachePrefs.saveRecommendIds(newsBeans, langType);
                            //查看港股资讯
                            checkHkNewsList(newsBeans);
                        } else {
                            // Clears old markers so that only one history line exists. Example:
                            // with 20 items and a load-more of 10, item index 19 gets the marker
                            // and the list grows to 30.
                            clearHistoryLine();
                            // This is skipped when newsList has no item yet.
                            if (!newsList.isEmpty()) {
                                newsList.get(newsList.size() - 1).setHistoryLine(true);
                            }
                            newsList.addAll(newsBeans);
                            // 获取港股新闻
                            checkHkNewsList(newsBeans);
                        }
                    } else if (requestBody.isTop()) {
                        // An empty top response empties the list, which leads rebuildAdapterItems
                        // to the empty state.
                        newsList.clear();
                    }
                    // A null or empty list stops further loading.
                    if (newsBeans == null || newsBeans.isEmpty()) {
                        refreshLayout.setNoMoreData(true);
                    }
                    // 刷新成功
                    rebuildAdapterItems(false);
                } else {
                    // 刷新失败
                    rebuildAdapterItems(true);
                }
                // 刷新和上拉结束
                refreshLayout.finishRefresh();
                // Both are finished because the same callback serves refresh and load-more.
                refreshLayout.finishLoadMore();
            }

            @Override
            public void onSubscribe(Disposable d) {
                super.onSubscribe(d);
                // Stored so that the next loadNews can cancel this request.
                newsDisposable = d;

            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                // Stops the refresh and load-more indicators first, whichever one started this
                // request.
                refreshLayout.finishRefresh();
                refreshLayout.finishLoadMore();

                //异常
                rebuildAdapterItems(true);
                // rebuildAdapterItems shows the error state if newsList is empty. The error or
                // timeout view is then shown here only when the adapter has no items.
                if (mainAdapter.getItemCount() == 0) {
                    if (NetUtil.isNetWorkConnected(getContext())) {
                        // 异常
                        showErrorState();
                    } else {
                        // 连接超时
                        showTimeoutState();
                    }
                }
            }
        });
    }

    private void clearHistoryLine() {
        // Resets every item, so the marker set after this call is the only one in the list.
        int size = newsList.size();
        for (int i = 0; i < size; i++) {
            newsList.get(i).setHistoryLine(false);
        }
    }

    /**
     * 检查首页新闻列表是否有港股
     */
    private void checkHkNewsList(List<NewsBean> newsBeans) {
        // Null or empty input returns at once without tracking.
        if (newsBeans == null || newsBeans.isEmpty()) {
            return;
        }
        boolean hasHkStock = false;
        // The labeled break leaves both loops at the first related HK stock, so at most one
        // tracking event is sent per list.
        loop:
        for (NewsBean newsBean : newsBeans) {
            List<NewsBean.RelationStock> relationStocks = newsBean.getRelationStocks();
            if (relationStocks != null && !relationStocks.isEmpty()) {
                for (NewsBean.RelationStock relationStock : relationStocks) {
                    if (relationStock.isHKStock()) {
                        hasHkStock = true;
                        break loop;
                    }
                }
            }
        }
        // 首页 新闻 如果存在港股 标记
        if (hasHkStock) {
            QuoteAccessTracker.INSTANCE.track("HKnews-list-News");
        }
    }


    private void rebuildAdapterItems(boolean isError) {
        // Rebuilt from scratch in a fixed order: banner, flash row (when its list is non-null),
        // then news.
        adapterItems.clear();
        if (bannerListBean != null) {
            adapterItems.add(bannerListBean);
        }
        if (this.flashNews.getList() != null) {
            adapterItems.add(this.flashNews);
        }

        // The state depends only on newsList. Example: a failed refresh with 20 older items still
        // shows the success state with those items, and error or empty is shown only when no news
        // is held.
        if (newsList.isEmpty()) {
            if (isError) {
                showErrorState();
            } else {
                showEmptyState();

            }
        } else {
            showSuccessState();
            adapterItems.addAll(newsList);
        }

        // Guards calls made before setupAdapter has created the adapter.
        if (mainAdapter != null) {
            mainAdapter.notifyDataSetChanged();
        }

    }

    private void bindBanner(IViewInjector injector, List<BannerData> bannerDataList) {
        CustomBanner mBannerViewpager = injector.findViewById(R.id.banner);
        // The interval set here is later overridden: setupBanner sets 10000, and setBannerData
        // then sets 5000 or stops turning, depending on the item count.
        mBannerViewpager.startTurning(5000);
        setBannerSize(mBannerViewpager);
        // 滚动配置
        setupBanner(mBannerViewpager);
        // setupBanner registers this.bannerData as the page list, and setBannerData then fills
        // that same list before notifying.
        setBannerData(mBannerViewpager, bannerDataList);
    }


    private void bindFlashNews(FlashNewsBean newsTabBeans, IViewInjector injector) {
        // With no flash list the ticker row is left unbound.
        if (newsTabBeans == null || newsTabBeans.getList() == null) {
            return;
        }
        RecyclerView rvList = injector.findViewById(R.id.express_recycle);
        // The adapter, layout manager and PagerSnapHelper are set up once per RecyclerView
        // instance, when it has no adapter yet.
        if (rvList.getAdapter() == null) {
            rvList.setLayoutManager(flashLayoutManager);
            PagerSnapHelper snapHelper = new PagerSnapHelper();
            snapHelper.attachToRecyclerView(rvList);
            flashAdapter = SlimAdapter
                    .create()
                    .register(R.layout.item_express_flash, NewsFlash.class, this::bindFlashItem)
                    .attachTo(rvList);
        }
        // With two or more items, a copy of the first item is appended so the ticker can scroll
        // from the last item onto that copy and then jump back to 0. Example: A, B, C becomes A,
        // B, C, A.
        if (flashNews.getList() != null && flashNews.getList().size() >= 2) {
            List<NewsFlash> newsList = new ArrayList<>(flashNews.getList());
            newsList.add(flashNews.getList().get(0));
            flashAdapter.updateData(newsList);
        } else {
            flashAdapter.updateData(flashNews.getList());
        }

        // A pending ticker step is always cancelled; it is posted again only when there is more
        // than one item to rotate.
        SingleManager.getHandlerTools().removeCallbacksFromUi(flashTurnRunnable);
        if (flashNews.getList() == null || flashNews.getList().size() <= 1) {
            return;
        }
        SingleManager.getHandlerTools().postDelayToUi(flashTurnRunnable, bannerIntervalMs);
    }

    private void bindFlashItem(NewsFlash item, IViewInjector injector) {
        injector.text(R.id.info_express_title, item.getContent());
        // Tapping any ticker item delegates to the parent fragment, and only when that parent is a
        // NewsInformationFragment.
        injector.itemView().setOnClickListener(this::onFlashClick);
    }

    private void onFlashClick(View view) {
        if (getParentFragment() instanceof NewsInformationFragment) {
            ((NewsInformationFragment) getParentFragment()).showFastNews();
        }
    }

    private void setBannerData(CustomBanner mBannerViewpager, List<BannerData> bannerData) {
        // A null or empty list hides the carousel and leaves the earlier page data in place.
        if (bannerData == null || bannerData.isEmpty()) {
            mBannerViewpager.setVisibility(View.GONE);
            return;
        }
        mBannerViewpager.setVisibility(View.VISIBLE);
        // The data is copied into this.bannerData, the list passed to setPages, so the carousel
        // pages read from it.
        this.bannerData.clear();
        this.bannerData.addAll(bannerData);
        // A single banner stops auto-turning, disables swiping and hides the indicator; two or
        // more turn every 5000 ms with the ordinary indicator.
        if (bannerData.size() == 1) {
            mBannerViewpager.stopTurning();
            mBannerViewpager.setScroll(false);
            mBannerViewpager.setIndicatorStyle(CustomBanner.IndicatorStyle.NONE);
        } else {
            mBannerViewpager.startTurning(5000);
            mBannerViewpager.setScroll(true);
            mBannerViewpager.setIndicatorStyle(CustomBanner.IndicatorStyle.ORDINARY);
        }
        mBannerViewpager.notifyDataSetChanged();
    }

    private void setBannerSize(CustomBanner bannerViewPager) {
        int screenWidth = UIUtil.getWindowScreenWidth(mActivity);
        int sizeRate = 2;
        int sizeBase = 5;
        // Height is two fifths of the screen width. Example: 1080 px wide gives 1080 * 2 / 5 = 432
        // px.
        int height = screenWidth * sizeRate / sizeBase;
        bannerViewPager.setLayoutParams(new RecyclerView.LayoutParams(screenWidth, height));
    }

    private void setupBanner(CustomBanner bannerViewPager) {
        // Each page is inflated from the banner item layout and bound from the BannerData at its
        // position.
        bannerViewPager.setPages(new CustomBanner.PageCreator<BannerData>() {
            @Override
            public View createView(Context context, int position) {
                return LayoutInflater.from(context).inflate(R.layout.item_info_news_banner, null);
            }

            @Override
            public void bindView(Context context, View view, int position, BannerData data) {
                ImageView ivHeader = view.findViewById(R.id.banner_image_iv);
                TextView tagTv = view.findViewById(R.id.banner_tag_tv);
                TextView titleTv = view.findViewById(R.id.banner_name_tv);
                if (data != null) {
                    // An empty tag hides the tag view; otherwise the tag is passed through
                    // TextEllipsizer with 12 before display.
                    if (TextUtils.isEmpty(data.getTag())) {
                        tagTv.setVisibility(View.GONE);
                    } else {
                        tagTv.setVisibility(View.VISIBLE);
                        tagTv.setText(TextEllipsizer.ellipsize(data.getTag(), 12));
                    }

                    titleTv.setText(data.getBannerTitle());
                    // Loads the picture with 4dp rounding and a placeholder drawable.
                    ImageLoader.loadImageWithBothResources(mActivity, data.getPictureUrl(),
                            UIUtil.dip2px(4f), R.drawable.banner_placeholder_4_1, ivHeader);

                }
            }
        }, this.bannerData);

        bannerViewPager.setOnPageStateChangeListener(new CustomBanner.OnPageStateChangeListener<BannerData>() {
            @Override
            public void onPageSelected(int position, BannerData data) {


            }

            @Override
            public void onPageClick(int position, BannerData data) {
                // A click hands the item's jump type, step URL and news id to AdJumpHandler.
                AdJumpHandler.showBanner(mActivity, data.getNewsJumpType(), data.getStepUrl(),
                        data.getNewsId());
            }
        });
        bannerViewPager.startTurning(10000);
        bannerViewPager.notifyDataSetChanged();
    }

    /**
     * 订阅报价流
     *
     * @param firstItem 开始位置
     * @param lastItem  结束位置（不包含）
     */
    private void watchStocks(int firstItem, int lastItem) {
        // Collects the stock of each NewsBean in [firstItem, lastItem), clipped to the adapter's
        // item count. Items without related stocks, and OTC ETF items, are skipped.
        List<Stock> stockBuffer = new ArrayList<>();
        // 从列表中获取需要订阅的数据
        for (int i = firstItem; i < lastItem && i < mainAdapter.getItemCount(); i++) {
            if (mainAdapter.getItem(i) instanceof NewsBean) {
                NewsBean newsBean = (NewsBean) mainAdapter.getItem(i);
                if (newsBean == null || newsBean.getRelationStocks() == null
                        || newsBean.getRelationStocks().isEmpty() || newsBean.isOtcEtfStock()) {
                    continue;
                }
                stockBuffer.add(newsBean.getStock());
            }
        }
        // When nothing is found, this returns before the old subscription is disposed, so that
        // subscription stays active.
        if (stockBuffer.isEmpty()) {
            return;
        }
        List<Stock> stocksHK = new ArrayList<>();
        List<Stock> stocksUS = new ArrayList<>();
        List<Stock> stocksHS = new ArrayList<>();
        // 筛选不同mk 类型的数据
        for (Stock stock : stockBuffer) {
            if (stock == null) {
                continue;
            }
            if (stock.isUSStock()) {
                stocksUS.add(stock);
            } else if (stock.isHKStock()) {
                stocksHK.add(stock);
            } else if (stock.isHSStock()) {
                stocksHS.add(stock);
            }
        }
        // 构建订阅流
        List<Observable<RealtimeStream>> streams = new ArrayList<>();

        if (!stocksHK.isEmpty()) {
            boolean pullStates = false;
            // One realtime stream per market, each built with the user's quote permission for that
            // market.
            RealtimeStream hkStream = QuoteManager.buildRealtimeStream(stocksHK,
                    1, pullStates,
                    SingleManager.getUserInfo().getHKQuotePermission());
            streams.add(QuoteModelHelper.getQuoteManager().beginWatchStream(hkStream));
        }
        if (!stocksUS.isEmpty()) {
            RealtimeStream usStream = QuoteManager.buildRealtimeStream(stocksUS,
                    1, false,
                    SingleManager.getUserInfo().getUSQuotePermission());
            streams.add(QuoteModelHelper.getQuoteManager().beginWatchStream(usStream));
        }
        if (!stocksHS.isEmpty()) {
            RealtimeStream hsStream = QuoteManager.buildRealtimeStream(stocksHS,
                    1, false,
                    SingleManager.getUserInfo().getHSQuotePermission());
            streams.add(QuoteModelHelper.getQuoteManager().beginWatchStream(hsStream));
        }
        // 未创建订阅流为空
        if (streams.isEmpty()) {
            return;
        }
        // 释放已有订阅
        if (streamDisposable != null && !streamDisposable.isDisposed()) {
            streamDisposable.dispose();
        }
        // mergeArrayDelayError keeps the other market streams emitting when one fails and reports
        // the error after all have finished. bindUntilEvent(STOP) ends the subscription when the
        // fragment stops. Only successful data-source updates that carry quote infos pass the
        // filters.
        streamDisposable =
                Observable.mergeArrayDelayError((Observable<RealtimeStream>[]) streams.toArray(new Observable[0]))
                        .compose(bindUntilEvent(FragmentEvent.STOP))
                        // 只要 源数据
                        .filter(DomainModelStream::isDataSource)
                        .filter(DomainModelStream::isSuccessed)
                        .filter(RecommendMainFragment::hasStockInfos)
                        .observeOn(AndroidSchedulers.mainThread())
                        .doOnNext(realtimeStream -> updateStockChange(firstItem, lastItem, realtimeStream))
                        .subscribe(
                                this::onStreamUpdate,
                                this::onStreamError
                        );

    }

    private void onStreamUpdate(RealtimeStream realtimeStream) {
        // The whole list is redrawn after each quote update, since any row in the range may have
        // changed.
        mainAdapter.notifyDataSetChanged();
    }

    private void onStreamError(Throwable throwable) {
        // Failures are only logged; the subscription ends, and the next idle scroll creates a new
        // one.
        YXLog.e(TAG, throwable.getLocalizedMessage());
    }

    /**
     * Runs in doOnNext after observeOn, so it changes the NewsBean items on the main thread. The
     * notify follows in onStreamUpdate.
     */
    private void updateStockChange(int firstItem, int lastItem, RealtimeStream realtimeStream) {
        // Returns early on null or empty infos, though hasStockInfos has already filtered these
        // out upstream.
        if (realtimeStream.getInfos() == null || realtimeStream.getInfos().isEmpty()) {
            return;
        }
        // 遍历所有涨跌幅数据
        for (QuoteInfo info : realtimeStream.getInfos()) {
            // For each quote, every NewsBean in the subscribed range is checked, and only the
            // first related stock of each item is compared by id.
            for (int i = firstItem; i < lastItem && i < mainAdapter.getItemCount(); i++) {
                if (mainAdapter.getItem(i) instanceof NewsBean) {
                    NewsBean newsBean = (NewsBean) mainAdapter.getItem(i);
                    if (newsBean == null || newsBean.getRelationStocks() == null
                            || newsBean.getRelationStocks().isEmpty()) {
                        continue;
                    }
                    NewsBean.RelationStock relationStock = newsBean.getRelationStocks().get(0);
                    if (TextUtils.equals(info.getStock().getId(), relationStock.getStockId())) {
                        // The rate of change is multiplied by 100 and truncated to int. Example:
                        // 0.0345 becomes 3.45, which is stored as 3.
                        relationStock.setChg((int) (info.getQuote_data().getRoc() * 100));
                    }
                }
            }
        }
    }

    private static boolean hasStockInfos(RealtimeStream realtimeStream) {
        // Used as a stream filter so that updates with no infos do not trigger a redraw.
        return realtimeStream.getInfos() != null && !realtimeStream.getInfos().isEmpty();
    }

    /**
     * Advances the ticker one step and re-posts itself every bannerIntervalMs. It stops when the
     * flash list is null or has at most one item, and onVisibleChange removes it while the
     * fragment is hidden.
     */
    private Runnable flashTurnRunnable = new Runnable() {
        @Override
        public void run() {
            if (flashNews.getList() == null) {
                return;
            }
            if (flashNews.getList().size() <= 1) {
                return;
            }
            animateFlashScroll();
            SingleManager.getHandlerTools().postDelayToUi(this, bannerIntervalMs);
        }
    };


    private void animateFlashScroll() {
        if (flashLayoutManager == null) {
            return;
        }
        // isLast is true when the current position is second to last, which is the last real item,
        // since the appended copy of the first item sits after it. Example: with A, B, C, A the
        // count is 4, so position 2 is last.
        int current = flashLayoutManager.findFirstVisibleItemPosition();
        // 是否滚动到末项
        boolean isLast = (current == flashLayoutManager.getItemCount() - 2);
        // Animates from 0 to bannerScrollOffset pixels over animDurationMs; each frame goes to
        // scrollFlashAnimated with the starting position captured here.
        ValueAnimator valueAnimator = ValueAnimator.ofInt(0, bannerScrollOffset);
        valueAnimator.addUpdateListener(value -> scrollFlashAnimated(current, isLast, value));
        valueAnimator.setDuration(animDurationMs);
        valueAnimator.start();

    }

    private void scrollFlashAnimated(int current, boolean isLast, ValueAnimator valueAnimator) {
        int scroll = (int) valueAnimator.getAnimatedValue();
        // Each frame shifts the current item up by the animated amount.
        flashLayoutManager.scrollToPositionWithOffset(current, -scroll);
        if (scroll == bannerScrollOffset) {
            // On the final frame, the pixel offset is replaced by an exact position on the next
            // item, so small differences between steps do not add up.
            flashLayoutManager.scrollToPositionWithOffset(current + 1, 0);
        }
        // 切换到最末项，将滚动效果重置，重新从第一项开始滚动
        if (scroll == bannerScrollOffset && isLast) {
            // After scrolling onto the copy of the first item, this jumps to the real first item
            // at position 0. The two look the same, so the loop appears continuous.
            flashLayoutManager.scrollToPosition(0);
        }
    }

    @Override
    public void scrollToTopAndReload() {

        // Does nothing before the view exists.
        if (newsRecyclerView == null) {
            return;
        }
        newsRecyclerView.scrollToPosition(0);
        // Requests the top page directly, without the pull-to-refresh animation that
        // scrollToTopAndRefresh uses.
        requestTopNews(false);
    }
}
