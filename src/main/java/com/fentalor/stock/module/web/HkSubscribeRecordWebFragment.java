package com.fentalor.stock.module.web;

import com.yx.basic.common.HttpDomainPath;

/**
 * The HK IPO subscription records, a web page of the account server.
 */
public class HkSubscribeRecordWebFragment extends CommonWebViewFragment {
    @Override
    protected void init() {
        super.init();
        webUrl = HttpDomainPath.buildWebUrl("/acct/ecm/index.html#/subscription-record?exchangeType=hk");
    }

    @Override
    protected void initWebView() {
        super.initWebView();
        setTitleBarVisible(false);
    }
}
