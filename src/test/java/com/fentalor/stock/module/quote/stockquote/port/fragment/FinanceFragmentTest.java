/*
 * Opens the finance tab of StockDetailActivity under Robolectric and checks the indicator chart,
 * the quarter switch, the per-share unit and the main-business pie and list. It also checks the
 * statement list page and the empty states of a stock without figures. openFinanceTab keeps the
 * controller so close() can destroy it, clicks the finance tab and idles the main looper once.
 * Figures still arrive later, so checks poll with waitFor over visibleTexts. xLabels reads the x
 * labels of the chart's first entry set. tapText walks a view tree and clicks every TextView whose
 * text equals the target.
 */
package com.fentalor.stock.module.quote.stockquote.port.fragment;

import static com.fentalor.stock.TestSupport.visibleTexts;
import static com.fentalor.stock.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.fentalor.stock.R;
import com.fentalor.stock.TestSupport;
import com.fentalor.stock.module.quote.stockquote.StockDetailActivity;
import com.fentalor.stock.module.quote.view.finance.EntryItem;
import com.fentalor.stock.module.quote.view.finance.FinanceChartView;
import com.github.mikephil.charting.charts.PieChart;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h760dp")
public class FinanceFragmentTest {
    private ActivityController<StockDetailActivity> controller;

    @Before
    public void pointAtStandIn() throws Exception {
        TestSupport.pointAtStandIn();
    }

    @After
    public void close() {
        if (controller != null) {
            controller.destroy();
        }
    }

