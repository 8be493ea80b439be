/*
 * Checks the numbers the K-line indicator charts compute and print in their top text: MA averages
 * over windows of nodes, MACD from two exponential averages, and ARBR over the period set in
 * KLineSettings. It also checks that the top row's text size drops to its floor when the row is
 * too narrow.
 */
package app.kline.indicator;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;

import com.fentalor.stock.module.quote.view.kline_chart.KLineNode;
import com.yx.quote.domainmodel.model.Stock;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import indicators.MacdData;
import kline.settings.KLineSettings;

@RunWith(RobolectricTestRunner.class)
public class IndicatorArithmeticTest {
    private final Stock stock = Stock.newStock("hk", "00700");

    /**
     * The ARBR cycle lives in shared settings, so a test that changes it would carry into later
     * tests without this reset.
     */
    @After
    public void restoreSettings() {
        KLineSettings.getArbr().reset();
    }

    @Test
    public void maAveragesTheClosesOfItsPeriod() {
        List<KLineNode> nodes = new ArrayList<>();
        // Six nodes whose prices all equal the close, 10 through 15, so every average is plain
        // arithmetic on those closes.
        for (int close = 10; close <= 15; close++) {
            nodes.add(new KLineNode(0, close, close, close, close, close, 100));
        }
        MaChart chart = new MaChart(stock, nodes, new Rect(), new Rect(0, 0, 2000, 20), 10, 10, 2);
        // MA5 of 10..14 and of 11..15; MA10 has no value yet
        assertEquals("MA5:12.00", chart.getTopTextItems(10, 4, 0)[1].text);
        // At index 5 the last five closes are 11 to 15, and 65 / 5 = 13; at index 4 they were 10
        // to 14, and 60 / 5 = 12, each shown with two decimals.
        assertEquals("MA5:13.00", chart.getTopTextItems(10, 5, 0)[1].text);
        // Six nodes are fewer than a ten-node window needs, so the value stays 0 and prints as
        // 0.00.
        assertEquals("MA10:0.00", chart.getTopTextItems(10, 5, 0)[2].text);
    }

    @Test
    public void aTopRowNarrowerThanItsGapsDrawsAtTheSmallestTextSize() {
        List<KLineNode> nodes = new ArrayList<>();
        for (int close = 10; close <= 15; close++) {
            nodes.add(new KLineNode(0, close, close, close, close, close, 100));
        }
        // The top row gets only 10 pixels of width, so draw shrinks its text size to the smallest
        // it allows, 1.
        MaChart chart = new MaChart(stock, nodes, new Rect(0, 0, 200, 100), new Rect(0, 0, 10, 20), 10, 10, 2);
        chart.draw(new Canvas(Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888)), 0, 0, 5, 10, 2, -1, 0);
        assertEquals(1, chart.topTextSize);
    }

    @Test
    public void macdFollowsTheExponentialAverages() {
        List<KLineNode> nodes = Arrays.asList(new KLineNode(0, 10, 10, 10, 10, 10, 1),
                new KLineNode(0, 10, 11, 11, 11, 11, 1));
        MacdData data = new MacdData(nodes);
        // EMA12 = (2*11 + 11*10)/13, EMA26 = (2*11 + 25*10)/27, DEA = 2*DIF/10
        assertEquals(0.0797721, data.difValues[1], 1e-6);
        // DIF = 132/13 − 272/27 ≈ 10.153846 − 10.074074 = 0.0797721, and DEA is 2 × 0.0797721 / 10
        // = 0.0159544.
        assertEquals(0.0159544, data.deaValues[1], 1e-6);
        // MACD here is twice DIF minus DEA: 2 × (0.0797721 − 0.0159544) = 0.1276353, which the
        // chart's fourth top text prints with three decimals as 0.128.
        assertEquals(0.1276353, data.macdValues[1], 1e-6);
        assertEquals("MACD:0.128", new MacdChart(stock, nodes, new Rect(), new Rect(), 10, 10, 3)
                .getTopTextItems(10, 1, 0)[3].text);
    }

    @Test
    public void arbrSumsTheDaysOfTheSettingsPeriod() {
        // Changes the shared setting that the chart reads; restoreSettings puts it back.
        KLineSettings.getArbr().setCycle(2);
        List<KLineNode> nodes = Arrays.asList(
                new KLineNode(0, 10, 10, 12, 9, 11, 1),
                new KLineNode(0, 11, 11.5, 13, 10, 12, 1));
        ArbrChart chart = new ArbrChart(stock, nodes, new Rect(), new Rect(), 10, 10, 2);
        // AR = (2 + 1.5) / (1 + 1.5); BR = (2 + 2) / (1 + 1), against the previous closes 10 and 11
        TechChartBase.TextItem[] items = chart.getTopTextItems(10, 1, 0);
        // AR is 3.5 / 2.5 = 1.4 and BR is 4 / 2 = 2, each printed times 100 with two decimals.
        assertEquals("AR:140.00", items[1].text);
        assertEquals("BR:200.00", items[2].text);
        // At index 0 only one node lies within the two-day period, and AR prints 0.00.
        assertEquals("AR:0.00", chart.getTopTextItems(10, 0, 0)[1].text);
    }
}
