/*
 * Checks the feature switches reported by IFeatureStrategy and FeatureChecker in three states.
 * These are before any config is downloaded, after TradeConfigManager loads all configs from the
 * local BackendServer, and with a debug navigation config saved in TradeConfigManager. The saved
 * debug config is reset after each test so it cannot carry over into the next one.
 */
package com.yx.basic.common.feature;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.fentalor.stock.utils.TradeConfigManager;
import com.yx.basic.common.AppConnEnvMgr;
import com.yx.basic.common.SingleManager;
import com.yx.basic.model.setting.GlobalSettingManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.CountDownLatch;

import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class FeatureStrategyTest {

    @After
    public void dropDebugConfig() {
        // the config store outlives the test
        TradeConfigManager.instance.saveDebugNavigationConfig("");
    }

    /**
     * Points the app at the local server, then starts the config load, whose completion callback
     * counts the latch down. The main looper is idled between short sleeps so work posted there
     * can run. The wait stops after ten seconds without failing, leaving the assertions to catch a
     * load that did not finish.
     */
    private static void loadConfigs() throws Exception {
        System.setProperty(AppConnEnvMgr.SERVER_PROPERTY, BackendServer.shared().url());
        GlobalSettingManager.get().switchEnvSetting(0);
        CountDownLatch done = new CountDownLatch(1);
        TradeConfigManager.INSTANCE.loadAllConfigs(done::countDown);
        long end = System.currentTimeMillis() + 10_000;
        while (done.getCount() > 0 && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
    }

    @Test
    public void featuresFollowTheDownloadedNavigationConfig() throws Exception {
        IFeatureStrategy strategy = SingleManager.getFeatureStrategy();
        // Before any config is downloaded, TRADE_FUND is reported off.
        assertFalse(strategy.isSupportFeature(Feature.TRADE_FUND));

        loadConfigs();

        // stubs/server/navigation.json turns TRADE_FUND on and NEWS_CONTROL off
        assertTrue(strategy.isSupportFeature(Feature.TRADE_FUND));
        assertFalse(strategy.isSupportFeature(Feature.NEWS_CONTROL));
        // The Or check is true when any listed feature is on: NEWS_CONTROL off with TRADE_FUND on
        // gives true, and both off gives false.
        assertTrue(strategy.isSupportFeaturesOr(Feature.NEWS_CONTROL, Feature.TRADE_FUND));
        assertFalse(strategy.isSupportFeaturesOr(Feature.NEWS_CONTROL, Feature.ACCOUNT_HIDE_LOGIN));
    }

    @Test
    public void organizationInfoComesWithTheConfigs() throws Exception {
        loadConfigs();

        // from stubs/server/organization.json
        assertEquals("Stand-in Securities", TradeConfigManager.instance.getBrokerName());
        assertEquals("service@broker.example", TradeConfigManager.instance.getOrganizationInfo().getCsEmail());
    }

    @Test
    public void smartOrdersAreOfferedPerMarket() {
        // The debug config turns on only SMART_STOP_LOSS_HK, so "hk" is supported and "us" and
        // "sh" are not; a null market still returns true.
        TradeConfigManager.instance.saveDebugNavigationConfig("{\"function\":{\"SMART_STOP_LOSS_HK\":true}}");
        IFeatureStrategy strategy = SingleManager.getFeatureStrategy();

        assertTrue(strategy.isSupportSmartOrder("hk"));
        assertFalse(strategy.isSupportSmartOrder("us"));
        assertFalse(strategy.isSupportSmartOrder("sh"));
        assertTrue(strategy.isSupportSmartOrder(null));
    }

    @Test
    public void savedDebugConfigTakesPrecedence() throws Exception {
        loadConfigs();
        // Saved after the download, the debug config wins, flipping both switches against the
        // downloaded values.
        TradeConfigManager.instance.saveDebugNavigationConfig("{\"appType\":63,\"function\":{\"NEWS_CONTROL\":true}}");

        assertTrue(feature.FeatureChecker.isEnabled(Feature.NEWS_CONTROL));
        assertFalse(feature.FeatureChecker.isEnabled(Feature.TRADE_FUND));
    }
}
