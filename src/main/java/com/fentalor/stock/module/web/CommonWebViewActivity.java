/*
 * Full-screen web page. start or createIntent packs a title and an address as extras; initBaseView
 * reads them, applies the WebView settings from the overridable initWebView, then loads the
 * address. Back steps through the page history before it leaves, and the WebView is destroyed
 * along with the activity.
 */
package com.fentalor.stock.module.web;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.fentalor.stock.R;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.yx.basic.base.BaseActivity;

/**
 * Shows one web page of the app's web server (or any address) in a WebView; links open in place
 * and back goes back through the page history first.
 */
public class CommonWebViewActivity extends BaseActivity {
    // The same extras the subclasses' own intents carry.
    private static final String KEY_TITLE = "key_title";
    private static final String KEY_URL = "key_url";

    protected WebView mWebView;
    /** Pull-to-refresh around the page; off unless a subclass turns it on. */
    protected SmartRefreshLayout mRefreshLayout;

    public static void start(Context context, String title, String url) {
        context.startActivity(createIntent(context, title, url));
    }

    /**
     * Subclasses reuse this intent and change its target with setClass, so they keep these extras.
     * A context that is not an Activity has no task to join, so NEW_TASK is added.
     */
    public static Intent createIntent(Context context, String title, String url) {
        Intent intent = new Intent(context, CommonWebViewActivity.class);
        intent.putExtra(KEY_TITLE, title);
        intent.putExtra(KEY_URL, url);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        return intent;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_common_web_view;
    }

    @Override
    protected void initBaseView() {
        String title = getIntent().getStringExtra(KEY_TITLE);
        if (!TextUtils.isEmpty(title)) {
            setTitle(title);
        }
        mRefreshLayout = findViewById(R.id.refresh_layout);
        mWebView = findViewById(R.id.web_view);
        // initWebView runs before loadUrl so the settings and client are in place for the first
        // page. It needs both views found first.
        initWebView();
        String url = getIntent().getStringExtra(KEY_URL);
        if (!TextUtils.isEmpty(url)) {
            mWebView.loadUrl(url);
        }
    }

    protected void initWebView() {
        mRefreshLayout.setEnableRefresh(false);
        mRefreshLayout.setEnableLoadMore(false);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setDomStorageEnabled(true);
        // A plain WebViewClient keeps link taps inside this WebView instead of handing them to a
        // browser.
        mWebView.setWebViewClient(new WebViewClient());
    }

    @Override
    public void onBackPressed() {
        if (mWebView != null && mWebView.canGoBack()) {
            mWebView.goBack();
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        if (mWebView != null) {
            mWebView.destroy();
        }
        super.onDestroy();
    }
}
