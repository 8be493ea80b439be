package com.fentalor.stock.module.quote.stockquote;

import static com.fentalor.stock.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.fentalor.stock.R;
import com.fentalor.stock.TestSupport;
import com.fentalor.stock.module.quote.view.kline_chart.KLineView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import app.kline.indicator.ArbrChart;
import app.kline.indicator.MacdChart;
import kline.settings.KLineSettings;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h760dp")
public class KLineIndicatorTest {
    private ActivityController<?> controller;

    @Before
    public void setUp() throws Exception {
        TestSupport.pointAtStandIn();
    }

    @After
    public void tearDown() {
        if (controller != null) {
            controller.destroy();
        }
        KLineSettings.getArbr().reset();
        KLineSettings.getKLine().setTechChartType("mavol");
        KLineSettings.getKLine().saveIfDirty();
    }

    @Test
    public void theDetailScreenDrawsTheIndicatorsAndOpensTheirSettings() throws Exception {
        Intent intent = new Intent().putExtra("KEY_MARKET", "hk").putExtra("KEY_CODE", "00700");
        controller = Robolectric.buildActivity(StockDetailActivity.class, intent).setup();
        StockDetailActivity activity = (StockDetailActivity) controller.get();
        activity.findViewById(R.id.stock_tab_kline).performClick();
        waitFor(() -> activity.findViewById(R.id.kline_view) != null);
        KLineView kline = activity.findViewById(R.id.kline_view);
        waitFor(() -> kline.getSubChart() != null);
        assertTrue(kline.getSubChart() instanceof MacdChart);
        // drawn, the candles' range is the stand-in's K-line high
        kline.draw(new Canvas(Bitmap.createBitmap(kline.getWidth(), kline.getHeight(), Bitmap.Config.ARGB_8888)));
        double max = Double.parseDouble(kline.getMainChart().getMaxValueString());
        assertTrue(max > 0);

        activity.findViewById(R.id.kline_tech_arbr).performClick();
        assertTrue(kline.getSubChart() instanceof ArbrChart);
        assertEquals("arbr", KLineSettings.getKLine().getTechChartType());
        activity.findViewById(R.id.kline_tech_settings).performClick();
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(ArbrTechSettingsActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("arbr", opened.getStringExtra("key_tech_type"));
    }

    @Test
    public void theSettingsAreCheckedAndSavedOnFinishAndRestoredToDefaults() {
        Intent intent = new Intent().putExtra("key_tech_type", "arbr");
        controller = Robolectric.buildActivity(ArbrTechSettingsActivity.class, intent).setup();
        ArbrTechSettingsActivity activity = (ArbrTechSettingsActivity) controller.get();
        EditText cycle = activity.findViewById(R.id.tech_cycle_input);
        assertEquals("26", cycle.getText().toString());

        // a period out of range keeps the screen open and saves nothing
        cycle.setText("1");
        activity.finish();
        assertFalse(activity.isFinishing());
        assertEquals(26, KLineSettings.getArbr().getCycle());

        cycle.setText("10");
        LinearLayout lines = activity.findViewById(R.id.ll_tech_line);
        ((CheckBox) lines.getChildAt(2)).setChecked(false);
        activity.finish();
        assertTrue(activity.isFinishing());
        assertEquals(10, KLineSettings.getArbr().getCycle());
        assertFalse(KLineSettings.getArbr().isBrEnabled());

        activity.getTitleBar().getRightView().performClick();
        assertEquals(26, KLineSettings.getArbr().getCycle());
        assertEquals("26", ((EditText) activity.findViewById(R.id.tech_cycle_input)).getText().toString());
        assertTrue(((CheckBox) lines.getChildAt(2)).isChecked());
    }
}
