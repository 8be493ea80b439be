/*
 * Builds a stock's analysis tab out of optional sections, each inflated from a ViewStub only when
 * a StockTypeChecker test passes for the stock. The sections are a broker area that switches
 * between two child fragments, either a Hong Kong or a US short-selling chart, a GGT holding chart
 * with a holding-change list, a chip view and a company valuation panel. The StockDetailViewModel
 * is taken from the nearest StockDetailFragment ancestor, and its stock supplies the market and
 * code for every NewsHttpLoader request. Each paged chart keeps its last successful response to
 * derive the next page reference, and it disposes its previous request before starting another.
 * Several load callbacks finish with updateEmptyView, which shows a placeholder when no section is
 * visible. onDestroyView clears the chart data and cached pages and detaches the level observer.
 */
package com.fentalor.stock.module.quote.stockquote.port.fragment;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fentalor.stock.R;
import com.fentalor.stock.module.quote.api.response.GGTHoldChangeResponse;
import com.fentalor.stock.module.quote.api.response.GGTHoldRatioResponse;
import com.fentalor.stock.module.quote.api.response.SellingRatioResponse;
import com.fentalor.stock.module.quote.stockquote.EconomicActivity;
import com.fentalor.stock.module.quote.stockquote.StockDetailFragment;
import com.fentalor.stock.module.quote.stockquote.StockDetailViewModel;
import com.fentalor.stock.module.quote.stockquote.adapter.GGTHoldChangeAdapter;
import com.fentalor.stock.module.quote.stockquote.api.NewsHttpLoader;
import com.fentalor.stock.module.quote.stockquote.api.response.ValuationResponse;
import com.fentalor.stock.module.quote.stockquote.views.StockChipView;
import com.fentalor.stock.module.quote.view.CompanyValuationView;
import com.fentalor.stock.module.quote.view.economic.EconomicCrossData;
import com.fentalor.stock.module.quote.view.economic.EconomicCrossView;
import com.fentalor.stock.module.quote.view.economic.EconomicView;
import com.fentalor.stock.module.quote.view.economic.UsSellingEconomicView;
import com.fentalor.stock.module.quote.view.economic.adapter.SellingRatioCrossView;
import com.fentalor.stock.module.quote.view.economic.adapter.UsSellingRatioCrossView;
import com.fentalor.stock.utils.DensityUtil;
import com.fentalor.stock.utils.ResUtils;
import com.fentalor.stock.utils.tip.Tip;
import com.fentalor.stock.views.dialog.YXDialog;
import com.fentalor.stock.views.state.StateLayout;
import com.yx.basic.base.BaseFragment;
import com.yx.basic.common.rx.NextObserver;
import com.yx.basic.model.http.engine.base.BaseResponse;
import com.yx.basic.utils.DateUtil;
import com.yx.basic.utils.UIUtil;
import com.yx.basic.utils.Utils;
import com.yx.quote.domainmodel.model.Stock;

import economicchart.GgtChartPresenter;
import economicchart.SellingRatioPresenter;
import economicchart.UsSellingPresenter;

import io.reactivex.rxjava3.disposables.Disposable;

import observer.ResponseObserver;

import quoteutil.StockTypeChecker;

/**
 * 个股详情，分析
 */
public class AnalyzeFragment extends BaseFragment {
    /**
     * Shared with the enclosing StockDetailFragment, or scoped to this fragment when no such
     * ancestor exists; its stock field decides which sections get inflated and feeds every
     * request.
     */
    private StockDetailViewModel stockDetailViewModel;
    private RadioGroup economicRadioGroup;
    private View brokerView;
    private LinearLayout contentLayout;
    /**
     * Set only when createEconomicFragment builds the type 0 child, so it stays null for stocks
     * without a broker section; used to forward visibility and view-pager state to that child.
     */
    private EconomicBuySellFragment buySellFragment;
    private StockChipView chipView;
    private TextView rationalValueText;
    private TextView historyMeanText;
    private TextView updateTimeText;
    private TextView currencyValuationText;
    private View valuationView;//公司估值
    private CompanyValuationView companyValuationView;
    private StateLayout valuationStateLayout;
    /**
     * Sent in lower case to getValuationData and upper-cased for the labels, so "pe" is shown as
     * "PE".
     */
    private String valuationType = "pe";//默认选pe估值
    /**
     * Handle of the current valuation request; loadValuation disposes it before starting another,
     * so switching PE/PB/PS quickly does not leave an older request's callbacks running.
     */
    private Disposable valuationDisposable;
    private View emptyView;
    /**
     * One loader instance serves every section request of this fragment.
     */
    private final NewsHttpLoader newsHttpLoader = new NewsHttpLoader();


    //港股通
    private View ggtGroupView;
    private EconomicView ggtChart;
    private RecyclerView ggtRecyclerView;
    private GGTHoldChangeAdapter ggtAdapter;
    private StateLayout ggtStateLayout;
    /**
     * Last successful GGT ratio page; null means nothing is loaded yet, which makes the next
     * request go out without a page reference and lets its response pick the success or empty
     * state.
     */
    private GGTHoldRatioResponse ggtHoldRatioResponse;
    private Disposable ggtRatioDisposable;
    private GgtChartPresenter ggtChartPresenter;

