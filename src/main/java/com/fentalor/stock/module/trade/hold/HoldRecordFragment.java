/*
 * Shows the account's holdings for one market in a sortable list, fed by an activity-scoped
 * AssetsModel whose LiveData response is the only source the list is rebuilt from. Loads are
 * started when the fragment becomes visible, every 15 seconds while it stays visible, on retry, on
 * market change, and from refreshData. Each new response goes through updateListState, which
 * rebuilds holdInfos from the LiveData value, may drop zero positions, posts a HoldCountEvent with
 * the tab count, applies the current column sort and switches the state layout. Column taps in the
 * title container choose the sort, and row taps open quote detail, trading, sharing or order
 * detail screens.
 */
package com.fentalor.stock.module.trade.hold;

import android.os.Bundle;
import android.view.View;

import androidx.lifecycle.ViewModelProvider;

import com.fentalor.stock.R;
import com.fentalor.stock.module.share.hold.ShareHoldStockDialog;
import com.fentalor.stock.module.trade.TradeOrderActivity;
import com.fentalor.stock.module.trade.api.response.AccountAssetsResponse;
import com.fentalor.stock.module.trade.api.response.HoldInfo;
import com.fentalor.stock.module.trade.hold.model.AssetsModel;
import com.fentalor.stock.module.trade.hold.model.AssetsStateModel;
import com.yx.basic.common.SingleManager;
import com.yx.basic.common.feature.Feature;
import com.yx.basic.utils.PinyinUtils;

import java.util.Collections;
import java.util.List;

/**
 * Receives market switches from the host and column sort changes from the title container; both
 * end in re-reading or re-sorting holdInfos.
 */
public class HoldRecordFragment extends com.yx.basic.base.BaseFragment implements market.MarketChangeListener, com.fentalor.stock.module.quote.optional.views.LandTitleContainer.ChangeListener {

    private com.fentalor.stock.views.state.StateLayout stateLayout;
    private androidx.recyclerview.widget.RecyclerView recyclerView;
    private com.fentalor.stock.module.quote.optional.views.LandTitleContainer titleContainer;
    private com.fentalor.stock.module.trade.hold.adapter.HoldRecordAdapter adapter;
    /**
     * The list handed to the adapter at construction; it is cleared, refilled and sorted in place
     * and never reassigned, and adapter.refreshList is called after those changes.
     */
    private java.util.ArrayList<HoldInfo> holdInfos = new java.util.ArrayList<>();
    /**
     * -1 selects no field; onStateChanged sets a value from 1 to 5, each naming the HoldInfo value
     * compareHoldInfo reads.
     */
    private int sortType = -1;
    /**
     * 0 keeps response order; for numeric columns 2 sorts ascending and any other value
     * descending; for the name column 1 is ascending and other values descending.
     */
    private int sortOrder = 0;
    public int offset = 0;
    private String market = "hk";
    /**
     * Replaced from the dataRes argument, which defaults to 0 when the key is absent; 0 makes
     * refreshData reuse the cached response instead of loading.
     */
    private int refreshMode = 1;
    /**
     * Holds the current polling subscription so onVisibleChange can stop it when the fragment is
     * hidden.
     */
    private io.reactivex.rxjava3.disposables.Disposable disposable;
    private com.fentalor.stock.module.trade.hold.model.AssetsModel assetsModel;
    private com.fentalor.stock.module.trade.hold.model.AssetsStateModel assetsStateModel;

    @Override
    public void onMarketChanged(String newMarket) {


        // The zero-count event carries the market held before this call, since the field is
        // updated only afterwards; an unchanged market skips this reset.
        if (!market.equals(newMarket) && stateLayout != null) {
            // 1. 发布事件，保证 Tab 数量为 0

            com.yx.basic.common.SingleManager.getRxBus().post(new event.HoldCountEvent(0, market));

            // 2. 重置列表状态为空视图
            stateLayout.showEmptyView();

        }
        // 更新市场变量
        this.market = newMarket;
        if (getView() != null) {
            setTodayProfit(getView());
        }


        if (getArguments() != null) {
            // Writing the new market back into the arguments keeps a later getBundleData from
            // restoring the old one.
            getArguments().putString("key_market", this.market);
        }

        // 同步更新 ViewModel 的 market
        if (assetsModel != null) {
            assetsModel.setMarket(market);
            // 立即触发一次刷新
            assetsModel.loadAssets();
        }
    }




