package com.fentalor.stock.module.user;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.fentalor.stock.R;
import com.yx.basic.base.BaseActivity;
import com.yx.basic.base.BaseFragment;
import com.yx.basic.common.SingleManager;
import com.yx.basic.common.UserInfo;
import com.yx.basic.common.rx.NextObserver;
import com.yx.basic.model.http.api.user.UserLoader;
import com.yx.basic.model.http.api.user.response.UserInfoResponse;
import com.yx.basic.model.http.engine.base.BaseResponse;

/**
 * The "mine" tab: the logged-in user's nickname and phone with the account screens, or a way to
 * log in.
 */
public class MineFragment extends BaseFragment {
    private TextView nicknameTv;
    private TextView phoneTv;
    private TextView loginTv;
    private TextView modifyLoginPasswordTv;
    private TextView loginHistoryTv;
    private TextView modifyPhoneTv;
    private TextView modifyTradePasswordTv;
    private TextView bindEmailTv;
    private TextView accountSafeTv;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_mine;
    }

    @Override
    protected void initBaseView(View view) {
        nicknameTv = view.findViewById(R.id.tv_nickname);
        phoneTv = view.findViewById(R.id.tv_phone);
        loginTv = view.findViewById(R.id.tv_login);
        loginTv.setOnClickListener(v -> LoginActivity.start(mActivity));
        modifyLoginPasswordTv = view.findViewById(R.id.tv_modify_login_password);
        nicknameTv.setOnClickListener(v -> UpdateNicknameActivity.start((BaseActivity) mActivity,
                (activity, requestCode, resultCode, data) -> {
                    if (resultCode == Activity.RESULT_OK) {
                        refreshUser();
                    }
                }));
        modifyLoginPasswordTv.setOnClickListener(
                v -> startActivity(new Intent(mActivity, ModifyLoginPasswordActivity.class)));
        modifyPhoneTv = view.findViewById(R.id.tv_modify_phone);
        modifyPhoneTv.setOnClickListener(
                v -> startActivity(new Intent(mActivity, ModifyPhoneActivity.class)));
        modifyTradePasswordTv = view.findViewById(R.id.tv_modify_trade_password);
        modifyTradePasswordTv.setOnClickListener(
                v -> startActivity(new Intent(mActivity, ModifyTradePwdActivity.class)));
        bindEmailTv = view.findViewById(R.id.tv_bind_email);
        bindEmailTv.setOnClickListener(v -> startActivity(new Intent(mActivity, BindEmailActivity.class)));
        loginHistoryTv = view.findViewById(R.id.tv_login_history);
        loginHistoryTv.setOnClickListener(
                v -> startActivity(new Intent(mActivity, LoginDeviceHistoryActivity.class)));
        accountSafeTv = view.findViewById(R.id.tv_account_safe);
        accountSafeTv.setOnClickListener(v -> startActivity(new Intent(mActivity, AccountSafeActivity.class)));
        view.findViewById(R.id.tv_settings).setOnClickListener(v -> SettingsActivity.launch(mActivity));
    }

    /** Reads the account from the server again, as a screen changed it there. */
    private void refreshUser() {
        new UserLoader().getUserInfoAggregation()
                .subscribe(new NextObserver<BaseResponse<UserInfoResponse>>() {
                    @Override
                    public void onNext(BaseResponse<UserInfoResponse> response) {
                        if (response.isSuccess()) {
                            SingleManager.getUserInfo().saveUserInfo(response.getData());
                            if (isAdded()) {
                                showUser();
                            }
                        }
                    }
                });
    }

    @Override
    protected void onVisibleChange(boolean isVisible) {
        if (isVisible) {
            showUser();
        }
    }

    private void showUser() {
        UserInfo userInfo = SingleManager.getUserInfo();
        boolean login = userInfo.isLogin();
        nicknameTv.setVisibility(login ? View.VISIBLE : View.GONE);
        phoneTv.setVisibility(login ? View.VISIBLE : View.GONE);
        modifyLoginPasswordTv.setVisibility(login ? View.VISIBLE : View.GONE);
        loginHistoryTv.setVisibility(login ? View.VISIBLE : View.GONE);
        bindEmailTv.setVisibility(login ? View.VISIBLE : View.GONE);
        modifyPhoneTv.setVisibility(login ? View.VISIBLE : View.GONE);
        accountSafeTv.setVisibility(login ? View.VISIBLE : View.GONE);
        // Only a user with a trade account has a trade password to change.
        modifyTradePasswordTv.setVisibility(login && userInfo.isHasBindFundAccount() ? View.VISIBLE : View.GONE);
        loginTv.setVisibility(login ? View.GONE : View.VISIBLE);
        if (login) {
            nicknameTv.setText(userInfo.getNickname());
            phoneTv.setText(userInfo.getEncryptPhoneNumber());
        }
    }
}