    // 沽空数据
    private View sellingRatioView;
    private EconomicView sellingRatioChart;
    /**
     * Last successful short-selling page; null both before the first load and after
     * clearSellingRatioData, which turns the next load back into a first-page load.
     */
    private SellingRatioResponse sellingRatioResponse;
    private Disposable sellingRatioDisposable;
    private SellingRatioPresenter sellingRatioPresenter;
    private StateLayout sellingRatioStateLayout;

    // 美股沽空数据
    private View usSellingView;
    private UsSellingEconomicView usSellingChart;
    private Disposable usSellingDisposable;
    /**
     * Last successful US short-selling page, with the same null-means-first-page rule as
     * sellingRatioResponse.
     */
    private SellingRatioResponse usSellingResponse;
    private UsSellingPresenter usSellingPresenter;
    private StateLayout usSellingStateLayout;
    /**
     * Only an inflate listener is attached to this stub; this class never calls inflate on it, so
     * chipView is set only if the stub gets inflated by other code.
     */
    private ViewStub chipStub;


    @Override
    protected int getLayoutId() {
        return R.layout.fragment_stock_analyze;
    }

    /**
     * The ViewModel has to be resolved before any init call, because every section reads its
     * stock. loadGgtRatioChange comes last because it returns unless initGgtSection has already
     * set ggtChart.
     */
    @Override
    protected void initBaseView(View view) {
        super.initBaseView(view);
        Fragment stockDetailFragment = this;
        // Each pass climbs one parent level. The loop stops at the first StockDetailFragment
        // ancestor, or runs out with null at the top of the chain, in which case this fragment
        // becomes the ViewModel owner.
        while (stockDetailFragment != null) {
            Fragment parent = stockDetailFragment.getParentFragment();
            stockDetailFragment = parent;
            if (parent instanceof StockDetailFragment) {
                stockDetailFragment = parent;
                break;
            }
        }
        if (stockDetailFragment == null) {
            stockDetailFragment = this;
        }
        stockDetailViewModel = new ViewModelProvider(stockDetailFragment).get(StockDetailViewModel.class);
        // Both observers use the fragment itself as lifecycle owner rather than the view
        // lifecycle.
        stockDetailViewModel.getViewPagerState().observe(this, this::onViewPagerStateChanged);
        stockDetailViewModel.getLevelLiveData().observe(this, levelObserver);
        contentLayout = view.findViewById(R.id.content_layout);
        contentLayout.setDividerDrawable(ResUtils.getTopDrawable(R.drawable.divider_analyze));
        initBrokerSection(view);
        // A stock takes at most one of the two short-selling sections: the Hong Kong one wins when
        // isHKStock is true, and the US one is tried only otherwise.
        if (stockDetailViewModel.stock.isHKStock()) {
            initSellingRatioSection(view);
        } else if (stockDetailViewModel.stock.isUSStock()) {
            initUsSellingSection(view);
        }
        //港股通
        initGgtSection(view);
        initChipSection(view);
        initValuationSection(view);
        loadGgtRatioChange();
    }

