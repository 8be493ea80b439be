package com.fentalor.stock.module.trade.order;

import static com.fentalor.stock.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.fentalor.stock.R;
import com.fentalor.stock.TestSupport;
import com.fentalor.stock.module.trade.TradeOrderActivity;
import com.fentalor.stock.module.trade.api.TradeLoader;
import com.fentalor.stock.module.trade.api.request.EntrustOrderRequest;
import com.fentalor.stock.module.trade.api.response.TodayOrderListBean;
import com.fentalor.stock.utils.PasswordEncryptor;
import com.fentalor.stock.views.YxSlidingTabLayout;
import com.yx.basic.model.http.engine.base.BaseResponse;
import com.yx.quote.domainmodel.model.Stock;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import io.reactivex.rxjava3.observers.TestObserver;

@RunWith(RobolectricTestRunner.class)
public class TodayOrderFragmentTest {
    private ActivityController<TradeOrderActivity> controller;

    @Before
    public void pointAtStandIn() throws Exception {
        TestSupport.pointAtStandIn();
    }

    @After
    public void close() {
        if (controller != null) {
            controller.destroy();
        }
    }

    @Test
    public void todaysPendingOrderIsCancelledFromItsRow() throws Exception {
        TestSupport.logInWithTradeAccount("71010001");
        TestObserver<?> login = TradeLoader.get().tradeLogin(PasswordEncryptor.encrypt(TestSupport.TRADE_PASSWORD)).test();
        waitFor(() -> login.values().size() > 0);
        // a buy limit far under the walking price stays pending
        EntrustOrderRequest request = new EntrustOrderRequest();
        request.market = "hk";
        request.symbol = "00700";
        request.entrustSide = "B";
        request.entrustProp = "LMT";
        request.entrustPrice = 200.0;
        request.entrustQty = "100";
        TestObserver<?> placed = TradeLoader.get().entrustOrder(request).test();
        waitFor(() -> placed.values().size() > 0);

        Activity opener = Robolectric.buildActivity(Activity.class).setup().get();
        TradeOrderActivity.Companion.start(opener, Stock.newStock("hk", "00700"), 1);
        Intent intent = shadowOf(opener).getNextStartedActivity();
        controller = Robolectric.buildActivity(TradeOrderActivity.class, intent).setup();
        ((YxSlidingTabLayout) controller.get().findViewById(R.id.tab_layout)).getTitleView(1).performClick();
        TodayOrderFragment tab = null;
        for (Fragment fragment : controller.get().getSupportFragmentManager().getFragments()) {
            if (fragment instanceof TodayOrderFragment) {
                tab = (TodayOrderFragment) fragment;
            }
        }
        RecyclerView list = tab.requireView().findViewById(R.id.recycler_view);
        waitFor(() -> list.getChildCount() > 0 && list.getChildAt(0).findViewById(R.id.tv_order_status) != null);
        View row = list.getChildAt(0);
        assertEquals("Pending", ((TextView) row.findViewById(R.id.tv_order_status)).getText().toString());

        row.performClick();
        waitFor(() -> list.getChildAt(0).findViewById(R.id.tv_order_cancel).isShown());
        list.getChildAt(0).findViewById(R.id.tv_order_cancel).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.tv_confirm).performClick();

        // the tab lists the order again, now among the finished ones, as the trade server keeps it
        waitFor(() -> {
            for (int i = 0; i < list.getChildCount(); i++) {
                TextView state = list.getChildAt(i).findViewById(R.id.tv_order_status);
                if (state != null && state.getText().toString().equals("Cancelled")) {
                    return true;
                }
            }
            return false;
        });
        TestObserver<BaseResponse<List<TodayOrderListBean>>> today = TradeLoader.get().queryTodayOrderRecord("HK").test();
        waitFor(() -> today.values().size() > 0);
        assertFalse(today.values().get(0).getData().get(0).isActive());
    }
}
