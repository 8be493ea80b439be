package com.fentalor.stock.module.user;

import com.fentalor.stock.utils.UserUtil;
import com.fentalor.stock.utils.UserUtilDefaults;
import com.fentalor.stock.views.dialog.YXDialog;
import com.yx.basic.model.http.engine.base.BaseResponse;

/**
 * Callback for setting a trade password before enabling the trade biometric lock. Everything
 * except onRetry uses the UserUtilDefaults behaviour.
 */
class SafeVerifyCallback implements UserUtil.TradeAuthCallback {
    final AccountSafeActivity activity;

    SafeVerifyCallback(AccountSafeActivity accountSafeActivity) {
        this.activity = accountSafeActivity;
    }

    @Override
    public boolean shouldAllowAccess() {
        return UserUtilDefaults.shouldAllowAccess(this);
    }

    @Override
    public boolean isGuestAllowed() {
        return UserUtilDefaults.isGuestAllowed(this);
    }

    @Override
    public boolean isLoginBlocked() {
        return UserUtilDefaults.isLoginBlocked(this);
    }

    @Override
    public void onDialogShown(YXDialog yXDialog) {
        UserUtilDefaults.onDialogShown(this, yXDialog);
    }

    @Override
    public void onLoginResponse(BaseResponse baseResponse) {
        UserUtilDefaults.onLoginResponse(this, baseResponse);
    }

    @Override
    public void onFailed(int i, String str) {
        UserUtilDefaults.onError(this, i, str);
    }

    /**
     * Replays the tap on the trade lock switch, so onClick re-runs every check of that branch from
     * the first one.
     */
    @Override
    public void onRetry() {
        AccountSafeActivity.getTradeLockSwitch(this.activity).performClick();
    }
}