    /**
     * Clearing resets each paged chart to its first page. levelObserver is removed by hand because
     * it was registered with the fragment as owner, so it would otherwise stay attached after the
     * view is gone.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        clearGgtHoldData();
        // 释放资源
        clearSellingRatioData();
        clearUsSellingData();
        stockDetailViewModel.getLevelLiveData().removeObserver(levelObserver);
    }

    /**
     * Stops the view model's chip work while paused and drops every ScoreLiveData observer tied to
     * the view lifecycle owner.
     */
    @Override
    public void onPause() {
        super.onPause();
        stockDetailViewModel.disposeChip();
        // 断开与 ScoreLiveData 的订阅关系
        stockDetailViewModel.getScoreLiveData().removeObservers(getViewLifecycleOwner());
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Looks the divider up again so it reflects the resources of the newly applied skin.
     */
    @Override
    protected void onSkinChanged(boolean changeToNight) {
        contentLayout.setDividerDrawable(ResUtils.getTopDrawable(R.drawable.divider_analyze));
    }

    /**
     * The buy/sell child is only hidden or shown through transactions, so it receives this
     * fragment's visibility changes here.
     */
    @Override
    protected void onVisibleChange(boolean visible) {
        super.onVisibleChange(visible);
        if (buySellFragment != null) {
            buySellFragment.onVisibleChange(visible);
        }
    }

    /**
     * Retries the broker setup when the level changes. initBrokerSection returns early on a null
     * view, a stock without broker support or a stub that can no longer be found, which is the
     * case once the stub has been inflated and removed from the hierarchy.
     */
    private void onLevelChanged(Integer level) {
        initBrokerSection(getView());
    }


    /**
     * The state is always stored on the buy/sell child. A refresh happens only when the state is 0
     * and the child is currently visible, so a hidden child just records the value.
     */
    private void onViewPagerStateChanged(Integer state) {
        if (buySellFragment != null) {
            buySellFragment.viewPagerState = state;
        }
        if (state == 0 && buySellFragment != null && buySellFragment.isVisible()) {
            buySellFragment.refreshData();
        }
    }

    /**
     * Inflates the broker area, wires the tip text, the arrow and the type radio group, and shows
     * type 0 first. updateEmptyView then runs because a visible broker view suppresses the
     * placeholder.
     */
    private void initBrokerSection(View container) {
        if (container == null) {
            return;
        }
        Stock stock = stockDetailViewModel.stock;
        if (!StockTypeChecker.supportsBroker(stock)) {
            return;
        }
        ViewStub viewStub = container.findViewById(R.id.stub_broker);
        if (viewStub == null) {
            return;
        }
        brokerView = viewStub.inflate();
        brokerView.findViewById(R.id.economic_tv).setOnClickListener(this::onEconomicTipClick);
        brokerView.findViewById(R.id.arrow_economic).setOnClickListener(v -> openEconomicActivity(stock, v));
        economicRadioGroup = brokerView.findViewById(R.id.economic_radio_group);
        economicRadioGroup.setOnCheckedChangeListener(this::onEconomicTypeChanged);
        // The buy/sell child is displayed directly, without checking a radio button, so it appears
        // before any radio change arrives.
        showEconomicFragment(0);
        updateEmptyView();
    }

    /**
     * Maps the checked radio button to the launch tab index with the same numbering as
     * showEconomicFragment: buy/sell is 0, and any other checked button is 1.
     */
    private void openEconomicActivity(Stock stock, View v) {
        int tabIndex = economicRadioGroup.getCheckedRadioButtonId() == R.id.radio_buy_sell ? 0 : 1;
        EconomicActivity.launch(mActivity, stock, tabIndex);
    }

    /**
     * Only radio_buy_sell selects type 0; every other button id falls through to type 1.
     */
    private void onEconomicTypeChanged(RadioGroup group, int checkedId) {
        if (checkedId == R.id.radio_buy_sell) {
            showEconomicFragment(0);
        } else {
            showEconomicFragment(1);
        }
    }

    /**
     * Every child fragment is hidden first, then the target is found by tag and shown, or created
     * and added to R.id.content. For example, a first switch to type 1 adds "economic_percent",
     * and switching back to 0 only shows the existing "economic_buy_sell", keeping its state. The
     * synchronous commit makes the added fragment findable by tag on the next call, and it does
     * not throw once state has been saved.
     */
    private void showEconomicFragment(int type) {
        FragmentManager fm = getChildFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        // 先隐藏所有 Fragment
        for (Fragment fragment : fm.getFragments()) {
            ft.hide(fragment);
        }
        String tag = getEconomicTag(type);
        Fragment targetFragment = fm.findFragmentByTag(tag);
        if (targetFragment == null) {
            targetFragment = createEconomicFragment(type);
            ft.add(R.id.content, targetFragment, tag);
        } else {
            ft.show(targetFragment);
        }
        ft.commitNowAllowingStateLoss();
    }

    /**
     * Type 0 maps to the buy/sell tag; every other value, not only 1, maps to the percent tag.
     */
    private String getEconomicTag(int type) {
        switch (type) {
            case 0 -> {
                return "economic_buy_sell";
            }
            default -> {
                return "economic_percent";
            }
        }
    }

    /**
     * Both children receive the stock under "KEY_STOCK". The type 0 instance is also kept in
     * buySellFragment so that visibility and view-pager state can reach it later.
     */
    private Fragment createEconomicFragment(int type) {
        Bundle b = new Bundle();
        b.putParcelable("KEY_STOCK", stockDetailViewModel.stock);
        switch (type) {
            case 0 -> {
                EconomicBuySellFragment fragment = new EconomicBuySellFragment();
                buySellFragment = (EconomicBuySellFragment) fragment.initialization(b);
                return buySellFragment;
            }
            default -> {
                return new EconomicPercentFragment().initialization(b);
            }
        }
    }

    private void onEconomicTipClick(View v) {
        showEconomicTipDialog();
    }

    /**
     * Stops without changes when the dialog or its window is null. Otherwise the width becomes the
     * screen width less 32dp on each side; on a 1080px screen where dip2px(32) is 96, that gives
     * 1080 − 192 = 888px.
     */
    private void showEconomicTipDialog() {
        YXDialog dialog = Tip.createDialogFromLayout(mActivity, R.layout.economic_tip_dialog, true);
        if (dialog == null) {
            return;
        }
        Window window = dialog.getWindow();
        if (window == null) {
            return;
        }
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = UIUtil.getWindowScreenWidth(mActivity) - UIUtil.dip2px(32) * 2;
        window.setAttributes(lp);
        dialog.getView(R.id.i_know_tv).setOnClickListener(
                v -> dismissEconomicTipDialog(dialog, v)
        );
    }

    private static void dismissEconomicTipDialog(YXDialog dialog, View v) {
        dialog.dismiss();
    }


    /**
     * Skipped unless the stock supports the selling ratio. It binds a SellingRatioPresenter to the
     * chart, configures the chart and a cross overlay, and requests the first page.
     */
    private void initSellingRatioSection(View container) {
        if (!StockTypeChecker.supportsSellingRatio(stockDetailViewModel.stock)) {
            return;
        }
        ViewStub viewStub = container.findViewById(R.id.stub_selling_ratio);
        if (viewStub == null) {
            return;
        }
        sellingRatioView = viewStub.inflate();
        sellingRatioView.findViewById(R.id.selling_ratio_title).
                setOnClickListener(this::showShortSellingTip);
        sellingRatioChart = sellingRatioView.findViewById(R.id.selling_ratio_chart);
        sellingRatioStateLayout = sellingRatioView.findViewById(R.id.selling_ratio_state);
        SellingRatioCrossView cross = sellingRatioView.findViewById(R.id.selling_ratio_cross);
        sellingRatioPresenter = new SellingRatioPresenter(sellingRatioChart);

        sellingRatioStateLayout.setOnReloadListener(this::reloadSellingRatio);
        sellingRatioChart.clear();
        sellingRatioChart.setStock(stockDetailViewModel.stock);
        sellingRatioChart.setAutoHideCrossLine(true);
        sellingRatioChart.setHardwareAccelerationEnabled(false);
        //文字高度，根据设计图
        sellingRatioChart.setTextHeight(DensityUtil.dp2px(20));
        // A null data hides the overlay. Otherwise, when aLeft is true the overlay is pinned to
        // the chart's end edge, and when it is false to its start edge; the opposite constraint is
        // unset each time so the two never apply together.
        sellingRatioChart.setOnKLineListener(new EconomicView.KLineListener() {
            @Override
            public void onCrossDataChanged(int crossIndex, EconomicCrossData data, EconomicCrossData latestData, boolean aLeft) {
                if (data == null) {
                    cross.setVisibility(View.GONE);
                } else {
                    ConstraintLayout.LayoutParams lp = (ConstraintLayout.LayoutParams) cross.getLayoutParams();
                    if (aLeft) {
                        lp.startToStart = ConstraintLayout.LayoutParams.UNSET;
                        lp.endToEnd = sellingRatioChart.getId();
                    } else {
                        lp.endToEnd = ConstraintLayout.LayoutParams.UNSET;
                        lp.startToStart = sellingRatioChart.getId();
                    }
                    cross.setLayoutParams(lp);
                    cross.setVisibility(View.VISIBLE);
                    cross.setCrossData(data);
                }
            }

            // Fetches the next page when count is 20 or less and the last response reports more;
            // for example count 15 with hasMore true triggers a request, while count 21 does
            // nothing. refreshSellingRatio keeps the stored response, so the next page reference
            // is sent.
            @Override
            public void onKLineLoadMore(int kCount, int count, int total, boolean nextLevel) {
                if (count <= 20 && sellingRatioResponse != null && sellingRatioResponse.isHasMore()) {
                    refreshSellingRatio();
                }
            }
        });
        loadSellingRatio();
    }

    /**
     * Returns when the section was never inflated. nextPageRef is null for a first load, otherwise
     * the stored page's reference converted to a string.
     */
    private void loadSellingRatio() {
        if (sellingRatioChart == null) {
            return;
        }
        if (sellingRatioDisposable != null && !sellingRatioDisposable.isDisposed()) {
            sellingRatioDisposable.dispose();
        }
        String nextPageRef = sellingRatioResponse == null ? null : sellingRatioResponse.getNextPageRef() + "";
        newsHttpLoader.getSellingRatio(stockDetailViewModel.stock.getMarket(), stockDetailViewModel.stock.getCode(),
                        nextPageRef, "0")
                .compose(this.bindToLifecycle())
                .subscribe(new ResponseObserver<>() {

                    @Override
                    public void onSubscribe(Disposable d) {
                        super.onSubscribe(d);
                        sellingRatioDisposable = d;
                    }

                    // A failed request hides the whole section and then lets updateEmptyView
                    // decide whether the placeholder is needed.
                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        sellingRatioStateLayout.showErrorView();
                        sellingRatioView.setVisibility(View.GONE);
                        updateEmptyView();
                    }

                    // The section's visibility and state are chosen only on the first page, while
                    // no response is stored, so later empty pages never hide a chart that already
                    // has data. A first page that is unsuccessful leaves the field null, so the
                    // next load again counts as a first page. Each successful page replaces the
                    // stored response and the presenter's data.
                    @Override
                    public void onNext(BaseResponse response) {
                        super.onNext(response);
                        if (sellingRatioResponse == null) {
                            if (response.isSuccess() && response.getData() != null
                                    && ((SellingRatioResponse) response.getData()).getList() != null
                                    && !((SellingRatioResponse) response.getData()).getList().isEmpty()) {
                                sellingRatioView.setVisibility(View.VISIBLE);
                                sellingRatioStateLayout.showSuccessView();
                            } else {
                                sellingRatioView.setVisibility(View.GONE);
                                sellingRatioStateLayout.showEmptyView();
                            }
                        }
                        if (response.isSuccess()) {
                            sellingRatioResponse = (SellingRatioResponse) response.getData();
                            sellingRatioPresenter.setData(sellingRatioResponse);
                        }
                        updateEmptyView();
                    }
                });
    }

