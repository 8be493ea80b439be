/*
 * Opens the IPO's page in CommonWebViewActivity when its whole list row is tapped. The address
 * comes from IpoUrlBuilder, built from the lower-cased exchange type, the IPO id and the stock
 * code.
 */
package com.fentalor.stock.module.quote.market;

import com.fentalor.stock.module.quote.api.bean.IPO;
import com.fentalor.stock.module.web.CommonWebViewActivity;
import com.yx.basic.common.rx.NextObserver;

import kotlin.Unit;

import link.IpoUrlBuilder;

/***
 * 单击事件
 */
class ItemClickObserver extends NextObserver<Unit> {
    final SubscribeFragment fragment;
    final IPO ipo;

    ItemClickObserver(SubscribeFragment fragment, IPO ipo) {
        this.fragment = fragment;
        this.ipo = ipo;
    }

    @Override
    public void onNext(Unit clickEvent) {
        super.onNext(clickEvent);
        String ipoId = ipo.getIpoId();
        // getExchangeType must not return null here, because toLowerCase is called on it directly.
        String m_exchangeType = ipo.getExchangeType().toLowerCase();
        String url = IpoUrlBuilder.build(m_exchangeType, ipoId, ipo.getStockCode());
        CommonWebViewActivity.start(fragment.mActivity, "", url);
    }
}
