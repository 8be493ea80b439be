package com.fentalor.stock.views;

import com.yx.basic.utils.log.YXLog;

/**
 * What closing an item of a list's notice bar does. The bar drops the item itself; the watchlist
 * keeps no closed state, so the close is only logged.
 */
public final class NoticeBarCloseHelper {
    private NoticeBarCloseHelper() {
    }

    public static void onClose(NotificationBar.MarqueeListener listener, Object bean, int position) {
        YXLog.d("NoticeBarCloseHelper", "notice closed at " + position);
    }
}