    /**
     * Used as the state layout's retry action: clearing first makes the request start from the
     * first page and decide visibility again.
     */
    private void reloadSellingRatio() {
        clearSellingRatioData();
        loadSellingRatio();
    }

    /**
     * Keeps the stored response, so the request continues from its next page reference instead of
     * starting over.
     */
    private void refreshSellingRatio() {
        loadSellingRatio();
    }

    /**
     * Empties the chart and forgets the stored page, which turns the next loadSellingRatio into a
     * first-page request.
     */
    private void clearSellingRatioData() {
        if (sellingRatioChart != null) {
            sellingRatioChart.clear();
        }
        sellingRatioResponse = null;

    }


    /**
     * Shows the short-selling explanation with its message aligned to the start and the confirm
     * button taken from the i_know text.
     */
    private void showShortSellingTip(View v) {
        YXDialog.newBuilder(mActivity)
                .title("")
                .message(getString(R.string.short_selling_msg))
                .confirmText(getText(R.string.i_know))
                .cancelText("")
                .messageGravity(Gravity.START)
                .build()
                .show();
    }


    /**
     * Skipped for a null view, for stocks without valuation support or when the stub is not found.
     * It sets the labels for the current valuationType, wires the type radio group and the retry
     * action, and starts the first load.
     */
    private void initValuationSection(View container) {
        if (container == null) {
            return;
        }
        if (!StockTypeChecker.supportsValuation(stockDetailViewModel.stock)) {
            return;
        }
        ViewStub viewStub = container.findViewById(R.id.stub_valuation);
        if (viewStub == null) {
            return;
        }
        valuationView = viewStub.inflate();
        valuationView.findViewById(R.id.company_valuation_tv).setOnClickListener(this::showValuationDialog);
        valuationStateLayout = valuationView.findViewById(R.id.valuation_state_layout);
        valuationStateLayout.setOnReloadListener(this::reloadValuation);
        companyValuationView = valuationView.findViewById(R.id.valuation_view);
        TextView current_pe_title = valuationView.findViewById(R.id.tv_currency_valuation_label);
        current_pe_title.setText(ResUtils.getTopFormattedString(R.string.current_valuation, valuationType.toUpperCase()));
        TextView history_pe = valuationView.findViewById(R.id.tv_history_mean_tips);
        // The history-mean tip inserts the upper-cased type twice, so both placeholders read the
        // same, for example PE.
        history_pe.setText(ResUtils.getTopFormattedString(R.string.history_mean_tips, valuationType.toUpperCase(), valuationType.toUpperCase()));
        RadioGroup radioGroup = valuationView.findViewById(R.id.valuation_radio_group);
        radioGroup.setOnCheckedChangeListener((group, id) -> onValuationTypeChanged(current_pe_title, history_pe, group, id));
        currencyValuationText = valuationView.findViewById(R.id.tv_currency_valuation);
        historyMeanText = valuationView.findViewById(R.id.tv_history_mean);
        updateTimeText = valuationView.findViewById(R.id.tv_update_time);
        rationalValueText = valuationView.findViewById(R.id.tv_valuation_rational_value);
        loadValuation();
    }

