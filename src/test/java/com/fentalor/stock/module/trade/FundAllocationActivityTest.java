package com.fentalor.stock.module.trade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.fentalor.stock.R;
import com.fentalor.stock.module.trade.api.TradeLoader;
import com.fentalor.stock.module.trade.api.response.FundAllocateInfoResponse;
import com.fentalor.stock.utils.PasswordEncryptor;
import com.fentalor.stock.utils.TradeConfigManager;
import com.fentalor.stock.utils.UserUtil;
import com.yx.basic.common.AppConnEnvMgr;
import com.yx.basic.common.SingleManager;
import com.yx.basic.model.http.api.user.UserLoader;
import com.yx.basic.model.http.api.user.request.PasswordLoginRequestBody;
import com.yx.basic.model.http.api.user.response.LoginResponse;
import com.yx.basic.model.http.engine.base.BaseResponse;
import com.yx.basic.model.setting.GlobalSettingManager;

import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import backend.BackendServer;
import io.reactivex.rxjava3.observers.TestObserver;

@RunWith(RobolectricTestRunner.class)
public class FundAllocationActivityTest {

    @Before
    public void pointAtStandIn() throws Exception {
        System.setProperty(AppConnEnvMgr.SERVER_PROPERTY, BackendServer.shared().url());
        GlobalSettingManager.get().switchEnvSetting(0);
        SingleManager.getUserInfo().clearUserInfo();
    }

    @Test
    public void movesTheAmountFromTheCashAccountToTheMarginAccount() throws Exception {
        boolean[] loaded = {false};
        TradeConfigManager.instance.loadAllConfigs(() -> loaded[0] = true);
        waitFor(() -> loaded[0]);
        logIn("61237701");
        TestObserver<?> open = TradeLoader.get().openAccount(PasswordEncryptor.encrypt("123456")).test();
        waitFor(() -> open.values().size() > 0);
        UserUtil.refreshUserInfo();
        waitFor(() -> SingleManager.getUserInfo().getFundAccount() != null);
        String cash = SingleManager.getUserInfo().getFundAccount();

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FundAllocationActivity.class)
                .putExtra("PARAMS_CURRENCY", "HKD").putExtra("PARAMS_MARKET", "hk");
        ActivityController<FundAllocationActivity> controller = Robolectric.buildActivity(FundAllocationActivity.class, intent).setup();
        FundAllocationActivity activity = controller.get();
        TextView out = activity.findViewById(R.id.tv_out_account);
        TextView in = activity.findViewById(R.id.tv_in_account);
        // money goes into the user's own account by default; swapping makes it the source
        waitFor(() -> in.getText().toString().contains("(" + cash + ")"));
        activity.findViewById(R.id.iv_swap).performClick();
        assertTrue(out.getText().toString().contains("(" + cash + ")"));
        assertEquals("1,000,000", ((TextView) activity.findViewById(R.id.tv_balance)).getText().toString());

        ((TextView) activity.findViewById(R.id.et_input)).setText("2500");
        assertTrue(activity.findViewById(R.id.btn_confirm).isEnabled());
        activity.findViewById(R.id.btn_confirm).performClick();
        waitFor(activity::isFinishing);
        Intent result = shadowOf(activity).getNextStartedActivity();
        assertEquals(FundAllocateApplyResultActivity.class.getName(), result.getComponent().getClassName());

        TestObserver<BaseResponse<FundAllocateInfoResponse>> info = TradeLoader.get().requestFundAllocateInfo("HKD").test();
        waitFor(() -> info.values().size() > 0);
        FundAllocateInfoResponse.FundAllocateAccount from = info.values().get(0).getData().getList().get(0);
        FundAllocateInfoResponse.FundAllocateAccount to = info.values().get(0).getData().getList().get(1);
        assertEquals(cash, from.getFundAccount());
        assertEquals("997500.00", from.getWithdrawBalance());
        assertEquals("2500.00", to.getWithdrawBalance());
        controller.destroy();
    }

    private static void logIn(String phone) throws Exception {
        PasswordLoginRequestBody body = new PasswordLoginRequestBody();
        body.setAreaCode("852");
        body.setPhoneNumber(PasswordEncryptor.encrypt(phone));
        body.setPassword(PasswordEncryptor.encrypt("Secret123"));
        TestObserver<BaseResponse<LoginResponse>> login = new UserLoader().phonePasswordLoginAggregation(body).test();
        waitFor(() -> login.values().size() > 0);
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