    private StockDetailActivity openFinanceTab(String market, String code) {
        Intent intent = new Intent().putExtra("KEY_MARKET", market).putExtra("KEY_CODE", code);
        controller = Robolectric.buildActivity(StockDetailActivity.class, intent).setup();
        StockDetailActivity activity = controller.get();
        activity.findViewById(R.id.stock_tab_finance).performClick();
        // One idle lets the work posted by the tab click run before the caller looks up views in
        // the finance fragment.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void theFinanceTabChartsTheIndicatorsByQuarterAndBreaksDownTheMainBusiness() throws Exception {
        StockDetailActivity activity = openFinanceTab("hk", "00700");
        View root = activity.getWindow().getDecorView();
        FinanceChartView chart = activity.findViewById(R.id.indicator_chart);
        // the newest report is a third quarter: five years of Q3 figures, oldest first
        waitFor(() -> chart.getData() != null && visibleTexts(root).contains("Domestic games"));
        TextView quarter = activity.findViewById(R.id.tv_report_date);
        assertEquals("Q3", quarter.getText().toString());
        // Five labels, one per year, oldest first; with the newest report a 2025 Q3 this gives
        // 2021 to 2025.
        assertEquals(List.of("2021", "2022", "2023", "2024", "2025"), xLabels(chart));
        assertEquals("ROE(%)", ((TextView) activity.findViewById(R.id.tv_indicator_1)).getText().toString());

        // The quarter label opens a PopupWindow; the application's shadow keeps the latest one so
        // its content can be searched for the "Annual" option.
        quarter.performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        tapText(popup.getContentView(), "Annual");
        // Waiting until 2025 is gone keeps the labels from being read before the annual series
        // replaces the Q3 one; annual figures end at 2024, giving 2020 to 2024.
        waitFor(() -> !xLabels(chart).contains("2025"));
        assertEquals(List.of("2020", "2021", "2022", "2023", "2024"), xLabels(chart));

        // per-share figures show their currency as the unit
        ((ViewGroup) activity.findViewById(R.id.grid_indicator)).getChildAt(4).performClick();
        // Child 4 of grid_indicator selects EPS, a per-share figure, so the unit label shows the
        // report currency, CNY.
        assertEquals("EPS", ((TextView) activity.findViewById(R.id.tv_indicator_1)).getText().toString());
        assertEquals("CNY", ((TextView) activity.findViewById(R.id.tv_price_unit)).getText().toString());

        // the newest report's six businesses: a slice each, the list folded to five rows
        PieChart pie = activity.findViewById(R.id.pie_chart);
        // Six businesses give six slices, and business_more_iv being visible shows that the list
        // holds more than the five rows it displays.
        assertEquals(6, pie.getData().count());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.business_more_iv).getVisibility());
        TextView reportDate = activity.findViewById(R.id.tv_date_filter);
        assertEquals("2024-12-31", reportDate.getText().toString());
        // the report picker's wheel turned to the year before
        reportDate.performClick();
        // The confirm button shares a parent with the wheel, and child 0 of that parent is taken
        // as the NumberPicker; setValue(1) picks the next entry, the report a year older.
        Dialog picker = ShadowDialog.getLatestDialog();
        ((NumberPicker) ((ViewGroup) picker.findViewById(R.id.tv_confirm).getParent()).getChildAt(0)).setValue(1);
        picker.findViewById(R.id.tv_confirm).performClick();
        // The date label changes as soon as the picker is confirmed, while the breakdown reloads,
        // so the test waits for a 2023 business name before counting four slices.
        assertEquals("2023-12-31", reportDate.getText().toString());
        waitFor(() -> visibleTexts(root).contains("Value-added services"));
        assertEquals(4, pie.getData().count());
        // rb_3 switches the breakdown to a grouping whose rows include Mainland China at 90.12%.
        activity.findViewById(R.id.rb_3).performClick();
        waitFor(() -> visibleTexts(root).contains("Mainland China"));
        assertTrue(visibleTexts(root).contains("90.12%"));
    }

    @Test
    public void theListPageOfAnAShareListsItsStatementsUnderTheAShareNames() throws Exception {
        // 600519 on the sh market is an A-share; its list page rows begin with the year, two
        // spaces and the currency.
        StockDetailActivity activity = openFinanceTab("sh", "600519");
        activity.findViewById(R.id.radio_list).performClick();
        View root = activity.getWindow().getDecorView();
        // Waits for any text starting "2025  CNY" (two spaces), then takes the first such text to
        // check that it uses the A-share name for net profit.
        waitFor(() -> visibleTexts(root).stream().anyMatch(t -> t.startsWith("2025  CNY")));
        String newest = visibleTexts(root).stream().filter(t -> t.startsWith("2025  CNY")).findFirst().get();
        assertTrue(newest.contains("Net profit attributable to shareholders: "));
    }

    @Test
    public void aStockWithoutFiguresShowsTheEmptyStates() throws Exception {
        StockDetailActivity activity = openFinanceTab("hk", "00005");
        View root = activity.getWindow().getDecorView();
        // isShown is false when the view or any ancestor is not visible, so hiding either the
        // views or their section satisfies the wait.
        waitFor(() -> !activity.findViewById(R.id.grid_indicator).isShown()
                && !activity.findViewById(R.id.major_recycler_view).isShown());
        // without a newest report the annual figures are asked for
        assertEquals(activity.getString(R.string.finance_quarter_4),
                ((TextView) activity.findViewById(R.id.tv_report_date)).getText().toString());
        // The empty_default text must appear somewhere on screen once no figures come back.
        assertTrue(visibleTexts(root).contains(activity.getString(R.string.empty_default)));
    }

    @Test
    public void theListPageOfAStockWithoutFiguresShowsTheEmptyText() throws Exception {
        StockDetailActivity activity = openFinanceTab("hk", "00005");
        activity.findViewById(R.id.radio_list).performClick();
        // report_table is looked up on each poll because it exists only after the list page
        // inflates; exactly one child holding empty_default means the table has no statement rows.
        waitFor(() -> {
            ViewGroup table = activity.findViewById(R.id.report_table);
            return table != null && table.getChildCount() == 1
                    && activity.getString(R.string.empty_default).contentEquals(((TextView) table.getChildAt(0)).getText());
        });
    }

    private static List<String> xLabels(FinanceChartView chart) {
        List<String> labels = new ArrayList<>();
        // Only entry set 0 is read, and it must already be non-null; each item's label is one
        // x-axis year.
        for (EntryItem item : chart.getData().getEntries(0).getItems()) {
            labels.add(item.getLabel());
        }
        return labels;
    }

    private static void tapText(View view, String text) {
        // Every matching TextView is clicked, not only the first, and the recursion visits each
        // child of each ViewGroup in order.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            view.performClick();
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                tapText(((ViewGroup) view).getChildAt(i), text);
            }
        }
    }
}
