/*
 * Opens the account-opening web page, with openAccount=1 added to its address, under an empty
 * title.
 */
package com.fentalor.stock.module.web;

import android.content.Context;
import android.content.Intent;

import com.yx.basic.common.HttpDomainPath;
import com.yx.basic.bean.KeyValue;

/**
 * The account-opening web pages.
 */
public class OpenAccountActivity extends CommonWebViewActivity {

    public static void start(Context context) {
        Intent intent = createIntent(context, "",
                HttpDomainPath.buildWebUrl("/webapp/open-account-hk/apply.html#/", KeyValue.create("openAccount", "1")));
        // Retargets the base intent to this subclass while keeping its extras and flags.
        intent.setClass(context, OpenAccountActivity.class);
        context.startActivity(intent);
    }
}