    private void reloadValuation() {
        loadValuation();
    }


    /**
     * Builds the valuation explanation dialog from its layout, makes the confirm text dismiss it
     * and shows it.
     */
    private void showValuationDialog(View v) {
        YXDialog dialog = Tip.createDialogFromLayout(mActivity, R.layout.dialog_company_valuation, false);
        dialog.getView(R.id.tv_confirm).setOnClickListener(view -> dismissCompanyDialog(dialog, view));
        dialog.show();
    }

    private static void dismissCompanyDialog(YXDialog dialog, View v) {
        dialog.dismiss();
    }


    /**
     * Both labels are rewritten and a new load starts even when the id matches none of the three
     * buttons; in that case the previous valuationType is kept.
     */
    private void onValuationTypeChanged(TextView label_one, TextView label_two, RadioGroup group, int id) {
        if (id == R.id.valuation_radio_pe) {
            valuationType = "pe";
        } else if (id == R.id.valuation_radio_pb) {
            valuationType = "pb";
        } else if (id == R.id.valuation_radio_ps) {
            valuationType = "ps";
        }
        label_one.setText(ResUtils.getTopFormattedString(R.string.current_valuation, valuationType.toUpperCase()));
        label_two.setText(ResUtils.getTopFormattedString(R.string.history_mean_tips, valuationType.toUpperCase(), valuationType.toUpperCase()));
        loadValuation();
    }

    /**
     * The support check is repeated because reload and type changes also enter here. Disposing the
     * old request first means only the latest type's callbacks update the views.
     */
    private void loadValuation() {
        Stock stock = stockDetailViewModel.stock;
        if (StockTypeChecker.supportsValuation(stock)) {
            if (valuationDisposable != null && !valuationDisposable.isDisposed()) {
                valuationDisposable.dispose();
            }
            newsHttpLoader.getValuationData(stock.getMarket(), stock.getCode(), valuationType).compose(bindToLifecycle())
                    .subscribe(new NextObserver<>() {

                        @Override
                        public void onSubscribe(Disposable d) {
                            super.onSubscribe(d);
                            valuationDisposable = d;
                        }

                        // A transport error shows the empty view rather than the error view; the
                        // error view is used only for a response that arrives but is not
                        // successful.
                        @Override
                        public void onError(Throwable e) {
                            super.onError(e);
                            valuationStateLayout.showEmptyView();
                            updateEmptyView();
                        }

                        // The first list item gives the current value and the historical mean. The
                        // last item gives the stdDown~stdUp range, so a one-item list uses the
                        // same bean for both. The update time is reformatted from
                        // yyyyMMddHHmmssSSS to yyyy/MM/dd HH:mm. companyValuationView receives the
                        // data on every successful response, including an empty one.
                        @Override
                        public void onNext(BaseResponse response) {
                            super.onNext(response);
                            if (response.isSuccess()) {
                                if (response.getData() == null || ((ValuationResponse) response.getData()).getBeanList() == null || ((ValuationResponse) response.getData()).getBeanList().isEmpty()) {
                                    valuationStateLayout.showEmptyView();
                                } else {
                                    valuationStateLayout.showSuccessView();
                                    ValuationResponse.ListBean currency = ((ValuationResponse) response.getData()).getBeanList().get(0);
                                    currencyValuationText.setText(Utils.reBuildNum(2, currency.getValue()));
                                    historyMeanText.setText(Utils.reBuildNum(2, currency.getMean()));
                                    ValuationResponse.ListBean range = ((ValuationResponse) response.getData()).getBeanList().get(((ValuationResponse) response.getData()).getBeanList().size() - 1);
                                    rationalValueText.setText(Utils.reBuildNum(2, range.getStdDown()) + "~" + Utils.reBuildNum(2, range.getStdUp()));
                                    updateTimeText.setText(ResUtils.
                                            getTopFormattedString(R.string.update_date, DateUtil.changeDateFormat("" + ((ValuationResponse) response.getData()).getUpdateTime(), "yyyyMMddHHmmssSSS", "yyyy/MM/dd HH:mm")));
                                }
                                companyValuationView.setValuationData((ValuationResponse) response.getData());
                            } else {
                                valuationStateLayout.showErrorView();
                            }
                            updateEmptyView();
                        }

                    });
        }
    }

