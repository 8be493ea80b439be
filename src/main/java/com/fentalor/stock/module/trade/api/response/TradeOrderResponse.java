package com.fentalor.stock.module.trade.api.response;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import orderitem.OrderItem;

/**
 * One page of the account's order records, newest first; nowDate is the server's day (yyyyMMdd).
 */
public class TradeOrderResponse {
    public List<ListBean> list = new ArrayList<>();
    public String nowDate;
    public int pageNum;
    public int pages;

    /** One order record; createDate is its day (yyyyMMdd). A flag of 1 allows the cancel or modify. */
    public static class ListBean extends TodayOrderListBean {
        public int cancelFlag;
        public int modifyFlag;
        private String createDate;
        private transient boolean titleBar;

        public String getCreateDate() {
            return createDate;
        }

        public boolean isTitleBar() {
            return titleBar;
        }

        public void setTitleBar(boolean titleBar) {
            this.titleBar = titleBar;
        }

        public List<OrderItem> buildOrderItem(Activity activity, boolean unused) {
            return buildOrderItem(activity);
        }

        public Function0<Unit> buildCancelMarketAction(Activity activity, Function0<Unit> onDone) {
            return buildCancelMarketAction(activity, null, onDone, onDone);
        }

        public Function0<Unit> buildModifyAction(Activity activity, boolean supportModify) {
            return buildModifyAction(activity, supportModify, () -> Unit.INSTANCE);
        }
    }
}
