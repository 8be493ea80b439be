/*
 * Drives the hot-plate rank, IPO centre and Connect capital-flow features against the backend
 * chosen by pointAtStandIn, and checks figures on screen and in loader responses against each
 * other. Activities are opened through open(), which records each controller so tearDown can
 * destroy them all and reset the debug navigation config that one test changes. Rows are read
 * through row(), which lays the list out before asking for a holder, and text(), which reads one
 * TextView of a row. fragment() finds a page of the IPO centre by its type.
 */
package com.fentalor.stock.module.quote.market;

import static com.fentalor.stock.TestSupport.pointAtStandIn;
import static com.fentalor.stock.TestSupport.waitFor;
import static com.fentalor.stock.module.quote.market.MarketPagesTest.textsOf;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.fentalor.stock.R;
import com.fentalor.stock.module.quote.api.MarketLoader;
import com.fentalor.stock.module.quote.api.request.CapitalFlowKlineRequest;
import com.fentalor.stock.module.quote.api.request.RankByCapitolFlowsRequest;
import com.fentalor.stock.module.quote.api.request.TradeDayRequest;
import com.fentalor.stock.module.quote.api.response.CapitalFlowKlineResponse;
import com.fentalor.stock.module.quote.api.response.RankByCapitolFlowsResponse;
import com.fentalor.stock.module.quote.api.response.TradeDayResponse;
import com.fentalor.stock.utils.TradeConfigManager;
import com.yx.basic.model.http.engine.base.BaseResponse;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import io.reactivex.rxjava3.observers.TestObserver;

