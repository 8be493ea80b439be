package com.fentalor.stock.module.user;

import android.view.View;
import android.widget.TextView;

import com.fentalor.stock.R;
import com.yx.basic.base.BaseFragment;
import com.yx.basic.common.SingleManager;
import com.yx.basic.common.UserInfo;

/**
 * The "mine" tab: the logged-in user's nickname and phone, or a way to log in.
 */
public class MineFragment extends BaseFragment {
    private TextView nicknameTv;
    private TextView phoneTv;
    private TextView loginTv;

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
        loginTv.setVisibility(login ? View.GONE : View.VISIBLE);
        if (login) {
            nicknameTv.setText(userInfo.getNickname());
            phoneTv.setText(userInfo.getEncryptPhoneNumber());
        }
    }
}