    /**
     * Only records the stub and listens for its inflation, so chipView stays null until something
     * inflates the stub.
     */
    private void initChipSection(View container) {
        chipStub = container.findViewById(R.id.stub_chip);
        if (chipStub == null) {
            return;
        }
        chipStub.setOnInflateListener(this::onChipInflated);
    }

    private void onChipInflated(ViewStub stub, View inflated) {
        chipView = (StockChipView) inflated;
    }

    // 港股通
    private void initGgtSection(View container) {
        // Skipped unless the stock supports GGT holdings. It inflates the chart and the change
        // list, binds a GgtChartPresenter and configures the chart like the selling-ratio chart.
        // No data is requested here; initBaseView later calls loadGgtRatioChange, which loads both
        // parts.
        if (!StockTypeChecker.supportsGgtHold(stockDetailViewModel.stock)) {
            return;
        }
        ViewStub viewStub = container.findViewById(R.id.stub_ggt);
        if (viewStub == null) return;
        View view = viewStub.inflate();
        view.findViewById(R.id.ggt_hold_title).setOnClickListener(this::showGgtHoldDialog);
        ggtGroupView = view.findViewById(R.id.ggt_group_list);
        ggtChart = view.findViewById(R.id.ggt_hold_chart);
        ggtStateLayout = view.findViewById(R.id.ggt_state_chart);
        ggtStateLayout.setOnReloadListener(this::reloadGgtHold);
        ggtChartPresenter = new GgtChartPresenter(ggtChart);
        EconomicCrossView cross = view.findViewById(R.id.ggt_hold_cross);
        ggtChart.clear();
        ggtChart.setStock(stockDetailViewModel.stock);
        ggtChart.setAutoHideCrossLine(true);
        ggtChart.setHardwareAccelerationEnabled(false);
        //文字高度，根据设计图
        ggtChart.setTextHeight(DensityUtil.dp2px(20));
        ggtChart.setOnKLineListener(new EconomicView.KLineListener() {
            @Override
            public void onCrossDataChanged(int crossIndex, EconomicCrossData data, EconomicCrossData latestData, boolean aLeft) {
                if (data == null) {
                    cross.setVisibility(View.GONE);
                } else {
                    ConstraintLayout.LayoutParams lp = (ConstraintLayout.LayoutParams) cross.getLayoutParams();
                    if (aLeft) {
                        lp.startToStart = ConstraintLayout.LayoutParams.UNSET;
                        lp.endToEnd = ggtChart.getId();
                    } else {
                        lp.endToEnd = ConstraintLayout.LayoutParams.UNSET;
                        lp.startToStart = ggtChart.getId();
                    }
                    cross.setLayoutParams(lp);
                    cross.setVisibility(View.VISIBLE);
                    cross.setCrossData(data);
                }
            }

            @Override
            public void onKLineLoadMore(int kCount, int count, int total, boolean nextLevel) {
                // Fetches the next page when count is 20 or less and more data exists.
                // reloadGgtHoldRatio keeps the stored response, unlike reloadGgtHold, so the next
                // page reference goes out.
                if (count <= 20 && ggtHoldRatioResponse != null && ggtHoldRatioResponse.isHasMore()) {
                    reloadGgtHoldRatio();
                }
            }
        });
        ggtRecyclerView = view.findViewById(R.id.ggt_recycler_view);
        ggtRecyclerView.setLayoutManager(new LinearLayoutManager(mActivity));
        ggtAdapter = new GGTHoldChangeAdapter(mActivity);
        ggtRecyclerView.setAdapter(ggtAdapter);
    }

    // 港股通提示
    private void showGgtHoldDialog(View view) {
        // Shows the GGT holding explanation with its message aligned to the start and the confirm
        // button taken from the i_know text.
        YXDialog.newBuilder(mActivity)
                .title("")
                .message(getString(R.string.ggt_hold_msg))
                .confirmText(getText(R.string.i_know))
                .cancelText("")
                .messageGravity(Gravity.START)
                .build()
                .show();
    }


    /**
     * Used as the GGT state layout's retry action; it clears the chart and cached page before
     * loading again from the first page.
     */
    private void reloadGgtHold() {
        reloadGgtHoldRatioInternal();
    }

    private void reloadGgtHoldRatioInternal() {
        clearGgtHoldData();
        loadGgtHoldRatio();
    }

    /**
     * Nulling the response makes the next loadGgtHoldRatio start from the first page and choose
     * the success or empty state again.
     */
    private void clearGgtHoldData() {
        if (ggtChart != null) {
            ggtChart.clear();
        }
        ggtHoldRatioResponse = null;
    }

