/*
 * Shows a paged feed of recommended news for one tab, with an optional banner row and, on one tab,
 * a new-stock entry row, in a pull-to-refresh RecyclerView. When the tab first becomes visible,
 * the cached banner and news from NewsCachePrefs are shown and a network request follows. A
 * refresh resets the paging cursor, while load-more sends the id and publish time of the last
 * loaded news. Each response is merged into newsList, and updateItemList rebuilds items in the
 * fixed order banner, IPO entry, news, then picks the state view. When scrolling stops,
 * watchQuotes subscribes to realtime quotes for the related stocks in the visible rows, writes
 * each price change into those rows and redraws. initBaseView must run before onVisibleChange,
 * since loading and requests use adapter, stateLayout and refreshLayout.
 */
package com.fentalor.stock.module.information.fragment;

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
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.reflect.TypeToken;
import com.fentalor.stock.R;
import com.fentalor.stock.model.storage.sharedpreferences.NewsCachePrefs;
import com.fentalor.stock.module.information.api.InformationLoader;
import com.fentalor.stock.module.information.api.bean.NewsBean;
import com.fentalor.stock.module.information.api.response.RecommendNewsFlashResponse;
import com.fentalor.stock.module.information.views.RecyclerViewLinearLayoutManager;
import com.fentalor.stock.module.quote.api.bean.BannerData;
import com.fentalor.stock.module.quote.api.bean.BannerListBean;
import com.fentalor.stock.module.quote.market.NewStockCenterActivity;
import com.fentalor.stock.module.quote.stockquote.StockDetailActivity;
import com.fentalor.stock.module.web.CommonWebViewActivity;
import com.fentalor.stock.module.web.InfoDetailActivity;
import com.fentalor.stock.utils.ImageLoader;
import com.fentalor.stock.utils.AdJumpHandler;
import com.fentalor.stock.utils.NewsReporter;
import com.fentalor.stock.utils.ResUtils;
import com.fentalor.stock.views.banner.BannerDefaults;
import com.fentalor.stock.views.banner.CustomBanner;
import com.fentalor.stock.views.recycler.SlimAdapter;
import com.fentalor.stock.views.recycler.SlimInjector;
import com.fentalor.stock.views.recycler.inject.IViewInjector;
import com.fentalor.stock.views.state.StateLayout;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.yx.basic.base.BaseFragment;
import com.yx.basic.common.HttpDomainPath;
import com.yx.basic.common.SingleManager;
import com.yx.basic.common.feature.Feature;
import com.yx.basic.common.rx.NextObserver;
import com.yx.basic.model.http.engine.base.BaseResponse;
import com.yx.basic.model.quote.QuoteModelHelper;
import com.yx.basic.utils.DateUtil;
import com.yx.basic.utils.NetUtil;
import com.yx.basic.utils.UIUtil;
import com.yx.basic.utils.log.YXLog;
import com.yx.quote.domainmodel.base.DomainModelStream;
import com.yx.quote.domainmodel.manager.QuoteManager;
import com.yx.quote.domainmodel.model.Stock;
import com.yx.quote.domainmodel.model.quote.QuoteInfo;
import com.yx.quote.domainmodel.stream.RealtimeStream;

import app.ai.AiChatHelper;

import textutil.TextEllipsizer;

import com.jakewharton.rxbinding4.view.RxView;

import newsread.NewsReadManager;

import com.trello.rxlifecycle4.android.FragmentEvent;

import observer.ResponseObserver;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import kotlin.Unit;

import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;

import com.scwang.smart.refresh.layout.api.RefreshLayout;

import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import refreshcallback.Refreshable;

public class RecommendNewsFlash extends BaseFragment implements OnRefreshListener, Refreshable, OnLoadMoreListener {
    /**
     * Backing list handed to the banner in setupBanner; bindBanner clears and refills this same
     * instance, so the banner sees new pages without a new setPages call.
     */
    private final List bannerDataList = new ArrayList();
    private StateLayout stateLayout;
    private SmartRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private SlimAdapter adapter;
    /**
     * Current realtime quote subscription; watchQuotes disposes it before building a new one, so
     * at most one quote stream is live from this fragment.
     */
    private Disposable quoteDisposable;
    /**
     * In-flight news request, stored in onSubscribe so a newer request or hiding the tab can
     * cancel it.
     */
    private Disposable requestDisposable;
    /**
     * Rows given to the adapter, in order: optional BannerListBean, optional IpoGuideItem, then
     * the NewsBean entries of newsList; changed in place and followed by notifyDataSetChanged.
     */
    private List items = new ArrayList();
    private final List<NewsBean> newsList = new ArrayList<>();
    /**
     * First position of the range last passed to watchQuotes from the scroll listener; paired with
     * lastVisiblePosition to detect a new range.
     */
    private int firstVisiblePosition = 0;
    //最后可见的position
    protected int lastVisiblePosition = -1;
    /**
     * Set when either cache string is non-empty, even if it parses to an empty list; then the
     * cached rows are drawn and the success view shown.
     */
    protected boolean hasCache = false;
    /**
     * Reset to null by reload so the next request asks for the first page; onLoadMore sets it from
     * the last item of newsList.
     */
    private String lastNewsId = null;  //最后一条资讯的id
    private BannerListBean bannerListBean; //缓存的轮播数据，统一将轮播图放到第一位
    private long lastPublishTime = 0; //最后一条资讯的发布时间
    /**
     * Read from the arguments in loadCachedData, which runs before the first request, so it is 0
     * until the tab first becomes visible.
     */
    private int tabId;
    private boolean loaded = false;  //当fragment已经加载时不再重复加载

