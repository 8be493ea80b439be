/*
 * Opens the common web view on a customer-service URL extended with a language parameter and
 * signed identity query parameters. createIntent builds the URL once through buildUrl, so the
 * nonce and timestamp are fixed when the intent is created. start uses an empty title and a hidden
 * close button.
 */
package com.fentalor.stock.module.user;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.fentalor.stock.module.web.CommonWebViewActivity;
import com.fentalor.stock.utils.UrlSigner;
import com.yx.basic.common.Global;
import com.yx.basic.common.SingleManager;

public class OnlineServiceActivity extends CommonWebViewActivity {

    public static Intent createIntent(Context context, String title, String url, String params, boolean closeBtnVisible) {
        Intent intent = new Intent(context, OnlineServiceActivity.class);
        intent.putExtra("key_title", title);
        intent.putExtra("key_url", buildUrl(url, params));
        intent.putExtra("key_close_btn_visible", closeBtnVisible);
        return intent;
    }


    // Appends language, signature, nonce, timestamp and user parameters to the service URL.
    private static String buildUrl(String url, String params) {
        // The nonce, timestamp and uid are signed and then appended to the URL with the same
        // values. The signed text looks like nonce=N&timestamp=T&web_token=U&params.
        long nonce = SingleManager.getSnowflakeIdTools().nextId();
        long timestamp = System.currentTimeMillis();
        // The same uid is sent twice, as web_token and as c_cf_uuid, but only web_token is part of
        // the signed text.
        long uid = SingleManager.getUserInfo().getXUid();
        String fundAccount = SingleManager.getUserInfo().getFundAccount();
        String signature = UrlSigner.sign(String.format("nonce=%s&timestamp=%s&web_token=%s&%s",
                nonce, timestamp, uid, params));
        url = url + languageParam() + String.format("&signature=%s&nonce=%s&timestamp=%s&web_token=%s&c_cf_uuid=%s",
                signature, nonce, timestamp, uid, uid);
        // The fund account is appended unsigned and only when present.
        if (!TextUtils.isEmpty(fundAccount)) {
            url += "&c_cf_fundaccount=" + fundAccount;
        }
        return url;
    }

    private static String languageParam() {
        // Language type 1 maps to zh-cn and 3 to en-us; any other value, e.g. 2, falls back to
        // zh-HK.
        if (Global.getAppLangType() == 1) {
            return "&language=zh-cn";
        } else if (Global.getAppLangType() == 3) {
            return "&language=en-us";
        } else {
            return "&language=zh-HK";
        }
    }

    public static void start(Context context, String url, String params) {
        context.startActivity(createIntent(context, "", url, params, false));
    }

}
