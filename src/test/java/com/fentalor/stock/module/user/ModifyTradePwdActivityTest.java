package com.fentalor.stock.module.user;

import static com.fentalor.stock.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.CheckBox;
import android.widget.TextView;

import com.fentalor.stock.R;
import com.fentalor.stock.utils.PasswordEncryptor;
import com.fentalor.stock.views.AuthInputView;
import com.fentalor.stock.views.GridPasswordView;
import com.fentalor.stock.views.PhoneInputView;
import com.yx.basic.common.AppConnEnvMgr;
import com.yx.basic.common.SingleManager;
import com.fentalor.stock.module.trade.api.TradeLoader;
import com.yx.basic.model.http.api.user.UserLoader;
import com.yx.basic.model.http.engine.base.BaseResponse;
import com.yx.basic.model.setting.GlobalSettingManager;

import io.reactivex.rxjava3.observers.TestObserver;


import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class ModifyTradePwdActivityTest {

    @Before
    public void logInWithTradeAccount() throws Exception {
        System.setProperty(AppConnEnvMgr.SERVER_PROPERTY, BackendServer.shared().url());
        GlobalSettingManager.get().switchEnvSetting(0);
        SingleManager.getUserInfo().clearUserInfo();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        PhoneInputView phone = login.findViewById(R.id.et_phone_number);
        phone.setAreaCode("852");
        phone.getEditText().setText("61250106");
        ((AuthInputView) login.findViewById(R.id.et_password)).getEditText().setText("Secret123");
        ((CheckBox) login.findViewById(R.id.cb_policy)).setChecked(true);
        login.findViewById(R.id.btn_login).performClick();
        waitFor(login::isFinishing);
        assertTrue(SingleManager.getUserInfo().isLogin());
        TestObserver<?> open = TradeLoader.get().openAccount(PasswordEncryptor.encrypt("123456")).test();
        waitFor(() -> open.values().size() > 0);
    }

    @Test
    public void oldPasswordThenNewTwiceChangesIt() throws Exception {
        ModifyTradePwdActivity activity = Robolectric.buildActivity(ModifyTradePwdActivity.class).setup().get();
        GridPasswordView grid = activity.findViewById(R.id.grid_password_view);
        TextView step = activity.findViewById(R.id.step_tv);
        String askNew = activity.getString(R.string.new_trade_password);

        grid.setPassword("123456");
        waitFor(() -> askNew.contentEquals(step.getText()));
        assertEquals(askNew, step.getText().toString());
        grid.setPassword("654321");
        grid.setPassword("654321");
        waitFor(activity::isFinishing);

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        TestObserver<BaseResponse<Boolean>> check =
                new UserLoader().verifyTradePassword(PasswordEncryptor.encrypt("654321")).test();
        waitFor(() -> check.values().size() > 0);
        assertTrue(check.values().get(0).isSuccess());
    }
}
