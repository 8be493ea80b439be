/*
 * Runs the stock search screen. Before the user types, it shows a list built from search history
 * plus optional fund, recommendation and multi-asset sections. As the user types, it builds a
 * StocksStream whose markets and type filters depend on searchType and the intent extras, and it
 * shows the matching stocks in a second list. Each new keystroke cancels the pending request, and
 * a reply is shown only if its keyword still matches the adapter's keyword. Picking a result
 * either posts a StockEvent and finishes (types 1 and 4), opens a fund web page, or opens stock
 * detail, and it moves the stock to the front of a history list of at most 50 that is saved
 * through StockCacheManager. A PageEvent naming this class finishes it.
 */
package com.fentalor.stock.module.quote.search;

import android.content.Intent;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fentalor.stock.R;
import com.fentalor.stock.bean.EmptyItemBean;
import com.fentalor.stock.bean.HistoryHeaderBean;
import com.fentalor.stock.bean.EnvChangeHelper;
import com.fentalor.stock.bean.PopularStocksBean;
import com.fentalor.stock.module.quote.api.bean.MultiassetBean;
import com.fentalor.stock.module.quote.api.response.FundHomePageResponse;
import com.fentalor.stock.module.quote.api.response.MultiFinanceResponse;
import com.fentalor.stock.module.quote.api.response.SearchRecommendResponse;
import com.fentalor.stock.module.quote.search.adpter.ETFAdapter;
import com.fentalor.stock.module.quote.search.adpter.SearchAdapter;
import com.fentalor.stock.module.quote.search.view.StockFlowLayout;
import com.fentalor.stock.module.quote.stockquote.StockDetailActivity;
import com.fentalor.stock.module.web.CommonWebViewActivity;
import com.fentalor.stock.utils.AdJumpHandler;
import com.fentalor.stock.utils.ImageLoader;
import com.fentalor.stock.utils.LoginChecker;
import com.fentalor.stock.utils.tip.Tip;
import com.fentalor.stock.utils.DateParser;
import com.fentalor.stock.utils.ResUtils;
import com.fentalor.stock.utils.DensityUtil;
import com.fentalor.stock.views.recycler.SlimAdapter;
import com.fentalor.stock.views.recycler.inject.IViewInjector;
import com.fentalor.stock.views.state.StateLayout;
import com.fentalor.stock.views.SimpleTextWatcher;
import com.yx.basic.base.BaseActivity;
import com.yx.basic.base.BaseApplication;
import com.yx.basic.common.HttpDomainPath;
import com.yx.basic.common.SingleManager;
import com.yx.basic.common.feature.Feature;
import com.yx.basic.common.feature.IFeatureStrategy;
import com.yx.basic.common.rx.NextObserver;
import com.yx.basic.common.rx.SingleNextObserver;
import com.yx.basic.model.quote.QuoteModelHelper;
import com.yx.basic.utils.Check;
import com.yx.quote.domainmodel.manager.QuoteManager;
import com.yx.quote.domainmodel.model.Stock;
import com.yx.quote.domainmodel.stream.StocksStream;

import jump.AppJumpHelper;
import stockgroup.StockGroupHelper;

import stockcache.StockCacheManager;

import event.StockEvent;
import event.PageEvent;

import com.trello.rxlifecycle4.android.ActivityEvent;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

public class SearchActivity extends BaseActivity implements SearchAdapter.OnStockSelectListener {
    /**
     * Passed as the second exclude filter to buildStocksStream, only in the default search branch
     * (searchType other than 1 and 3).
     */
    private static final int[] FILTER_TWO = {202};
    private RecyclerView fundRecycler;
    private int searchType;//3：仅美股
    private String searchMarket;
    /**
     * Market whitelist from the intent. When it is non-empty, it replaces the markets derived from
     * searchMarket in search and drops history entries in isFilteredOut.
     */
    private List searchMarkets;
    private int groupId;
    private String groupName;
    private ViewGroup afterSearchLayout;

    private RecyclerView resultRecycler;

    private SearchAdapter searchAdapter;

    /**
     * Counts refreshDisplay calls. The empty placeholder row is only added from the fifth call on.
     */
    private int refreshCount;
    protected StateLayout stateLayout;