    /**
     * Stores the tab id under "key_tab_id" in the arguments, where loadCachedData reads it back.
     */
    public static RecommendNewsFlash newInstance(int tabId) {
        RecommendNewsFlash recommendNewsFlash = new RecommendNewsFlash();
        Bundle bundle = new Bundle();
        bundle.putInt("key_tab_id", tabId);
        recommendNewsFlash.setArguments(bundle);
        return recommendNewsFlash;
    }

    /**
     * Fills items from the stored banner and news JSON and shows them at once, before the network
     * answers. It calls adapter and stateLayout, so initBaseView must have run first.
     */
    private void loadCachedData() {
        if (getArguments() != null) {
            tabId = getArguments().getInt("key_tab_id");
        }

        //首先尝试加载缓存的轮播图数据
        String bannerListString = NewsCachePrefs.getBannerId();
        // An empty string means nothing was cached; JSON that parses to null or an empty list
        // leaves items unchanged, but hasCache is still set.
        if (!TextUtils.isEmpty(bannerListString)) {
            hasCache = true;
            List<BannerData> bannerDataList = SingleManager.getGson().fromJson(bannerListString, new TypeToken<List<BannerData>>() {
            }.getType());
            if (bannerDataList != null && !bannerDataList.isEmpty()) {
                // The banner row is created and inserted at index 0 only once; later calls just
                // replace its page list.
                if (bannerListBean == null) {
                    bannerListBean = new BannerListBean();
                    items.add(0, bannerListBean);
                }
                bannerListBean.setBannerDataList(bannerDataList);
            }
        }
        //加载缓存的新闻列表数据
        String newsBeanIdString = NewsCachePrefs.getRecommendFlashId(tabId);
        if (!TextUtils.isEmpty(newsBeanIdString)) {
            hasCache = true;
            List<NewsBean> newsBeans = SingleManager.getGson().fromJson(newsBeanIdString, new TypeToken<List<NewsBean>>() {
            }.getType());
            if (newsBeans != null && newsBeans.size() > 0) {
                // Removing the old news entries before clearing newsList keeps a second call from
                // adding the same news twice.
                items.removeAll(newsList);
                newsList.clear();
                newsList.addAll(newsBeans);
                items.addAll(newsList);
            }
        }
        if (hasCache) {
            adapter.notifyDataSetChanged();
            stateLayout.showSuccessView();
        }
    }

    /**
     * Shows the banner only for a non-empty list; a single page is fixed (no auto-turn, no swipe,
     * no indicator), while two or more turn every 5000 ms with an indicator. With an empty or null
     * list the banner is hidden.
     */
    private void bindBanner(CustomBanner banner, List bannerDataList) {
        List<BannerData> bannerDataListTemp = bannerDataList;
        if (bannerDataListTemp != null && !bannerDataListTemp.isEmpty()) {
            banner.setVisibility(View.VISIBLE);
            this.bannerDataList.clear();
            this.bannerDataList.addAll(bannerDataListTemp);
            if (bannerDataListTemp.size() == 1) {
                banner.stopTurning();
                banner.setScroll(false);
                banner.setIndicatorStyle(CustomBanner.IndicatorStyle.NONE);
            } else {
                banner.startTurning(5000);
                banner.setScroll(true);
                banner.setIndicatorStyle(CustomBanner.IndicatorStyle.ORDINARY);
            }
            banner.notifyDataSetChanged();
        } else {
            banner.setVisibility(View.GONE);
        }
    }

    /**
     * Keeps the banner at a 5:2 width-to-height ratio of the screen width; for example, 1080 px
     * wide gives 1080 * 2 / 5 = 432 px high.
     */
    private void adjustBannerSize(CustomBanner banner) {
        int screenWidth = UIUtil.getWindowScreenWidth(mActivity);
        int bannerHeight = screenWidth * 2 / 5;
        banner.setLayoutParams(new RecyclerView.LayoutParams(screenWidth, bannerHeight));
    }

