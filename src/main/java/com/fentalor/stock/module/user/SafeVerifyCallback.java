/*
 * Bridges the set-trade-password flow started by verifyIdentityThenEnableTradeLock back into
 * AccountSafeActivity. On success it clicks the trade lock switch again, so onClick's trade lock
 * branch reruns with the updated user info.
 */
package com.fentalor.stock.module.user;

import com.fentalor.stock.utils.UserUtil;
import com.fentalor.stock.utils.UserUtilDefaults;
import com.fentalor.stock.views.dialog.YXDialog;
import com.yx.basic.model.http.engine.base.BaseResponse;

/**
 * Callback for setting a trade password before enabling the trade biometric lock. Everything
 * except onSuccess uses the UserUtilDefaults behaviour.
 */
class SafeVerifyCallback implements UserUtil.TradeAuthCallback {
    /**
     * Held for the callback's lifetime; the private switch is reached through getTradeLockSwitch.
     */
    final AccountSafeActivity activity;

    SafeVerifyCallback(AccountSafeActivity accountSafeActivity) {
        this.activity = accountSafeActivity;
    }

    @Override
    public boolean isForgetPasswordEnabled() {
        return UserUtilDefaults.shouldAllowAccess(this);
    }

    @Override
    public boolean shouldShowToast() {
        return UserUtilDefaults.isGuestAllowed(this);
    }

    @Override
    public boolean isBioUnlockEnabled() {
        return UserUtilDefaults.isLoginBlocked(this);
    }

    @Override
    public void onBioUnlock(YXDialog yXDialog) {
        UserUtilDefaults.onDialogShown(this, yXDialog);
    }

    @Override
    public void onTradeTokenSuccess(BaseResponse baseResponse) {
        UserUtilDefaults.onLoginResponse(this, baseResponse);
    }

    @Override
    public void onFailed(int i, String str) {
        UserUtilDefaults.onError(this, i, str);
    }

    @Override
    public void onSuccess() {
        // performClick reaches onClick through the listener set in initView, so the replay runs
        // the same checks as a manual tap.
        AccountSafeActivity.getTradeLockSwitch(this.activity).performClick();
    }
}
