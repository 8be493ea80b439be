/*
 * Web view fragment that opens the recommend page built through HttpDomainPath. It uses a
 * non-immersive status bar and hides its title bar once the web view is set up.
 */
package com.fentalor.stock.module.quote.market;

import com.fentalor.stock.module.web.CommonWebViewFragment;
import com.yx.basic.common.HttpDomainPath;

public final class SmartAdviserFragment extends CommonWebViewFragment {
    @Override
    protected void init() {
        super.init();
        webUrl = HttpDomainPath.buildWebUrl("/webapp/hz-stock/recommend.html#/");
    }

    @Override
    protected boolean isImmersiveStatusBar() {
        return false;
    }

    @Override
    protected void initWebView() {
        super.initWebView();
        setTitleBarVisible(false);
    }
}
