/*
 * Shows one page of a ranked stock list in portrait and keeps it live. requestRankList builds a
 * MultipleRankStream from the market, board code, sort settings and the user's quote permission,
 * then watches it on the main thread. Each emission passes two filters, which also update the
 * state layout on failure or on a page that doesn't match. It is then turned into StockItems and
 * handed to the adapter with firstIndex and total. The rank fields, adapter and refresh layout
 * come from BaseStockRandListActivity, and stateLayout must be set in initBaseView before any
 * request runs, because every callback uses it.
 */
package com.fentalor.stock.module.quote.market;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.fentalor.stock.R;
import com.fentalor.stock.bean.market.StockItem;
import com.fentalor.stock.utils.tip.Tip;
import com.fentalor.stock.views.TitleBar;
import com.fentalor.stock.views.state.StateLayout;
import com.yx.basic.common.SingleManager;
import com.yx.basic.model.quote.QuoteModelHelper;
import com.yx.basic.model.setting.GlobalSettingManager;
import com.yx.basic.utils.NetUtil;
import com.yx.basic.utils.log.YXLog;
import com.yx.basic.utils.log.quoteaccess.QuoteAccessTracker;
import com.yx.quote.domainmodel.manager.QuoteManager;
import com.yx.quote.domainmodel.model.quote.QuoteInfo;
import com.yx.quote.domainmodel.stream.MultipleRankStream;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.disposables.Disposable;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

/**
 * 股票排名列表
 */
public class StockRankListActivity extends BaseStockRandListActivity {

    /**
     * Switches between the loading, success, empty, error and timeout views for the list area.
     */
    private StateLayout stateLayout;

    /**
     * Keeps only emissions whose rank page starts at the current firstIndex, so a reply for
     * another window is dropped. If nothing has been shown yet, a dropped emission leaves the
     * empty view up.
     */
    private boolean isExpectedPage(MultipleRankStream stream) {
        if (stream.getSingleRankInfo() != null &&
                stream.getSingleRank().getFrom() == firstIndex) {
            return true;
        } else {
            if (dataList.isEmpty()) {
                stateLayout.showEmptyView();
            }
            return false;
        }
    }

    /**
     * Drops a failed emission without ending the stream, so later pushes can still succeed. With
     * no rows on screen, the area shows the timeout view when offline and the error view
     * otherwise. With rows already shown they stay, and a toast appears only when offline.
     */
    private boolean isStreamSuccessful(MultipleRankStream stream) {
        if (!stream.isSuccessed()) {
            YXLog.e(TAG, stream.getError().toString());
            refreshLayout.finishRefresh();
            if (dataList.isEmpty()) {
                if (!NetUtil.isNetWorkConnected(this)) {
                    stateLayout.showTimeoutView();
                } else {
                    stateLayout.showErrorView();
                }
            } else {
                if (!NetUtil.isNetWorkConnected(this)) {
                    Tip.showShortToastById(R.string.network_error);
                }
            }
            return false;
        } else {
            return true;
        }
    }

    private void retryLoad() {
        stateLayout.showLoadingView();
        requestRankList();
    }

    /**
     * Reads the dataList field, which buildItemList has just set to this same list. A non-empty
     * page also records a page view when getTrackingName returns a name.
     */
    private void onRankLoaded(ArrayList rankList) {
        adapter.updateRankData(firstIndex, total, dataList);
        if (!dataList.isEmpty()) {
            stateLayout.showSuccessView();
            String trackingName = getTrackingName();
            if (!TextUtils.isEmpty(trackingName)) {
                QuoteAccessTracker.INSTANCE.track(trackingName);
            }
        } else {
            stateLayout.showEmptyView();
        }
        refreshLayout.finishRefresh();
    }

    private void onBackClicked(View view) {
        onBackPressed();
    }

    /**
     * Only the three listed board codes of the hk market have a tracking name. Any other market or
     * code gives null, which skips tracking.
     */
    private String getTrackingName() {
        if (!"hk".equals(market)) {
            return null;
        }
        switch (mk) {
            case "HK_ALL":
                return "Market-HK-All HK Stocks List";
            case "MAIN_ALL":
                return "Market-HK-Main Board";
            case "GEM_ALL":
                return "Market-HK-GEM";
        }
        return null;
    }

