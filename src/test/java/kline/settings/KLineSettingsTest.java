/*
 * Checks that the K-line settings objects write their values to storage and that a newly built
 * object reads them back, with values out of range clamped or replaced by defaults. Each config
 * tracks unsaved changes, so a second save with nothing changed returns false.
 */
package kline.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.fentalor.stock.module.quote.view.kline_chart.settings.config.AdjustedConfig;
import com.fentalor.stock.module.quote.view.kline_chart.settings.config.KLineConfig;
import com.fentalor.stock.module.quote.view.kline_chart.settings.config.KlineTechConfig;
import com.fentalor.stock.module.quote.view.kline_chart.settings.config.core.CoreConfigBoll;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class KLineSettingsTest {

    @Test
    public void chartTypesAreStoredAndReadBack() {
        KLineConfig config = KLineSettings.getKLine();
        assertEquals("ma", config.getKlineChartType());
        config.setKlineChartType("boll");
        config.setTechChartType("macd");
        assertTrue(config.saveIfDirty());
        assertFalse(config.saveIfDirty());

        KLineConfig reloaded = new KLineConfig();
        assertEquals("boll", reloaded.getKlineChartType());
        assertEquals("macd", reloaded.getTechChartType());
    }

    @Test
    public void channelNameIsStoredUnderItsKey() {
        KLineConfig config = new KLineConfig();
        config.setKlineChartType("CHANNEL");
        // "CHANNEL" is stored under a different key, and the getter returns that stored key
        // instead of the text that was passed in.
        assertEquals("usmart_channel", config.getKlineChartType());
    }

    @Test
    public void indicatorParamsAreClampedOnLoad() {
        CoreConfigBoll boll = KLineSettings.getBoll();
        boll.setPeriod(150);
        boll.setWidth(0);
        assertTrue(boll.saveIfChanged());

        CoreConfigBoll reloaded = new CoreConfigBoll();
        // Reloading brings the saved period 150 down to 120 and the width 0 up to 1.
        assertEquals(120, reloaded.getPeriod());
        assertEquals(1, reloaded.getWidth());

        // reset stores the defaults, so a new instance reads the default period 20 instead of the
        // saved 120.
        reloaded.reset();
        assertEquals(20, new CoreConfigBoll().getPeriod());
    }

    @Test
    public void techOrderIsStoredAndMergedWithDefaults() {
        KlineTechConfig tech = KLineSettings.getKlineTech();
        List<KlineTechConfig.TechItem> subs = new ArrayList<>(tech.getSubTechs());
        Collections.reverse(subs);
        tech.setSubTechs(subs);
        assertTrue(tech.saveIfDirty());

        KlineTechConfig reloaded = new KlineTechConfig();
        assertEquals(subs, reloaded.getSubTechs());
        // The default sub indicators were reversed, so CR, the last default one, now comes first.
        assertEquals("CR", reloaded.getSubTechNames().get(0));
        // The main indicators were never set, so they come back as the defaults.
        assertEquals(tech.getDefaultMainTechs(), reloaded.getMainTechs());
    }

    @Test
    public void adjustedTypeFallsBackToDefault() {
        AdjustedConfig adjusted = KLineSettings.getAdjusted();
        adjusted.setAdjustType(7);
        assertTrue(adjusted.saveIfDirty());
        // Type 7 is not accepted, so the default 1 is saved in its place, while the valid type 2
        // is kept as given.
        assertEquals(1, KLineSettingsPrefs.getAdjustedType());
        adjusted.setAdjustType(2);
        adjusted.saveIfDirty();
        assertEquals(2, new AdjustedConfig().getAdjustType());
    }
}
