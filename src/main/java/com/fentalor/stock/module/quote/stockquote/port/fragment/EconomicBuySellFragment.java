/*
 * Lists the brokers holding the stock given in the KEY_STOCK argument. The list comes from
 * NewsHttpLoader.getEconomicList with the code from listType and is shown through a
 * BaseProfileAdapter. StateLayout switches between the error, empty and success views.
 * initBaseView wires the views, adapter and row click. refreshData fetches the list and refills
 * economics, the one list shared by the adapter and the click handler. onVisibleChange calls
 * refreshData when the page turns visible while viewPagerState is 0. Subclasses change only
 * listType and bindEconomic and reuse the same loading path.
 */
package com.fentalor.stock.module.quote.stockquote.port.fragment;

import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fentalor.stock.R;
import com.fentalor.stock.module.quote.stockquote.EconomicDetailActivity;
import com.fentalor.stock.module.quote.stockquote.adapter.BaseProfileAdapter;
import com.fentalor.stock.module.quote.stockquote.api.NewsHttpLoader;
import com.fentalor.stock.module.quote.stockquote.api.response.EconomicListResponse;
import com.fentalor.stock.views.state.StateLayout;
import com.yx.basic.base.BaseFragment;
import com.yx.basic.model.http.engine.base.BaseResponse;
import com.yx.basic.utils.DateUtil;
import com.yx.quote.domainmodel.model.Stock;

import broker.BrokerNameResolver;
import formatter.QuoteFormatter;
import observer.ResponseObserver;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The brokers holding an HK stock (argument KEY_STOCK), ranked by the latest day's change: the
 * largest buyers first, the largest sellers last. A row opens the broker's holding over time.
 */
public class EconomicBuySellFragment extends BaseFragment {
    /** The state of the pager holding the detail page: 0 when it is settled. */
    public int viewPagerState;
    private final NewsHttpLoader loader = new NewsHttpLoader();
    /**
     * economics is handed to the adapter and copied for the detail page. It is cleared and
     * refilled on each successful response.
     */
    private final List<EconomicListResponse.Economic> economics = new ArrayList<>();
    private Stock stock;
    private StateLayout stateLayout;
    private TextView updateText;
    private BaseProfileAdapter<EconomicListResponse.Economic> adapter;
    /**
     * Holds the last visibility seen, so a load fires only on a change from hidden to visible.
     */
    private boolean visibleNow;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_economic_list;
    }

    /** 0 ranks by the day's change, 1 by the holding. */
    protected int listType() {
        // The value is sent as the list type to getEconomicList; EconomicPercentFragment returns
        // 1.
        return 0;
    }

    @Override
    protected void initBaseView(View view) {
        super.initBaseView(view);
        // Missing arguments leave stock null, and refreshData then does nothing.
        stock = getArguments() == null ? null : getArguments().getParcelable("KEY_STOCK");
        stateLayout = view.findViewById(R.id.economic_state);
        updateText = view.findViewById(R.id.economic_update_time);
        // The reload button of the error view retries through refreshData.
        stateLayout.setOnReloadListener(this::refreshData);
        adapter = new BaseProfileAdapter<EconomicListResponse.Economic>(mActivity, Integer.MAX_VALUE) {
            @Override
            public void bindItemView(ViewHolder holder, int position) {
                bindEconomic(holder, dataList.get(position));
            }
        };
        // Hands over a fresh copy of the current list and the tapped position, so a later refresh
        // does not change what the detail page received.
        adapter.setOnItemClickListener((position, item) ->
                EconomicDetailActivity.start(mActivity, stock, position, new ArrayList<Parcelable>(economics)));
        RecyclerView list = view.findViewById(R.id.economic_recycler);
        list.setLayoutManager(new LinearLayoutManager(mActivity));
        list.setAdapter(adapter);
    }

    protected void bindEconomic(BaseProfileAdapter.ViewHolder holder, EconomicListResponse.Economic economic) {
        holder.col1.setText(brokerName(economic));
        holder.col2.setText(QuoteFormatter.formatNumber(economic.getChangeVolume()));
        holder.col2.setTextColor(QuoteFormatter.getChangeColor(economic.getChangeVolume()));
        // Locale.US keeps a dot as the decimal mark. The ratio is printed as it is, with two
        // decimals and a percent sign, so 3.5 shows as 3.50%.
        holder.col3.setText(String.format(Locale.US, "%.2f%%", economic.getHoldRatio()));
    }

    protected static String brokerName(EconomicListResponse.Economic economic) {
        String name = BrokerNameResolver.getInstance().getBrokerName(economic.getBrokerCode());
        // Falls back to the raw broker code when the resolver has no name for it.
        return name == null ? economic.getBrokerCode() : name;
    }

    /** Loads the list again. */
    public void refreshData() {
        // Does nothing without a stock, or before initBaseView has found the views.
        if (stock == null || stateLayout == null) {
            return;
        }
        // bindToLifecycle disposes the request at the lifecycle event that matches the one in
        // which it was made.
        loader.getEconomicList(stock.getMarket(), stock.getCode(), listType())
                .compose(bindToLifecycle())
                .subscribe(new ResponseObserver<>() {
                    @Override
                    public void onNext(BaseResponse response) {
                        super.onNext(response);
                        // On a failed response the table keeps its previous rows and only the
                        // error view is shown.
                        EconomicListResponse data = (EconomicListResponse) response.getData();
                        if (!response.isSuccess()) {
                            stateLayout.showErrorView();
                            return;
                        }
                        // The list is cleared before it is refilled. A success with no list
                        // therefore empties the table and shows the empty view, and the update
                        // time keeps its previous text.
                        economics.clear();
                        if (data != null && data.getList() != null) {
                            economics.addAll(data.getList());
                            // The update time is turned into a string, read as yyyyMMddHHmmssSSS
                            // and shown as yyyy-MM-dd, so only the day remains.
                            updateText.setText(getString(R.string.broker_percent_update_tip, DateUtil.changeDateFormat(
                                    String.valueOf(data.getUpdateTime()), "yyyyMMddHHmmssSSS", "yyyy-MM-dd")));
                        }
                        adapter.setDataList(economics);
                        if (economics.isEmpty()) {
                            stateLayout.showEmptyView();
                        } else {
                            stateLayout.showSuccessView();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        stateLayout.showErrorView();
                    }
                });
    }

    /** Loads each time the page comes into view with its pager settled. */
    @Override
    public void onVisibleChange(boolean visible) {
        super.onVisibleChange(visible);
        // shown is true only on the change from not visible to visible, so repeated visible calls
        // do not reload.
        boolean shown = visible && !visibleNow;
        visibleNow = visible;
        // The load is skipped while the pager is not settled (state other than 0).
        if (shown && viewPagerState == 0) {
            refreshData();
        }
    }
}
