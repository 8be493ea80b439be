/*
 * Checks under Robolectric that the intent from OptIntradayStockActivity.createIntent for the "hk"
 * market opens an OptIntradayStockFragment, and that this fragment nests an OptStockFragment with
 * a recycler view. Before each test a BackendServer is started, and its url is set as the
 * AppConnEnvMgr.SERVER_PROPERTY system property before environment setting 0 is switched on. After
 * each test the server is stopped.
 */
package com.fentalor.stock.module.quote.optional;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import androidx.fragment.app.Fragment;
import org.robolectric.RuntimeEnvironment;

import com.fentalor.stock.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import backend.BackendServer;

import com.yx.basic.common.AppConnEnvMgr;
import com.yx.basic.model.setting.GlobalSettingManager;

@RunWith(RobolectricTestRunner.class)
public class OptIntradayStockActivityTest {
    private BackendServer server;

    @Before
    public void pointAtStandIn() throws Exception {
        // Each test gets its own server instance, which stop() shuts down again once the test
        // ends.
        server = BackendServer.start(0);
        // The property is set before the environment switch on the next line, so the switch
        // happens with this test's server url already in place.
        System.setProperty(AppConnEnvMgr.SERVER_PROPERTY, server.url());
        GlobalSettingManager.get().switchEnvSetting(0);
    }

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void intentOpensTheIntradayWatchlist() {
        // setup() takes the activity through creation to the resumed state, so its fragment
        // transactions have run before the managers are queried.
        OptIntradayStockActivity activity = Robolectric.buildActivity(OptIntradayStockActivity.class,
                OptIntradayStockActivity.createIntent(RuntimeEnvironment.getApplication(), "hk")).setup().get();
        Fragment page = activity.getSupportFragmentManager().findFragmentById(R.id.container);
        assertTrue(page instanceof OptIntradayStockFragment);
        // The list fragment lives in the page's child fragment manager, not in the activity's
        // manager.
        assertTrue(page.getChildFragmentManager().findFragmentById(R.id.opt_stock_container) instanceof OptStockFragment);
        assertNotNull(page.getView().findViewById(R.id.recycler_view));
    }
}
