package com.fentalor.stock.module.user;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import androidx.lifecycle.ViewModelProvider;

import com.fentalor.stock.R;
import com.fentalor.stock.module.user.login.LoginVM;
import com.yx.basic.base.BaseActivity;
import com.yx.basic.base.OnActivityResultListener;

import account.CouponCodeEncoder;

/**
 * The login screen. It hosts the login fragments (phone and password: login/LoginForPhonePwdFragment,
 * named in the layout); a successful login finishes it with RESULT_OK.
 */
public class LoginActivity extends BaseActivity {

    public static void start(Context context) {
        Intent intent = newIntent(context);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public static void startLogin(Context context) {
        start(context);
    }

    public static Intent newIntent(Context context) {
        return new Intent(context, LoginActivity.class);
    }

    public static Intent createIntent(BaseActivity activity) {
        return newIntent(activity);
    }

    /** Opens the login with the account filled in; the result goes to the listener. */
    public static void startWithAccount(BaseActivity activity, String account, OnActivityResultListener<?> listener) {
        Intent intent = newIntent(activity).putExtra("key_account", account);
        activity.startActivityForResult(intent, listener);
    }

    /** Opens the login with the area code and phone filled in; the result goes to the listener. */
    public static void startWithPhone(BaseActivity activity, String areaCode, String phone, OnActivityResultListener<?> listener) {
        Intent intent = newIntent(activity).putExtra("key_area_code", areaCode).putExtra("key_phone", phone);
        activity.startActivityForResult(intent, listener);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_login;
    }

    /** A device that keeps a biometric login offers it on top; its "other methods" reveals this screen. */
    @Override
    protected void initBaseData() {
        if (CouponCodeEncoder.INSTANCE.isBiometricLoginEnabled() && CouponCodeEncoder.INSTANCE.getLoginCredential() != null) {
            startActivityForResult(new Intent(this, BiometricLoginActivity.class), (activity, requestCode, resultCode, data) -> {
                if (resultCode == RESULT_OK) {
                    setResult(RESULT_OK);
                    finish();
                }
            });
        }
    }

    @Override
    protected void getBundleData() {
        LoginVM viewModel = new ViewModelProvider(this).get(LoginVM.class);
        Intent intent = getIntent();
        if (intent.hasExtra("key_phone")) {
            viewModel.setAreaCode(intent.getStringExtra("key_area_code"));
            viewModel.setPhone(intent.getStringExtra("key_phone"));
        }
    }
}
