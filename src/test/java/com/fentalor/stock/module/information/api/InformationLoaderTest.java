/*
 * Pages through the recommended news feed served by a BackendServer that each test starts and
 * stops. The first page holds n1001 to n1010. A second request that passes the score of the tenth
 * item as the cursor gets the last 7 items, n1011 to n1017, so the feed holds 17 in all. A non-top
 * request with score 0.0 gets nothing. page() subscribes to the loader and pumps the main looper
 * until an answer arrives or 10 seconds pass.
 */
package com.fentalor.stock.module.information.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.fentalor.stock.module.information.api.bean.NewsBean;
import com.fentalor.stock.module.information.api.request.CommendNewsRequestBody;
import com.fentalor.stock.module.information.api.response.RecommendNewsResponse;
import com.yx.basic.common.AppConnEnvMgr;
import com.yx.basic.model.http.engine.base.BaseResponse;
import com.yx.basic.model.setting.GlobalSettingManager;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class InformationLoaderTest {
    private BackendServer server;

    @Before
    public void pointAtStandIn() throws Exception {
        // The URL is read from the started server, so the property below matches whichever address
        // it bound.
        server = BackendServer.start(0);
        System.setProperty(AppConnEnvMgr.SERVER_PROPERTY, server.url());
        GlobalSettingManager.get().switchEnvSetting(0);
    }

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void recommendedFeedPagesNewestFirst() {
        // The constructor flag is the one that setTop changes later, and true asks for the top
        // page.
        CommendNewsRequestBody body = new CommendNewsRequestBody(true);
        List<NewsBean> top = page(body);
        assertEquals(10, top.size());
        assertEquals("n1001", top.get(0).getNewsId());
        assertEquals("Hang Seng Index opens higher as tech shares rally", top.get(0).getTitle());
        assertEquals("n1010", top.get(9).getNewsId());

        body.setTop(false);
        // The cursor is the score of the last item already seen, and the next page continues after
        // it.
        body.setLastScore(top.get(9).getScore());
        List<NewsBean> next = page(body);
        assertEquals(7, next.size());
        assertEquals("n1011", next.get(0).getNewsId());
        assertEquals("n1017", next.get(6).getNewsId());
    }

    @Test
    public void pageAfterTheOldestItemIsEmpty() {
        CommendNewsRequestBody body = new CommendNewsRequestBody(false);
        body.setLastScore(0.0);
        assertTrue(page(body).isEmpty());
    }

    private static List<NewsBean> page(CommendNewsRequestBody body) {
        List<BaseResponse<RecommendNewsResponse>> answers = new ArrayList<>();
        // Only an onNext handler is given, so an error leaves the list empty until the time limit.
        new InformationLoader().getRecommendNewsList(body, 0, "abs", "hk,us", 0).subscribe(answers::add);
        long end = System.currentTimeMillis() + 10_000;
        // The main looper is idled in each round so answers delivered there arrive, with 5 ms
        // sleeps, for at most 10,000 ms.
        while (answers.isEmpty() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // An empty list here fails the test at get(0).
        assertTrue(answers.get(0).isSuccess());
        return answers.get(0).getData().getNewsBeanList();
    }
}
