/*
 * Logs the bound fund account in. The typed trade password goes through PasswordEncryptor to
 * TradeLoader.tradeLogin, and only after a successful login is the user fetched again through
 * UserLoader. That second reply marks the stored user as trade-logged-in and saves the fresh data
 * into it. A failed login shows the server message as a toast, while a failed refetch changes
 * nothing. Both requests are bound to the fragment's lifecycle.
 */
package com.fentalor.stock.module.user.fund;

import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.fentalor.stock.R;
import com.fentalor.stock.module.trade.api.TradeLoader;
import com.fentalor.stock.utils.PasswordEncryptor;
import com.google.gson.JsonElement;
import com.yx.basic.base.BaseFragment;
import com.yx.basic.common.SingleManager;
import com.yx.basic.common.rx.NextObserver;
import com.yx.basic.model.http.api.user.UserLoader;
import com.yx.basic.model.http.api.user.response.UserInfoResponse;
import com.yx.basic.model.http.engine.base.BaseResponse;

/**
 * The trade tab of a user with a bound fund account who is not logged in to it: asks for the trade
 * password. Once logged in, the stored user changes and MainActivity puts the asset page in its place.
 */
public class FundPwdLoginFragment extends BaseFragment {
    private EditText etTradePwd;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_fund_pwd_login;
    }

    @Override
    protected void initBaseView(View view) {
        etTradePwd = view.findViewById(R.id.et_trade_pwd);
        view.findViewById(R.id.btn_trade_login).setOnClickListener(v -> tradeLogin());
    }

    private void tradeLogin() {
        // The field gets no check here. Whatever is typed, empty included, is encrypted at tap
        // time and sent, and the server's answer decides.
        TradeLoader.get().tradeLogin(PasswordEncryptor.encrypt(etTradePwd.getText().toString()))
                .compose(bindToLifecycle())
                .subscribe(new NextObserver<BaseResponse<JsonElement>>() {
                    @Override
                    public void onNext(BaseResponse<JsonElement> response) {
                        if (response.isSuccess()) {
                            // The login alone does not change the stored user. Only the refetch
                            // below does, so a failed refetch leaves this page as it is.
                            refreshUserInfo();
                        } else {
                            Toast.makeText(mActivity, response.getMsg(), Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    private void refreshUserInfo() {
        new UserLoader().getUserInfoAggregation()
                .compose(bindToLifecycle())
                .subscribe(new NextObserver<BaseResponse<UserInfoResponse>>() {
                    @Override
                    public void onNext(BaseResponse<UserInfoResponse> response) {
                        if (response.isSuccess()) {
                            // The flag is set on the stored user before the server data is saved
                            // into it. It is set only when the refetch succeeds.
                            SingleManager.getUserInfo().setTradeLogin(true);
                            SingleManager.getUserInfo().saveUserInfo(response.getData(), true);
                        }
                    }
                });
    }
}
