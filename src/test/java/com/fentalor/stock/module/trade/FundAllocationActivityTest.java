/*
 * Runs the fund allocation screen under Robolectric for a freshly logged-in user. One test swaps
 * the transfer direction, enters an amount and confirms with the trade password, then reads both
 * accounts back through TradeLoader to check that the money moved. The other test types an amount
 * key by key and checks the input field and its mirror label. Each test builds the screen from an
 * Intent that carries the currency and market extras.
 */
package com.fentalor.stock.module.trade;

import static com.fentalor.stock.TestSupport.logInWithTradeAccount;
import static com.fentalor.stock.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.fentalor.stock.R;
import com.fentalor.stock.TestSupport;
import com.fentalor.stock.module.trade.api.TradeLoader;
import com.fentalor.stock.module.trade.api.response.FundAllocateInfoResponse;
import com.fentalor.stock.views.DialogAuthInputView;
import com.yx.basic.common.SingleManager;
import com.yx.basic.model.http.engine.base.BaseResponse;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import io.reactivex.rxjava3.observers.TestObserver;

@RunWith(RobolectricTestRunner.class)
public class FundAllocationActivityTest {
    /**
     * Set only by the key-by-key test. The transfer test keeps its own local controller, which
     * shadows this field and is destroyed at that test's end, so close() finds null after it.
     */
    private ActivityController<FundAllocationActivity> controller;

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
    public void movesTheAmountFromTheCashAccountToTheMarginAccount() throws Exception {
        TestSupport.loadNavigationConfig();
        logInWithTradeAccount("61237701");
        // Read after login because both the screen's account labels and the later balance query
        // are matched against this account number.
        String cash = SingleManager.getUserInfo().getFundAccount();

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FundAllocationActivity.class)
                .putExtra("PARAMS_CURRENCY", "HKD").putExtra("PARAMS_MARKET", "hk");
        // setup() takes the activity through create, start and resume, so the views exist at once
        // but the account data arrives later, hence the waitFor below.
        ActivityController<FundAllocationActivity> controller = Robolectric.buildActivity(FundAllocationActivity.class, intent).setup();
        FundAllocationActivity activity = controller.get();
        TextView out = activity.findViewById(R.id.tv_out_account);
        TextView in = activity.findViewById(R.id.tv_in_account);
        // money goes into the user's own account by default; swapping makes it the source
        waitFor(() -> in.getText().toString().contains("(" + cash + ")"));
        // After the swap the user's account is the out side, so the balance shown is that
        // account's 1,000,000.
        activity.findViewById(R.id.iv_swap).performClick();
        assertTrue(out.getText().toString().contains("(" + cash + ")"));
        assertEquals("1,000,000", ((TextView) activity.findViewById(R.id.tv_balance)).getText().toString());

        ((TextView) activity.findViewById(R.id.et_input)).setText("2500");
        assertTrue(activity.findViewById(R.id.btn_confirm).isEnabled());
        activity.findViewById(R.id.btn_confirm).performClick();
        // the source account's trade password is asked first
        Dialog password = ShadowDialog.getLatestDialog();
        ((DialogAuthInputView) password.findViewById(R.id.password_et)).getEditText().setText(TestSupport.TRADE_PASSWORD);
        password.findViewById(R.id.submit_btn).performClick();
        // Submitting the password ends the screen; only then is the started result activity there
        // to read.
        waitFor(activity::isFinishing);
        // getNextStartedActivity pops the queued intent, so a second call would not return it
        // again.
        Intent result = shadowOf(activity).getNextStartedActivity();
        assertEquals(FundAllocateApplyResultActivity.class.getName(), result.getComponent().getClassName());

        // test() subscribes at once, but the answer comes asynchronously, so the wait below runs
        // until one value has arrived.
        TestObserver<BaseResponse<FundAllocateInfoResponse>> info = TradeLoader.get().requestFundAllocateInfo("HKD").test();
        waitFor(() -> info.values().size() > 0);
        // Index 0 is expected to be the cash account and index 1 the account it paid into.
        FundAllocateInfoResponse.FundAllocateAccount from = info.values().get(0).getData().getList().get(0);
        FundAllocateInfoResponse.FundAllocateAccount to = info.values().get(0).getData().getList().get(1);
        assertEquals(cash, from.getFundAccount());
        // 1,000,000 less 2500 leaves 997500.00 in the source, and the receiving account, empty
        // before, holds 2500.00.
        assertEquals("997500.00", from.getWithdrawBalance());
        assertEquals("2500.00", to.getWithdrawBalance());
        controller.destroy();
    }

    @Test
    public void anAmountWithAZeroAfterThePointIsTypedKeyByKey() throws Exception {
        logInWithTradeAccount("61237702");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FundAllocationActivity.class)
                .putExtra("PARAMS_CURRENCY", "HKD").putExtra("PARAMS_MARKET", "hk");
        // Stored in the field so close() destroys it even when an assertion fails.
        controller = Robolectric.buildActivity(FundAllocationActivity.class, intent).setup();
        TextView input = controller.get().findViewById(R.id.et_input);
        // append feeds one key at a time, so the field passes through 1, 1. and 1.0 rather than
        // receiving the finished 1.05.
        for (String key : new String[]{"1", ".", "0", "5"}) {
            input.append(key);
        }
        // Both the field and the amount label must read 1.05, so the trailing zero of 1.0 was
        // neither dropped nor rounded while typing.
        assertEquals("1.05", input.getText().toString());
        assertEquals("1.05", ((TextView) controller.get().findViewById(R.id.tv_amount)).getText().toString());
    }
}
