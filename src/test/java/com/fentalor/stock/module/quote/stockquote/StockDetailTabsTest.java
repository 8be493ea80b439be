/*
 * Each test opens StockDetailActivity for one stock using KEY_MARKET and KEY_CODE. It then either
 * clicks a tab and waits for its content, or follows the page to TickDealActivity or
 * ArbrTechSettingsActivity. Every activity goes through launch, so tearDown destroys them all.
 * Because the K-line and settings tests change KLineSettings, tearDown also resets the ARBR
 * settings, sets the chart type back to mavol and saves.
 */
package com.fentalor.stock.module.quote.stockquote;

import static com.fentalor.stock.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fentalor.stock.R;
import com.fentalor.stock.TestSupport;
import com.fentalor.stock.module.quote.market.StockRankListActivity;
import com.fentalor.stock.module.quote.stockquote.tickanddeal.DealStaticsAdapter;
import com.fentalor.stock.module.quote.stockquote.tickanddeal.DealStaticsExchangeAdapter;
import com.fentalor.stock.module.quote.stockquote.tickanddeal.TickDealActivity;
import com.fentalor.stock.module.quote.view.kline_chart.KLineView;
import com.fentalor.stock.module.quote.view.stockdetail.StockChartView;
import com.fentalor.stock.module.quote.view.stockdetail.StockPankouView;

import java.util.ArrayList;
import java.util.List;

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