    /**
     * Follows the same paging rules as loadSellingRatio, but it changes only the state layout: the
     * section's visibility is left alone and updateEmptyView is not called.
     */
    private void loadGgtHoldRatio() {
        if (ggtRatioDisposable != null && !ggtRatioDisposable.isDisposed()) {
            ggtRatioDisposable.dispose();
        }
        String nextPageRef = ggtHoldRatioResponse == null ? null : ggtHoldRatioResponse.getNextPageRef() + "";
        newsHttpLoader.getGGTHoldRatio(stockDetailViewModel.stock.getMarket(), stockDetailViewModel.stock.getCode(), nextPageRef, "0")
                .compose(this.bindToLifecycle())
                .subscribe(new ResponseObserver<>() {

                    @Override
                    public void onSubscribe(Disposable d) {
                        super.onSubscribe(d);
                        ggtRatioDisposable = d;
                    }

                    @Override
                    public void onNext(BaseResponse response) {
                        super.onNext(response);
                        if (ggtHoldRatioResponse == null) {
                            if (response.isSuccess() && response.getData() != null
                                    && ((GGTHoldRatioResponse) response.getData()).getList() != null
                                    && !((GGTHoldRatioResponse) response.getData()).getList().isEmpty()) {
                                ggtStateLayout.showSuccessView();
                            } else {
                                ggtStateLayout.showEmptyView();
                            }
                        }
                        if (response.isSuccess()) {
                            ggtHoldRatioResponse = (GGTHoldRatioResponse) response.getData();
                            ggtChartPresenter.setData(ggtHoldRatioResponse);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        ggtStateLayout.showErrorView();
                    }
                });
    }

    private void reloadGgtHoldRatio() {
        loadGgtHoldRatio();
    }

    /**
     * Returns unless the GGT section was inflated. It starts the paged ratio load and separately
     * fetches the holding-change list; that second request is bound to the lifecycle but not
     * stored in a field.
     */
    private void loadGgtRatioChange() {
        if (ggtChart == null) {
            return;
        }
        loadGgtHoldRatio();
        newsHttpLoader.getGGTRatioChange(stockDetailViewModel.stock.getMarket(), stockDetailViewModel.stock.getCode())
                .compose(this.bindToLifecycle())
                .subscribe(new ResponseObserver<>() {
                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        ggtGroupView.setVisibility(View.GONE);
                    }

                    // The list is hidden unless a successful response has a non-empty list. The
                    // RecyclerView height is fixed at 35dp per item; with 4 items where dip2px(35)
                    // is 105, it becomes 420px.
                    @Override
                    public void onNext(BaseResponse response) {
                        super.onNext(response);
                        if (response.isSuccess() && response.getData() != null
                                && ((GGTHoldChangeResponse) response.getData()).getList() != null
                                && !((GGTHoldChangeResponse) response.getData()).getList().isEmpty()) {
                            ggtGroupView.setVisibility(View.VISIBLE);
                            ViewGroup.LayoutParams lp = ggtRecyclerView.getLayoutParams();
                            lp.height = ((GGTHoldChangeResponse) response.getData()).getList().size() * UIUtil.dip2px(35);
                            ggtRecyclerView.setLayoutParams(lp);
                            ggtAdapter.setData((GGTHoldChangeResponse) response.getData());
                        } else {
                            ggtGroupView.setVisibility(View.GONE);
                        }
                    }
                });
    }


    /**
     * 更新 empty view
     */
    private void updateEmptyView() {
        // Returns when no view exists. The placeholder appears only if none of the broker, GGT
        // chart, short-selling, US short-selling or valuation views is visible; the chip view is
        // not counted. For example, when the Hong Kong short-selling view is the only section and
        // its first page comes back empty, it is set GONE and the placeholder shows. The stub is
        // inflated the first time it is needed, and after that the inflated view's visibility is
        // toggled.
        if (getView() == null) return;
        boolean showEmpty = true;

        if (brokerView != null && brokerView.getVisibility() == View.VISIBLE) {
            showEmpty = false;
        }
        if (ggtChart != null && ggtChart.getVisibility() == View.VISIBLE) {
            showEmpty = false;
        }
        if (sellingRatioView != null && sellingRatioView.getVisibility() == View.VISIBLE) {
            showEmpty = false;
        }
        if (usSellingView != null && usSellingView.getVisibility() == View.VISIBLE) {
            showEmpty = false;
        }
        if (valuationView != null && valuationView.getVisibility() == View.VISIBLE) {
            showEmpty = false;
        }
        if (showEmpty) {
            ViewStub viewStub = getView().findViewById(R.id.stub_empty);
            if (viewStub != null) {
                emptyView = viewStub.inflate();
            } else if (emptyView != null) {
                emptyView.setVisibility(View.VISIBLE);
            }
        } else if (emptyView != null) {
            emptyView.setVisibility(View.GONE);
        }
    }


    /**
     * Kept as a single field instance so that onDestroyView removes exactly the observer passed to
     * observe in initBaseView.
     */
    private final Observer<Integer> levelObserver = integer -> {
        AnalyzeFragment.this.onLevelChanged(integer);
    };

