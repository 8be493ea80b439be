// Stands in for the Tencent captcha SDK's TencentCaptcha (com.tencent.captcha.sdk), which no
// registry serves. A plain stand-in: no puzzle is shown; a started session passes on the next turn
// of the main loop with a fresh ticket and randstr, unless it is stopped first.
package com.tencent.captcha.sdk;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.UUID;

public final class TencentCaptcha {
    private static final Handler handler = new Handler(Looper.getMainLooper());
    private static TencentCaptchaConfig config;
    private static Runnable pending;

    private TencentCaptcha() {
    }

    public static void init(TencentCaptchaConfig captchaConfig) {
        config = captchaConfig;
    }

    public static void start(TencentCaptchaCallback callback, TencentCaptchaParam param) {
        stop();
        if (config == null || !config.privacyPolicy.userAgreement()) {
            callback.exception(new IllegalStateException("captcha not initialised"));
            return;
        }
        pending = () -> {
            pending = null;
            try {
                JSONObject result = new JSONObject();
                result.put("ret", 0);
                result.put("ticket", UUID.randomUUID().toString());
                result.put("randstr", UUID.randomUUID().toString().substring(0, 8));
                callback.finish(RetCode.OK, result);
            } catch (JSONException e) {
                callback.exception(e);
            }
        };
        handler.post(pending);
    }

    public static void stop() {
        if (pending != null) {
            handler.removeCallbacks(pending);
            pending = null;
        }
    }
}
