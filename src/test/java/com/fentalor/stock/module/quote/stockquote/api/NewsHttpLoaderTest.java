/*
 * Checks that the broker-list request from NewsHttpLoader returns data only when the version the
 * caller passes is older than the server's. Before each test, the setup points the app's
 * connection setting at the BackendServer URL and selects environment 0. brokers() then subscribes
 * a TestObserver and drives the main looper until a value arrives. The one test fetches with
 * version 0, then fetches again with the version it got back, and expects success with no data.
 */
package com.fentalor.stock.module.quote.stockquote.api;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.fentalor.stock.module.quote.stockquote.api.response.BrokerReleaseListResponse;
import com.yx.basic.common.AppConnEnvMgr;
import com.yx.basic.model.http.engine.base.BaseResponse;
import com.yx.basic.model.setting.GlobalSettingManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.BackendServer;
import io.reactivex.rxjava3.observers.TestObserver;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class NewsHttpLoaderTest {

    /**
     * Runs before each test, so the server property and environment 0 are in place before any
     * loader request is built.
     */
    @Before
    public void pointAtStandIn() throws Exception {
        System.setProperty(AppConnEnvMgr.SERVER_PROPERTY, BackendServer.shared().url());
        GlobalSettingManager.get().switchEnvSetting(0);
    }

    private static BaseResponse<BrokerReleaseListResponse> brokers(int version) throws Exception {
        TestObserver<BaseResponse<BrokerReleaseListResponse>> observer = new NewsHttpLoader().getBrokerList(version).test();
        // Polls in 5 ms slices for at most 10 seconds, idling the main looper between slices so
        // work posted to the main thread can run; if no value has come by then, values().get(0)
        // throws and the test fails.
        long end = System.currentTimeMillis() + 10_000;
        while (!observer.await(5, TimeUnit.MILLISECONDS) && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        return observer.values().get(0);
    }

    @Test
    public void brokerListComesOnlyWhenTheCachedReleaseIsOlder() throws Exception {
        BaseResponse<BrokerReleaseListResponse> fresh = brokers(0);
        assertTrue(fresh.isSuccess());
        assertFalse(fresh.getData().getBrokerList().isEmpty());

        // Passing back the version just received means the caller is current, so a success whose
        // data is null is expected.
        BaseResponse<BrokerReleaseListResponse> current = brokers(fresh.getData().getVersion());
        assertTrue(current.isSuccess());
        assertNull(current.getData());
    }
}
