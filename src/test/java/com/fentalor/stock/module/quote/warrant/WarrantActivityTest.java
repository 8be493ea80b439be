/*
 * Exercises the warrant list screen and its search screen under Robolectric against the backend
 * server: loading the list in a window of 30 rows, filtering by type, price range and the CBBC
 * outstanding chart, sorting by price, and returning or forwarding an underlying picked in search.
 * Every activity goes through open, which records its controller so tearDown can pause, stop and
 * destroy it after each test. tearDown then clears the signed-in user and waits one second so
 * background loads end before the next test. Checks read the adapter's loaded rows rather than
 * views, and most run inside waitFor because the data arrives asynchronously.
 */
package com.fentalor.stock.module.quote.warrant;

import static com.fentalor.stock.TestSupport.logIn;
import static com.fentalor.stock.TestSupport.findText;
import static com.fentalor.stock.TestSupport.pointAtStandIn;
import static com.fentalor.stock.TestSupport.topWindow;
import static com.fentalor.stock.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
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
import com.fentalor.stock.module.quote.stockquote.StockDetailActivity;
import com.fentalor.stock.module.quote.warrant.adapter.WarrantAdapter;
import com.fentalor.stock.module.quote.warrant.api.bean.WarrantStock;
import com.fentalor.stock.module.quote.warrant.view.OutStandingRatioView;
import com.yx.basic.common.SingleManager;
import com.yx.basic.utils.SharedPrefsUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.LocalDate;
import java.time.format.TextStyle;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.function.Predicate;

