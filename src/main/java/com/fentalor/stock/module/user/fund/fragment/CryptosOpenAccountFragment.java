package com.fentalor.stock.module.user.fund.fragment;

import android.view.View;

import com.fentalor.stock.R;
import com.fentalor.stock.module.web.OpenAccountActivity;
import com.yx.basic.base.BaseFragment;

/**
 * The crypto tab of a user without a crypto account: tells so and opens the account-opening pages.
 * Once the account is opened, the stored user changes and the asset tab shows the crypto assets.
 */
public class CryptosOpenAccountFragment extends BaseFragment {
    @Override
    protected int getLayoutId() {
        return R.layout.fragment_cryptos_open_account;
    }

    @Override
    protected void initBaseView(View view) {
        view.findViewById(R.id.btn_open_cryptos_account).setOnClickListener(v -> OpenAccountActivity.start(mActivity));
    }
}
