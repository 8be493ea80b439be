/*
 * Opens the daily-margin list and search, the IPO records, the IPO centre's subscribing, waiting
 * and listed tabs, and the warrant-underlying picker in Robolectric, with requests going to the
 * backend chosen by pointAtStandIn. Each test stores its single controller in the shared field so
 * tearDown can destroy it. Some tests first sign a user in with logIn or load the navigation
 * config. Row text is read through MarketPagesTest.textsOf and TestSupport.visibleTexts after the
 * list has been measured and laid out. The warrant test checks order with isSorted, which reads
 * each row's change through row().
 */
package com.fentalor.stock.module.quote.market;

import static com.fentalor.stock.TestSupport.logIn;
import static com.fentalor.stock.TestSupport.pointAtStandIn;
import static com.fentalor.stock.TestSupport.visibleTexts;
import static com.fentalor.stock.TestSupport.waitFor;
import static com.fentalor.stock.module.quote.market.MarketPagesTest.textsOf;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.fentalor.stock.R;
import com.fentalor.stock.TestSupport;
import com.fentalor.stock.module.quote.warrant.WarrantStockSearchActivity;
import com.fentalor.stock.module.trade.order.DailyMarginStockSearchActivity;
import com.fentalor.stock.module.web.CommonWebViewActivity;
import com.fentalor.stock.module.web.HkSubscribeRecordWebFragment;
import com.fentalor.stock.views.state.StateLayout;
import com.yx.basic.common.SingleManager;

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
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import event.SelectStockEvent;
import io.reactivex.rxjava3.observers.TestObserver;

@RunWith(RobolectricTestRunner.class)
public class MarketScreensTest {
    /**
     * Each test builds one activity and stores its controller here, so tearDown has one screen to
     * destroy.
     */
    private ActivityController<?> controller;

    @Before
    public void setUp() throws Exception {
        pointAtStandIn();
    }

    @After
    public void tearDown() {
        if (controller != null) {
            controller.destroy();
        }
    }

