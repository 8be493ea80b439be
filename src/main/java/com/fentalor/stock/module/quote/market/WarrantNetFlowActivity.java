/*
 * Requests the top warrant inflows and outflows together and draws each in its own FundFlowView,
 * with both scaled to one shared maximum. Each response is stored by its type, and both views are
 * redrawn after every arrival. The scale can therefore grow once the second list comes in.
 */
package com.fentalor.stock.module.quote.market;

import android.content.Context;
import android.content.Intent;

import com.fentalor.stock.R;
import com.fentalor.stock.module.quote.api.MarketLoader;
import com.fentalor.stock.module.quote.api.response.FundFlowResponse;
import com.fentalor.stock.module.quote.market.view.FundFlowView;
import com.fentalor.stock.views.TitleBar;
import com.yx.basic.base.BaseActivity;
import com.yx.basic.model.http.engine.base.BaseResponse;

import io.reactivex.rxjava3.core.Observable;
import observer.ResponseObserver;

/**
 * The underlyings with the most money flowing into and out of their warrants, the bars scaled to
 * the largest flow of either side.
 */
public class WarrantNetFlowActivity extends BaseActivity {
    private FundFlowView inView;
    private FundFlowView outView;
    /**
     * These hold the latest successful inflow and outflow responses and stay null until their
     * request succeeds.
     */
    private FundFlowResponse inflow;
    private FundFlowResponse outflow;

    public static void start(Context context) {
        context.startActivity(new Intent(context, WarrantNetFlowActivity.class));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_warrant_net_flow;
    }

    @Override
    protected void initBaseView() {
        super.initBaseView();
        ((TitleBar) findViewById(R.id.title_bar)).setTitle(R.string.warrant_net_flow);
        inView = findViewById(R.id.fund_in_view);
        outView = findViewById(R.id.fund_out_view);
        inView.setType("warrant", "inflow");
        outView.setType("warrant", "outflow");
        MarketLoader loader = new MarketLoader();
        // mergeArrayDelayError runs both queries at once and passes results on in arrival order.
        // An error in one query does not stop the other's result from being shown.
        Observable.mergeArrayDelayError(loader.queryCapFlowInTop("warrant"), loader.queryCapFlowOutTop("warrant"))
                .compose(bindToLifecycle())
                .subscribe(new ResponseObserver<BaseResponse<? extends FundFlowResponse>>() {
                    @Override
                    public void onNext(BaseResponse<? extends FundFlowResponse> response) {
                        if (!response.isSuccess() || response.getData() == null) {
                            return;
                        }
                        // Any data that is not of the inflow type is treated as outflow.
                        if (response.getData() instanceof com.fentalor.stock.module.quote.api.response.FundFlowInResponse) {
                            inflow = response.getData();
                        } else {
                            outflow = response.getData();
                        }
                        show();
                    }
                });
    }

    private void show() {
        // One maximum for both sides keeps the bars comparable: an inflow of 5,000,000 and an
        // outflow of -8,000,000 both scale against 8,000,000. Until the second list arrives, the
        // first is scaled against its own largest value.
        double max = Math.max(largest(inflow), largest(outflow));
        if (inflow != null) {
            inView.updateFundFlow(inflow, max);
        }
        if (outflow != null) {
            outView.updateFundFlow(outflow, max);
        }
    }

    private static double largest(FundFlowResponse response) {
        // Absolute values are used so a negative net inflow counts by its size; a null response or
        // a null list gives 0.
        double max = 0;
        if (response != null && response.getList() != null) {
            for (FundFlowResponse.FundFlowListBean bean : response.getList()) {
                max = Math.max(max, Math.abs(bean.getAsset().getNetInflow()));
            }
        }
        return max;
    }
}