    /**
     * 各种排序逻辑
     *
     * @param notifyData 是否需要更新list
     */
    private void sortAndNotify(boolean notifyData) {
        // With sortOrder 0 the list goes back to response order by rebuilding it, but only when
        // notifyData is true; updateListState passes false because it has just rebuilt.
        if (this.sortOrder == 0) {
            if (notifyData){
                rebuildHoldList();
            }
        }else{
            // Collections.sort is stable, so rows that compare equal, such as names with the same
            // first initial, keep their response order.
            Collections.sort(this.holdInfos, new java.util.Comparator<HoldInfo>() {
                @Override
                public int compare(HoldInfo o1, HoldInfo o2) {
                    return compareHoldInfo(o1, o2);
                }
            });
        }
        this.adapter.refreshList();
    }

    @Override
    protected void getBundleData() {
        super.getBundleData();
        Bundle bundle = getArguments();
        if (bundle != null) {
            // Keys and defaults match what newInstance writes.
            this.market = bundle.getString("key_market", "hk");
            this.refreshMode = bundle.getInt("dataRes", 0);
            this.offset = bundle.getInt("offset", 0);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_hold_trade;
    }

    @Override
    protected void initBaseView(View view) {
        super.initBaseView(view);

        // 1. 状态布局
        this.stateLayout = (com.fentalor.stock.views.state.StateLayout) view.findViewById(R.id.layout_state);

        // 2. 空视图文案与图标
        android.widget.TextView tvEmpty = stateLayout.getEmptyView().findViewById(R.id.tv_empty);
        tvEmpty.setText(R.string.hold_empty);
        com.fentalor.stock.utils.ResUtils.setTopDrawableSized(this.mActivity, tvEmpty, R.drawable.ic_empty_hold,
                com.yx.basic.utils.UIUtil.dip2px(60), com.yx.basic.utils.UIUtil.dip2px(60));

        // 3. 标题容器样式配置
        android.widget.TextView nameTextView = (android.widget.TextView) view.findViewById(R.id.name_tv);
        this.titleContainer = (com.fentalor.stock.module.quote.optional.views.LandTitleContainer) view.findViewById(R.id.title_container);

        this.titleContainer.addExternalView(nameTextView);
        this.titleContainer.registerListener();
        this.titleContainer.setChangeListener(this);

        // 4. 列表初始化
        this.recyclerView = (androidx.recyclerview.widget.RecyclerView) view.findViewById(R.id.recycler_view);
        com.fentalor.stock.utils.RecyclerStyleHelper.apply(this.recyclerView);
        this.recyclerView.setLayoutManager(new androidx.recyclerview.widget.LinearLayoutManager(getActivity()));
        this.adapter = new com.fentalor.stock.module.trade.hold.adapter.HoldRecordAdapter(this.mActivity, this.holdInfos);

        // 初始化金额可见性
        Boolean amountVisible = assetsStateModel.getAmountVisibleData().getValue();
        this.adapter.setAmountVisible(amountVisible);

        this.recyclerView.setAdapter(adapter);

        // 5. 事件绑定
        bindListeners();

        // 6. 数据拉取
        refreshData();

        setTodayProfit(view);

    }




    /**
     * Uses stateLayout and adapter, so it must run after both are created in initBaseView.
     */
    private void bindListeners() {
        // 1. 重试按钮事件
        stateLayout.setOnReloadListener(() -> reloadAssets());

        // 2. 列表项点击事件
        adapter.setOnItemClickListener(new com.fentalor.stock.module.trade.hold.adapter.HoldRecordAdapter.ItemClickListener() {
            @Override
            public void onClick(Object obj, int type) {
                // Clicks with any other object, or with a type other than 0, 1, 2, 5 or 6, do
                // nothing.
                if (obj instanceof HoldInfo) {
                    HoldInfo holdInfo = (HoldInfo) obj;
                    com.yx.quote.domainmodel.model.Stock newStock = com.yx.quote.domainmodel.model.Stock.newStock(holdInfo.getStockMarket(), holdInfo.getSymbol());

                    if (type == 0) {
                        com.fentalor.stock.module.quote.stockquote.StockDetailActivity.startActivity(HoldRecordFragment.this.mActivity, newStock);

                    } else if (type == 1 || type == 2) {
                        // Type 1 maps to direction 1 and type 2 to direction 2.
                        int direction = type == 1 ? 1 : 2;
                        // Inside TradeOrderActivity the trade form opens in the current screen;
                        // anywhere else a new TradeOrderActivity is started.
                        if (HoldRecordFragment.this.mActivity instanceof com.fentalor.stock.module.trade.TradeOrderActivity) {
                            ((com.fentalor.stock.module.trade.TradeOrderActivity) HoldRecordFragment.this.mActivity).openTrade(newStock, direction, null);
                        } else {
                            TradeOrderActivity.Companion.start(HoldRecordFragment.this.mActivity, newStock, direction);
                        }

                    } else if (type == 5) {
                        ShareHoldStockDialog shareDialog = new ShareHoldStockDialog();
                        shareDialog.setHoldInfo(holdInfo);
                        shareDialog.showFrom(getContext());
                    } else if (type == 6) {
                        com.fentalor.stock.module.trade.order.OrderDetailSimpleActivity.Companion.start(HoldRecordFragment.this.requireContext(), com.yx.quote.domainmodel.model.Stock.newStock(holdInfo.getStockMarket(), holdInfo.getSymbol()), holdInfo.getSymbolName());
                    }
                }
            }
        });

    }

    /**
     * The first tick comes 15 seconds after subscribing, because onVisibleChange has already
     * loaded once; ticks are delivered on the main thread, and each load's result arrives through
     * the LiveData observer set up in onViewCreated.
     */
    private void startPolling() {
        // 每15秒请求一次持仓数据
        io.reactivex.rxjava3.core.Observable.interval(15, 15, java.util.concurrent.TimeUnit.SECONDS)
                .subscribeOn(io.reactivex.rxjava3.schedulers.Schedulers.io())
                .observeOn(io.reactivex.rxjava3.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new com.yx.basic.common.rx.NextObserver<Long>() {
                    @Override
                    public void onNext(Long aLong) {
                        super.onNext(aLong);
                        // 调用 ViewModel 刷新
                        assetsModel.loadAssets();
                    }

                    @Override
                    public void onSubscribe(io.reactivex.rxjava3.disposables.Disposable d) {
                        super.onSubscribe(d);
                        disposable = d;
                    }
                });
    }

    /**
     * 切换金额显示/隐藏状态
     */
    private void setAmountVisible(Boolean visible) {
        adapter.setAmountVisible(visible);
    }




    /**
     * Packs the values under the keys getBundleData reads; refreshMode travels under dataRes.
     */
    public static HoldRecordFragment newInstance(int offset, int refreshMode, String key_market) {
        HoldRecordFragment holdRecordFragment = new HoldRecordFragment();
        Bundle bundle = new Bundle();
        bundle.putString("key_market", key_market);
        bundle.putInt("offset", offset);
        bundle.putInt("dataRes", refreshMode);
        holdRecordFragment.setArguments(bundle);
        return holdRecordFragment;
    }


    // 港股日内融资账户显示强平提示

    private void setTodayProfit(View view) {
        // This is evaluated when the view is created and again after a market change.
        boolean show =
                "hk".equalsIgnoreCase(market) && com.yx.basic.common.SingleManager.getUserInfo().currentIsHKDailyMarginAccount();
        // For example market "hk" with a daily margin account shows the alert, while any other
        // market hides it whatever the account.
        view.findViewById(R.id.tv_alert_force).setVisibility(show ? View.VISIBLE : View.GONE);
        // 加密货币市场隐藏今日盈亏
        view.findViewById(R.id.tv_today_profit).setVisibility(com.yx.basic.model.optstock.utils.StockUtils.isCryptosMarket(market) ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 1. 初始化 AssetsModel
        this.assetsModel = new ViewModelProvider(requireActivity()).get(AssetsModel.class);
        this.assetsModel.setMarket(this.market);

        // 2. 初始化 AssetsStateModel
        this.assetsStateModel = new ViewModelProvider(requireActivity()).get(AssetsStateModel.class);

        // 监听金额可见性状态
        this.assetsStateModel.getAmountVisibleData().observe(this, isShowing -> {
            setAmountVisible(isShowing);
        });
    }

    @Override
    public void onStateChanged(int index, int order) {
        // 将标题列序号映射为排序字段；order 为 0 时保持原始顺序
        if (index == 0) {
            this.sortType = 2;
            this.sortOrder = order;
        } else if (index == 1) {
            this.sortType = 4;
            this.sortOrder = order;
        } else if (index == 2) {
            this.sortType = 3;
            this.sortOrder = order;
        } else if (index == 3) {
            this.sortType = 1;
            this.sortOrder = order;
        } else if (index == 4) {
            this.sortType = 5;
            this.sortOrder = order;
        }
        // Passing true lets a switch back to order 0 rebuild the list in response order.
        sortAndNotify(true);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Tied to the view lifecycle, so updates stop when the view is destroyed and resume with a
        // new view.
        this.assetsModel.getAssetsData().observe(getViewLifecycleOwner(),
                response -> onAssetsResponse(response));
    }

    @Override
    protected void onVisibleChange(boolean visible) {
        super.onVisibleChange(visible);
        // Showing loads once and starts a new 15-second poll; hiding disposes the poll, so no
        // timed loads run while hidden.
        if (visible) {
            // 切换可见时立即强制刷新一次
            assetsModel.loadAssets();
            startPolling(); // 开启轮询
        } else {
            if (disposable != null) disposable.dispose();
        }
    }
    /**
     * The response argument is not read; rebuildHoldList takes the same value back from the
     * LiveData.
     */
    private void onAssetsResponse(AccountAssetsResponse resp) {
        updateListState();
    }

    public void refreshData() {
        // Mode 0 draws whatever response the shared model already holds; other modes request fresh
        // data and draw it when it arrives.
        if (this.refreshMode == 0) {
            updateListState();
        }else{
            assetsModel.loadAssets();
        }
    }

    private void updateListState() {
        rebuildHoldList();      // 调用局部业务方法 (数据组装)
        sortAndNotify(false);   // 调用同层方法 (排序刷新)
        // Chosen after sorting, so an empty response or one whose rows were all filtered out shows
        // the empty view.
        if (holdInfos.size() == 0) {
            stateLayout.showEmptyView();
        } else {
            stateLayout.showSuccessView();
        }
    }

    private void rebuildHoldList() {
        // Clearing first means a null response, or one with no holdings, leaves an empty list.
        this.holdInfos.clear();

        // 从 LiveData 获取数据
        AccountAssetsResponse response = assetsModel.getAssetsData().getValue();
        List<HoldInfo> data = response != null ? response.getHoldInfos() : null;

        if (data != null && !data.isEmpty()) {
            // Under this feature rows with a missing or zero amount are left out of the list.
            if (SingleManager.getFeatureStrategy().isSupportFeature(Feature.HIDE_ZEROPOSITION)) {
                this.holdInfos.addAll(com.fentalor.stock.utils.ListFilters.filter(data, o -> isNonZeroPosition((HoldInfo) o)));
            } else {
                this.holdInfos.addAll(data);
            }
        }

        // 统计 Tab 数量
        int count = 0;
        // This count uses the same non-zero rule as the list, so rows with negative amounts are
        // counted in the tab number.
        if (SingleManager.getFeatureStrategy().isSupportFeature(Feature.HIDE_ZEROPOSITION)){
            // holdInfos is already filtered under this feature, so the loop counts every row it
            // holds; three rows kept from five gives 3.
            for (HoldInfo item : holdInfos) {
                if (isNonZeroPosition(item)) {
                    count++;
                }
            }
        } else {
            // Without the feature the tab count comes from the adapter rather than from holdInfos.
            count = adapter.getHoldCount();
        }

        // Posted on every rebuild, including one caused by resetting the sort to order 0.
        com.yx.basic.common.SingleManager.getRxBus().post(new event.HoldCountEvent(count, market));
    }

    /**
     * A row passes only when both amounts are present and non-zero; a negative amount passes, a
     * null fails. For example enable 0 with current 100 is dropped.
     */
    private static boolean isNonZeroPosition(HoldInfo o){
        return o.getEnableAmount() != null
                && o.getCurrentAmount() != null
                && o.getEnableAmount().doubleValue() != 0d
                && o.getCurrentAmount().doubleValue() != 0d;
    }

    /**
     * The loading view stays until the next response reaches updateListState, which picks the
     * empty or success view.
     */
    private void reloadAssets() {
        stateLayout.showLoadingView();
        assetsModel.loadAssets();
    }


    private String getPinyinInitial(String symbolName) {
        // An empty name compares as empty; otherwise only the first character's pinyin initial is
        // used, so names sharing it compare equal.
        if (symbolName.isEmpty()) return symbolName;
        return PinyinUtils.getPinYinHeadChar(symbolName.substring(0,1));
    }

    /**
     * Numeric columns are compared as doubles parsed from their string form; the name column
     * compares pinyin initials and handles its own direction.
     */
    private int compareHoldInfo(HoldInfo o1, HoldInfo o2) {
        String aa = "0.0";
        String bb = "0.0";
        try {
            if (this.sortType == 2) {
                // A missing row or value compares as 0.0.
                aa = o1 != null && o1.getAbsMarketValueLocal() != null ? String.valueOf(o1.getAbsMarketValueLocal()) : "0.0";
                bb = o2 != null && o2.getAbsMarketValueLocal() != null ? String.valueOf(o2.getAbsMarketValueLocal()) : "0.0";
            }else if (this.sortType == 1) {
                aa = o1 != null && o1.getHoldingBalance() != null ? String.valueOf(o1.getHoldingBalance()) : "0.0";
                bb = o2 != null && o2.getHoldingBalance() != null ? String.valueOf(o2.getHoldingBalance()) : "0.0";
            } else if (this.sortType == 3) {
                aa = o1 != null && o1.getTodayProfitLocal() != null ? String.valueOf(o1.getTodayProfitLocal()) : "0.0";
                bb = o2 != null && o2.getTodayProfitLocal() != null ? String.valueOf(o2.getTodayProfitLocal()) : "0.0";
            } else if (this.sortType == 4) {
                aa = o1 != null && o1.getCostPrice() != null ? String.valueOf(o1.getCostPrice()) : "0.0";
                bb = o2 != null && o2.getCostPrice() != null ? String.valueOf(o2.getCostPrice()) : "0.0";
            } else if(this.sortType == 5){
                //按照symbolName排序
                if (!(o1 == null || o1.getSymbolName() == null || o2 == null || o2.getSymbolName() == null)) {
                    if (sortOrder == 1) {
                        return getPinyinInitial(o1.getSymbolName()).compareTo(getPinyinInitial(o2.getSymbolName()));
                    } else {
                        return getPinyinInitial(o2.getSymbolName()).compareTo(getPinyinInitial(o1.getSymbolName()));
                    }
                }else{
                    // A missing name sorts before a present one in both directions, and two
                    // missing names are equal.
                    return (o1 == null || o1.getSymbolName() == null) ? (o2 == null || o2.getSymbolName() == null) ? 0 : -1 : 1;
                }
            }
            // For example 100.0 against 250.0 gives -1; with sortOrder 1 it becomes 1, so 250.0
            // comes first.
            int compare = Double.valueOf(aa).compareTo(Double.valueOf(bb));
            // Only sortOrder 2 keeps the ascending result; 1, or any other value, reverses it.
            if (this.sortOrder != 2) {
                compare = -compare;
            }
            return compare;
        } catch (Exception e) {
            com.yx.basic.utils.log.YXLog.e(this.TAG, e);
            return 0;
        }
    }

}
