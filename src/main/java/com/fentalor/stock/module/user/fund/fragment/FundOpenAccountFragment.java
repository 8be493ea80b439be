/*
 * Opens a trade account for the current user. A guest is sent to LoginActivity and no request is
 * made. For a logged-in user, the trade password is encrypted and passed to
 * TradeLoader.openAccount. On success the user is fetched again and saved into the stored user,
 * with no trade-login flag set, unlike FundPwdLoginFragment. On failure the server message shows
 * as a toast.
 */
package com.fentalor.stock.module.user.fund.fragment;

import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.fentalor.stock.R;
import com.fentalor.stock.module.trade.api.TradeLoader;
import com.fentalor.stock.module.user.LoginActivity;
import com.fentalor.stock.utils.PasswordEncryptor;
import com.google.gson.JsonElement;
import com.yx.basic.base.BaseFragment;
import com.yx.basic.common.SingleManager;
import com.yx.basic.common.rx.NextObserver;
import com.yx.basic.model.http.api.user.UserLoader;
import com.yx.basic.model.http.api.user.response.UserInfoResponse;
import com.yx.basic.model.http.engine.base.BaseResponse;

/**
 * The trade tab of a user without a bound fund account (or not logged in): opens a trade account
 * with a trade password. Once opened, the stored user changes and MainActivity puts the trade
 * password login in its place.
 */
public class FundOpenAccountFragment extends BaseFragment {
    private EditText etTradePwd;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_fund_open_account;
    }

    @Override
    protected void initBaseView(View view) {
        etTradePwd = view.findViewById(R.id.et_trade_pwd);
        view.findViewById(R.id.btn_open_account).setOnClickListener(v -> openAccount());
    }

    private void openAccount() {
        // Checked on each tap, so after coming back from LoginActivity the user must tap again to
        // open the account.
        if (!SingleManager.getUserInfo().isLogin()) {
            LoginActivity.start(mActivity);
            return;
        }
        // The password field gets no check; its text, empty included, is encrypted and sent as the
        // new account's trade password.
        TradeLoader.get().openAccount(PasswordEncryptor.encrypt(etTradePwd.getText().toString()))
                .compose(bindToLifecycle())
                .subscribe(new NextObserver<BaseResponse<JsonElement>>() {
                    @Override
                    public void onNext(BaseResponse<JsonElement> response) {
                        if (response.isSuccess()) {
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
                            // Only a successful refetch is saved. A failed one leaves the stored
                            // user unchanged even though the account was opened.
                            SingleManager.getUserInfo().saveUserInfo(response.getData(), true);
                        }
                    }
                });
    }
}
