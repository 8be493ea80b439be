/*
 * Exercises the trade password change on ModifyTradePwdActivity, where one grid takes the old
 * password, the new one, and the new one again. The step label switches between prompts as each
 * entry is accepted. Setup logs in and opens a trade account with an initial password through
 * TradeLoader. The change is then confirmed on the server with UserLoader.verifyTradePassword.
 */
package com.fentalor.stock.module.user;

import static com.fentalor.stock.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.text.method.PasswordTransformationMethod;
import android.widget.TextView;

import com.fentalor.stock.R;
import com.fentalor.stock.TestSupport;
import com.fentalor.stock.utils.PasswordEncryptor;
import com.fentalor.stock.views.GridPasswordView;
import com.fentalor.stock.module.trade.api.TradeLoader;
import com.yx.basic.model.http.api.user.UserLoader;
import com.yx.basic.model.http.engine.base.BaseResponse;

import io.reactivex.rxjava3.observers.TestObserver;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ModifyTradePwdActivityTest {

    @Before
    public void logInWithTradeAccount() throws Exception {
        TestSupport.pointAtStandIn();
        TestSupport.logInOnScreen("61250106");
        // Passwords are sent encrypted with PasswordEncryptor, both here and when verifying; the
        // open call is awaited so the account exists before the screen is built.
        TestObserver<?> open = TradeLoader.get().openAccount(PasswordEncryptor.encrypt("123456")).test();
        waitFor(() -> open.values().size() > 0);
    }

    @Test
    public void oldPasswordThenNewTwiceChangesIt() throws Exception {
        ModifyTradePwdActivity activity = Robolectric.buildActivity(ModifyTradePwdActivity.class).setup().get();
        GridPasswordView grid = activity.findViewById(R.id.grid_password_view);
        TextView step = activity.findViewById(R.id.step_tv);
        String askNew = activity.getString(R.string.new_trade_password);

        // Filling the grid with the old password submits it without any button, and once it is
        // accepted the step label turns to the new-password prompt.
        grid.setPassword("123456");
        // the digits show as dots
        assertTrue(grid.getTransformationMethod() instanceof PasswordTransformationMethod);
        waitFor(() -> askNew.contentEquals(step.getText()));
        assertEquals(askNew, step.getText().toString());
        // The first entry sets the new password and the second confirms it; a matching pair
        // finishes the screen.
        grid.setPassword("654321");
        grid.setPassword("654321");
        waitFor(activity::isFinishing);

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // Verifying the new encrypted value on the server shows the change reached the account,
        // not just the screen's result code.
        TestObserver<BaseResponse<Boolean>> check =
                new UserLoader().verifyTradePassword(PasswordEncryptor.encrypt("654321")).test();
        waitFor(() -> check.values().size() > 0);
        assertTrue(check.values().get(0).isSuccess());
    }
}