    private EditText searchInput;
    private MultiFinanceResponse multiFinanceData;
    private FundHomePageResponse.NormalFundBean fundData;
    private SearchRecommendResponse recommendData;
    private SlimAdapter slimAdapter;
    /**
     * Tag of the fund section title row. onFundTitleMore reacts only to a title carrying this tag.
     */
    private final String fundTag = "fund";
    private ImageView clearButton;
    private ETFAdapter etfAdapter;

    private StockGroupHelper optStockHelper;

    /**
     * Subscription of the latest search request, kept so cancelSearch can drop it when the text
     * changes or the screen is destroyed.
     */
    private Disposable  searchDisposable;

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The keyboard is hidden only when the press lands outside both the focused view and the
        // clear button, so tapping clear keeps the keyboard open.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (isShouldHideInput(v, ev)) {
                if(isShouldHideInput(clearButton, ev)){
                    hideKeyboard(v);//隐藏键盘
                }
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    /***
     * 是否隐藏输入法
     *
     * */
    @Override
    protected boolean isShouldHideInput(View v, MotionEvent event) {
        // Search type 4 never hides the keyboard on outside touches.
        if(searchType == 4){
            return false;
        }
        if (v != null) {
            int[] leftTop = {0, 0};
            // 获取输入框当前的location位置
            v.getLocationInWindow(leftTop);
            int left = leftTop[0];
            int top = leftTop[1];
            int bottom = top + v.getHeight();
            int right = left + v.getWidth();
            // Points on the view's edge count as outside because the comparisons are strict.
            // Example: a view at (100,200) sized 300x50 spans x 100–400 and y 200–250, so a touch
            // at (150,220) returns false and one at (100,220) returns true.
            return !(event.getX() > left && event.getX() < right
                    && event.getY() > top && event.getY() < bottom);
        }
        return false;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_search_new;
    }

    @Override
    protected void initBaseData() {
        super.initBaseData();
        Intent intent = getIntent();
        // Missing extras leave searchType at -1, which takes the default branches everywhere, as
        // do all values other than 1, 3 and 4.
        searchType = intent.getIntExtra("key_search_type", -1);
        searchMarket = intent.getStringExtra("key_search_market");
        searchMarkets = intent.getStringArrayListExtra("key_search_markets");
        groupId = intent.getIntExtra("group_id", 0);
        groupName = intent.getStringExtra("group_name");
    }

