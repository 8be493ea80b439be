package com.fentalor.stock.utils;

import android.app.Activity;

import com.fentalor.stock.module.user.LoginActivity;
import com.yx.basic.base.BaseApplication;
import com.yx.basic.common.SingleManager;

/**
 * Gate of actions that need a signed-in user.
 */
public final class LoginChecker {

    private LoginChecker() {
    }

    /** True when signed in; otherwise opens the login page and returns false. */
    public static boolean check() {
        if (SingleManager.getUserInfo().isLogin()) {
            return true;
        }
        Activity activity = BaseApplication.getTopActivity();
        if (activity != null) {
            activity.startActivity(LoginActivity.newIntent(activity));
        }
        return false;
    }
}
