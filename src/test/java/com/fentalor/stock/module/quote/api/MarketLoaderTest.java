/*
 * Runs MarketLoader's queryScmFinanceInfo against the BackendServer address and checks the answer
 * for a known direction code and for an unknown one. Each test points the app at that server
 * first, then blocks in await until the observable emits while draining the Robolectric main
 * looper.
 */
package com.fentalor.stock.module.quote.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.fentalor.stock.module.quote.api.response.ScmResponse;
import com.yx.basic.common.AppConnEnvMgr;
import com.yx.basic.model.http.engine.base.BaseResponse;
import com.yx.basic.model.setting.GlobalSettingManager;

import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.BackendServer;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.observers.TestObserver;

@RunWith(RobolectricTestRunner.class)
public class MarketLoaderTest {

    @Before
    public void pointAtStandIn() throws Exception {
        // Sets the server address before switchEnvSetting(0), and does both before every test, so
        // that each query goes to BackendServer.
        System.setProperty(AppConnEnvMgr.SERVER_PROPERTY, BackendServer.shared().url());
        GlobalSettingManager.get().switchEnvSetting(0);
    }

    @Test
    public void northboundQuotaOfBothConnectChannels() throws Exception {
        // Direction "2" answers with two items, "sh" first and then "sz"; the delta of 0 means the
        // sh daily quota must equal 52 000 000 000 exactly.
        BaseResponse<ScmResponse> response = await(new MarketLoader().queryScmFinanceInfo("2"));
        assertTrue(response.isSuccess());
        assertEquals(2, response.getData().getList().size());
        ScmResponse.Item sh = response.getData().getList().get(0);
        assertEquals("sh", sh.getMarket());
        assertEquals("sz", response.getData().getList().get(1).getMarket());
        assertEquals(52_000_000_000d, sh.getDailyQuota(), 0);
    }

    @Test
    public void unknownDirectionIsRefused() throws Exception {
        // Direction "9" still delivers a response rather than an error, and await fails the test
        // on any error, but isSuccess must be false.
        assertFalse(await(new MarketLoader().queryScmFinanceInfo("9")).isSuccess());
    }

    /**
     * Subscribes through test() and checks in 5 ms steps for up to 10 seconds, idling the main
     * looper between checks so that callbacks posted there can run. If nothing arrives before the
     * deadline, the loop simply ends and values().get(0) throws, which fails the test.
     */
    private static <T> T await(Observable<T> source) throws InterruptedException {
        TestObserver<T> observer = source.test();
        long end = System.currentTimeMillis() + 10_000;
        while (!observer.await(5, TimeUnit.MILLISECONDS) && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        observer.assertNoErrors();
        return observer.values().get(0);
    }
}
