/*
 * Opens the main screen, switches to the info tab and picks the A-shares news tab. It then finds
 * the RecommendNewsFlash with tab id 1003 anywhere in the nested fragments and waits until its
 * feed shows "CATL". One test checks the order of three headlines and that a US story is absent.
 * The other starts a pull refresh, pauses and resumes the activity, and waits for the refresh to
 * end. The server and the navigation config are set up before each test, and teardown destroys the
 * controller that openASharesFeed stores.
 */
package com.fentalor.stock.module.information.fragment;

import static com.fentalor.stock.TestSupport.findText;
import static com.fentalor.stock.TestSupport.visibleTexts;
import static com.fentalor.stock.TestSupport.waitFor;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.fentalor.stock.R;
import com.fentalor.stock.TestSupport;
import com.fentalor.stock.enter.MainActivity;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RecommendNewsFlashTest {
    private ActivityController<MainActivity> controller;

    @Before
    public void start() throws Exception {
        TestSupport.pointAtStandIn();
        TestSupport.loadNavigationConfig();
    }

    @After
    public void close() {
        controller.destroy();
    }

    @Test
    public void theASharesTabListsNewsOnShanghaiAndShenzhenStocksNewestFirst() throws Exception {
        View feed = openASharesFeed();
        List<String> texts = visibleTexts(feed);
        // indexOf gives -1 for a missing headline, so moutai >= 0 together with the strict chain
        // of less-thans requires all three headlines, in that order.
        int moutai = texts.indexOf("Kweichow Moutai keeps its liquor prices for the new year");
        int catl = texts.indexOf("CATL signs battery supply deal with European carmaker");
        int bank = texts.indexOf("China Merchants Bank sees steady growth in retail deposits");
        assertTrue(texts.toString(), moutai >= 0 && moutai < catl && catl < bank);
        // The plain stock name is checked apart from the headline that contains it.
        assertTrue(texts.contains("Kweichow Moutai"));
        assertFalse(texts.contains("Apple Inc shares edge up in pre-market trading"));
    }

    @Test
    public void aRefreshCutOffByLeavingTheAppEndsAfterComingBack() throws Exception {
        View feed = openASharesFeed();
        SmartRefreshLayout refresh = feed.findViewById(R.id.refreshLayout);
        refresh.autoRefresh();
        // The refresh may start only after some frames, so the loop advances the looper by 16 ms
        // up to 200 times, about 3.2 s, until it reports refreshing.
        for (int frame = 0; frame < 200 && !refresh.isRefreshing(); frame++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        }
        assertTrue(refresh.isRefreshing());
        // Leaving the app hides the tab while its request is under way
        controller.pause();
        controller.resume();
        // Each poll advances the looper by 100 ms, so posted work and animations can finish the
        // refresh.
        waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return !refresh.isRefreshing();
        });
    }

    private View openASharesFeed() throws Exception {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        main.findViewById(R.id.radio_info).performClick();
        Fragment info = main.getSupportFragmentManager().findFragmentByTag("info");
        // The tab is found by its label text inside the info fragment's view.
        findText(info.getView(), main.getString(R.string.tab_news_cn)).performClick();
        View feed = aSharesPage(info);
        waitFor(() -> visibleTexts(feed).contains("CATL"));
        return feed;
    }

    private static View aSharesPage(Fragment parent) {
        // Searches child fragment managers depth first. A RecommendNewsFlash whose arguments hold
        // key_tab_id 1003 gives its view, and any other child is searched in turn. A match with no
        // view yet returns null and the search goes on with the next child, and null comes back if
        // nothing matches. requireArguments throws for a RecommendNewsFlash without arguments.
        for (Fragment child : parent.getChildFragmentManager().getFragments()) {
            View page = child instanceof RecommendNewsFlash && child.requireArguments().getInt("key_tab_id") == 1003
                    ? child.getView() : aSharesPage(child);
            if (page != null) {
                return page;
            }
        }
        return null;
    }
}