    /**
     * Installs the page factory and the page listeners on the banner with the shared
     * bannerDataList. It calls startTurning(10000), but bindBannerItem calls bindBanner
     * afterwards, so bindBanner's turning setting is the last one applied.
     */
    private void setupBanner(final CustomBanner banner) {
        banner.setPages(new CustomBanner.PageCreator() {

            @Override
            public View createView(Context context, int position) {
                return LayoutInflater.from(context).inflate(R.layout.item_info_news_banner, null);
            }

            @Override
            public float getPageWeight(int position) {
                return BannerDefaults.getPageWeight(this, position);
            }

            @Override
            public void bindView(Context context, View view, int position, Object item) {
                bindItem(context, view, position, (BannerData) item);
            }

            @Override
            public boolean isPageEnabled() {
                return BannerDefaults.isPageEnabled(this);
            }

            // Fills one banner page: the tag row is hidden when the tag is empty and otherwise
            // passed with 12 to TextEllipsizer.ellipsize, and the picture is loaded with 4 dp
            // corners and a placeholder.
            public void bindItem(Context context, View view, int position, BannerData item) {
                ImageView iv = view.findViewById(R.id.banner_image_iv);
                TextView tabView = view.findViewById(R.id.banner_tag_tv);
                TextView nameView = view.findViewById(R.id.banner_name_tv);

                // With a null item, the page's views keep whatever they showed before.
                if (item != null) {
                    if (TextUtils.isEmpty(item.getTag())) {
                        tabView.setVisibility(View.GONE);
                    } else {
                        tabView.setVisibility(View.VISIBLE);
                        tabView.setText(TextEllipsizer.ellipsize(item.getTag(), 12));
                    }
                    nameView.setText(item.getBannerTitle());
                    ImageLoader.loadImageWithBothResources(mActivity,
                            item.getPictureUrl(), UIUtil.dip2px(4f), R.drawable.banner_placeholder_4_1, iv);
                }

            }

        }, bannerDataList);

        banner.setOnPageStateChangeListener(new CustomBanner.OnPageStateChangeListener() {
            @Override
            public void onPageSelected(int position, Object item) {
                onBannerChange(position, (BannerData) item);
            }

            @Override
            public void onPageClick(int position, Object item) {
                onBannerClick(position, (BannerData) item);
            }

            public void onBannerChange(int position, BannerData item) {

            }

            // Passes the banner's jump type, target URL and news id to AdJumpHandler.showBanner,
            // which handles the navigation.
            public void onBannerClick(int position, BannerData item) {
                AdJumpHandler.showBanner(mActivity, item.getNewsJumpType(), item.getStepUrl(), item.getNewsId());
            }
        });

        banner.startTurning(10000);
        banner.notifyDataSetChanged();
    }

    /**
     * Switches to the loading view, then runs the same reload as pull-to-refresh.
     */
    private void onReloadClicked() {
        stateLayout.showLoadingView();
        refreshData();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_recommend_main;
    }

    /**
     * Finds the views, sets up refresh and load-more, and builds the adapter. The scroll listener
     * feeds visible ranges to watchQuotes, and the reload button calls onReloadClicked.
     */
    @Override
    protected void initBaseView(View view) {
        super.initBaseView(view);
        stateLayout = view.findViewById(R.id.state_layout);
        refreshLayout = view.findViewById(R.id.refreshLayout);
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setEnableLoadMore(true);
        refreshLayout.setOnLoadMoreListener(this);

        recyclerView = view.findViewById(R.id.mNewsRecyclerView);
        layoutManager = new RecyclerViewLinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        // Rows may not take focus, so a focusable child view cannot take focus away from the list.
        recyclerView.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);