/** The stand-in's plates, IPO dates and Connect flows as the market screens show them. */
@RunWith(RobolectricTestRunner.class)
public class MarketPlatesTest {
    /**
     * Holds every controller open() builds, so tearDown destroys each activity a test started,
     * including the second screen that a click leads to.
     */
    private final List<ActivityController<?>> controllers = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        pointAtStandIn();
    }

    @After
    public void tearDown() {
        for (ActivityController<?> controller : controllers) {
            controller.destroy();
        }
        // Undoes the IPO_HK_PENDINGLISTING flag that the IPO-centre test saves, so later tests see
        // the default config; it runs after every test.
        TradeConfigManager.instance.saveDebugNavigationConfig("");
    }

    @Test
    public void hotConceptsAreRankedAndEachOpensTheRankOfItsStocks() throws Exception {
        // the extras of the HS page's "Hot concepts" title
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HotPlateRankActivity.class)
                .putExtra("market", "hs").putExtra("platecode", "CONCEPT_ALL").putExtra("title", "Hot concepts");
        HotPlateRankActivity plates = open(HotPlateRankActivity.class, intent);
        RecyclerView list = plates.findViewById(R.id.recycler_view);
        // the six concepts of the table
        waitFor(() -> list.getAdapter().getItemCount() == 6 && textsOf(row(list, 0)).length() > 0);
        // Keyed by each row's name, so the checks below find a plate without relying on list
        // order; six distinct names give six entries.
        Map<String, View> rows = new HashMap<>();
        for (int i = 0; i < 6; i++) {
            rows.put(text(row(list, i), R.id.tv_name), row(list, i));
        }
        // a plate moves by the mean change of its stocks: Finance holds those of Insurance and Banks
        double finance = Double.parseDouble(text(rows.get("Finance"), R.id.tv_now));
        double insurance = Double.parseDouble(text(rows.get("Insurance"), R.id.tv_now));
        double banks = Double.parseDouble(text(rows.get("Banks"), R.id.tv_now));
        // With a tolerance of 0.01, if Insurance shows 2.00 and Banks 1.00, Finance must read
        // between 1.49 and 1.51.
        assertEquals((insurance + banks) / 2, finance, 0.01);
        View liquor = rows.get("Liquor");
        assertEquals("CONCEPT_BAIJIU.SH", text(liquor, R.id.tv_code));

        liquor.performClick();
        // Robolectric records the started intent instead of launching it, so the test opens the
        // rank screen itself with that intent and its extras.
        Intent next = shadowOf(plates).getNextStartedActivity();
        assertEquals(StockRankListActivity.class.getName(), next.getComponent().getClassName());
        StockRankListActivity stocks = open(StockRankListActivity.class, next);
        RecyclerView members = stocks.findViewById(R.id.recycler_view);
        waitFor(() -> members.getAdapter().getItemCount() == 1 && textsOf(row(members, 0)).length() > 0);
        assertEquals("Kweichow Moutai", text(row(members, 0), R.id.tv_name));
    }

    @Test
    public void ipoCentreShowsWhenOpenOfferingsCloseAndListsTheClosedOnes() throws Exception {
        // Turns the pending-listing function on for this test only; tearDown writes the empty
        // config back.
        TradeConfigManager.instance.saveDebugNavigationConfig("{\"function\":{\"IPO_HK_PENDINGLISTING\":true}}");
        NewStockCenterActivity center = open(NewStockCenterActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), NewStockCenterActivity.class));
        // fragment() returns null when no page of that type is attached, and this line would then
        // throw a NullPointerException rather than fail an assertion.
        RecyclerView subscribing = fragment(center, SubscribeFragment.class).getView().findViewById(R.id.recycler_view);
        waitFor(() -> subscribing.getAdapter() != null && subscribing.getAdapter().getItemCount() == 4);
        String closes = ((TextView) row(subscribing, 0).findViewById(R.id.new_stock_stop_time_tv)).getText().toString();
        assertTrue(closes, closes.matches("\\d{4}-\\d{2}-\\d{2}"));

        ((ViewPager) center.findViewById(R.id.view_pager)).setCurrentItem(1);
        RecyclerView waiting = fragment(center, WaitingListFragment.class).getView().findViewById(R.id.recycler_view);
        // the two offerings that closed before the start day
        waitFor(() -> waiting.getAdapter().getItemCount() == 2);
        String rows = textsOf(row(waiting, 0)) + textsOf(row(waiting, 1));
        assertTrue(rows, rows.contains("Pearl River Semicon") && rows.contains("Jade Bay Property"));
    }

    @Test
    public void aConnectStocksNetBuysAddUpToItsChannelsNetBuy() throws Exception {
        MarketLoader loader = new MarketLoader();
        // The day list is fetched first because both later queries are keyed by one of its dates.
        TestObserver<BaseResponse<TradeDayResponse>> days = loader.queryTradeDay(new TradeDayRequest("sh", 0)).test();
        waitFor(() -> days.values().size() == 1);
        // a past day, whose figures stay put
        LocalDate day = LocalDate.parse(days.values().get(0).getData().getDateInfo().get(1).getRawDate());

        // The rank query takes the day as epoch milliseconds at midnight in the system zone, while
        // the kline query below takes the same day as a yyyyMMdd number.
        TestObserver<BaseResponse<RankByCapitolFlowsResponse>> rank = loader.queryRankByFlows(new RankByCapitolFlowsRequest(
                true, "sh", day.atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli(), 0, 15, 1, true)).test();
        CapitalFlowKlineRequest request = new CapitalFlowKlineRequest();
        // Dropping the dashes turns a yyyy-MM-dd date into its yyyyMMdd number, the value that the
        // returned point's getDay() is compared with.
        request.setOffset(Long.parseLong(day.toString().replace("-", "")));
        request.setCount(1);
        request.setCodeList(List.of("HKSCSH"));
        TestObserver<BaseResponse<CapitalFlowKlineResponse>> channel = loader.queryCapitalFlowKline(request).test();
        // Both queries run at once; the wait ends only when each has delivered exactly one
        // response.
        waitFor(() -> rank.values().size() == 1 && channel.values().size() == 1);

        RankByCapitolFlowsResponse flows = rank.values().get(0).getData();
        double sum = 0;
        for (RankByCapitolFlowsResponse.RecordsBean record : flows.getRecords()) {
            // Amounts arrive as integers scaled by 10^priceBase: with priceBase 2, an amount of
            // 12345 counts as 123.45.
            sum += record.getAmount() / Math.pow(10, flows.getPriceBase());
        }
        CapitalFlowKlineResponse.Point point = channel.values().get(0).getData().getCodeKlineList().get(0).getKlineList().get(0);
        assertEquals(Long.parseLong(day.toString().replace("-", "")), point.getDay());
        // The tolerance grows by 0.01 per record so that rounding in each scaled amount can add
        // up; 15 records allow a gap of 0.15.
        assertEquals(point.getValue(), sum, 0.01 * flows.getRecords().size());
    }

    /**
     * setup() takes the activity through create, start and resume, and visible() attaches its
     * window, so views can be measured and clicked once this returns.
     */
    private <T extends android.app.Activity> T open(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup().visible();
        controllers.add(controller);
        return controller.get();
    }

    @SuppressWarnings("unchecked")
    private static <T extends Fragment> T fragment(NewStockCenterActivity activity, Class<T> type) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return (T) f;
            }
        }
        return null;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * Measuring and laying out at 1080 by 4000 pixels attaches the holders of rows within that
     * height; a row beyond it has no holder, and reading its itemView throws.
     */
    private static View row(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }
}
