/*
 * Fund tab that shows a single web page. initBaseView turns on JavaScript and DOM storage, keeps
 * links inside the WebView and loads the fund page; onDestroyView destroys the WebView.
 */
package com.fentalor.stock.module.web;

import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.fentalor.stock.R;
import com.yx.basic.base.BaseFragment;
import com.yx.basic.common.HttpDomainPath;

/**
 * The fund tab: the fund web page of the app's web server.
 */
public class FundFragment extends BaseFragment {
    private WebView webView;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_fund;
    }

    @Override
    protected void initBaseView(View view) {
        webView = view.findViewById(R.id.web_view);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(HttpDomainPath.buildWebUrl("/wealth/fund/index.html#/"));
    }

    @Override
    public void onDestroyView() {
        if (webView != null) {
            webView.destroy();
            // Cleared so the destroyed WebView is not touched again while the fragment outlives
            // its view.
            webView = null;
        }
        super.onDestroyView();
    }
}