        initAdapter();
        // Quotes are re-subscribed only when scrolling stops, not on every scroll frame.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    int firstItemPosition = layoutManager.findFirstVisibleItemPosition();
                    int lastItemPosition = layoutManager.findLastVisibleItemPosition();
                    // Whether or not the new visible range overlaps the last one, the whole new
                    // range is subscribed, since each watchQuotes call replaces the previous one.
                    // For example, going from 0..5 to 3..8 watches (3, 9). Because
                    // lastVisiblePosition starts at -1, the first idle scroll always takes the
                    // first branch.
                    if (firstItemPosition > lastVisiblePosition || lastItemPosition < firstVisiblePosition) {
                        lastVisiblePosition = lastItemPosition;
                        firstVisiblePosition = firstItemPosition;
                        watchQuotes(firstItemPosition, lastItemPosition + 1);
                    } else if (lastItemPosition != lastVisiblePosition) {
                        if (lastItemPosition > lastVisiblePosition) {
                            //往下滑
                            watchQuotes(firstItemPosition, lastItemPosition + 1);
                        } else {
                            //往上滑
                            watchQuotes(firstItemPosition, lastItemPosition + 1);
                        }
                        lastVisiblePosition = lastItemPosition;
                        firstVisiblePosition = firstItemPosition;
                    }
                }
            }
        });
        // The state layout's reload action goes through onReloadClicked, which shows the loading
        // view before requesting.
        stateLayout.setOnReloadListener(this::onReloadClicked);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    /**
     * Registers one layout per row class: BannerListBean, IpoGuideItem and NewsBean. It then
     * attaches the adapter to recyclerView and hands it the items list.
     */
    private void initAdapter() {
        adapter = SlimAdapter.create()
                .register(R.layout.item_information_banner, BannerListBean.class, (data, injector) -> {
                    bindBannerInjector(data, injector);
                })
                .register(R.layout.item_ipo_guide_view, IpoGuideItem.class, (data, injector) -> {
                    bindIpoGuideItem(data, injector);
                })
                .register(R.layout.item_news, NewsBean.class, new SlimInjector<NewsBean>() {
                    @Override
                    public void onInject(final NewsBean item, IViewInjector injector) {
                        View newsLineView = injector.findViewById(R.id.news_line_view);
                        View newsRefreshLl = injector.findViewById(R.id.ll_news_refresh);
                        RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) injector.itemView().getLayoutParams();
                        // Compares by reference with the last element of newsList: only that row
                        // gets a 30 dp bottom margin and no divider line.
                        if (item == newsList.get(newsList.size() - 1)) {
                            //设置新闻正文item列表的最后一条item下边距
                            params.setMargins(0, 0, 0, UIUtil.dip2px(30));
                            newsLineView.setVisibility(View.GONE);
                        } else {
                            params.setMargins(0, 0, 0, 0);
                            newsLineView.setVisibility(View.VISIBLE);
                        }
                        newsRefreshLl.setOnClickListener(v -> onRefreshClick(v));
                        //是标记为top的历史数据的第一条则展示刷新item
                        if (item.isHistoryLine()) {
                            // The flag is set in requestNews on the item that was last before a
                            // load-more page was added, so the refresh strip appears at the end of
                            // the earlier data; tapping it calls onRefreshClick.
                            newsRefreshLl.setVisibility(View.VISIBLE);
                            newsLineView.setVisibility(View.GONE);
                        } else {
                            newsRefreshLl.setVisibility(View.GONE);
                        }
                        final TextView newsTitleView = (TextView) injector.findViewById(R.id.news_title_tv);
                        ImageView newsSmallIv = (ImageView) injector.findViewById(R.id.news_small_iv);
                        View stockInfoView = injector.findViewById(R.id.stock_info_ll);
                        TextView stockNameView = (TextView) injector.findViewById(R.id.stock_name_tv);
                        TextView stockChgView = (TextView) injector.findViewById(R.id.stock_chg_tv);
                        ImageView newsBigIv = (ImageView) injector.findViewById(R.id.news_big_iv);
                        View newsMidView = injector.findViewById(R.id.news_mid_ll);
                        ImageView newsMid1Iv = (ImageView) injector.findViewById(R.id.news_mid_1_iv);
                        ImageView newsMid2Iv = (ImageView) injector.findViewById(R.id.news_mid_2_iv);
                        ImageView newsMid3Iv = (ImageView) injector.findViewById(R.id.news_mid_3_iv);
                        TextView newsLabelView = (TextView) injector.findViewById(R.id.news_label_tv);
                        TextView newsSourceView = (TextView) injector.findViewById(R.id.news_source_tv);
                        TextView newsTimesView = (TextView) injector.findViewById(R.id.news_times_tv);

                        // The close control is set to INVISIBLE rather than GONE, so it still
                        // takes up its space in the row.
                        injector.findViewById(R.id.news_close_view).setVisibility(View.INVISIBLE);

                        // Taps on the stock block are throttled, so a second tap within 500 ms of
                        // the first is ignored.
                        RxView.clicks(stockInfoView)
                                .throttleFirst(500, TimeUnit.MILLISECONDS)
                                .subscribe(new NextObserver<Unit>() {
                                    @Override
                                    public void onNext(@NonNull Unit clickEvent) {
                                        super.onNext(clickEvent);
                                        // OTC ETF items open a web page whose path ends with the
                                        // item's ETF id; all other items open the stock detail
                                        // screen for item.getStock().
                                        if (item.isOtcEtfStock()) {
                                            //进入webview 页面
                                            String url = "/hqzx/market/fund.html#/detail/" + item.getETFSinId();
                                            CommonWebViewActivity.start(mActivity, "", HttpDomainPath.buildWebUrl(url));
                                        } else {
                                            StockDetailActivity.startActivity(mActivity, item.getStock());
                                        }
                                    }
                                });

                        //判断是否已读
                        if (NewsReadManager.getInstance().isRead(item).isRead()) {
                            // Read news gets the third text colour and unread news the default
                            // one; onNewsClick applies the read colour at once, without waiting
                            // for a rebind.
                            newsTitleView.setTextColor(ResUtils.getColor(mActivity, R.color.dark_third_text_color));
                        } else {
                            newsTitleView.setTextColor(ResUtils.getColor(mActivity, R.color.dark_default_text_color));
                        }
                        injector.itemView().setOnClickListener(v -> onNewsClick(item, newsTitleView, v));

                        // With three or more images, only the first three are shown, as small
                        // thumbnails, and the title is limited to 2 lines. With one or two images,
                        // the first is shown as a single thumbnail. With none, only the title is
                        // shown, in 2 lines.
                        if (item.getImgList() != null && !item.getImgList().isEmpty()) {
                            if (item.getImgList().size() >= 3) {
                                //多图哪怕有股票也只有两行
                                newsTitleView.setMaxLines(2);
                                newsSmallIv.setVisibility(View.GONE);
                                newsMidView.setVisibility(View.VISIBLE);
                                newsMid2Iv.setVisibility(View.GONE);
                                newsMid3Iv.setVisibility(View.GONE);
                                ImageLoader.loadRoundedImage(mActivity, item.getImgList().get(0), 5, newsMid1Iv);
                                newsMid2Iv.setVisibility(View.VISIBLE);
                                ImageLoader.loadRoundedImage(mActivity, item.getImgList().get(1), 5, newsMid2Iv);
                                newsMid3Iv.setVisibility(View.VISIBLE);
                                ImageLoader.loadRoundedImage(mActivity, item.getImgList().get(2), 5, newsMid3Iv);
                            } else {
                                // In the single-image case, the title gets 3 lines only when there
                                // is no stock name, since the stock block then stays hidden.
                                newsSmallIv.setVisibility(View.VISIBLE);
                                ImageLoader.loadRoundedImage(mActivity, item.getImgList().get(0), 5, newsSmallIv);
                                //单图没有股票的话就显示3行
                                newsMidView.setVisibility(View.GONE);
                                if (TextUtils.isEmpty(item.getStockName())) {
                                    newsTitleView.setMaxLines(3);
                                } else {
                                    //只根据是否答应股票来的
                                    newsTitleView.setMaxLines(2);
                                }
                            }
                        } else {
                            newsSmallIv.setVisibility(View.GONE);
                            newsMidView.setVisibility(View.GONE);
                            newsTitleView.setMaxLines(2);
                        }
                        // The large image is hidden for every item in this feed.
                        newsBigIv.setVisibility(View.GONE);

                        //根据有无关联股票决定是否显示股票
                        if (!TextUtils.isEmpty(item.getStockName())) {
                            stockInfoView.setVisibility(View.VISIBLE);
                        } else {
                            stockInfoView.setVisibility(View.GONE);
                        }

                        // Name and change share one colour, which AdJumpHandler.getPriceColor
                        // picks from the numeric change value.
                        stockNameView.setTextColor(AdJumpHandler.getPriceColor(item.getStockChgValue()));
                        stockChgView.setTextColor(AdJumpHandler.getPriceColor(item.getStockChgValue()));

                        //标签优先级：置顶 > 普通标签
                        if (item.getNewsType() == 3) {
                            // newsType 3 shows the place_top text and takes precedence, so a
                            // type-3 item with a tag does not show the tag.
                            newsLabelView.setText(getResources().getString(R.string.place_top));
                            newsLabelView.setVisibility(View.VISIBLE);
                        } else if (!TextUtils.isEmpty(item.getTag())) {
                            newsLabelView.setVisibility(View.VISIBLE);
                            newsLabelView.setText(item.getTag());
                        } else {
                            newsLabelView.setVisibility(View.GONE);
                        }

                        if (TextUtils.isEmpty(item.getSource())) {
                            newsSourceView.setVisibility(View.GONE);
                        } else {
                            newsSourceView.setVisibility(View.VISIBLE);
                        }

                        newsTitleView.setText(item.getTitle());
                        stockNameView.setText(item.getStockName());
                        stockChgView.setText(item.getStockChg());
                        newsSourceView.setText(item.getSource());
                        newsTimesView.setText(DateUtil.getNewsPublishTime(item.getPublishTime()));

                        ImageView ivSummary = (ImageView) injector.findViewById(R.id.aiView);
                        // The AI summary button is bound per row with this fragment and the news
                        // id.
                        AiChatHelper.bindSummaryButton(ivSummary, RecommendNewsFlash.this, item.getNewsId());
                    }

                    // Same behaviour as scrollToTopAndRefresh: jump to the top, then autoRefresh
                    // shows the header and triggers onRefresh.
                    private void onRefreshClick(View v) {
                        recyclerView.scrollToPosition(0);
                        refreshLayout.autoRefresh();
                    }

                    // Marks the item read before opening the detail page, so the title colour is
                    // already changed when the user comes back.
                    private void onNewsClick(final NewsBean item, final TextView newsTitleView, View itemView) {
                        NewsReadManager.getInstance().markRead(item);
                        newsTitleView.setTextColor(ResUtils.getColor(mActivity, R.color.dark_third_text_color));
                        InfoDetailActivity.start(mActivity, "", 1, item.getNewsId(), item.getAlgorithm());
                    }
                })
                .attachTo(recyclerView);
        // Without this call the adapter would have no data; later changes go into items and then
        // notifyDataSetChanged.
        adapter.updateData(items);

    }

    /**
     * The IPO entry row carries no data; tapping anywhere on it opens the new-stock centre.
     */
    private void bindIpoGuideItem(IpoGuideItem item, IViewInjector injector) {
        injector.itemView().setOnClickListener(v -> onStockCenterClick(v));
    }

    private void onStockCenterClick(View view) {
        NewStockCenterActivity.startDefault(mActivity);
    }

    /**
     * Each bind of the banner row rebuilds the whole banner setup from the row's current page
     * list.
     */
    private void bindBannerInjector(BannerListBean data, IViewInjector injector) {
        bindBannerItem(injector, data.getBannerDataList());
    }

    /**
     * Order matters: size first, then the page factory and listeners, then bindBanner, whose
     * visibility and turning settings are applied last.
     */
    private void bindBannerItem(IViewInjector injector, List bannerDataList) {
        CustomBanner customBanner = (CustomBanner) injector.findViewById(R.id.banner);
        customBanner.startTurning(5000);
        adjustBannerSize(customBanner);
        setupBanner(customBanner);
        bindBanner(customBanner, bannerDataList);
    }

    /**
     * A LinearLayoutManager is needed because the scroll listener calls
     * findFirstVisibleItemPosition and findLastVisibleItemPosition.
     */
    private LinearLayoutManager layoutManager;

    /**
     * Subscribes to realtime quotes for adapter rows in [fromIndex, toIndex), the upper bound
     * exclusive; for example, rows 0 to 5 are watched with (0, 6). Stocks are grouped by US, HK
     * and HS market, and each group gets its own stream with the user's permission for that
     * market. If the range has no watchable stock, the method returns before disposing
     * quoteDisposable, so the previous subscription keeps running.
     */
    private void watchQuotes(int fromIndex, int toIndex) {
        ArrayList<Stock> needSubStockPriceList = new ArrayList<>();
        // The index is also capped by getItemCount, so a range past the end of the list is cut
        // short safely; rows that are not NewsBean, such as the banner and the IPO entry, are
        // skipped.
        for (int i = fromIndex; i < toIndex && i < adapter.getItemCount(); i++) {
            if(!(adapter.getItem(i) instanceof NewsBean)) continue;
            NewsBean bean = (NewsBean) adapter.getItem(i);
            if (bean != null && bean.getRelationStocks() != null && !bean.getRelationStocks().isEmpty() && !bean.isOtcEtfStock()) {
                needSubStockPriceList.add(bean.getStock());
            }
        }
        if (needSubStockPriceList.isEmpty()) {
            return;
        }
        // A stock that is neither US, HK nor HS falls into no group and is not watched.
        List<Stock> hKStockList = new ArrayList<>();
        List<Stock> usStockList = new ArrayList<>();
        List<Stock> cnStockList = new ArrayList<>();
        for (Stock stock : needSubStockPriceList) {
            if (stock != null) {
                if (stock.isUSStock()) {
                    usStockList.add(stock);
                } else if (stock.isHKStock()) {
                    hKStockList.add(stock);
                } else if (stock.isHSStock()) {
                    cnStockList.add(stock);
                }
            }
        }

        // Empty market groups get no stream, so the merge below only holds markets that have
        // stocks.
        List<Observable<RealtimeStream>> observableList = new ArrayList<>();
        if (!hKStockList.isEmpty()) {
            RealtimeStream hKStockDomainModel =
                    QuoteManager.buildRealtimeStream(hKStockList,
                            1, false, SingleManager.getUserInfo().getHKQuotePermission());
            observableList.add(QuoteModelHelper.getQuoteManager().beginWatchStream(hKStockDomainModel));
        }

        if (!usStockList.isEmpty()) {
            RealtimeStream uSStockDomainModel =
                    QuoteManager.buildRealtimeStream(usStockList,
                            1, false, SingleManager.getUserInfo().getUSQuotePermission());
            observableList.add(QuoteModelHelper.getQuoteManager().beginWatchStream(uSStockDomainModel));
        }

        if (!cnStockList.isEmpty()) {
            RealtimeStream stockDomainModel = QuoteManager.buildRealtimeStream(cnStockList, 1, false,

                    SingleManager.getUserInfo().getHSQuotePermission());
            observableList.add(QuoteModelHelper.getQuoteManager().beginWatchStream(stockDomainModel));

        }

        if (observableList.isEmpty()) {
            return;
        }
        // The old stream is dropped only once a replacement is ready, so the last range stays live
        // until then.
        if (quoteDisposable != null && !quoteDisposable.isDisposed()) {
            quoteDisposable.dispose();
        }
        // mergeArrayDelayError holds back an error from one market until the other streams have
        // finished. The stream also ends at the fragment's STOP event and passes only successful
        // data-source events that carry quote infos.
        quoteDisposable = Observable.mergeArrayDelayError((Observable<RealtimeStream>[]) observableList.toArray(new Observable[0]))
                .compose(bindUntilEvent(FragmentEvent.STOP))
                .filter(DomainModelStream::isDataSource)
                .filter(DomainModelStream::isSuccessed)
                .filter(RecommendNewsFlash::hasQuoteInfos)
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext(realtimeStream -> {
                    // This runs in doOnNext, after observeOn, so the beans are changed on the
                    // main thread, together with the redraw in onQuoteUpdate.
                    applyQuoteChange(fromIndex, toIndex, realtimeStream);
                })
                .subscribe(this::onQuoteUpdate, this::onQuoteError);
    }

    /**
     * Used as a stream filter so that events without quotes cause no write and no redraw.
     */
    private static boolean hasQuoteInfos(RealtimeStream realtimeStream) {
        return realtimeStream.getInfos() != null && !realtimeStream.getInfos().isEmpty();
    }

    /**
     * The whole list is redrawn because the changed rows may be anywhere in the watched range.
     */
    private void onQuoteUpdate(RealtimeStream realtimeStream) {
        adapter.notifyDataSetChanged();
    }

    /**
     * For each quote, scans the same [fromIndex, toIndex) rows and writes the change into the
     * first related stock of every bean whose stock id matches. Beans whose related-stock list is
     * null or empty are skipped.
     */
    private void applyQuoteChange(int fromIndex, int toIndex, RealtimeStream realtimeStream) {
        List<QuoteInfo> list = realtimeStream.getInfos();
        if (list == null || list.isEmpty()) {
            return;
        }
        List<QuoteInfo> quoteInfoList = realtimeStream.getInfos();
        for (QuoteInfo quoteInfo : quoteInfoList) {
            // update quote
            for (int i = fromIndex; i < toIndex && i < adapter.getItemCount(); i++) {
                if(!(adapter.getItem(i) instanceof NewsBean)) continue;
                NewsBean bean = (NewsBean) adapter.getItem(i);
                if (bean != null && bean.getRelationStocks() != null && !bean.getRelationStocks().isEmpty()) {
                    // Only the first related stock is compared, so a quote for a second related
                    // stock never updates the row.
                    NewsBean.RelationStock relationStock = bean.getRelationStocks().get(0);
                    if (TextUtils.equals(quoteInfo.getStock().getId(), relationStock.getStockId())) {
                        // The rate is scaled by 100 and truncated toward zero; for example, a roc
                        // of 0.0567 stores 5, and -0.0567 stores -5.
                        relationStock.setChg((int)(quoteInfo.getQuote_data().getRoc() * 100.0));
                    }
                }
            }
        }
    }

    /**
     * Only logs; under RxJava an error ends the subscription, so prices stay frozen until the next
     * idle scroll calls watchQuotes again.
     */
    private void onQuoteError(Throwable throwable) {
        YXLog.e(TAG, throwable.getLocalizedMessage());
    }

    /**
     * Does nothing before the views exist; autoRefresh shows the header and calls back into
     * onRefresh, so the data is requested through refreshData.
     */
    @Override
    public void scrollToTopAndRefresh() {
        if (recyclerView == null || refreshLayout == null) {
            return;
        }
        recyclerView.scrollToPosition(0);
        refreshLayout.autoRefresh();
    }

    /**
     * Unlike scrollToTopAndRefresh, this requests the first page directly, without the pull-down
     * header.
     */
    @Override
    public void scrollToTopAndReload() {
        if (recyclerView == null) {
            return;
        }
        recyclerView.scrollToPosition(0);
        reload(false, false);
    }

    /**
     * Pull-to-refresh and autoRefresh both end here.
     */
    @Override
    public void onRefresh(@NonNull RefreshLayout refreshLayout) {
        refreshData();
    }

    /**
     * Clearing the cursor makes the request fetch the first page, which replaces newsList instead
     * of adding to it.
     */
    private void reload(boolean hasBanner, boolean hasIpoCenter) {
        lastNewsId = null;
        lastPublishTime = 0;
        requestNews(hasBanner, hasIpoCenter);
        // Turns the load-more footer back on after an earlier empty page marked the end of the
        // data.
        refreshLayout.setNoMoreData(false);
    }

    /**
     * 刷新数据
     */
    private void refreshData() {
        reload(false, false);
    }

    /**
     * 上拉加载更多新闻数据
     *
     * @param refreshLayout
     */
    @Override
    public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
        // The cursor comes from the last loaded item; if newsList is empty, it keeps its current
        // values, which are null and 0 after a reload.
        if (!newsList.isEmpty()) {
            lastNewsId = newsList.get(newsList.size() - 1).getNewsId();
            lastPublishTime = newsList.get(newsList.size() - 1).getPublishTime();
        }
        requestNews(false, true);
    }

    /**
     * 请求新闻数据
     *
     * @param isRefresh
     * @param isLoadMore
     */
    private void requestNews(final boolean isRefresh, final boolean isLoadMore) {
        // Cancels any earlier unfinished request, so a slower earlier response cannot overwrite or
        // add to the newer result.
        if (requestDisposable != null && !requestDisposable.isDisposed()) {
            //如果请求未完成
            requestDisposable.dispose();
            requestDisposable = null;
        }

        // Only a first-page request resets the end-of-data flag; load-more keeps it.
        if (!isLoadMore) {
            refreshLayout.setNoMoreData(false);
        }
        // The language code is 1 only when the ZHT feature is supported and CN is not; every other
        // combination sends 0.
        boolean isSupportZht = SingleManager.getFeatureStrategy().isSupportFeature(Feature.OPTIONAL_ZHT);
        boolean isSupportCN = SingleManager.getFeatureStrategy().isSupportFeature(Feature.OPTIONAL_CN);
        int langType;
        if (isSupportZht && !isSupportCN) {
            langType = 1;
        } else {
            langType = 0;
        }
        //刷新时最后一条数据的id为null
        new InformationLoader().getRecommendFlashNews(tabId, lastNewsId, lastPublishTime, langType)
                .compose(bindToLifecycle())
                .subscribe(new ResponseObserver<BaseResponse<RecommendNewsFlashResponse>>() {
                    // The disposable is stored right away so that a new request or hiding the tab
                    // can cancel this one while it is still running.
                    @Override
                    public void onSubscribe(Disposable disposable) {
                        super.onSubscribe(disposable);
                        requestDisposable = disposable;
                    }

                    @Override
                    public void onNext(BaseResponse<RecommendNewsFlashResponse> response) {
                        super.onNext(response);
                        // A non-success response changes no data and only ends the refresh and
                        // load-more animations, with load-more marked as failed.
                        if (response.isSuccess()) {
                            RecommendNewsFlashResponse resData = response.getData();
                            List<NewsBean> beans = resData.getNewsBeanList();
                            if (beans != null && !beans.isEmpty()) {
                                // Every returned item is passed to NewsReporter when that
                                // singleton is registered; without it, reporting is skipped.
                                for (NewsBean newsBean : beans) {
                                    //上报数据
                                    NewsReporter newsReporter = SingleManager.getSingle(NewsReporter.class);
                                    if(newsReporter != null) newsReporter.report(newsBean.getNewsId(), newsBean.getAlgorithm());
                                }
                                // A first page replaces the list and is written to the per-tab
                                // cache that loadCachedData reads. Load-more pages are added to
                                // the list but not cached.
                                if (!isLoadMore) {
                                    newsList.clear();
                                    newsList.addAll(beans);
                                    NewsCachePrefs.saveRecommendFlashIds(beans, tabId);
                                } else {
                                    // All old flags are cleared first, so only the boundary before
                                    // the newest page shows the refresh strip.
                                    clearHistoryLines();
                                    //只显示上一次到这一次接口请求到达之后所有数据前的第一条的刷新
                                    if (!newsList.isEmpty()) {
                                        newsList.get(newsList.size() - 1).setHistoryLine(true);
                                    }
                                    newsList.addAll(beans);
                                }
                                updateItemList(false);
                            } else if (!isLoadMore) {
                                // An empty first page empties the list, so updateItemList shows
                                // the empty view when there is no banner or IPO row either.
                                newsList.clear();
                                updateItemList(false);
                            }
                            if (isRefresh) {
                                for (int i = 0; i < items.size(); i++) {
                                    Object obj = items.get(i);
                                }
                            }
                            // Both animations are finished whatever the request type; an empty
                            // page also marks that there is no more data to load.
                            refreshLayout.finishRefresh();
                            refreshLayout.finishLoadMore(0, true, beans == null || beans.isEmpty());
                        } else {
                            refreshLayout.finishRefresh();
                            refreshLayout.finishLoadMore(false);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // The list is rebuilt from what is already loaded, so cached or earlier
                        // rows stay visible after a failed request.
                        super.onError(e);
                        refreshLayout.finishRefresh();
                        refreshLayout.finishLoadMore();
                        updateItemList(true);
                        //当第一页请求失败且又没有缓存数据的时候
                        if (adapter.getItemCount() == 0) {
                            // updateItemList has already shown the error view for an empty list;
                            // when offline, it is replaced by the timeout view.
                            if (NetUtil.isNetWorkConnected(getContext())) {
                                showErrorState();
                            } else {
                                showTimeoutState();
                            }
                        }
                    }
                });
    }

    /**
     * 清除当前所有item的历史刷新标志位
     */
    private void clearHistoryLines() {
        // Resets the flag that onInject reads to show the refresh strip.
        for (NewsBean newsBean : newsList) {
            newsBean.setHistoryLine(false);
        }
    }

    /**
     * 通知列表更新
     */
    private void updateItemList(boolean isError) {
        // Rebuilds items from scratch in a fixed order. Here bannerListBean is only set by
        // loadCachedData, so the banner row exists only when a banner was cached. Load-more stays
        // on only when the list shows rows.
        items.clear();
        if (bannerListBean != null) {
            items.add(bannerListBean);
        }
        // tabId 为 1004 时添加新股入口
        if (1004 == tabId) {
            // A new marker object is added on each rebuild; it has no fields, so only its class
            // matters to the adapter.
            items.add(new IpoGuideItem());
        }
        if (!newsList.isEmpty()) {
            items.addAll(newsList);
        }
        // An empty list shows the error view after a failed request and the empty view after a
        // successful one.
        if (items.isEmpty()) {
            if (isError) {
                showErrorState();
            } else {
                showEmptyState();
            }
        } else {
            showSuccessState();
        }
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Empty marker type that lets the adapter pick the IPO entry layout; rows of this type are
     * only added when tabId is 1004.
     */
    class IpoGuideItem {

    }

    /**
     * Only the success state leaves load-more on; the empty, error and timeout states below all
     * turn it off.
     */
    protected void showSuccessState() {
        stateLayout.showSuccessView();
        refreshLayout.setEnableLoadMore(true);
    }

    protected void showEmptyState() {
        stateLayout.showEmptyView();
        refreshLayout.setEnableLoadMore(false);
    }

    protected void showErrorState() {
        stateLayout.showErrorView();
        refreshLayout.setEnableLoadMore(false);
    }

    protected void showTimeoutState() {
        stateLayout.showTimeoutView();
        refreshLayout.setEnableLoadMore(false);
    }

    /**
     * The first time the tab is shown, the cached data is loaded and the first page requested.
     * Hiding it cancels only the news request; the quote stream stops at STOP instead.
     */
    @Override
    protected void onVisibleChange(boolean isVisible) {
        super.onVisibleChange(isVisible);
        if (!isVisible) {
            if (requestDisposable != null && !requestDisposable.isDisposed()) {
                requestDisposable.dispose();
                requestDisposable = null;
            }
            return;
        }
        // Cache and first fetch happen only on the first time the tab becomes visible; later, a
        // pull-to-refresh cut off by hiding starts again. loaded is reset in onDestroyView, so a
        // recreated view loads again.
        if (!loaded) {
            loaded = true;
            loadCachedData();
            refreshData();
        } else if (refreshLayout.isRefreshing()) {
            refreshData();
        }
    }

    /**
     * Resetting loaded makes the next onVisibleChange(true) reload the cache and the first page
     * into the new views.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        loaded = false;
    }
}
