/*
 * Shows the market page for one derivative type, which a subclass picks as "warrant" or "cbbc". It
 * combines an underlying summary that is polled on a timer with a batch of one-shot ranking
 * requests. Showing the page or pulling to refresh calls refreshData, which restarts the polling
 * and fires the batch again; hiding the page stops only the polling. The market and symbol fields
 * start at hk/HSI, are changed by the underlying view's callback, and are read by every later
 * request. The merged batch replies are routed to the matching view by the runtime type of their
 * data.
 */
package com.fentalor.stock.module.quote.market;

import android.os.Bundle;
import android.view.View;

import com.fentalor.stock.R;
import com.fentalor.stock.module.quote.api.MarketLoader;
import com.fentalor.stock.module.quote.api.response.AssetWarrantResponse;
import com.fentalor.stock.module.quote.api.response.FinancialReportResponse;
import com.fentalor.stock.module.quote.api.response.FundFlowInResponse;
import com.fentalor.stock.module.quote.api.response.FundFlowOutResponse;
import com.fentalor.stock.module.quote.api.response.FundFlowResponse;
import com.fentalor.stock.module.quote.api.response.PbSignalResponse;
import com.fentalor.stock.module.quote.api.response.PearBullOutstandingResponse;
import com.fentalor.stock.module.quote.market.view.BullAndBearView;
import com.fentalor.stock.module.quote.market.view.FinancialReportView;
import com.fentalor.stock.module.quote.market.view.FundFlowView;
import com.fentalor.stock.module.quote.market.view.OutstandingDistributionView;
import com.fentalor.stock.module.quote.market.view.UnderlyingDerivativeView;
import com.fentalor.stock.module.quote.market.view.UnderlyingItemView;
import com.fentalor.stock.utils.LoginChecker;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.yx.basic.base.BaseFragment;
import com.yx.basic.common.rx.NextObserver;
import com.yx.basic.model.http.engine.base.BaseResponse;
import com.yx.basic.model.setting.GlobalSettingManager;
import com.yx.quote.domainmodel.model.Stock;

import observer.ResponseObserver;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.disposables.Disposable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import com.scwang.smart.refresh.layout.api.RefreshLayout;

/**
 * Derivative tab, include cbbc and warrant two derivativeType
 */
public abstract class DerivativeBaseFragment extends BaseFragment implements UnderlyingItemView.UnderlyingListener {
    private SmartRefreshLayout refreshLayout;
    private UnderlyingDerivativeView underlyingView;
    private OutstandingDistributionView outstandingView;
    private FinancialReportView financialReportView;
    private View bottomDivider;
    private FundFlowView fundFlowInView;
    private FundFlowView fundFlowOutView;
    private View bullAndBearDivider;
    private BullAndBearView bullAndBearView;
    private MarketLoader cbbcLoader;
    private Disposable disposable;
    /**
     * Only the next poll tick or refresh reads these; changing them does not trigger a load by
     * itself.
     */
    private String market = "hk";
    private String symbol = "HSI";

    /** "warrant" or "cbbc": the derivatives the page shows. */
    public abstract String getDerivativeType();

    @Override
    public void onUnderlyingChanged(String market, String symbol) {
        // Nothing is reloaded here: the next poll tick picks up the new pair for the asset
        // summary, and the ranking batch uses it after the next refresh or visibility change.
        this.market = market;
        this.symbol = symbol;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_cbbc_layout;
    }

    @Override
    protected void initBaseView(View contentView) {
        super.initBaseView(contentView);
        refreshLayout = contentView.findViewById(R.id.smart_refresh);
        refreshLayout.setEnableLoadMore(false);
        refreshLayout.setEnableRefresh(true);
        refreshLayout.setOnRefreshListener(this::onRefresh);
        underlyingView = contentView.findViewById(R.id.mUnderlyingDerivativeView);
        underlyingView.setUnderlyingView(this);

        outstandingView = contentView.findViewById(R.id.mOutstandingDistributionView);
        financialReportView = contentView.findViewById(R.id.mFinancialReportView);
        // Each child view is given the derivative type up front so that its own labels and links
        // match the page.
        financialReportView.setDerivativeType(getDerivativeType());
        bottomDivider = contentView.findViewById(R.id.bottom_divider);

        fundFlowInView = contentView.findViewById(R.id.mFundInView);
        fundFlowOutView = contentView.findViewById(R.id.mFundOutView);
        fundFlowInView.setType(getDerivativeType(), "inflow");
        fundFlowOutView.setType(getDerivativeType(), "outflow");

        bullAndBearView = contentView.findViewById(R.id.mBullAndBearView);
        bullAndBearView.setType(getDerivativeType());
        bullAndBearDivider = contentView.findViewById(R.id.divider_bull_and_bear);
        contentView.findViewById(R.id.tv_warrant)
                .setOnClickListener(this::onWarrantClick);
    }

