package scheme;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.fentalor.stock.enter.MainActivity;
import com.yx.basic.utils.log.YXLog;

import jump.AppJumpHelper;

/**
 * Handles the app's own links ("fentaLor-goto://...") that reach MainActivity: a main-tab page
 * selects that tab (the "tag" parameter is handed to the tab's fragment), any other page opens
 * its activity.
 */
public final class SchemeHandler {
    private SchemeHandler() {
    }

    public static boolean isSupportedScheme(String scheme) {
        return AppJumpHelper.GOTO_SCHEME.equalsIgnoreCase(scheme);
    }

    public static void openScheme(Activity activity, Uri uri) {
        int tab = tabOf(uri.getHost());
        if (tab >= 0 && activity instanceof MainActivity) {
            String tag = uri.getQueryParameter("tag");
            ((MainActivity) activity).selectTab(tab, tag == null ? "" : tag);
            return;
        }
        Intent intent = AppJumpHelper.createIntent(activity, uri.toString());
        if (intent == null) {
            YXLog.w("SchemeHandler", "no page for " + uri);
            return;
        }
        activity.startActivity(intent);
    }

    /** MainActivity's page index of a main-tab page, or -1. */
    private static int tabOf(String page) {
        if ("main_trade".equals(page)) {
            return 3;
        }
        if ("main_fund".equals(page)) {
            return 5;
        }
        return -1;
    }
}