    @Override
    protected void initBaseView() {
        optStockHelper = new StockGroupHelper(this, null);

        clearButton =  findViewById(R.id.search_clear_iv);
        // The clear button starts hidden when optional import is unsupported or when searching US
        // stocks only. The text watcher below can show it again.
        if(!SingleManager.getFeatureStrategy().isSupportFeature(Feature.OPTIONAL_IMPORT)){
            clearButton.setVisibility(View.GONE);
        }
        if(searchType == 3){
            clearButton.setVisibility(View.GONE);
        }
        clearButton.setOnClickListener(this::onClearClick);
        View cancelView = findViewById(R.id.search_cancel_tv);
        if(cancelView != null) {
            cancelView.setOnClickListener(this::onCancelClick);
        }
        searchInput = findViewById(R.id.search_key_et);
        searchInput.requestFocus();
        // The selected state carries the meaning of the button for onClearClick: selected means
        // text is present and a click clears it; unselected means a click opens the picture import
        // screen. The watcher touches fundRecycler and afterSearchLayout, which are assigned
        // further down, so the text must not change before they are set.
        searchInput.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
                if (!TextUtils.isEmpty(text)) {
                    clearButton.setVisibility(View.VISIBLE);
                    clearButton.setSelected(true);
                    search(text.toString());
                    fundRecycler.setVisibility(View.GONE);
                    afterSearchLayout.setVisibility(View.VISIBLE);
                } else {
                    cancelSearch();
                    if(searchType == 3){
                        clearButton.setVisibility(View.GONE);
                    }else {
                        clearButton.setVisibility(View.VISIBLE);
                    }
                    clearButton.setSelected(false);
                    fundRecycler.setVisibility(View.VISIBLE);
                    afterSearchLayout.setVisibility(View.GONE);
                }
            }
        });

        searchInput.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        searchInput.setOnEditorActionListener(this::onEditorAction);

        // Holds the pre-search list. The watcher swaps it with afterSearchLayout depending on
        // whether the input is empty.
        fundRecycler = (RecyclerView) findViewById(R.id.layout_fund);
        fundRecycler.setLayoutManager(new LinearLayoutManager(this));
        // Each bean class picks its own layout and binder. Rows are supplied by refreshDisplay
        // through updateData.
        slimAdapter = SlimAdapter.create()
                .register(R.layout.layout_search_flow, HistoryHeaderBean.class, new SearchActivityInjector(this))
                .register(R.layout.layout_search_flow, PopularStocksBean.class, this::bindPopular)
                .register(R.layout.layout_item_title, EnvChangeHelper.class, this::bindTitle)
                .register(R.layout.layout_search_fund, FundHomePageResponse.NormalFundBean.DataBean.class, this::bindFundItem)
                .register(R.layout.layout_search_investment, SearchRecommendResponse.ListBean.ItemsBean.class, this::bindRecommend)
                .register(R.layout.layout_search_multi_finance, MultiassetBean.class, this::bindMultiFinance)
                .register(R.layout.layout_search_empty, EmptyItemBean.class, this::bindEmpty)
                .attachTo(fundRecycler);

        afterSearchLayout = findViewById(R.id.layout_after_search);

        stateLayout = findViewById(R.id.layout_state);
        stateLayout.showSuccessView();
        TextView mAnyContent = stateLayout.getEmptyTextView();
        mAnyContent.setText(R.string.search_empty);
        ResUtils.setTopDrawableSized(this, mAnyContent, R.drawable.ic_search_empty, DensityUtil.dp2px(120), DensityUtil.dp2px(130));

        resultRecycler = findViewById(R.id.recycler_view);
        resultRecycler.setLayoutManager(new LinearLayoutManager(this));
        // The adapter gets the resultStocks list itself, so showResults refills that same list in
        // place and only has to notify.
        searchAdapter = new SearchAdapter(this, resultStocks, this);
        searchAdapter.setSearchType(searchType);
        resultRecycler.setAdapter(searchAdapter);

        searchAdapter.setOnItemClickListener(this::onResultClick);
        etfAdapter = new ETFAdapter(null,this);

        loadHistory();

        // The subscription is tied to the DESTROY lifecycle event, and isSelfEvent keeps only page
        // events that name this class.
        SingleManager.getRxBus().toAutoLifecycleObservable(this, PageEvent.class, ActivityEvent.DESTROY)
                .observeOn(AndroidSchedulers.mainThread())
                .filter(SearchActivity::isSelfEvent)
                .subscribe(new NextObserver() {
                    @Override
                    public void onNext(Object o) {
                        onFinishEvent((PageEvent) o);
                    }

                    private void onFinishEvent(PageEvent pageEvent) {
                        SearchActivity.this.finish();
                    }
                });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Redraws existing results when returning to the screen, so rows that depend on outside
        // state are refreshed.
        if (resultStocks != null && !resultStocks.isEmpty()) {
            searchAdapter.notifyDataSetChanged();
        }
    }

    private void bindTitle(EnvChangeHelper data, IViewInjector injector) {
        injector.text(R.id.tv_title, data.getTitle());
        injector.text(R.id.tv_sub_title, data.getSubTitle());
        // Subtitle and "more" views collapse when their text is empty, so plain section titles
        // show only the heading.
        injector.visibility(R.id.tv_sub_title, Check.isEmpty(data.getSubTitle()) ? View.GONE : View.VISIBLE);
        injector.text(R.id.tv_more, data.getMore());
        injector.visibility(R.id.tv_more, Check.isEmpty(data.getMore()) ? View.GONE : View.VISIBLE);
        injector.itemView().setOnClickListener(v -> onFundTitleMore(data, v));
    }

    private void onFundTitleMore(EnvChangeHelper data, View v) {
        // Only the fund section title navigates, and only after the login check passes.
        // Recommendation and multi-asset titles carry a null tag and do nothing.
        if (TextUtils.equals(fundTag, data.getTag())) {
            if (LoginChecker.check()) {
                AppJumpHelper.jump(this, "fentaLor-goto://main_fund");
            }
        }
    }

    private void bindEmpty(EmptyItemBean data, IViewInjector injector) {
        injector.text(R.id.tv_empty, data.getText());
        TextView mAnyContent = injector.findViewById(R.id.tv_empty);
        ResUtils.setTopDrawableSized(this, mAnyContent, R.drawable.ic_search_empty, DensityUtil.dp2px(120), DensityUtil.dp2px(130));
    }

    /** Binds the history row for SearchActivityInjector. */
    static void injectItem(SearchActivity activity, Object item, IViewInjector injector) {
        activity.bindHistory((HistoryHeaderBean) item, injector);
    }

    private void bindHistory(HistoryHeaderBean data, IViewInjector injector) {
        StockFlowLayout flowLayout = injector.findViewById(R.id.layout_stock_flow);
        flowLayout.setTitle(ResUtils.getString(R.string.search_history));
        flowLayout.setCallBack(this::onHistoryClick);
        flowLayout.getMoreV().setOnClickListener(v -> toggleFlowFold(flowLayout, v));
        flowLayout.getClearV().setOnClickListener(this::clearHistory);
        flowLayout.resetStocks(historyStocks);
    }
    private void bindPopular(PopularStocksBean data, IViewInjector injector) {
        StockFlowLayout flowLayout = injector.findViewById(R.id.layout_stock_flow);
        flowLayout.showClear(false);
        flowLayout.setTitle(ResUtils.getString(R.string.popular_searches));
        flowLayout.getMoreV().setOnClickListener(v -> toggleFlowFoldPopular(flowLayout, v));
        flowLayout.setCallBack(this::onHistoryStockClick);
        // popular entries are never added to the display list
        throw null;
    }
    private void bindFundItem(FundHomePageResponse.NormalFundBean.DataBean data, IViewInjector injector) {
        // refreshDisplay stores each fund's index in position, so the first fund gets the gold
        // icon and all later ones the silver icon.
        injector.image(R.id.iv_logo, data.position == 0 ? R.drawable.ic_fund_gold : R.drawable.ic_fund_silver);
        injector.text(R.id.tv_title, data.title);
        injector.text(R.id.tv_profit, data.getProfit());
        injector.textColor(R.id.tv_profit, data.getProfitColor());
        injector.text(R.id.tv_desc, data.getTypeDesc());
        injector.text(R.id.tv_profit_type, data.apyTypeName);
        injector.itemView().setOnClickListener(v -> onFundItemClick(data, v));
    }

    private void bindRecommend(SearchRecommendResponse.ListBean.ItemsBean data, IViewInjector injector) {
        ImageLoader.loadImage( this, data.icon,
                R.drawable.icon_multi_default, injector.findViewById(R.id.iv_logo));
        injector.text(R.id.tv_name, data.title);
        injector.text(R.id.tv_desc, data.subTitle);
        injector.itemView().setOnClickListener(v -> openRecommendItem(data, v));
    }
    private void bindMultiFinance(MultiassetBean data, IViewInjector injector) {
        RecyclerView recycleView =injector.findViewById(R.id.recycler_view);
        recycleView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        // A single etfAdapter is shared by every multi-finance row. The adapter is only reattached
        // when the row's RecyclerView holds a different one.
        if (recycleView.getAdapter() != etfAdapter) {
            recycleView.setAdapter(etfAdapter);
        }
        // Each bind replaces the shared adapter's data with this row's blocks.
        etfAdapter.setData(data.getBlocks());
    }
    private static void openRecommendItem(SearchRecommendResponse.ListBean.ItemsBean data, View v) {
        if(LoginChecker.check()){
            AdJumpHandler.handleJump(BaseApplication.getTopActivity(), data.jumpType, data.jumpUrl);
        }
    }

    private static boolean isSelfEvent(PageEvent pageEvent) {
        return Objects.equals(pageEvent.getPageName(), SearchActivity.class.getName());
    }
    private boolean onEditorAction(TextView v, int actionId, KeyEvent keyEvent) {
        if (EditorInfo.IME_ACTION_SEARCH == actionId) {
            // The search key acts only when exactly one result is shown. With zero or several
            // results it just hides the keyboard and still consumes the action by returning true.
            if (resultStocks.size() == 1) {
                Stock stock = (Stock) resultStocks.get(0);
                addHistory(stock);
                if (searchType == 3) {
                    openStockDetail(stock);
                }else if(searchType == 1 || searchType == 4){
                    StockEvent stockEvent = new StockEvent(stock);
                    // Marks the event as market-limited whenever the caller passed a market, so
                    // the receiver knows the choice came from a restricted search.
                    stockEvent.setMarketLimited(!TextUtils.isEmpty(searchMarket));
                    SingleManager.getRxBus().post(stockEvent);
                    this.finish();
                }else {
                    openStockDetail(stock);
                }
            }
            hideKeyboard(searchInput);
            return true;
        }

        return false;
    }

    private void onCancelClick(View view) {
        onBackPressed();
    }

    /**
     * 搜索
     */
    private void search(String key) {
        // Runs only while key still equals the input text, so a stale key does nothing.
        if (TextUtils.equals(key, searchInput.getText().toString())) {
            searchAdapter.setKeyword(key);
            cancelSearch();
            // This local array shadows the searchMarkets field. The field is reached through
            // this.searchMarkets below.
            String[] searchMarkets = null;
            if (!TextUtils.isEmpty(searchMarket)) {
                // A market of sz, sh or hk widens the search to all three. Example: "hk" gives
                // {"sz","sh","hk"}, while "us" gives {"us"}.
                if("sz".equals(searchMarket)
                        ||"sh".equals(searchMarket)
                        || "hk".equals(searchMarket)) {
                    searchMarkets = new String[]{"sz","sh","hk"};
                }  else {
                    searchMarkets = new String[]{searchMarket};
                }
            }

            // A non-empty market list from the intent overrides whatever searchMarket produced
            // above.
            if(this.searchMarkets != null && !this.searchMarkets.isEmpty()){
                String[] filterMarkets = new String[this.searchMarkets.size()];
                searchMarkets = (String[]) this.searchMarkets.toArray(filterMarkets);
            }

            // When US quotes are not supported, the array is passed through DateParser.remove with
            // "us". An array left null skips this step.
            if (searchMarkets != null && !SingleManager.getFeatureStrategy().isSupportFeature(Feature.OPTIONAL_US)) {
                searchMarkets = DateParser.remove(searchMarkets, "us");
            }


            StocksStream stocksStream = null;
            // Type 1 uses the type set {1,2,3,4,5}, or {1,2,6} when a market was given, together
            // with the markets worked out above.
            if (searchType == 1) {
                int[] searchTypes = new int[]{1, 2, 3, 4, 5};
                if(!TextUtils.isEmpty(searchMarket)) {
                    searchTypes = new int[]{1, 2, 6};
                }
                stocksStream = QuoteManager.buildStocksStream(key, 0, 50, searchMarkets, null, searchTypes);
            } else if (searchType == 3) {
                String[] optMark = {"us"};
                stocksStream = QuoteManager.buildStocksStream(key, 0, 50, optMark, null, new int[]{1});
            } else {
                // The default search takes its markets and third exclude filter from the feature
                // strategy. The Integer list is copied into an int array of the same length and
                // order.
                IFeatureStrategy strategy = SingleManager.getFeatureStrategy();
                List<Integer> excludeTypeList3 = strategy.getExcludeType3();
                int[] filterThree = new int[excludeTypeList3.size()];
                for (int i = 0; i < excludeTypeList3.size(); i++) {
                    filterThree[i] = excludeTypeList3.get(i);
                }
                List searchMarketList = strategy.getSearchMarket();
                String[] strings = new String[searchMarketList.size()];
                strings = (String[]) searchMarketList.toArray(strings);
                stocksStream = QuoteManager.buildStocksStream(key, 0, 50, strings, null, null, null, null, 0, null, FILTER_TWO, filterThree);
            }
            // With ZHT supported and CN not, the stream is told to exclude non-SHSC stocks.
            if (SingleManager.getFeatureStrategy().isSupportFeature(Feature.OPTIONAL_ZHT)
                    && !SingleManager.getFeatureStrategy().isSupportFeature(Feature.OPTIONAL_CN)) {
                stocksStream.setExcludeNotSHSC(1);
            }

            // The 500 ms delay lets cancelSearch on the next keystroke drop a request that has not
            // been sent yet, so fast typing mostly queries only the latest text.
            QuoteModelHelper.getQuoteManager().requestStream(stocksStream).delaySubscription(500, TimeUnit.MILLISECONDS)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new SingleNextObserver<StocksStream>() {
                        @Override
                        public void onError(Throwable e) {
                            super.onError(e);
                            Tip.showErrorToastById(R.string.network_error_try_again);
                        }

                        @Override
                        public void onSubscribe(Disposable d) {
                            super.onSubscribe(d);
                            searchDisposable = d;
                        }

                        @Override
                        public void onSuccess(StocksStream stocksStream) {
                            onStocksLoaded(stocksStream);
                        }

                        public void onStocksLoaded(StocksStream stocksStream) {
                            super.onSuccess(stocksStream);
                            if (stocksStream.isSuccessed()) {
                                //保险起见，检测输入框中的值和搜索结果匹配才显示
                                if (!stocksStream.getKeyword().equals(searchAdapter.getKeyword())) return;
                                if (stocksStream.getStocks() != null) {
                                    showResults(stocksStream.getStocks());
                                } else {
                                    showResults(null);
                                }
                            } else {
                                showResults(null);
                                // Any failure clears the results. Errors with code 806000, or with
                                // no error object, show no toast.
                                if (stocksStream.getError() != null && stocksStream.getError().getErrorCode() != 806000) {
                                    Tip.showErrorToastById(R.string.network_error_try_again);
                                }
                            }
                        }
                    });
        }
    }

    /**
     * 过滤数据
     */
    private boolean isFilteredOut(Stock stock) {
        // A null or empty whitelist keeps every stock. Otherwise a stock survives only if its
        // market is listed.
        if(this.searchMarkets != null
                && !this.searchMarkets.isEmpty()) {
            return !this.searchMarkets.contains(stock.getMarket());
        }
        return false;
    }

    private void openStockDetail(Stock stock) {
        // Posts a PageEvent naming StockDetailActivity before starting it, using the same
        // name-keyed event that finishes this screen in isSelfEvent.
        SingleManager.getRxBus().post(new PageEvent(StockDetailActivity.class.getName()));
        StockDetailActivity.startActivity(this, stock.getMarket(), stock.getCode());
    }

    private void cancelSearch() {
        if (searchDisposable != null
                && !searchDisposable.isDisposed()) {
            searchDisposable.dispose();
        }
    }

    @Override
    protected void onDestroy() {
        cancelSearch();
        super.onDestroy();
    }

    @Override
    public void onStockSelected(Stock stock) {

        // Toggles the stock: a stock not yet optional is added to groupId and recorded in history,
        // while an optional stock is removed using group 0.
        if (!SingleManager.getOptStockManager().isOptStock(stock)) {
            SingleManager.getOptStockManager().addStock(groupId, stock);
            addHistory(stock);
            // Groups with id above 10 are reported by their own name, and the rest as the "all"
            // string. Example: groupId 12 shows groupName, groupId 3 shows the "all" text.
            optStockHelper.onStockAdded(groupId > 10 ? groupName : ResUtils.getString(R.string.all),  stock);
        } else {
            // 提交删除
            SingleManager.getOptStockManager().removeStock(0, stock);
            optStockHelper.onStockRemoved();
            Tip.showShortToast(getString(R.string.stock_remove));
        }
    }

    private void onClearClick(View view) {
        // Selected means the input holds text, as set by the text watcher, so a click clears it.
        // Otherwise the click opens the picture import screen.
        if (view.isSelected()) {
            searchInput.setText(null);
        } else {
            PictureToLoadStockActivity.start(this);
        }
    }

    private void showResults(List stocks) {
        // A null list clears the results, the same as an empty reply.
        resultStocks.clear();
        if (stocks != null) {
            resultStocks.addAll(stocks);
        }
        searchAdapter.notifyDataSetChanged();
        // Empty state follows the shown adapter's item count, not the size of resultStocks.
        if(resultRecycler.getAdapter().getItemCount() == 0){
            stateLayout.showEmptyView();
        }else{
            stateLayout.showSuccessView();
        }
    }

    private void onResultClick(int position, Stock stock) {
        if(!LoginChecker.check()){
            return;
        }
        if (resultStocks.isEmpty()) {
            return;
        }
        // The stock argument is replaced by the entry at position in resultStocks, so the shown
        // list is what decides.
        stock = (Stock) resultStocks.get(position);
        addHistory(stock);
        //跳基金h5
        if (stock.isOtcFundStock()) {
            CommonWebViewActivity.start(this, "", HttpDomainPath.buildWebUrl("/hqzx/market/fund.html" + "#/detail/" + stock.getCode()));
            return;
        }
        // Types 1 and 4 hand the stock back to the caller through the bus and close. Every other
        // type opens the detail screen.
        if (searchType == 1 || searchType == 4) {
            StockEvent stockEvent = new StockEvent(stock);
            stockEvent.setMarketLimited(!TextUtils.isEmpty(searchMarket));
            SingleManager.getRxBus().post(stockEvent);
            finish();

        } else if (searchType == 3) {
            openStockDetail(stock);
        } else {
            openStockDetail(stock);
        }
    }

    /**
     * 历史搜索记录
     */
    private ArrayList historyStocks = new ArrayList();
    /**
     * Backing list of the result adapter. It is created at declaration so it already exists when
     * initBaseView hands it to SearchAdapter.
     */
    private List resultStocks = new ArrayList();
    private void clearHistory(View view) {
        historyStocks.clear();
        saveHistory();
        refreshDisplay();
    }

    private void addHistory(Stock stock) {
        if (stock == null) {
            return;
        }
        // Matches by stock id, so a repeated pick moves the stock to the front instead of adding a
        // copy.
        int index = -1;
        for (int i = 0; i < historyStocks.size(); i++) {
            if (TextUtils.equals(stock.getId(), ((Stock) historyStocks.get(i)).getId())) {
                index = i;
                break;
            }
        }
        if (index != -1) {
            historyStocks.remove(index);
        }

        // Keeps at most 50 entries. Example: with 50 stored and a new id, the last entry is
        // dropped before the insert, leaving 50. With 50 stored and an existing id, the duplicate
        // removal already leaves 49, so nothing else is dropped.
        if (historyStocks.size() >= 50) {
            historyStocks.remove(historyStocks.size() - 1);
        }
        historyStocks.add(0, stock);
        saveHistory();
        refreshDisplay();
    }

    private void saveHistory() {
        StockCacheManager.getInstance().saveHistoryStocks(historyStocks);
    }

    private void loadHistory() {
        List<Stock> stocks = StockCacheManager.getInstance().getHistoryStocks();
        for (Stock stock : stocks) {
            // For type 1, history keeps only stocks whose type1 is 1 to 5, that match the
            // requested market, and that pass the intent whitelist.
            if (searchType == 1) {
                int stockType = stock.getType1();
                if (stockType < 1
                        || stockType > 5) {
                    continue;
                }

                // The market check is skipped when no market was given.
                if (searchMarket != null && !matchesMarket(stock)) {
                    continue;
                }

                if (isFilteredOut(stock)) {
                    continue;
                }

            } else if (searchType == 3) {
                // US-only search keeps history entries that are both US stocks and standard
                // stocks.
                if (!stock.isUSStock() || !stock.isStandStock()) {
                    continue;
                }
            }
            historyStocks.add(stock);
        }
        refreshDisplay();
    }

    private void onHistoryClick(Stock stock) {
        if(!LoginChecker.check()){
            return;
        }
        // 跳转到基金H5页面
        if (stock.isOtcFundStock()) {
            CommonWebViewActivity.start(this, "", HttpDomainPath.buildWebUrl("/hqzx/market/fund.html#/detail/" + stock.getCode()));
            return;
        }
        if (searchType == 1 || searchType == 4) {
            StockEvent stockEvent = new StockEvent(stock);
            stockEvent.setMarketLimited(!TextUtils.isEmpty(searchMarket));
            SingleManager.getRxBus().post(stockEvent);
            finish();

        } else {
            openStockDetail(stock);
        }
    }
    private void onHistoryStockClick(Stock stock) {
        if(!LoginChecker.check()){
            return;
        }
        // 跳转到基金H5页面
        if (stock.isOtcFundStock()) {
            CommonWebViewActivity.start(this, "", HttpDomainPath.buildWebUrl("/hqzx/market/fund.html#/detail/" + stock.getCode()));
            return;
        }
        if (searchType == 1 || searchType == 4) {
            StockEvent stockEvent = new StockEvent(stock);
            stockEvent.setMarketLimited(!TextUtils.isEmpty(searchMarket));
            SingleManager.getRxBus().post(stockEvent);
            finish();

        } else {
            openStockDetail(stock);
        }
    }

    private void onFundItemClick(FundHomePageResponse.NormalFundBean.DataBean data, View v) {
        if(!LoginChecker.check()){
            return;
        }
        // 跳转到基金H5页面
        CommonWebViewActivity.start(this, "", HttpDomainPath.buildWebUrl("/hqzx/market/fund.html#/detail/" + data.fundId));
    }

    private static void toggleFlowFold(StockFlowLayout flowLayout, View view) {
        // Flips the fold state, so each tap on "more" alternates between folded and expanded.
        boolean fold = flowLayout.isFold();
        flowLayout.foldFlow(!fold);
    }
    private static void toggleFlowFoldPopular(StockFlowLayout flowLayout, View view) {
        boolean fold = flowLayout.isFold();
        flowLayout.foldFlow(!fold);
    }

    private boolean matchesMarket(Stock stock) {
        // Any of sz, sh or hk accepts every HS or HK stock. Other markets need the stock's market
        // to be exactly equal.
        if ("sz".equals(searchMarket) || "sh".equals(searchMarket) || "hk".equals(searchMarket)) {
            return (stock.isHSStock() || stock.isHKStock());
        } else {
            return stock.getMarket().equals(searchMarket);
        }

    }

    private List displayItems = new ArrayList();

    /**
     * Rebuilds the pre-search rows in a fixed order: the history header, the fund title followed
     * by its funds, each recommendation group's title and items, and each multi-asset title
     * followed by its block row.
     */
    private void refreshDisplay() {
        refreshCount++;
        displayItems.clear();
        // A single header row stands for the whole history, because bindHistory draws
        // historyStocks itself.
        if (!historyStocks.isEmpty()) {
            displayItems.add(new HistoryHeaderBean());
        }

        // Example: three funds add one title with the "more" text and the fund tag, then funds
        // with position 0, 1 and 2.
        if (fundData != null && Check.isNotEmpty(fundData.data)) {
            displayItems.add(new EnvChangeHelper(fundData.masterTitle, null,
                    ResUtils.getString(R.string.more), fundTag));
            for (int i=0; i<fundData.data.size(); i++) {
                FundHomePageResponse.NormalFundBean.DataBean fundItem = fundData.data.get(i);
                // Stores the index for bindFundItem's icon choice. The same objects are rewritten
                // on every refresh.
                fundItem.position = i;
                displayItems.add(fundData.data.get(i));
            }

        }
        if (recommendData != null && Check.isNotEmpty(recommendData.list)) {
            for (SearchRecommendResponse.ListBean item : recommendData.list) {
                if (Check.isNotEmpty(item.items)) {
                    displayItems.add(new EnvChangeHelper(item.title, item.subTitle, null, null));
                    displayItems.addAll(item.items);
                }
            }
        }
        // Groups with empty item or block lists are skipped entirely, title included.
        if (multiFinanceData != null && Check.isNotEmpty(multiFinanceData.multiasset)) {
            for (MultiassetBean item : multiFinanceData.multiasset) {
                if (Check.isNotEmpty(item.getBlocks())) {
                    // Called for each qualifying group, so the column id left on the shared
                    // etfAdapter is that of the last group with blocks.
                    etfAdapter.setColumnId(item.getClomunId());
                    displayItems.add(new EnvChangeHelper(item.getColumnHeading(), item.getColumnSubhead(), null, null));
                    displayItems.add(item);
                }
            }
        }

        // Until the fifth refresh an empty screen stays blank. After that it gets one empty row,
        // with US-only search using its own text.
        if(refreshCount >= 5 && displayItems.isEmpty()){
            if (searchType == 3) {
                displayItems.add(new EmptyItemBean(R.string.search_option_empty));
            }else {
                displayItems.add(new EmptyItemBean(R.string.search_history_empty));
            }
        }

        // The same displayItems list is reused and handed to the adapter on every refresh.
        slimAdapter.updateData(displayItems);
    }

}
