/*
 * Checks QuoteModelHelper.isHKIndexDelay on four inputs: only the Hong Kong index "HSI" is
 * reported delayed, while a Hong Kong stock, a US index and null market and code are not.
 */
package com.yx.basic.model.quote;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class QuoteModelHelperTest {

    @Test
    public void onlyHongKongIndexesAreDelayed() {
        assertTrue(QuoteModelHelper.isHKIndexDelay("hk", "HSI"));
        assertFalse(QuoteModelHelper.isHKIndexDelay("hk", "00700"));
        assertFalse(QuoteModelHelper.isHKIndexDelay("us", ".DJI"));
        assertFalse(QuoteModelHelper.isHKIndexDelay(null, null));
    }
}