/** The stock detail page's tabs and the pages they open, each from the detail page of one stock. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h760dp")
public class StockDetailTabsTest {
    /**
     * Filled by launch; because each test gets a new instance, each test's list stays separate.
     */
    private final List<ActivityController<?>> controllers = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        TestSupport.pointAtStandIn();
    }

    @After
    public void tearDown() {
        for (ActivityController<?> controller : controllers) {
            controller.destroy();
        }
        KLineSettings.getArbr().reset();
        KLineSettings.getKLine().setTechChartType("mavol");
        // Saves after the reset and the type change so that both are stored.
        KLineSettings.getKLine().saveIfDirty();
    }

    private <T extends Activity> T launch(Class<T> type, Intent intent) {
        // setup() takes the activity through create, start and resume before it is returned.
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        controllers.add(controller);
        return controller.get();
    }

    private StockDetailActivity openTab(String market, String code, int tab) {
        StockDetailActivity activity = launch(StockDetailActivity.class,
                new Intent().putExtra("KEY_MARKET", market).putExtra("KEY_CODE", code));
        // The tab is clicked right after setup; each test then waits for the tab's content itself.
        activity.findViewById(tab).performClick();
        return activity;
    }

    @Test
    public void theQuoteTabShowsTheTimeShareLineAndTheOrderBook() throws Exception {
        StockDetailActivity activity = openTab("us", "AAPL", R.id.stock_tab_quote);
        // Waits for the order book's five children and for at least one point in the time-share
        // chart; the first child is the first price level.
        waitFor(() -> activity.findViewById(R.id.stock_pankou_view) != null
                && ((StockPankouView) activity.findViewById(R.id.stock_pankou_view)).getChildCount() == 5
                && ((StockChartView) activity.findViewById(R.id.stock_chart_view)).getPointCount() > 0);
        String level = ((TextView) ((StockPankouView) activity.findViewById(R.id.stock_pankou_view))
                .getChildAt(0)).getText().toString();
        assertTrue(level.startsWith("1  "));
        // a US stock shows where its order book comes from; a user without a trade account is told to open one
        assertEquals(View.VISIBLE, activity.findViewById(R.id.arca_guide).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.v_account_guide).getVisibility());
    }

    @Test
    public void theAShareProfileShowsHoldersDividendsAndOpensAConcept() throws Exception {
        StockDetailActivity activity = openTab("sh", "600519", R.id.stock_tab_profile);
        waitFor(() -> activity.findViewById(R.id.company_name_tv) != null
                && "Kweichow Moutai Co., Ltd.".equals(text(activity, R.id.company_name_tv))
                && ((RecyclerView) activity.findViewById(R.id.dividend_recycler_view)).getAdapter().getItemCount() > 0);
        assertEquals("2001-08-27", text(activity, R.id.launch_date_tv));
        assertEquals("China Kweichow Moutai Distillery (Group)(54.07%)", text(activity, R.id.top_holder_tv));
        // three of the five dividends, then all of them
        RecyclerView dividends = activity.findViewById(R.id.dividend_recycler_view);
        // The dividend list first shows three of the five; dividend_more_tv expands it at once,
        // with no wait.
        assertEquals(3, dividends.getAdapter().getItemCount());
        activity.findViewById(R.id.dividend_more_tv).performClick();
        assertEquals(5, dividends.getAdapter().getItemCount());

        ViewGroup concepts = activity.findViewById(R.id.conception_layout);
        assertEquals(3, concepts.getChildCount());
        ViewGroup liquor = (ViewGroup) concepts.getChildAt(0);
        assertEquals("Liquor", ((TextView) liquor.getChildAt(0)).getText().toString());
        assertTrue(((TextView) liquor.getChildAt(1)).getText().toString().endsWith("%"));
        // The first concept tile holds the name and the change. A click opens the rank list with
        // the concept's plate code and the stock's market.
        liquor.performClick();
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(StockRankListActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("CONCEPT_BAIJIU", opened.getStringExtra("platecode"));
        assertEquals("sh", opened.getStringExtra("market"));
    }

    @Test
    public void theNoticesTabPagesThroughTheStocksNotices() throws Exception {
        StockDetailActivity activity = openTab("hk", "00700", R.id.stock_tab_notice);
        waitFor(() -> activity.findViewById(R.id.notice_recycler_view) != null && noticeCount(activity) > 1);
        // the header, a page of 30 notices (newest first) and "load more"
        assertEquals(32, noticeCount(activity));
        assertEquals(activity.getString(R.string.stock_notice_title), noticeText(activity, 0));
        assertTrue(noticeText(activity, 1).startsWith(
                "Monthly return of equity issuer on movements in securities for the month ended 2025-12"));
        assertEquals(activity.getString(R.string.stock_notice_more), noticeText(activity, 31));

        // noticeRow binds a fresh holder for position 31, the load-more row, so this click runs
        // whatever listener binding sets rather than clicking a row on screen.
        noticeRow(activity, 31).performClick();
        // the other 4 of the stand-in's 34 notices; an empty next page ends the list
        waitFor(() -> noticeCount(activity) == 36);
        noticeRow(activity, 35).performClick();
        waitFor(() -> noticeCount(activity) == 35);
        assertFalse(noticeText(activity, 34).equals(activity.getString(R.string.stock_notice_more)));
    }

    @Test
    public void theDealStatisticsPageShowsTheDealsByPriceAndByExchange() throws Exception {
        StockDetailActivity activity = launch(StockDetailActivity.class,
                new Intent().putExtra("KEY_MARKET", "us").putExtra("KEY_CODE", "AAPL"));
        // a few steps of the stand-in's walk (3 s each) make the deals
        Thread.sleep(7000);
        // the name comes with the quote to the title and the page
        assertEquals("Apple Inc", text(activity, R.id.stock_title_name));
        assertEquals("Apple Inc", text(activity, R.id.stock_detail_name));
        // stock_detail_deals opens TickDealActivity, which is then built from the recorded Intent.
        activity.findViewById(R.id.stock_detail_deals).performClick();
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(TickDealActivity.class.getName(), opened.getComponent().getClassName());

        TickDealActivity page = launch(TickDealActivity.class, opened);
        assertNotNull(TestSupport.findText(page.getWindow().getDecorView(), "Apple Inc"));
        RecyclerView byPrice = page.findViewById(R.id.deal_price_list);
        RecyclerView byExchange = page.findViewById(R.id.deal_exchange_list);
        // Waits for more than one price item, since the last item is the no-more row, and for at
        // least one exchange.
        waitFor(() -> byPrice.getAdapter().getItemCount() > 1 && byExchange.getAdapter().getItemCount() > 0);
        // the four US exchanges, their volume ratios adding up to the whole day
        DealStaticsExchangeAdapter exchanges = (DealStaticsExchangeAdapter) byExchange.getAdapter();
        assertEquals(4, exchanges.getItemCount());
        double ratios = 0;
        long byExchangeVolume = 0;
        for (int i = 0; i < 4; i++) {
            ratios += exchanges.getExchangeList().get(i).getVolumeRatio();
            byExchangeVolume += exchanges.getExchangeList().get(i).getVolume();
        }
        // The four ratios, in percent, must sum to 100 within 0.05; for example, 40.01, 30.00,
        // 19.99 and 10.02 sum to 100.02, which passes.
        assertEquals(100, ratios, 0.05);
        // the same deals by price, then the "no more" row
        DealStaticsAdapter prices = (DealStaticsAdapter) byPrice.getAdapter();
        long byPriceVolume = 0;
        for (int i = 0; i < prices.getPriceList().size(); i++) {
            byPriceVolume += prices.getPriceList().get(i).getVolume();
        }
        // The volumes by price and by exchange sum over the same deals, so the two totals must
        // match exactly.
        assertEquals(byExchangeVolume, byPriceVolume);
        // The one item beyond the price list is the no-more row.
        assertEquals(prices.getPriceList().size() + 1, prices.getItemCount());
    }

    @Test
    public void theKLineTabDrawsTheIndicatorsAndOpensTheirSettings() throws Exception {
        StockDetailActivity activity = openTab("hk", "00700", R.id.stock_tab_kline);
        waitFor(() -> activity.findViewById(R.id.kline_view) != null
                && ((KLineView) activity.findViewById(R.id.kline_view)).getSubChart() != null);
        KLineView kline = activity.findViewById(R.id.kline_view);
        assertTrue(kline.getSubChart() instanceof MacdChart);
        // drawn, the candles' range is the stand-in's K-line high
        kline.draw(new Canvas(Bitmap.createBitmap(kline.getWidth(), kline.getHeight(), Bitmap.Config.ARGB_8888)));
        assertTrue(Double.parseDouble(kline.getMainChart().getMaxValueString()) > 0);

        // The ARBR button swaps the sub chart and stores arbr as the tech chart type, which
        // tearDown sets back to mavol.
        activity.findViewById(R.id.kline_tech_arbr).performClick();
        assertTrue(kline.getSubChart() instanceof ArbrChart);
        assertEquals("arbr", KLineSettings.getKLine().getTechChartType());
        activity.findViewById(R.id.kline_tech_settings).performClick();
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(ArbrTechSettingsActivity.class.getName(), opened.getComponent().getClassName());
        // The settings page learns which indicator to edit from key_tech_type.
        assertEquals("arbr", opened.getStringExtra("key_tech_type"));
    }

    @Test
    public void theIndicatorSettingsAreCheckedAndSavedOnFinishAndRestoredToDefaults() {
        ArbrTechSettingsActivity activity = launch(ArbrTechSettingsActivity.class,
                new Intent().putExtra("key_tech_type", "arbr"));
        EditText cycle = activity.findViewById(R.id.tech_cycle_input);
        // The cycle input opens at 26, the stored ARBR cycle after tearDown's resets.
        assertEquals("26", cycle.getText().toString());

        // a period out of range keeps the screen open and saves nothing
        cycle.setText("1");
        // finish is refused while the input is out of range: the activity is not finishing, and
        // the stored cycle stays 26.
        activity.finish();
        assertFalse(activity.isFinishing());
        assertEquals(26, KLineSettings.getArbr().getCycle());

        cycle.setText("10");
        // The third checkbox of ll_tech_line is the one tied to BR, as isBrEnabled shows after the
        // save.
        LinearLayout lines = activity.findViewById(R.id.ll_tech_line);
        ((CheckBox) lines.getChildAt(2)).setChecked(false);
        // A valid 10 lets finish go ahead, and both the cycle and the unchecked line are saved on
        // the way.
        activity.finish();
        assertTrue(activity.isFinishing());
        assertEquals(10, KLineSettings.getArbr().getCycle());
        assertFalse(KLineSettings.getArbr().isBrEnabled());

        // The title bar's right view restores the defaults. The finishing activity's views can
        // still be read, and the input and the checkbox are reset along with the stored values.
        activity.getTitleBar().getRightView().performClick();
        assertEquals(26, KLineSettings.getArbr().getCycle());
        assertEquals("26", ((EditText) activity.findViewById(R.id.tech_cycle_input)).getText().toString());
        assertTrue(((CheckBox) lines.getChildAt(2)).isChecked());
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static int noticeCount(Activity activity) {
        // Returns the item count of the notices adapter, including its header and load-more rows.
        return ((RecyclerView) activity.findViewById(R.id.notice_recycler_view)).getAdapter().getItemCount();
    }

    private static View noticeRow(Activity activity, int position) {
        RecyclerView list = activity.findViewById(R.id.notice_recycler_view);
        // Creates and binds a holder of view type 0 off screen, so any position can be read
        // without scrolling. The raw Adapter cast lets bindViewHolder accept the holder.
        RecyclerView.ViewHolder holder = list.getAdapter().createViewHolder(list, 0);
        ((RecyclerView.Adapter) list.getAdapter()).bindViewHolder(holder, position);
        return holder.itemView;
    }

    private static String noticeText(Activity activity, int position) {
        // Each notice row, the header and the load-more row are read as a TextView directly; a row
        // view of another type would fail the cast.
        return ((TextView) noticeRow(activity, position)).getText().toString();
    }
}
