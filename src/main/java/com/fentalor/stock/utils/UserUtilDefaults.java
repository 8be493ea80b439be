/*
 * Static default answers for UserUtil.TradeAuthCallback: the access and guest checks allow, the
 * login-block check returns false, the remaining hooks do nothing, and only onLoginResponse acts.
 */
package com.fentalor.stock.utils;

import com.fentalor.stock.views.dialog.YXDialog;
import com.yx.basic.model.http.engine.base.BaseResponse;

/**
 * Default implementations for {@link UserUtil.TradeAuthCallback}.
 */
public abstract class UserUtilDefaults {

    public static void onLogout(UserUtil.TradeAuthCallback listener) {
    }

    public static boolean shouldAllowAccess(UserUtil.TradeAuthCallback listener) {
        return true;
    }

    public static boolean isLoginBlocked(UserUtil.TradeAuthCallback listener) {
        return false;
    }

    /**
     * onSuccess is called for any response without inspecting it; a null listener throws here
     * alone.
     */
    public static void onLoginResponse(UserUtil.TradeAuthCallback listener, BaseResponse response) {
        // A trade token is the verify-only flow's success.
        listener.onSuccess();
    }

    public static void onDialogShown(UserUtil.TradeAuthCallback listener, YXDialog dialog) {
    }

    public static void onError(UserUtil.TradeAuthCallback listener, int code, String message) {
    }

    public static boolean isGuestAllowed(UserUtil.TradeAuthCallback listener) {
        return true;
    }

}
