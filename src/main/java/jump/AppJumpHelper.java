package jump;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.fentalor.stock.module.web.CommonWebViewActivity;
import com.yx.basic.utils.log.YXLog;

import java.util.HashMap;
import java.util.Map;

/**
 * Opens the app's jump links: "fentaLor-goto://<page>?..." names a page of the app, http(s)
 * addresses open in the in-app web view. Main-tab pages go to MainActivity with the link as data,
 * where SchemeHandler selects the tab.
 */
public final class AppJumpHelper {
    public static final String GOTO_SCHEME = "fentaLor-goto";

    private static final String TAG = "AppJumpHelper";
    private static final String MAIN = "com.fentalor.stock.enter.MainActivity";
    /** Page name (the link's host) to the activity that shows it. */
    private static final Map<String, String> PAGES = new HashMap<>();

    static {
        PAGES.put("main_trade", MAIN);
        PAGES.put("main_fund", MAIN);
        PAGES.put("user_login", "com.fentalor.stock.module.user.LoginActivity");
        PAGES.put("ipo_center", "com.fentalor.stock.module.quote.market.NewStockCenterActivity");
        PAGES.put("stock_screener", "com.fentalor.stock.module.quote.stockpicker.StockPickerActivity");
    }

    private AppJumpHelper() {
    }

    /**
     * The intent that opens the link, or null when the link names no known page.
     */
    public static Intent createIntent(Context context, String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        Uri uri = Uri.parse(url);
        String scheme = uri.getScheme();
        if ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme)) {
            return CommonWebViewActivity.createIntent(context, "", url);
        }
        if (!GOTO_SCHEME.equalsIgnoreCase(scheme)) {
            return null;
        }
        String page = PAGES.get(uri.getHost());
        if (page == null) {
            return null;
        }
        Intent intent = new Intent().setClassName(context, page).setData(uri);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        return intent;
    }

    public static void jump(Context context, String url) {
        if (context == null) {
            return;
        }
        Intent intent = createIntent(context, url);
        if (intent == null) {
            YXLog.w(TAG, "no page for " + url);
            return;
        }
        context.startActivity(intent);
    }
}
