package com.fentalor.stock.module.web;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.yx.basic.bean.KeyValue;
import com.yx.basic.common.HttpDomainPath;

import java.util.ArrayList;
import java.util.List;

/**
 * The detail page of one news item (type 1) or other information item (type 2), shown from the web
 * server. The algorithm and entrance tell the page which feed and which entry opened it.
 */
public class InfoDetailActivity extends CommonWebViewActivity {

    public static void start(Context context, String title, int type, String newsId, String algorithm) {
        start(context, title, type, newsId, algorithm, null);
    }

    public static void start(Context context, String title, int type, String newsId, String algorithm, String entrance) {
        List<KeyValue> params = new ArrayList<>();
        params.add(KeyValue.create("newsId", newsId == null ? "" : newsId));
        params.add(KeyValue.create("type", String.valueOf(type)));
        if (!TextUtils.isEmpty(algorithm)) {
            params.add(KeyValue.create("algorithm", algorithm));
        }
        if (!TextUtils.isEmpty(entrance)) {
            params.add(KeyValue.create("entrance", entrance));
        }
        String url = HttpDomainPath.buildWebUrl("/webapp/news/detail.html", params.toArray(new KeyValue[0]));
        Intent intent = new Intent(context, InfoDetailActivity.class);
        intent.putExtra("key_title", title);
        intent.putExtra("key_url", url);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
