package com.fentalor.stock.utils;

import com.fentalor.stock.views.dialog.YXDialog;
import com.yx.basic.model.http.engine.base.BaseResponse;

/**
 * Default implementations for {@link UserUtil.AuthStateChangedListener}.
 */
public abstract class UserUtilDefaults {

    public static void onLogout(UserUtil.AuthStateChangedListener listener) {
    }

    public static boolean shouldAllowAccess(UserUtil.AuthStateChangedListener listener) {
        return true;
    }

    public static boolean isLoginBlocked(UserUtil.AuthStateChangedListener listener) {
        return false;
    }

    public static void onLoginResponse(UserUtil.AuthStateChangedListener listener, BaseResponse response) {
    }

    public static void onDialogShown(UserUtil.AuthStateChangedListener listener, YXDialog dialog) {
    }

    public static void onError(UserUtil.AuthStateChangedListener listener, int code, String message) {
    }

    public static boolean isGuestAllowed(UserUtil.AuthStateChangedListener listener) {
        return true;
    }

}