    @Test
    public void listsTheMarketsDailyMarginStocksUnderTheBannerAndTips() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DailyMarginStockActivity.class)
                .putExtra("key_market", "hk");
        ActivityController<DailyMarginStockActivity> margin = Robolectric.buildActivity(DailyMarginStockActivity.class, intent);
        controller = margin;
        DailyMarginStockActivity activity = margin.setup().visible().get();
        View banner = activity.findViewById(R.id.banner);
        // The wait covers both the banner being shown and the marquee holding the tips string,
        // since either may only be ready after setup returns.
        waitFor(() -> banner.getVisibility() == View.VISIBLE && textsOf(activity.findViewById(R.id.marquee_view))
                .contains(activity.getString(R.string.daily_margin_stock_tips)));
        // This is the first recycler view found under the view pager.
        RecyclerView list = activity.findViewById(R.id.view_pager).findViewById(R.id.recycler_view);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
        // Hong Kong's stocks of the table that moved at most 5% today, funds and indexes left out
        String rows = textsOf(list);
        assertTrue(rows, rows.contains("Tencent Holdings 00700.HK Margin "));
        assertTrue(rows, !rows.contains("Tracker Fund") && !rows.contains("Hang Seng Index"));
    }

    @Test
    public void searchPostsThePickedStock() throws Exception {
        // Subscribing before the screen opens lets the TestObserver capture the event that is
        // posted when a result is tapped.
        TestObserver<SelectStockEvent> picked = SingleManager.getRxBus().toObservable(SelectStockEvent.class).test();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DailyMarginStockSearchActivity.class)
                .putExtra("key_market", "hk");
        ActivityController<DailyMarginStockSearchActivity> search =
                Robolectric.buildActivity(DailyMarginStockSearchActivity.class, intent);
        controller = search;
        DailyMarginStockSearchActivity activity = search.setup().visible().get();
        // without an HK intraday account the screen shows and searches US stocks alone
        ((EditText) activity.findViewById(R.id.search_key_et)).setText("Apple");
        RecyclerView results = activity.findViewById(R.id.search_recycler_view);
        waitFor(() -> results.getAdapter().getItemCount() == 1);
        // Lays the results out at 1080 by 1920 so the holder for position 0 exists before it is
        // clicked.
        results.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        results.layout(0, 0, 1080, 1920);
        results.findViewHolderForAdapterPosition(0).itemView.performClick();
        // The picked stock leaves the screen only through the bus event, and the screen then
        // finishes.
        assertEquals("AAPL", picked.values().get(0).getStock().getCode());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void opensOnTheUsRecordsOfTheSignedInUserBesideTheHkWebRecords() throws Exception {
        logIn("73010002");
        ActivityController<NewStockSubscribeRecordActivity> records = Robolectric.buildActivity(NewStockSubscribeRecordActivity.class,
                new android.content.Intent(RuntimeEnvironment.getApplication(), NewStockSubscribeRecordActivity.class)
                        .putExtra("defaultIndex", 1));
        controller = records;
        NewStockSubscribeRecordActivity activity = records.setup().visible().get();
        assertEquals("IPO records", ((TextView) activity.findViewById(R.id.title_bar).findViewById(R.id.tv_title)).getText().toString());
        ViewPager pager = activity.findViewById(R.id.view_pager);
        // The defaultIndex extra of 1 selects the second page, the US records.
        assertEquals(1, pager.getCurrentItem());
        assertTrue(((androidx.fragment.app.FragmentPagerAdapter) pager.getAdapter()).getItem(0)
                instanceof HkSubscribeRecordWebFragment);
        // the new user has applied for no US offering
        StateLayout state = ((UsSubscribeRecordFragment) ((androidx.fragment.app.FragmentPagerAdapter) pager.getAdapter())
                .getItem(1)).getView().findViewById(R.id.state_layout);
        // The empty view of the US page's state layout shows once its request returns no records
        // for this user.
        waitFor(() -> state.getEmptyView().getVisibility() == View.VISIBLE);
    }

    @Test
    public void subscribingTabShowsTheOfferingsCommentsAndATapOpensTheOffering() throws Exception {
        ActivityController<NewStockCenterActivity> center = Robolectric.buildActivity(NewStockCenterActivity.class);
        controller = center;
        NewStockCenterActivity activity = center.setup().visible().get();
        SubscribeFragment subscribing = null;
        // Keeps the last SubscribeFragment among the attached fragments; if none is attached it
        // stays null and the next line throws.
        for (androidx.fragment.app.Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof SubscribeFragment) {
                subscribing = (SubscribeFragment) f;
            }
        }
        RecyclerView list = subscribing.getView().findViewById(R.id.recycler_view);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 4);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        // two offerings, then a comments block for each
        View block = list.findViewHolderForAdapterPosition(2).itemView;
        String texts = textsOf(block);
        assertTrue(texts, texts.startsWith("Harbour Robotics 02590.HK What analysts say Cornerstone investors take 40% of the offer."));

        block.performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(CommonWebViewActivity.class.getName(), next.getComponent().getClassName());
        // The tap opens the web screen, and its URL carries the offering id, stock code and
        // exchange as query parameters.
        assertTrue(next.getStringExtra("key_url").endsWith("ipo-detail?ipoId=ipo2001&stockCode=02590&exchangeType=hk"));
    }

    @Test
    public void waitingToListTabShowsTheClosedOfferingsAndTheirState() throws Exception {
        // Loads the navigation config before the centre is built, so the config is already in
        // place when setup runs.
        TestSupport.loadNavigationConfig();
        // defaultIndex 2 opens the centre on its third tab, which the cast below expects to be the
        // waiting list.
        ActivityController<NewStockCenterActivity> center = Robolectric.buildActivity(NewStockCenterActivity.class,
                new Intent().putExtra("defaultIndex", 2));
        controller = center;
        NewStockCenterActivity activity = center.setup().visible().get();
        ViewPager pager = activity.findViewById(R.id.view_pager);
        WaitingListFragment waiting = (WaitingListFragment) ((androidx.fragment.app.FragmentPagerAdapter)
                pager.getAdapter()).getItem(pager.getCurrentItem());
        // Waits for both the fragment's view and the named offering, since the list fills only
        // after its request returns.
        waitFor(() -> waiting.getView() != null && textsOf(waiting.getView()).contains("Pearl River Semicon"));
        // the state the stand-in sends, where the row shows it
        assertTrue(textsOf(waiting.getView()).contains("Waiting for listing"));
    }

    @Test
    public void listedTabShowsTheNewlyListedStocksFiguresUnderTheTitlesAndRanksByATappedOne() throws Exception {
        TestSupport.loadNavigationConfig();
        ActivityController<NewStockCenterActivity> center = Robolectric.buildActivity(NewStockCenterActivity.class);
        controller = center;
        NewStockCenterActivity activity = center.setup().visible().get();
        // Tapping the tab's label switches to the listed page; its fragment is then taken from the
        // attached ones.
        TestSupport.findText(activity.findViewById(R.id.tab_layout), "Listed").performClick();
        View page = activity.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof ListedFragment).findFirst().get().getView();
        ViewGroup titles = page.findViewById(R.id.title_container);
        RecyclerView rows = page.findViewById(R.id.recycler_view);
        waitFor(() -> rows.getAdapter().getItemCount() == 4);
        rows.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        rows.layout(0, 0, 1080, 4000);
        Map<String, List<String>> cells = new HashMap<>();
        for (int i = 0; i < 4; i++) {
            List<String> texts = visibleTexts(rows.findViewHolderForAdapterPosition(i).itemView);
            // Keeps the last texts of each row, one per title column, keyed by its first text, the
            // stock's name, so index k is the cell under title k; picks up to 8 need at least nine
            // titles.
            cells.put(texts.get(0), texts.subList(texts.size() - titles.getChildCount(), texts.size()));
        }
        // the IPO data's figures under First day %, Issue price, Listed on, Lot win rate, Grey % and Winning lots
        LocalDate today = LocalDate.now(ZoneId.of("Asia/Hong_Kong"));
        assertEquals(List.of("35.94%", "12.800", today.minusDays(2).toString(), "8.50%", "28.13%", "20"),
                pick(cells.get("Crescent Biologics"), 1, 3, 4, 6, 7, 8));
        assertEquals(List.of("-7.69%", "5.200", today.minusDays(6).toString(), "65.00%", "-3.85%", "1"),
                pick(cells.get("Victoria Harbour Foods"), 1, 3, 4, 6, 7, 8));
        assertEquals(List.of("112.50%", "3.600", today.minusDays(20).toString(), "2.10%", "87.22%", "100"),
                pick(cells.get("Kowloon Data Centres"), 1, 3, 4, 6, 7, 8));

        // Since listing %, tapped once and again, ranks down then up
        TextView sinceListing = (TextView) titles.getChildAt(5);
        sinceListing.performClick();
        assertEquals("Since listing % \u2193", sinceListing.getText().toString());
        // Sorting may land after the tap returns, so the wait lasts until column 5 falls down
        // every row.
        waitFor(() -> MarketPagesTest.isSorted(MarketPagesTest.cells(rows, titles.getChildCount(), 5), -1));
        sinceListing.performClick();
        assertEquals("Since listing % \u2191", sinceListing.getText().toString());
        waitFor(() -> MarketPagesTest.isSorted(MarketPagesTest.cells(rows, titles.getChildCount(), 5), 1));
    }

    /**
     * Returns the texts at the given indexes in the order given; an index outside the list throws.
     */
    private static List<String> pick(List<String> texts, int... indexes) {
        return Arrays.stream(indexes).mapToObj(texts::get).collect(Collectors.toList());
    }

    @Test
    public void listsTheWarrantUnderlyingsSortsThemAndReturnsThePickedOne() throws Exception {
        logIn("73010003");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DerivativeStockListActivity.class)
                .putExtra("DerivativeType", "warrant");
        ActivityController<DerivativeStockListActivity> picker = Robolectric.buildActivity(DerivativeStockListActivity.class, intent);
        controller = picker;
        DerivativeStockListActivity activity = picker.setup().visible().get();
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        // the five stocks of the table that have warrants
        waitFor(() -> list.getAdapter().getItemCount() == 5);
        // The list opens sorted with change rising down the rows, and the change title's arrow
        // shows that order.
        assertSorted(list, 1);
        // Child 2 of the filter layout is the change title, and tapping it flips the order.
        TextView change = (TextView) ((ViewGroup) activity.findViewById(R.id.layout_filter)).getChildAt(2);
        assertTrue(change.getText().toString().endsWith("\u2191"));

        // the change title again: the other order
        change.performClick();
        waitFor(() -> isSorted(list, -1));
        assertTrue(change.getText().toString().endsWith("\u2193"));
        // Keeps the first row's text in descending order so the returned symbol can be checked
        // against it.
        String descending = textsOf(row(list, 0));

        activity.findViewById(R.id.warrant_search_tv).performClick();
        // Robolectric only records the search screen's intent, so this activity stays current and
        // its list can still be tapped below.
        Intent search = shadowOf(activity).getNextStartedActivity();
        assertEquals(WarrantStockSearchActivity.class.getName(), search.getComponent().getClassName());
        assertEquals("warrant", search.getStringExtra("DerivativeType"));

        row(list, 0).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Intent result = shadowOf(activity).getResultIntent();
        assertEquals("hk", result.getStringExtra("key_market"));
        // The symbol comes back without a suffix, and with ".HK" added it must appear in the first
        // row's text.
        assertTrue(descending, descending.contains(result.getStringExtra("key_symbol") + ".HK"));
    }

    private static void assertSorted(RecyclerView list, int direction) {
        assertTrue(isSorted(list, direction));
    }

    /** Whether the rows' changes rise (direction 1) or fall (-1) down the list. */
    private static boolean isSorted(RecyclerView list, int direction) {
        // Starts below every value for rising order and above every value for falling order, so
        // the first row always passes.
        double previous = direction * Double.NEGATIVE_INFINITY;
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            String roc = ((android.widget.TextView) row(list, i).findViewById(R.id.roc_tv)).getText().toString();
            // A change such as "+3.20%" parses as 3.20 once the sign and percent are removed.
            double value = Double.parseDouble(roc.replace("%", "").replace("+", ""));
            // Equal neighbours pass in either direction; for falling order, 5 then 3 gives -1 × (3
            // − 5) = 2 and passes, while 3 then 5 gives −2 and fails.
            if (direction * (value - previous) < 0) {
                return false;
            }
            previous = value;
        }
        return true;
    }

    /**
     * Lays the list out at 1080 by 1920 pixels before each lookup, so only rows within that height
     * have a holder.
     */
    private static View row(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }
}
