/*
 * Checks that the average price setting starts on and that its setter round-trips. The test
 * switches it back on at the end so the shared singleton keeps its default for other tests.
 */
package app.seltalix;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SeltaLixSettingsTest {

    @Test
    public void averagePriceLineIsOnUntilTurnedOff() {
        assertTrue(SeltaLixSettings.INSTANCE.getPriceAverage());
        SeltaLixSettings.INSTANCE.setPriceAverage(false);
        assertFalse(SeltaLixSettings.INSTANCE.getPriceAverage());
        SeltaLixSettings.INSTANCE.setPriceAverage(true);
        assertTrue(SeltaLixSettings.INSTANCE.getPriceAverage());
    }
}
