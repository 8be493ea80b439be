/*
 * Checks that SplashAdManager fetches the ad from BackendServer and keeps its jump link and type,
 * and that it asks to skip the ad once the ad has been marked as shown.
 */
package splash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import com.yx.basic.common.AppConnEnvMgr;
import com.yx.basic.model.http.api.user.response.AdvertisementData;
import com.yx.basic.model.setting.GlobalSettingManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class SplashAdManagerTest {

    /**
     * Before each test, sets the server property to BackendServer's URL and switches to
     * environment 0, so the ad request goes there.
     */
    @Before
    public void pointAtStandIn() throws Exception {
        System.setProperty(AppConnEnvMgr.SERVER_PROPERTY, BackendServer.shared().url());
        GlobalSettingManager.get().switchEnvSetting(0);
    }

    @Test
    public void updateStoresTheServersAdAndItShowsOnceADay() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        assertFalse(SplashAdManager.hasAd());

        SplashAdManager.updateAd(context);
        // The fetch is not awaited by updateAd, so the test polls hasAd every 50 ms for up to 10
        // seconds.
        long end = System.currentTimeMillis() + 10_000;
        while (!SplashAdManager.hasAd() && System.currentTimeMillis() < end) {
            Thread.sleep(50);
        }

        AdvertisementData.Data ad = SplashAdManager.getAdData();
        assertEquals("fentaLor-goto://ipo_center", ad.getJumpUrl());
        assertEquals(2, ad.getJumpType());
        assertFalse(SplashAdManager.shouldSkipAd());
        SplashAdManager.markAdShown();
        assertTrue(SplashAdManager.shouldSkipAd());
    }
}
