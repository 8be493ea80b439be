package com.fentalor.stock.module.trade.hold.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.fentalor.stock.module.trade.api.TradeLoader;
import com.fentalor.stock.module.trade.api.response.AssetsResponse;
import com.fentalor.stock.utils.PasswordEncryptor;
import com.yx.basic.common.AppConnEnvMgr;
import com.yx.basic.common.SingleManager;
import com.yx.basic.model.http.api.user.UserLoader;
import com.yx.basic.model.http.api.user.request.PasswordLoginRequestBody;
import com.yx.basic.model.http.api.user.response.LoginResponse;
import com.yx.basic.model.http.engine.base.BaseResponse;
import com.yx.basic.model.setting.GlobalSettingManager;

import java.math.BigDecimal;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.BackendServer;
import io.reactivex.rxjava3.observers.TestObserver;

@RunWith(RobolectricTestRunner.class)
public class MultiAssetViewModelTest {

    @Before
    public void pointAtStandIn() throws Exception {
        System.setProperty(AppConnEnvMgr.SERVER_PROPERTY, BackendServer.shared().url());
        GlobalSettingManager.get().switchEnvSetting(0);
        SingleManager.getUserInfo().clearUserInfo();
    }

    @Test
    public void loadsTheUsersSummaryFromTheTradeServer() throws Exception {
        logIn("61280001");
        TestObserver<?> open = TradeLoader.get().openAccount(PasswordEncryptor.encrypt("123456")).test();
        waitFor(() -> open.values().size() > 0);

        MultiAssetViewModel model = new MultiAssetViewModel();
        model.loadAssets(null);
        waitFor(() -> model.assets().getValue() != null);
        AssetsResponse summary = model.assets().getValue();
        assertEquals("HKD", summary.getCurrency());
        assertEquals(Boolean.FALSE, model.loading().getValue());

        AssetsResponse.TotalData totals = summary.getTotalData();
        assertEquals("1000000.00", totals.getCashBalance());
        BigDecimal stocks = new BigDecimal(totals.getTotalStockMarketValueLocal());
        assertTrue(stocks.signum() > 0);
        assertEquals(new BigDecimal(totals.getCashBalance()).add(stocks), new BigDecimal(totals.getTotalAssetLocal()));
        // Cash, then the stocks of each currency held (hk, sh/sz, us in the stock table)
        assertEquals(4, summary.getAssetKindDetailList().size());

        model.loadAssets("USD");
        waitFor(() -> "USD".equals(model.assets().getValue().getCurrency()));
        assertTrue(new BigDecimal(model.assets().getValue().getTotalData().getCashBalance())
                .compareTo(new BigDecimal(totals.getCashBalance())) < 0);
    }

    @Test
    public void noSummaryWithoutATradeAccountOrAfterDispose() throws Exception {
        logIn("61280002");
        MultiAssetViewModel model = new MultiAssetViewModel();
        model.loadAssets(null);
        waitFor(() -> Boolean.FALSE.equals(model.loading().getValue()));
        assertNull(model.assets().getValue());

        model.dispose();
        model.loadAssets(null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Boolean.FALSE, model.loading().getValue());
    }

    private static void logIn(String phone) throws Exception {
        PasswordLoginRequestBody body = new PasswordLoginRequestBody();
        body.setAreaCode("852");
        body.setPhoneNumber(PasswordEncryptor.encrypt(phone));
        body.setPassword(PasswordEncryptor.encrypt("Secret123"));
        TestObserver<BaseResponse<LoginResponse>> login = new UserLoader().phonePasswordLoginAggregation(body).test();
        waitFor(() -> login.values().size() > 0);
        assertNotNull(login.values().get(0).getData());
        SingleManager.getUserManager().login(login.values().get(0).getData());
    }

    /** Runs the main looper until the condition holds. */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        assertTrue(condition.getAsBoolean());
    }
}
