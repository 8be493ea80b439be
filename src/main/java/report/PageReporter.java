package report;

import androidx.fragment.app.Fragment;

import com.yx.basic.utils.log.YXLog;

/**
 * Page-view reporting; here the visits go to the app log.
 */
public final class PageReporter {
    private static final String TAG = "PageReporter";

    private PageReporter() {
    }

    /** Reports that the page became visible; pageId names the main tab (4 = trade). */
    public static void onPageVisible(Fragment page, int pageId) {
        YXLog.i(TAG, "page " + pageId + " visible: " + page.getClass().getSimpleName());
    }
}
