/*
 * Checks that OrderTypeSelector offers order types according to the navigation config and the
 * account category. A debug config that enables US limit and market orders is saved first. update
 * then reports whether the list changed, and resolveSelected maps a requested type to one that is
 * on offer.
 */
package com.fentalor.stock.module.trade.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.fentalor.stock.utils.TradeConfigManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class OrderTypeSelectorTest {

    @After
    public void dropDebugConfig() {
        // the config store outlives the test
        TradeConfigManager.instance.saveDebugNavigationConfig("");
    }

    @Test
    public void offersTheOrderTypesTheAccountMayUse() {
        TradeConfigManager.instance.saveDebugNavigationConfig(
                "{\"function\":{\"ORDER_LIMIT_US\":true,\"ORDER_MARKET_US\":true}}");
        Activity activity = Robolectric.setupActivity(Activity.class);
        OrderTypeSelector selector = new OrderTypeSelector(activity);

        // The first update for us builds the list, so it returns true, and MKT is on offer.
        assertTrue(selector.update("us", false, "0"));
        assertEquals("MKT", selector.resolveSelected("MKT"));
        // the same market and account keep the list
        assertFalse(selector.update("us", false, "0"));

        // a loan account category gets no market orders
        assertTrue(selector.update("us", false, "33"));
        // MKT is not offered to category 33, so the request falls back to LMT.
        assertEquals("LMT", selector.resolveSelected("MKT"));
    }
}