    /**
     * Mirrors the Hong Kong short-selling setup, but uses the US stub, view types, listener
     * interface and presenter, and is gated by supportsUsSellingRatio.
     */
    private void initUsSellingSection(View container) {
        if (!StockTypeChecker.supportsUsSellingRatio(stockDetailViewModel.stock)) {
            return;
        }
        ViewStub viewStub = container.findViewById(R.id.us_stub_selling_ratio);
        if (viewStub == null) {
            return;
        }
        usSellingView = viewStub.inflate();
        usSellingView.findViewById(R.id.selling_ratio_title).
                setOnClickListener(this::showUsShortSellingTip);
        usSellingChart = usSellingView.findViewById(R.id.selling_ratio_chart);
        usSellingStateLayout = usSellingView.findViewById(R.id.selling_ratio_state);
        UsSellingRatioCrossView cross = usSellingView.findViewById(R.id.selling_ratio_cross);
        usSellingPresenter = new UsSellingPresenter(usSellingChart);

        usSellingStateLayout.setOnReloadListener(this::reloadUsSelling);
        usSellingChart.clear();
        usSellingChart.setStock(stockDetailViewModel.stock);
        usSellingChart.setAutoHideCrossLine(true);
        usSellingChart.setHardwareAccelerationEnabled(false);
        //文字高度，根据设计图
        usSellingChart.setTextHeight(DensityUtil.dp2px(20));
        usSellingChart.setOnKLineListener(new UsSellingEconomicView.UsKLineListener() {
            @Override
            public void onCrossDataChanged(int crossIndex, EconomicCrossData data, EconomicCrossData latestData, boolean aLeft) {
                if (data == null) {
                    cross.setVisibility(View.GONE);
                } else {
                    ConstraintLayout.LayoutParams lp = (ConstraintLayout.LayoutParams) cross.getLayoutParams();
                    if (aLeft) {
                        lp.startToStart = ConstraintLayout.LayoutParams.UNSET;
                        lp.endToEnd = usSellingChart.getId();
                    } else {
                        lp.endToEnd = ConstraintLayout.LayoutParams.UNSET;
                        lp.startToStart = usSellingChart.getId();
                    }
                    cross.setLayoutParams(lp);
                    cross.setVisibility(View.VISIBLE);
                    cross.setCrossData(data);
                }
            }

            @Override
            public void onKLineLoadMore(int kCount, int count, int total, boolean nextLevel) {
                // Fetches the next US page when count is 20 or less and the last response reports
                // more, keeping the stored response so its page reference is sent.
                if (count <= 20 && usSellingResponse != null && usSellingResponse.isHasMore()) {
                    refreshUsSellingRatio();
                }
            }
        });
        loadUsSellingRatio();
    }

    /**
     * Uses the same first-page and next-page rules as loadSellingRatio, with getUsSellingRatio and
     * the US fields; visibility is decided only while no page is stored.
     */
    private void loadUsSellingRatio() {
        if (usSellingChart == null) {
            return;
        }
        if (usSellingDisposable != null && !usSellingDisposable.isDisposed()) {
            usSellingDisposable.dispose();
        }
        String nextPageRef = usSellingResponse == null ? null : usSellingResponse.getNextPageRef() + "";
        newsHttpLoader.getUsSellingRatio(stockDetailViewModel.stock.getMarket(), stockDetailViewModel.stock.getCode(),
                        nextPageRef, "0")
                .compose(this.bindToLifecycle())
                .subscribe(new ResponseObserver<>() {

                    @Override
                    public void onSubscribe(Disposable d) {
                        super.onSubscribe(d);
                        usSellingDisposable = d;
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        usSellingStateLayout.showErrorView();
                        usSellingView.setVisibility(View.GONE);
                        updateEmptyView();
                    }

                    @Override
                    public void onNext(BaseResponse response) {
                        super.onNext(response);
                        if (usSellingResponse == null) {
                            if (response.isSuccess() && response.getData() != null
                                    && ((SellingRatioResponse) response.getData()).getList() != null
                                    && !((SellingRatioResponse) response.getData()).getList().isEmpty()) {
                                usSellingView.setVisibility(View.VISIBLE);
                                usSellingStateLayout.showSuccessView();
                            } else {
                                usSellingView.setVisibility(View.GONE);
                                usSellingStateLayout.showEmptyView();
                            }
                        }
                        if (response.isSuccess()) {
                            usSellingResponse = (SellingRatioResponse) response.getData();
                            usSellingPresenter.setData(usSellingResponse);
                        }
                        updateEmptyView();
                    }
                });
    }

    /**
     * The US state layout's retry action: it clears first so the request starts from the first
     * page.
     */
    private void reloadUsSelling() {
        clearUsSellingData();
        loadUsSellingRatio();
    }

    /**
     * Continues from the stored US page instead of clearing it.
     */
    private void refreshUsSellingRatio() {
        loadUsSellingRatio();
    }

    /**
     * Empties the US chart and forgets its page, making the next load a first-page request.
     */
    private void clearUsSellingData() {
        if (usSellingChart != null) {
            usSellingChart.clear();
        }
        usSellingResponse = null;

    }


    /**
     * Unlike the Hong Kong tip, this one sets a title from day_selling_count above the US
     * short-selling message.
     */
    private void showUsShortSellingTip(View v) {
        YXDialog.newBuilder(mActivity)
                .title(getString(R.string.day_selling_count))
                .message(getString(R.string.us_short_selling_msg))
                .confirmText(getText(R.string.i_know))
                .cancelText("")
                .messageGravity(Gravity.START)
                .build()
                .show();
    }
}
