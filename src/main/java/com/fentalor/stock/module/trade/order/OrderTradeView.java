/*
 * Operations a trade screen offers its order logic. They select or refresh a stock, modify plain
 * and conditional orders by order id with a request object and a dialog, and build order text.
 * Other operations show a confirmation, submit an entrust directly or through a dialog, dismiss
 * loading, and compute a price range as a double array for a price, security type and market.
 */
package com.fentalor.stock.module.trade.order;

import com.fentalor.stock.module.trade.api.request.EntrustOrderRequest;
import com.fentalor.stock.module.trade.api.request.ModifyConditionOrderRequest;
import com.fentalor.stock.module.trade.api.request.ModifyOrderRequest;
import com.fentalor.stock.views.dialog.YXDialog;
import com.yx.quote.domainmodel.model.Stock;
import com.yx.quote.domainmodel.model.quote.QuoteInfo;

public interface OrderTradeView {
    void onCancelled();

    String getStockCode(Stock stock);

    String getOrderText(int secType, String market);

    void onStockSelected(Stock stock);

    void refreshStock(Stock stock, boolean flag);

    void modifyOrder(long orderId, Stock stock, ModifyOrderRequest changeOrderRequest,
                     YXDialog changingOrderDialog);

    void modifyConditionOrder(long orderId, Stock stock,
                              ModifyConditionOrderRequest modifyConditionOrderRequest,
                              YXDialog changingOrderDialog);

    void showConfirm(String direction, String orderText, Stock stock, QuoteInfo quoteInfo);

    void submitEntrust(Stock stock, String content, long entrustId, double entrustAmount,
                       boolean inputFlag);

    double[] calculateRange(double price, int secType, String market, Stock stock);

    void dismissLoading();

    void submitEntrustWithDialog(String stockCode, long price, EntrustOrderRequest param,
                                 YXDialog dialog);
}
