/*
 * Checks that Stock.newStock splits an id into a known market prefix and the code after it, and
 * returns null when the prefix is unknown or no code follows.
 */
package com.yx.quote.domainmodel.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StockTest {

    @Test
    public void anIdSplitsIntoMarketAndCode() {
        Stock option = Stock.newStock("usoptionAAPL240621C190000");
        assertEquals("usoption", option.getMarket());
        assertEquals("AAPL240621C190000", option.getCode());
        assertTrue(option.isUSStockOpt());

        Stock moutai = Stock.newStock("sh600519");
        assertTrue(moutai.isHSStock());
        assertEquals("sh600519", moutai.getId());

        // "xx" is not a known market and "hk" has nothing after the prefix, so both ids give null.
        assertNull(Stock.newStock("xx123"));
        assertNull(Stock.newStock("hk"));
    }
}