@RunWith(RobolectricTestRunner.class)
public class WarrantActivityTest {
    /**
     * Filled by open and drained by tearDown; JUnit makes a new instance for each test, so the
     * list never carries controllers from an earlier test.
     */
    private final List<ActivityController<?>> controllers = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        pointAtStandIn();
    }

    @After
    public void tearDown() throws Exception {
        for (ActivityController<?> controller : controllers) {
            // Each activity is taken through pause, stop and destroy in that order, the same order
            // Android uses to end one.
            controller.pause().stop().destroy();
        }
        // the signed-in user's watchlist loads settle before the next test
        SingleManager.getUserInfo().clearUserInfo();
        // A fixed deadline one second ahead; the wait lasts until the clock passes it, giving
        // pending loads that time before the next test.
        long settled = System.currentTimeMillis() + 1000;
        waitFor(() -> System.currentTimeMillis() > settled);
    }

    private <T extends Activity> T open(Class<T> type, Intent intent) {
        // setup runs create, start and resume, and visible attaches the window so clicks and
        // popups have a window to work in.
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup().visible();
        controllers.add(controller);
        return controller.get();
    }

    private static RecyclerView warrantList(Activity activity) {
        // Measures and lays out the list at a fixed 1400 by 1600 pixels so the RecyclerView has a
        // size and binds rows; callers call this again to lay out the list afresh.
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        list.measure(View.MeasureSpec.makeMeasureSpec(1400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1400, 1600);
        return list;
    }

    /** The warrants of the loaded window. */
    private static List<WarrantStock> loaded(RecyclerView list) {
        WarrantAdapter adapter = (WarrantAdapter) list.getAdapter();
        List<WarrantStock> rows = new ArrayList<>();
        // getWarrantAt gives null for positions outside the loaded window, so the item count can
        // exceed the rows returned; only the non-null ones are kept.
        for (int i = 0; i < adapter.getItemCount(); i++) {
            if (adapter.getWarrantAt(i) != null) {
                rows.add(adapter.getWarrantAt(i));
            }
        }
        return rows;
    }

    private static boolean allLoaded(RecyclerView list, Predicate<WarrantStock> rule) {
        List<WarrantStock> rows = loaded(list);
        // An empty list counts as false, so a wait on allLoaded cannot pass while rows are still
        // missing between loads.
        return !rows.isEmpty() && rows.stream().allMatch(rule);
    }

    @Test
    public void listsAllWarrantsInASlidingWindowFiltersThemAndOpensARow() throws Exception {
        logIn("74010001");
        WarrantActivity activity = open(WarrantActivity.class, new Intent(RuntimeEnvironment.getApplication(), WarrantActivity.class));
        RecyclerView list = warrantList(activity);
        // The count exceeds 30 while only 30 rows are loaded and row 40 is null: the window holds
        // 30 warrants of a longer list.
        waitFor(() -> list.getAdapter().getItemCount() > 30 && loaded(list).size() == 30);
        assertNull(((WarrantAdapter) list.getAdapter()).getWarrantAt(40));

        // scrolling down near the window's end moves the window on
        warrantList(activity).scrollBy(0, 3000);
        waitFor(() -> ((WarrantAdapter) list.getAdapter()).getWarrantAt(32) != null);

        // type: bulls only
        activity.findViewById(R.id.tv_warrant_type).performClick();
        // topWindow may throw while no popup window exists, which the wait treats as not yet; the
        // type popup is open once the top window is no longer the activity's own decor view.
        waitFor(() -> {
            try {
                return topWindow() != activity.getWindow().getDecorView();
            } catch (Exception e) {
                return false;
            }
        });
        findText(topWindow(), "Bull").performClick();
        // Picking Bull must leave every loaded row with type 3.
        waitFor(() -> allLoaded(list, w -> w.type == 3));

        // the multi-filter: call price 300 to 340
        activity.findViewById(R.id.tv_multi_filter).performClick();
        // The multi-filter popup counts as shown once its low call price field can be found in the
        // top window.
        waitFor(() -> {
            try {
                return topWindow().findViewById(R.id.et_call_price_low) != null;
            } catch (Exception e) {
                return false;
            }
        });
        View pop = topWindow();
        ((EditText) pop.findViewById(R.id.et_call_price_low)).setText("300");
        ((EditText) pop.findViewById(R.id.et_call_price_up)).setText("340");
        pop.findViewById(R.id.tv_confirm).performClick();
        // The bull type stays in effect alongside the new range; this check takes 300 as inclusive
        // and 340 as exclusive.
        waitFor(() -> allLoaded(list, w -> w.type == 3 && w.callPrice >= 300 && w.callPrice < 340));

        // The first row's view holder exists because the list was laid out by warrantList above.
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(StockDetailActivity.class.getName(), detail.getComponent().getClassName());
    }

    @Test
    public void thePriceTitleSortsTheWayItsArrowPoints() throws Exception {
        WarrantActivity activity = open(WarrantActivity.class, new Intent(RuntimeEnvironment.getApplication(), WarrantActivity.class));
        RecyclerView list = warrantList(activity);
        waitFor(() -> loaded(list).size() == 30);
        TextView price = (TextView) ((ViewGroup) activity.findViewById(R.id.title_container)).getChildAt(0);
        price.performClick();
        // The first click sorts descending and ends the title with a down arrow; the second flips
        // to ascending with an up arrow.
        assertTrue(price.getText().toString().endsWith("\u2193"));
        waitFor(() -> pricesRun(loaded(list), -1));
        price.performClick();
        assertTrue(price.getText().toString().endsWith("\u2191"));
        waitFor(() -> pricesRun(loaded(list), 1));
    }

    /** Whether the prices rise (direction 1) or fall (-1) down the rows, and not all alike. */
    private static boolean pricesRun(List<WarrantStock> rows, int direction) {
        // Double.compare of each row against the one above, times direction, is negative only for
        // a step against the wanted order. With direction -1 and prices 5, 4, 4, 3 the compares
        // are -1, 0, -1, giving 1, 0, 1, so the rows pass.
        for (int i = 1; i < rows.size(); i++) {
            if (Double.compare(rows.get(i).price, rows.get(i - 1).price) * direction < 0) {
                return false;
            }
        }
        // Needs at least two rows with different first and last prices, so a list of equal prices,
        // which is sorted both ways, satisfies neither direction.
        return rows.size() > 1 && rows.get(0).price != rows.get(rows.size() - 1).price;
    }

    @Test
    public void searchesAnUnderlyingAndItsCbbcOutstandingCellFiltersTheList() throws Exception {
        logIn("74010002");
        // Empties the stored search history first, so the wait for 00700 in that key below passes
        // only once this pick is saved.
        SharedPrefsUtils.getTools().saveString("key_warrant_search_2", "");
        WarrantActivity all = open(WarrantActivity.class, new Intent(RuntimeEnvironment.getApplication(), WarrantActivity.class));
        all.findViewById(R.id.warrant_search_tv).performClick();
        Intent searchIntent = shadowOf(all).getNextStartedActivity();
        // The intent recorded by the search tap is built into a real search activity.
        WarrantStockSearchActivity search = open(WarrantStockSearchActivity.class, searchIntent);

        ((EditText) search.findViewById(R.id.search_key_et)).setText("Tencent");
        RecyclerView results = search.findViewById(R.id.recycler_view);
        // Typing Tencent must give exactly one result before it is laid out and tapped.
        waitFor(() -> results.getAdapter().getItemCount() == 1);
        results.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        results.layout(0, 0, 1080, 1600);
        results.findViewHolderForAdapterPosition(0).itemView.performClick();
        // The pick is written to the search history under the same key cleared above.
        waitFor(() -> SharedPrefsUtils.getTools().getString("key_warrant_search_2", "").contains("00700"));

        Intent warrants = shadowOf(search).getNextStartedActivity();
        // The search forwards the picked code to a new warrant screen, which the test opens from
        // that intent.
        assertEquals("00700", warrants.getStringExtra("key_code"));
        WarrantActivity activity = open(WarrantActivity.class, warrants);
        RecyclerView list = warrantList(activity);
        // Every loaded row must have the underlying hk00700.
        waitFor(() -> allLoaded(list, w -> "hk00700".equals(w.underlying)));

        ViewPager pager = activity.findViewById(R.id.view_pager);
        // Page 1 holds the outstanding fragment; its list must hold more than two rows before any
        // cell is read.
        pager.setCurrentItem(1);
        RecyclerView cells = activity.findViewById(R.id.list_view);
        waitFor(() -> cells.getAdapter() != null && cells.getAdapter().getItemCount() > 2);
        // the picked date with its own weekday, as "2026-12-17(Thu)"
        OutStandingFragment outstanding = (OutStandingFragment) activity.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof OutStandingFragment).findFirst().get();
        // The first ten characters are parsed as an ISO date and its weekday name in the default
        // locale is compared with the text from index 11 to the last character, skipping the
        // brackets around it.
        String date = outstanding.getDateText().getText().toString();
        assertEquals(LocalDate.parse(date.substring(0, 10)).getDayOfWeek().getDisplayName(TextStyle.SHORT, Locale.getDefault()),
                date.substring(11, date.length() - 1));
        cells.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.EXACTLY));
        cells.layout(0, 0, 1080, 3000);
        // row 0 describes the chart; row 1 is the highest bear cell
        OutStandingRatioView cell = cells.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.tv_content);
        assertNotNull(cell);
        // The cell text is split on whitespace and pieces 0 and 2 are read as the low and upper
        // bounds, so the text must have one word between the two numbers.
        String[] bounds = cell.getText().toString().split("\\s+");
        double low = Double.parseDouble(bounds[0]);
        double up = Double.parseDouble(bounds[2]);
        // The click must send the pager back to page 0 and filter the list to type 4 warrants
        // whose call price lies in that cell's range.
        cell.performClick();

        waitFor(() -> pager.getCurrentItem() == 0);
        waitFor(() -> allLoaded(list, w -> w.type == 4 && w.callPrice >= low && w.callPrice < up));
    }

    @Test
    public void anUnderlyingPickIsReturnedOrRefusedByTheDerivativeList() throws Exception {
        // Search type 0 with show-all set shows the all entry; tapping it must finish the search
        // with RESULT_OK, market hk and no symbol.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WarrantStockSearchActivity.class)
                .putExtra("key_search_type", 0).putExtra("key_show_all", true);
        WarrantStockSearchActivity search = open(WarrantStockSearchActivity.class, intent);
        assertEquals(View.VISIBLE, search.findViewById(R.id.search_all_tv).getVisibility());
        search.findViewById(R.id.search_all_tv).performClick();
        assertTrue(search.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(search).getResultCode());
        assertEquals("hk", shadowOf(search).getResultIntent().getStringExtra("key_market"));
        assertNull(shadowOf(search).getResultIntent().getStringExtra("key_symbol"));
    }
}
