/*
 * Shows the economic calendar web page without a title bar. It tells the page about status changes
 * through a JavaScript callback, skipping the first notification after each view creation.
 */
package com.fentalor.stock.module.information.fragment;

import com.fentalor.stock.module.web.CommonWebViewFragment;
import com.yx.basic.common.HttpDomainPath;
import com.yx.basic.common.webview.JSActionUtil;

public class EcoCalendarFragment extends CommonWebViewFragment {

    private boolean pageShown;

    public void notifyPageStatusChange() {
        if (pageShown) {
            JSActionUtil.invokeJSFunc(mWebView, "", "window.onPageStatusChange", null);
        }
        pageShown = true;
    }

    @Override
    protected void init() {
        super.init();
        // webUrl is assigned after super.init(), so it replaces any value the parent set there.
        webUrl = HttpDomainPath.buildWebUrl("/webapp/news/economic-calendar.html");
    }

    @Override
    protected void initWebView() {
        super.initWebView();
        setTitleBarVisible(false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        pageShown = false;
    }

    @Override
    protected boolean isImmersiveStatusBar() {
        return false;
    }
}