    /**
     * 点击了「查看权证净流入」
     */
    private void onWarrantClick(View view) {
        // The net-flow page opens only when the login check returns true.
        if (LoginChecker.check()) {
            WarrantNetFlowActivity.start(mActivity);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        cbbcLoader = new MarketLoader();
    }

    @Override
    protected void onVisibleChange(boolean isVisibleToUser) {
        super.onVisibleChange(isVisibleToUser);
        // Coming into view restarts polling and the one-shot batch; going out of view stops the
        // timer but leaves any in-flight batch to its lifecycle binding.
        if (isVisibleToUser) {
            refreshData();
        } else {
            dispose();
        }
    }

    /**
     * Ends only the polling subscription; the batch and asset requests are not tracked here.
     */
    private void dispose() {
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }
    }

    private void onRefresh(RefreshLayout refreshLayout) {
        refreshData();
        // The spinner is closed after a fixed 1.5 s, whether or not the requests have answered.
        this.refreshLayout.finishRefresh(1500);
    }

    private void refreshData() {
        // startPolling disposes any earlier timer first, so repeated refreshes never stack
        // intervals.
        startPolling();
        // outstanding distribution, financial report, fund in flow, fund out flow, bull and bear
        List<Observable<?>> requests = new ArrayList<>();

        // Only cbbc has an outstanding-distribution request, so for warrants the outstanding view
        // gets no data.
        if ("cbbc".equals(getDerivativeType())) {
            requests.add(cbbcLoader.queryCBBCTop(market.toLowerCase(), symbol, 0));
        }
        requests.add(cbbcLoader.queryFinanceTop(getDerivativeType(), 0, 5));
        requests.add(cbbcLoader.queryCapFlowInTop(getDerivativeType()));
        requests.add(cbbcLoader.queryCapFlowOutTop(getDerivativeType()));
        requests.add(cbbcLoader.queryPbSignalList(getDerivativeType(), 0L, 0L, 5, null));

        // The requests run concurrently. With delayed errors, a failing request does not cut off
        // replies from the others, and its error arrives only after all of them finish. Reply
        // order is not fixed, which is why onNext dispatches on type.
        Observable.mergeArrayDelayError(requests.toArray(new Observable[0]))
                .compose(bindToLifecycle())
                .subscribe(new ResponseObserver<Object>() {
                    @Override
                    public void onNext(Object data) {
                        super.onNext(data);
                        if (data instanceof BaseResponse) {
                            BaseResponse response = (BaseResponse) data;
                            // Unsuccessful responses are dropped, so the affected view keeps
                            // whatever it showed before.
                            if (!response.isSuccess()) {
                                return;
                            }

                            if (response.getData() instanceof PearBullOutstandingResponse) {
                                updateOutstanding((PearBullOutstandingResponse) response.getData());
                            } else if (response.getData() instanceof FinancialReportResponse) {
                                updateFinancialReport((FinancialReportResponse) response.getData());
                            } else if (response.getData() instanceof FundFlowInResponse) {
                                // The largest absolute net flow in the list is passed along,
                                // presumably as the scale for the bars.
                                updateFundFlowIn(((FundFlowInResponse) response.getData()),
                                        getMaxNetInflow(((FundFlowInResponse) response.getData()).getList()));
                            } else if (response.getData() instanceof FundFlowOutResponse) {
                                updateFundFlowOut(((FundFlowOutResponse) response.getData()),
                                        getMaxNetInflow(((FundFlowOutResponse) response.getData())
                                                .getList()));
                            } else if (response.getData() instanceof PbSignalResponse) {
                                updateBullAndBear(((PbSignalResponse) response.getData()));
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                    }

                    @Override
                    public void onComplete() {
                        super.onComplete();
                    }
                });
    }

    private void startPolling() {
        dispose();
        // The initial delay is 0, so the first asset load happens at once and then repeats every
        // getMarketStatusFreq seconds. The timer is not lifecycle-bound; it stops only through
        // dispose().
        Observable.interval(0, GlobalSettingManager.get().getMarketStatusFreq(), TimeUnit.SECONDS)
                .subscribe(new NextObserver<Long>() {
                    @Override
                    public void onNext(Long aLong) {
                        super.onNext(aLong);
                        // asset top
                        loadAssetTop();
                    }

                    @Override
                    public void onSubscribe(Disposable d) {
                        super.onSubscribe(d);
                        // The handle is captured on subscribe so that dispose() and the asset
                        // error paths can stop this timer.
                        disposable = d;
                    }
                });
    }

    private void loadAssetTop() {
        cbbcLoader.queryAssetTop(getDerivativeType(), market, symbol).compose(bindToLifecycle())
                .subscribe(new ResponseObserver<BaseResponse>() {
                    @Override
                    public void onNext(BaseResponse response) {
                        super.onNext(response);
                        // A failed response or an error stops the whole polling loop, so the
                        // summary freezes until the next refresh or visibility change restarts it.
                        if (response != null && response.isSuccess()) {
                            AssetWarrantResponse model = ((AssetWarrantResponse)
                                    response.getData());
                            if (model != null) {
                                updateUnderlying(model);
                            }
                        } else {
                            dispose();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        dispose();
                    }
                });
    }

    private void updateUnderlying(AssetWarrantResponse assetDetail) {
        // The flag is 1 for cbbc and 0 for any other type.
        underlyingView.updateUnderlyingDerivative(assetDetail, "cbbc".equals(getDerivativeType()) ?
                1 : 0);

        "cbbc".equals(getDerivativeType());
    }

    private void updateOutstanding(PearBullOutstandingResponse model) {
        // The index flag comes from the current market/symbol pair, with the market lower-cased as
        // in the request, rather than from the response.
        model.setIndex(Stock.newStock(market.toLowerCase(), symbol).isIndexStock());
        outstandingView.updateOutstanding(model, null);
    }

    private void updateFinancialReport(FinancialReportResponse model) {
        financialReportView.updateReport(model);
        // The divider copies the report view's visibility, so it disappears whenever updateReport
        // hides the view.
        bottomDivider.setVisibility(financialReportView.getVisibility());
    }

    private static int compareNetInflow(FundFlowResponse.FundFlowListBean a,
                                        FundFlowResponse.FundFlowListBean b) {
        // The arguments are reversed, giving a descending order by absolute value; a flow of -8
        // sorts before 5.
        return Double.compare(Math.abs(b.getAsset().getNetInflow()), Math.abs(a.getAsset().getNetInflow()));
    }

    private double getMaxNetInflow(List<FundFlowResponse.FundFlowListBean> fundFlowList) {
        // Null or empty lists give a scale of 0.
        if (fundFlowList == null || fundFlowList.isEmpty()) {
            return 0;
        }

        // Sorting a copy leaves the response's own list order untouched for the view that displays
        // it.
        List<FundFlowResponse.FundFlowListBean> list = new ArrayList<>();
        list.addAll(fundFlowList);
        Collections.sort(list, (a, b) -> compareNetInflow(a, b));

        // The head of the sorted copy holds the largest magnitude; for 3, -7 and 5 the result is
        // 7.
        return Math.abs(list.get(0).getAsset().getNetInflow());
    }

    private void updateFundFlowIn(FundFlowInResponse model, double maxNetInflow) {
        fundFlowInView.updateFundFlow(model, maxNetInflow);
    }

    private void updateFundFlowOut(FundFlowOutResponse model, double maxNetInflow) {
        fundFlowOutView.updateFundFlow(model, maxNetInflow);
    }

    private void updateBullAndBear(PbSignalResponse model) {
        bullAndBearView.setData(model);
        // The divider follows the bull-and-bear view's visibility after setData, the same way as
        // the report divider.
        bullAndBearDivider.setVisibility(bullAndBearView.getVisibility());
    }
}
