package tracking;

import androidx.fragment.app.Fragment;

import com.yx.basic.utils.log.YXLog;

/**
 * Records page views: the page's name and the number of its tab. Stands in for the analytics
 * service, which is not part of this build: views are written to the log only.
 */
public final class PageTracker {
    private static String lastPage;

    private PageTracker() {
    }

    public static void track(Fragment page, int tab) {
        lastPage = page.getClass().getSimpleName() + "#" + tab;
        YXLog.d("PageTracker", lastPage);
    }
}
