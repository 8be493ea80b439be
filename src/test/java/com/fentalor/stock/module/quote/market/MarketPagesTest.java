/*
 * Robolectric tests of the Markets tab of MainActivity, run against the test server. They cover
 * the Connect page's flows, its rank with a trade-day picker, sorting by column in the portrait
 * gainers rank and the landscape rank, sideways scrolling shared by a rank's titles and rows, the
 * warrant page with its net-flow screen, and the US page's margin entrance. connectPage and
 * gainersPage navigate to the pages; find, findList and textsOf walk fragment and view trees;
 * cells and column read numbers out of rows for isSorted. Each RecyclerView is laid out before its
 * holders are read, because holders are bound only in layout. Controllers stored in the fields are
 * destroyed in tearDown.
 */
package com.fentalor.stock.module.quote.market;

import static com.fentalor.stock.TestSupport.logIn;
import static com.fentalor.stock.TestSupport.pointAtStandIn;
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
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.fentalor.stock.R;
import com.fentalor.stock.enter.MainActivity;
import com.fentalor.stock.module.quote.stockquote.land.StockQuoteLandActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MarketPagesTest {
    /**
     * Each field holds one activity that a test opened; tearDown destroys the ones that are set.
     */
    private ActivityController<MainActivity> controller;
    private ActivityController<WarrantNetFlowActivity> netFlow;
    private ActivityController<StockRankListLandActivity> land;
    private ActivityController<StockQuoteLandActivity> quote;

    @Before
    public void setUp() throws Exception {
        pointAtStandIn();
    }

    @After
    public void tearDown() {
        // Started activities are destroyed before the main screen that launched them. Only destroy
        // is called on them.
        if (netFlow != null) {
            netFlow.destroy();
        }
        if (quote != null) {
            quote.destroy();
        }
        if (land != null) {
            land.destroy();
        }
        if (controller != null) {
            controller.destroy();
        }
    }

    @Test
    public void connectPageShowsTheDaysFlowsAndRanksTheConnectStocksOfAPickedDay() throws Exception {
        Fragment market = connectPage();
        // Waits until the Connect page's fragment has been attached somewhere below the market
        // fragment.
        waitFor(() -> find(market, CNSharesFragment.class) != null);
        View page = find(market, CNSharesFragment.class).getView();

        TextView northbound = page.findViewById(R.id.layout_a_shares).findViewById(R.id.plate_item_price_tv);
        // The northbound figure stays empty until its data has loaded.
        waitFor(() -> northbound.getText().length() > 0);
        TextView time = page.findViewById(R.id.time_tv);
        assertTrue(time.getText().toString().startsWith("Updated "));
        // the K-line's legend shows the newest day of the series
        waitFor(() -> textsOf(page.findViewById(R.id.layout_capital_flow)).matches(".*Daily net flow  \\d{8} .*"));

        // the northbound button's tabs: flows first, ranked by net amount
        RankByFlowsFragment flows = find(market, RankByFlowsFragment.class);
        RecyclerView rows = flows.getView().findViewById(R.id.recycler_view);
        // The list is laid out once so that the adapter can fill it, and again after the wait so
        // that position 5 has a bound holder.
        layOut(rows);
        waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getItemCount() == 6);
        layOut(rows);
        // five connect stocks of the table, then the footer of the last page
        assertEquals("No more", ((TextView) rows.findViewHolderForAdapterPosition(5).itemView).getText().toString());

        // the title shows the newest trade day once the days are in; a tap before that only loads them
        TextView date = flows.getView().findViewById(R.id.tv_date);
        waitFor(() -> date.getText().length() > 0);
        // The dialog opens only once the trade days have loaded, which is why the title is first
        // awaited to be non-empty.
        date.performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        Dialog picker = ShadowDialog.getLatestDialog();
        // findList searches the dialog's view tree depth-first for its list of 30 days.
        ListView list = findList(picker.getWindow().getDecorView());
        assertEquals(30, list.getAdapter().getCount());
        String second = list.getAdapter().getItem(1).toString();
        list.performItemClick(null, 1, 1);
        // Picking the second day shows that entry's text without its first five characters as the
        // title, and the rows load again to five stocks plus the footer.
        assertEquals(second.substring(5), ((TextView) flows.getView().findViewById(R.id.tv_date)).getText().toString());
        waitFor(() -> rows.getAdapter().getItemCount() == 6);
    }

    @Test
    public void gainersColumnsRankByWhatTheyShow() throws Exception {
        View page = gainersPage();
        ViewGroup titles = page.findViewById(R.id.ll_container);
        RecyclerView rows = page.findViewById(R.id.recycler_view);
        // the five connect stocks, once the walk has moved their changes apart
        waitFor(() -> rows.getAdapter().getItemCount() == 5 && column(rows, 1).stream().distinct().count() == 5);

        // the first tap turns the marked change % ascending
        TextView change = (TextView) titles.getChildAt(1);
        // The down arrow marks the column ranked in descending order at the start.
        assertEquals("Change % \u2193", change.getText().toString());
        change.performClick();
        assertEquals("Change % \u2191", change.getText().toString());
        waitFor(() -> isSorted(column(rows, 1), 1));
        // each column, tapped once and again, ranks down then up by what it shows
        for (int i = 0; i < titles.getChildCount(); i++) {
            // The loop variable is copied into an effectively final local so that the lambdas can
            // capture it.
            int index = i;
            titles.getChildAt(i).performClick();
            waitFor(() -> isSorted(column(rows, index), -1));
            titles.getChildAt(i).performClick();
            waitFor(() -> isSorted(column(rows, index), 1));
        }
    }

    @Test
    public void landscapeRankFillsACellUnderEachTitleAndOpensTheStockUnderItsName() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), StockRankListLandActivity.class)
                .putExtra("market", "hs").putExtra("platecode", "CONNECT_ALL");
        land = Robolectric.buildActivity(StockRankListLandActivity.class, intent).setup().visible();
        ViewGroup titles = land.get().findViewById(R.id.title_container);
        RecyclerView rows = land.get().findViewById(R.id.recycler_view);
        // The last titleCount texts of each row are its cells, so the number of title children
        // tells cells where a row's cells begin.
        waitFor(() -> rows.getAdapter().getItemCount() == 5 && cells(rows, titles.getChildCount(), 1).stream().distinct().count() == 5);
        // each title, tapped once and again, ranks down then up by the cells under it
        for (int i = 0; i < titles.getChildCount(); i++) {
            int index = i;
            titles.getChildAt(i).performClick();
            waitFor(() -> isSorted(cells(rows, titles.getChildCount(), index), -1));
            titles.getChildAt(i).performClick();
            waitFor(() -> isSorted(cells(rows, titles.getChildCount(), index), 1));
        }

        // After the sorting, tapping the top row opens StockQuoteLandActivity; the test waits
        // until its title shows that row's name.
        rows.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent next = shadowOf(land.get()).getNextStartedActivity();
        assertEquals(StockQuoteLandActivity.class.getName(), next.getComponent().getClassName());
        quote = Robolectric.buildActivity(StockQuoteLandActivity.class, next).setup().visible();
        String name = ((TextView) rows.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tv_name)).getText().toString();
        waitFor(() -> name.equals(((TextView) quote.get().findViewById(R.id.stock_title_name)).getText().toString()));
    }

    @Test
    public void rankTitleAndRowsScrollSidewaysTogether() throws Exception {
        View page = gainersPage();
        RecyclerView rows = page.findViewById(R.id.recycler_view);
        waitFor(() -> rows.getAdapter().getItemCount() == 5);
        // The same check runs on the portrait gainers rank and on the landscape rank.
        assertScrollTogether(page.findViewById(R.id.title_scroll), rows);

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), StockRankListLandActivity.class)
                .putExtra("market", "hs").putExtra("platecode", "CONNECT_ALL");
        land = Robolectric.buildActivity(StockRankListLandActivity.class, intent).setup().visible();
        RecyclerView landRows = land.get().findViewById(R.id.recycler_view);
        waitFor(() -> landRows.getAdapter().getItemCount() == 5);
        assertScrollTogether(land.get().findViewById(R.id.title_scroll), landRows);
    }

    /** The title, then a row, scrolled sideways: the title and every row stand at one offset, rows laid out later too. */
    private static void assertScrollTogether(View title, RecyclerView rows) {
        // At a height of 100 fewer than five rows are laid out, leaving some rows to be created
        // only after the scroll.
        layOut(rows, 100);
        assertTrue(rows.getChildCount() < 5);
        // Scrolling the title moves the scroll_layout of every row laid out so far to 150.
        title.scrollTo(150, 0);
        assertEquals(Collections.nCopies(rows.getChildCount(), 150), offsets(rows));
        // Scrolling a row moves the title too, to 60.
        rows.getChildAt(0).findViewById(R.id.scroll_layout).scrollTo(60, 0);
        assertEquals(60, title.getScrollX());
        // Laying out at full height binds all five rows, and idling runs any posted work, so the
        // rows created after the scroll must stand at 60 as well.
        layOut(rows, 1920);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Collections.nCopies(5, 60), offsets(rows));
    }

    /**
     * Reads only attached children, so the list can be shorter than the adapter.
     */
    private static List<Integer> offsets(RecyclerView rows) {
        List<Integer> offsets = new ArrayList<>();
        for (int i = 0; i < rows.getChildCount(); i++) {
            offsets.add(rows.getChildAt(i).findViewById(R.id.scroll_layout).getScrollX());
        }
        return offsets;
    }

    /** The Connect page's northbound gainers rank (tabs: flows, ETF, gainers). */
    private View gainersPage() throws Exception {
        Fragment market = connectPage();
        // Tab 2 of the container is the gainers rank; its page is the fragment at index 2.
        waitFor(() -> find(market, RankIndexContainerFragment.class) != null);
        RankIndexContainerFragment tabs = find(market, RankIndexContainerFragment.class);
        ((ViewPager) tabs.getView().findViewById(R.id.view_pager)).setCurrentItem(2);
        return tabs.getFragments().get(2).getView();
    }

    /** The Markets tab of a new main screen, turned to its Connect page. */
    private Fragment connectPage() {
        // Stored in the field so that tearDown destroys it.
        controller = Robolectric.buildActivity(MainActivity.class).setup().visible();
        controller.get().findViewById(R.id.radio_market).performClick();
        // The Markets tab's fragment carries the tag "market", and page 1 of its pager is Connect.
        Fragment market = controller.get().getSupportFragmentManager().findFragmentByTag("market");
        ((ViewPager) market.getView().findViewById(R.id.view_pager)).setCurrentItem(1);
        return market;
    }

    /** The numbers of the landscape rows' cells (the last as many texts of a row as there are titles) under a title. */
    static List<Double> cells(RecyclerView rows, int titles, int index) {
        layOut(rows);
        List<Double> values = new ArrayList<>();
        for (int i = 0; i < rows.getAdapter().getItemCount(); i++) {
            List<String> texts = visibleTexts(rows.findViewHolderForAdapterPosition(i).itemView);
            // With 8 texts, 3 titles and index 0, the cell is text 5. The "+" and "%" signs are
            // stripped before parsing, so "+1.25%" becomes 1.25 while a minus sign is kept.
            values.add(Double.parseDouble(texts.get(texts.size() - titles + index).replaceAll("[+%]", "")));
        }
        return values;
    }

    /** The numbers that the rows show in the column (from 0), top down. */
    private static List<Double> column(RecyclerView rows, int index) {
        layOut(rows);
        List<Double> values = new ArrayList<>();
        for (int i = 0; i < rows.getAdapter().getItemCount(); i++) {
            // The cells are the children of the first child of the row's scroll_layout, and index
            // counts from there.
            ViewGroup cells = (ViewGroup) ((ViewGroup) rows.findViewHolderForAdapterPosition(i).itemView
                    .findViewById(R.id.scroll_layout)).getChildAt(0);
            values.add(Double.parseDouble(((TextView) cells.getChildAt(index)).getText().toString().replaceAll("[+%]", "")));
        }
        return values;
    }

    /** Whether the values rise (direction 1) or fall (-1) down the list. */
    static boolean isSorted(List<Double> values, int direction) {
        for (int i = 1; i < values.size(); i++) {
            // A pair breaks the order when the direction times their difference is negative. For
            // example, falling (-1) over 3 then 5 gives -2, so the values are not sorted. Equal
            // neighbours pass, and an empty or one-value list counts as sorted.
            if (direction * (values.get(i) - values.get(i - 1)) < 0) {
                return false;
            }
        }
        return true;
    }

    @Test
    public void warrantPageShowsTheUnderlyingsFlowsAndSignalsAndOpensTheNetFlow() throws Exception {
        // Logs in before opening the main screen, whose pager page 2 is the warrant page.
        logIn("73010001");
        controller = Robolectric.buildActivity(MainActivity.class).setup().visible();
        MainActivity main = controller.get();
        main.findViewById(R.id.radio_market).performClick();
        Fragment market = main.getSupportFragmentManager().findFragmentByTag("market");
        ((ViewPager) market.getView().findViewById(R.id.view_pager)).setCurrentItem(2);
        waitFor(() -> find(market, MarketWarrantFragment.class) != null);
        View page = find(market, MarketWarrantFragment.class).getView();

        // Tencent has ten calls and ten puts in the warrant table, the most of any underlying
        waitFor(() -> textsOf(page.findViewById(R.id.mUnderlyingDerivativeView)).contains("Calls 10 / Puts 10"));
        assertTrue(textsOf(page.findViewById(R.id.mUnderlyingDerivativeView)).startsWith("Underlyings All Tencent Holdings "));
        waitFor(() -> textsOf(page.findViewById(R.id.mFinancialReportView)).contains("Tencent Holdings  "));
        assertTrue(textsOf(page.findViewById(R.id.mFundInView)).startsWith("Money flowing in "));

        // "All" underlyings opens DerivativeStockListActivity with DerivativeType "warrant".
        page.findViewById(R.id.tv_underlying_all).performClick();
        Intent picker = shadowOf(main).getNextStartedActivity();
        assertEquals(DerivativeStockListActivity.class.getName(), picker.getComponent().getClassName());
        assertEquals("warrant", picker.getStringExtra("DerivativeType"));

        page.findViewById(R.id.tv_warrant).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(WarrantNetFlowActivity.class.getName(), next.getComponent().getClassName());
        // Only set up, not made visible; reading the two views' texts needs no window.
        netFlow = Robolectric.buildActivity(WarrantNetFlowActivity.class, next).setup();
        View in = netFlow.get().findViewById(R.id.fund_in_view);
        View out = netFlow.get().findViewById(R.id.fund_out_view);
        // a row under either title once the walk has moved the underlyings
        waitFor(() -> !textsOf(in).equals("Money flowing in ") || !textsOf(out).equals("Money flowing out "));
    }

    @Test
    public void usPageEntranceOpensTheUsDailyMarginList() throws Exception {
        controller = Robolectric.buildActivity(MainActivity.class).setup().visible();
        MainActivity main = controller.get();
        main.findViewById(R.id.radio_market).performClick();
        Fragment market = main.getSupportFragmentManager().findFragmentByTag("market");
        ((ViewPager) market.getView().findViewById(R.id.view_pager)).setCurrentItem(3);
        waitFor(() -> find(market, UsMarketFragment.class) != null);
        // The US page's root view is itself a RecyclerView; its position 0 holds the entrances.
        RecyclerView pages = (RecyclerView) find(market, UsMarketFragment.class).getView();
        layOut(pages);
        View entrances = pages.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("Daily margin", ((TextView) entrances.findViewById(R.id.entrance_tv_2)).getText().toString());
        // The second entrance opens DailyMarginStockActivity for market "us".
        entrances.findViewById(R.id.entrance_layout_2).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(DailyMarginStockActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("us", next.getStringExtra("key_market"));
    }

    private static void layOut(View view) {
        // A full height of 1920 binds every row of these short lists.
        layOut(view, 1920);
    }

    private static void layOut(View view, int height) {
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, height);
    }

    private static ListView findList(View view) {
        // Depth-first, in child order; returns the first ListView found, or null when the tree
        // holds none.
        if (view instanceof ListView) {
            return (ListView) view;
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                ListView found = findList(((android.view.ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The first fragment of the class under the given one. */
    @SuppressWarnings("unchecked")
    static <T extends Fragment> T find(Fragment parent, Class<T> cls) {
        List<Fragment> children = parent.getChildFragmentManager().getFragments();
        for (Fragment child : children) {
            if (cls.isInstance(child)) {
                return (T) child;
            }
            // Recurses only into added children, because a fragment's child manager is usable only
            // while the fragment has a host.
            T found = child.isAdded() ? find(child, cls) : null;
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The texts under the view, joined. */
    static String textsOf(View view) {
        // Each TextView contributes its text followed by one space, taken depth-first. A group
        // holding "Calls 10" and "Puts" therefore gives "Calls 10 Puts ", and views that are
        // neither groups nor TextViews add nothing.
        if (view instanceof TextView) {
            return ((TextView) view).getText() + " ";
        }
        StringBuilder texts = new StringBuilder();
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                texts.append(textsOf(((android.view.ViewGroup) view).getChildAt(i)));
            }
        }
        return texts.toString();
    }
}
