package com.fentalor.stock.module.web;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.fentalor.stock.R;
import com.yx.basic.base.BaseFragment;
import com.yx.basic.utils.UIUtil;

/**
 * Shows one web page in a WebView under a title bar. Subclasses set webUrl in init() and may
 * hide the title bar in initWebView().
 */
public class CommonWebViewFragment extends BaseFragment {
    protected String webUrl;
    protected WebView mWebView;
    private TextView titleView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();
    }

    /** Runs in onCreate, before the view exists. */
    protected void init() {
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_common_web_view;
    }

    @Override
    protected void initBaseView(View view) {
        titleView = view.findViewById(R.id.web_title);
        if (isImmersiveStatusBar()) {
            // The page draws under the status bar, so the title bar moves below it.
            titleView.setPadding(titleView.getPaddingLeft(),
                    titleView.getPaddingTop() + UIUtil.getStatusBarHeight(mActivity),
                    titleView.getPaddingRight(), titleView.getPaddingBottom());
        }
        mWebView = view.findViewById(R.id.web_view);
        initWebView();
        if (!TextUtils.isEmpty(webUrl)) {
            mWebView.loadUrl(webUrl);
        }
    }

    protected void initWebView() {
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setDomStorageEnabled(true);
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                titleView.setText(view.getTitle());
            }
        });
    }

    protected void setTitleBarVisible(boolean visible) {
        titleView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    protected boolean isImmersiveStatusBar() {
        return true;
    }

    @Override
    public void onDestroyView() {
        if (mWebView != null) {
            mWebView.destroy();
            mWebView = null;
        }
        super.onDestroyView();
    }
}
