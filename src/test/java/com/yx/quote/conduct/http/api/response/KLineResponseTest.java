/*
 * Checks that KLineResponse turns raw integer bars into KLineData scaled by priceBase, and that a
 * response with no list gives null rather than an empty list.
 */
package com.yx.quote.conduct.http.api.response;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.google.gson.Gson;
import com.yx.quote.domainmodel.model.quote.data.KLineData;

import org.junit.Test;

import java.util.List;

public class KLineResponseTest {

    @Test
    public void barsAreScaledByThePriceBase() {
        KLineResponse response = new Gson().fromJson("{\"priceBase\":3,\"list\":[{\"latestTime\":20260101,"
                + "\"close\":123456,\"preClose\":120000,\"volume\":500,\"pctchng\":288}]}", KLineResponse.class);
        // With priceBase 3, prices are divided by 1000 (123456 becomes 123.456, 120000 becomes
        // 120.0), pctchng 288 becomes 2.88, and volume and time pass through unchanged.
        List<KLineData> bars = response.toKLineDatas();
        assertEquals(1, bars.size());
        assertEquals(123.456, bars.get(0).getClose(), 1e-9);
        assertEquals(120.0, bars.get(0).getPclose(), 1e-9);
        assertEquals(500, bars.get(0).getVolume());
        assertEquals(2.88, bars.get(0).getRoc(), 1e-9);
        assertEquals(20260101, bars.get(0).getTime());
    }

    @Test
    public void noListGivesNoBars() {
        // A freshly built response has no list: its count is 0 and conversion returns null.
        KLineResponse response = new KLineResponse();
        assertEquals(0, response.getCount());
        assertNull(response.toKLineDatas());
    }
}
