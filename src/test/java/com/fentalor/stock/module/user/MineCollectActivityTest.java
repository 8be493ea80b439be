/*
 * Drives the starred-items screen end to end against the server selected by
 * TestSupport.pointAtStandIn. Items starred through InformationLoader appear as rows, and a row
 * opens the detail page. A CollectEvent on the Rx bus makes the list reload, and edit mode removes
 * a star. The final star list is fetched again through InformationLoader, so the server copy is
 * checked against what the screen showed. Asynchronous results are awaited by polling with
 * waitFor.
 */
package com.fentalor.stock.module.user;

import static com.fentalor.stock.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fentalor.stock.R;
import com.fentalor.stock.TestSupport;
import com.fentalor.stock.module.information.api.InformationLoader;
import com.fentalor.stock.module.information.api.response.StarListResponse;
import com.fentalor.stock.module.web.InfoDetailActivity;
import com.yx.basic.common.SingleManager;
import com.yx.basic.model.http.engine.base.BaseResponse;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import event.CollectEvent;
import io.reactivex.rxjava3.observers.TestObserver;

import java.net.URL;
import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class MineCollectActivityTest {
    /**
     * Assigned inside the test so that tearDown can destroy the activity it built.
     */
    private ActivityController<MineCollectActivity> controller;

    @Before
    public void setUp() throws Exception {
        TestSupport.pointAtStandIn();
        // Both setup steps run before each test, so the star calls and the list load go to the
        // selected server as a signed-in account.
        TestSupport.logIn("77010008");
    }

    @After
    public void tearDown() {
        controller.destroy();
    }

    @Test
    public void starredItemsAreListedAndUnstarred() throws Exception {
        // The pipe-separated string stars two items in one call, and the list then waits for
        // exactly two rows.
        star("n1001|n1002");
        controller = Robolectric.buildActivity(MineCollectActivity.class).setup();
        MineCollectActivity activity = controller.get();
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        // The final server check expects n1002 at the head of the list after row 0 is deleted,
        // which holds if row 0 here is n1001.
        waitFor(() -> list.getChildCount() == 2);
        assertEquals("Tencent Holdings to report quarterly results next week", title(list, 0));

        // a row opens the item's detail page, which the stand-in serves
        list.getChildAt(0).performClick();
        // Robolectric records the started intent instead of launching it, so the intent is
        // replayed into a real InfoDetailActivity to read the URL its WebView loaded.
        ActivityController<InfoDetailActivity> detail = Robolectric.buildActivity(InfoDetailActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup();
        String url = shadowOf((WebView) detail.get().findViewById(R.id.web_view)).getLastLoadedUrl();
        detail.destroy();
        // The detail activity is already destroyed because only its URL is needed; the page body
        // is fetched directly with URL.openStream and decoded as UTF-8.
        String page = new String(new URL(url).openStream().readAllBytes(), StandardCharsets.UTF_8);
        assertTrue(page.contains("<h1>Tencent Holdings to report quarterly results next week</h1>"));
        assertTrue(page.contains("Company News"));
        assertTrue(page.contains("analysts expect growth in games and advertising"));

        // starred elsewhere: the list reads its stars again
        star("n1003");
        // The star made outside the screen shows nothing until a CollectEvent is posted on the Rx
        // bus, which makes the list fetch again and grow to three rows.
        SingleManager.getRxBus().post(new CollectEvent());
        waitFor(() -> list.getChildCount() == 3);

        activity.findViewById(R.id.edit_tv).performClick();
        // Waiting for the first row's selection icon means the next tap selects the row in edit
        // mode, and only then does the delete button become enabled.
        waitFor(() -> list.getChildAt(0).findViewById(R.id.select_status_iv).getVisibility() == View.VISIBLE);
        list.getChildAt(0).performClick();
        waitFor(() -> activity.findViewById(R.id.delete_btn).isEnabled());
        activity.findViewById(R.id.delete_btn).performClick();
        // Delete asks for confirmation, so the confirm view is found on the most recent dialog.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm).performClick();
        waitFor(() -> list.getChildCount() == 2);

        // Reads the stars back from the server, so the check covers the deletion reaching the
        // backend and not only the adapter.
        TestObserver<BaseResponse<StarListResponse>> stars = new InformationLoader().getStarNewsList(30, 0).test();
        waitFor(() -> stars.values().size() > 0);
        assertEquals(2, stars.values().get(0).getData().getStarNewsList().size());
        assertEquals("n1002", stars.values().get(0).getData().getStarNewsList().get(0).getNewsId());
    }

    private static String title(RecyclerView list, int row) {
        return ((TextView) list.getChildAt(row).findViewById(R.id.title_tv)).getText().toString();
    }

    /**
     * Stars the given ids and blocks until the response arrives, so later steps see them on the
     * server.
     */
    private static void star(String ids) throws InterruptedException {
        TestObserver<BaseResponse<Object>> starred = new InformationLoader().starInformation(ids, true).test();
        waitFor(() -> starred.values().size() > 0);
    }
}
