package com.fentalor.stock.utils;

import android.app.Activity;

import com.fentalor.stock.module.quote.stockquote.StockDetailActivity;
import com.yx.basic.common.SingleManager;
import com.yx.quote.domainmodel.model.Stock;

import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * Opens a stock's detail page from a list, unless another device took the stock market's quotes
 * from the user: then the callback is told (true) so the caller can restore them first.
 */
public final class LoginChecker2 {
    private LoginChecker2() {
    }

    /**
     * Stops a US option page while another device holds the user's US option quotes: the
     * callback is told (true) so the caller can take them up again first.
     */
    public static boolean intercept(Activity activity, Function1<Boolean, Unit> onPermissionKicked) {
        if (SingleManager.getUserInfo().isLogin() && SingleManager.getUserInfo().isPermissionKickOut("usoption")) {
            onPermissionKicked.invoke(true);
            return true;
        }
        return false;
    }

    public static void openStockDetail(Activity activity, List<Stock> stocks, int position,
                                       Function1<Boolean, Unit> onPermissionKicked) {
        if (position < 0 || position >= stocks.size()) {
            return;
        }
        if (SingleManager.getUserInfo().isLogin()
                && SingleManager.getUserInfo().isPermissionKickOut(stocks.get(position).getMarket())) {
            onPermissionKicked.invoke(true);
            return;
        }
        ArrayList<String> ids = new ArrayList<>(stocks.size());
        for (Stock stock : stocks) {
            ids.add(stock.getId());
        }
        StockDetailActivity.startActivity(activity, ids, position);
    }
}