    /**
     * Replaces dataList with a new list instead of clearing it in place. With useTotalCount off,
     * total is the row count but never below 20: 12 rows give 20, and 35 rows give 35.
     */
    private ArrayList buildItemList(MultipleRankStream stream) {
        dataList = new ArrayList<>();
        for (QuoteInfo quoteInfo : stream.getSingleRank().getDatas()) {
            dataList.add(new StockItem(stream.getSingleRank().getCode(), quoteInfo));
        }
        total = useTotalCount ? stream.getSingleRank().getTotal() : Math.max(20, dataList.size());
        return dataList;
    }

    /**
     * A terminal error ends this watch, so no updates arrive until requestRankList runs again.
     * Rows already shown are kept, and the network toast appears in every case.
     */
    private void onLoadError(Throwable error) {
        if (!dataList.isEmpty()) {
            stateLayout.showSuccessView();
        } else {
            if (NetUtil.isNetWorkConnected(this)) {
                stateLayout.showErrorView();
            } else {
                stateLayout.showTimeoutView();
            }
        }
        Tip.showShortToastById(R.string.network_error);
        YXLog.e(TAG, error.getLocalizedMessage());
        refreshLayout.finishRefresh();
    }

    @Override
    protected void requestRankList() {
        // A live previous watch is disposed and the new one subscribes 200 ms later; when there is
        // no live watch, the request starts at once.
        long delay = 0;
        if (rankDisposable != null && !rankDisposable.isDisposed()) {
            rankDisposable.dispose();
            delay = 200;
        }
        // Both flags are cleared first because only the limited-permission branches set
        // limitedQuote again.
        adapter.setLimitedQuote(false);
        adapter.setExtraMode(false);
        int userOption = SingleManager.getUserInfo().getQuotePermission(market);
        //获取推送频率
        int pullFreqSetting = GlobalSettingManager.get().getRankPallFreq();
        //付费免费使用不同频率信息
        if ("hk".equals(market) && SingleManager.getFeatureStrategy().isPayPreTimes()
        ) {
            pullFreqSetting = 0;
        }
        MultipleRankStream stream;
        // A permission below 2 marks the adapter as limited and requests level 0 in either branch,
        // while a higher level is passed through. The order argument is 1 for normal order and 0
        // when reverseOrder is set, and each page asks for 30 rows from firstIndex.
        if (userOption < 2 && !TextUtils.isEmpty(industry)) {
            adapter.setLimitedQuote(true);
            stream = QuoteManager.buildMultipleRankStream(market, mk, sortType, !reverseOrder ? 1 : 0, firstIndex, 30, 0, 0);
        } else {
            if (userOption <= 1) {
                adapter.setLimitedQuote(true);
                userOption = 0;
            }
            stream = QuoteManager.buildMultipleRankStream(market, mk, sortType, !reverseOrder ? 1 : 0, firstIndex, 30, 0, userOption);
        }
        // The lifecycle binding ends the watch with the activity. Switching to the main thread
        // before the filters lets them change views.
        rankDisposable = QuoteModelHelper.getQuoteManager().beginWatchStream(stream, pullFreqSetting)
                .delaySubscription(delay, TimeUnit.MILLISECONDS).compose(bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .filter(stream1 -> isStreamSuccessful(stream1))
                .filter(stream1 -> isExpectedPage(stream1))
                .map(stream1 -> buildItemList(stream1))
                .subscribe(list -> onRankLoaded(list), e -> onLoadError(e));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_stock_rank_port;
    }

    @Override
    protected void initBaseView() {
        super.initBaseView();
        titleBar = (TitleBar) findViewById(R.id.tb_title);
        titleBar.setLeftViewOnClickListener(v -> onBackClicked(v));
        titleBar.setTitle(getIntent().getStringExtra("title"));
        stateLayout = (StateLayout) findViewById(R.id.state_view);
        // Reload shows the loading view and then starts a fresh watch.
        stateLayout.setOnReloadListener(() -> retryLoad());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Every resume restarts the watch; requestRankList disposes the previous one first.
        requestRankList();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("firstIndex", firstIndex);
    }
}
