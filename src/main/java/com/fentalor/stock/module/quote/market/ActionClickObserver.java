/*
 * Opens a web page when the action button on an IPO row is tapped, choosing the page from that
 * IPO's label status and fields and showing it in CommonWebViewActivity. SubscribeFragment creates
 * one observer for each row it binds and passes in the row's IPO. The observer reads that IPO's
 * fields only when a click arrives, and each page address is built from a fixed path fragment
 * filled with the IPO's ids.
 */
package com.fentalor.stock.module.quote.market;

import android.text.TextUtils;

import com.fentalor.stock.module.quote.api.bean.IPO;
import com.fentalor.stock.module.web.CommonWebViewActivity;
import com.yx.basic.common.HttpDomainPath;
import com.yx.basic.common.rx.NextObserver;

import kotlin.Unit;

/***
 * 单击事件
 */
class ActionClickObserver extends NextObserver<Unit> {
    final SubscribeFragment fragment;
    final IPO ipo;

    ActionClickObserver(SubscribeFragment fragment, IPO ipo) {
        this.fragment = fragment;
        this.ipo = ipo;
    }

    @Override
    public void onNext(Unit clickEvent) {
        super.onNext(clickEvent);
        // Status -1 opens the subscription page and 0 to 3 open a detail page. Any other status
        // falls to the default branch and does nothing.
        int status = ipo.getLabelStatus();
        switch (status) {
            case -1:
                //认购/申购
                String exchangeType = ipo.getExchangeType();
                String code = ipo.getStockCode();
                // The three %s slots are filled in order: IPO id, stock code, exchange type. Java
                // formats a null argument as the text null, so a missing field still produces an
                // address.
                String subIpoUrl = HttpDomainPath.buildWebUrl(String.format("/acct/ecm/index.html#/subscription-public?ipoId=%s&stockCode=%s&exchangeType=%s", ipo.getIpoId()
                        , code, exchangeType));
                CommonWebViewActivity.start(fragment.requireContext(), "", subIpoUrl);
                break;
            case 0:
            case 1:
            case 2:
            case 3:
                //详情
                String applyType = ipo.getApplyType();
                String ipoId = ipo.getIpoId();
                String applyId = ipo.getApplyId();
                String webUrl = "";
                // US listings always use applyId and ignore applyType. On other exchanges
                // applyType picks the page: the cash and margin types link by ipoId, and the two
                // nation types link by applyId.
                if("us".equalsIgnoreCase(ipo.getExchangeType())){
                    webUrl = HttpDomainPath.buildWebUrl(String.format("/acct/ecm/index.html#/us-detail/%s", applyId));
                }else {
                    if (IPO.CASH_TYPE.equals(applyType)) {
                        webUrl = HttpDomainPath.buildWebUrl(String.format("/acct/ecm/index.html#/subscription-detail?ipoId=%s", ipoId));
                    }
                    if (IPO.MARGIN_TYPE.equals(applyType)) {
                        webUrl = HttpDomainPath.buildWebUrl(String.format("/acct/ecm/index.html#/public-detail?ipoId=%s", ipoId));
                    }
                    if (IPO.NATION_CASH_TYPE.equals(applyType) || IPO.NATION_MARGIN_TYPE.equals(applyType)) {
                        webUrl = HttpDomainPath.buildWebUrl(String.format("/acct/ecm/index.html#/ecm-detail?applyId=%s", applyId));
                    }
                }
                // webUrl stays empty for a non-US IPO whose applyType matches none of the four
                // constants, and in that case the tap opens nothing.
                if(!TextUtils.isEmpty(webUrl))
                CommonWebViewActivity.start(fragment.requireContext(), "", webUrl);
                break;
            default:
                break;
        }
    }
}
