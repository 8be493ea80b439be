/*
 * Drives the main activity's watchlist page under Robolectric on a 360x640dp screen: the holdings
 * tab, the empty-holdings entries, the signal monitor before and after a login, row and signal
 * colours against the index strip, the index strip itself, and a delete that races a removal. Data
 * arrives asynchronously, so each test polls with waitFor instead of idling once. close() lets
 * pending answers land, destroys the activity and signs out, so that every test starts from a
 * signed-out state. openWatchlist() is the only place the controller is set.
 */
package com.fentalor.stock.module.quote.optional;

import static com.fentalor.stock.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.fentalor.stock.R;
import com.fentalor.stock.TestSupport;
import com.fentalor.stock.enter.MainActivity;
import com.fentalor.stock.module.quote.optional.adapter.OptStockAdapter;
import com.fentalor.stock.module.quote.search.SearchActivity;
import com.fentalor.stock.module.quote.stockquote.StockDetailActivity;
import com.yx.basic.common.SingleManager;
import com.yx.quote.domainmodel.model.Stock;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import optstock.OptStockManager;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class OptStockContainerFragmentTest {
    /**
     * Set by openWatchlist(), and null for a test that never opened the page, which is why close()
     * checks it.
     */
    private ActivityController<MainActivity> controller;

    @Before
    public void pointAtStandIn() throws Exception {
        TestSupport.pointAtStandIn();
    }

    @After
    public void close() throws Exception {
        // the watchlist's answers are applied on this test's main loop before it ends
        long settled = System.currentTimeMillis() + 1000;
        waitFor(() -> System.currentTimeMillis() > settled);
        // Skipped when the test failed or ended before openWatchlist() ran.
        if (controller != null) {
            controller.destroy();
        }
        // the next test starts signed out, with no watchlist or holdings of this one
        SingleManager.getUserInfo().clearUserInfo();
        // A further half second after signing out, so the sign-out's own follow-up work runs
        // before the next test's setup.
        long cleared = System.currentTimeMillis() + 500;
        waitFor(() -> System.currentTimeMillis() > cleared);
    }

    private MainActivity openWatchlist() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        return controller.get();
    }

    /**
     * Casts the found view, so the id must name a TextView inside view; a missing id ends in a
     * NullPointerException.
     */
    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void holdingsTabListsTheTradeAccountsStocksWithQuotes() throws Exception {
        TestSupport.logInWithTradeAccount("76010001");
        MainActivity main = openWatchlist();
        // Switches the page to the holdings tab before the list is read.
        main.findViewById(R.id.tv_group_hold).performClick();
        View container = main.findViewById(R.id.opt_stock_container);
        // the opening lot of each market's first stock: Tencent, Apple, Moutai, Wuliangye
        waitFor(() -> {
            RecyclerView list = container.findViewById(R.id.recycler_view);
            return list.getAdapter().getItemCount() == 4 && list.getChildCount() > 0
                    && !text(list.getChildAt(0), R.id.stock_price).equals("--");
        });
        // The list is looked up again because the one inside the lambda is local to the poll.
        RecyclerView list = container.findViewById(R.id.recycler_view);
        assertEquals("00700", text(list.getChildAt(0), R.id.stock_code));
        // Position 1 is read through the adapter, not from a laid-out child, so the row does not
        // need to be on screen.
        assertEquals("Apple Inc", ((OptStockAdapter) list.getAdapter()).getStock(1).getName());
    }

    @Test
    public void emptyHoldingsOfferToAddAStockOrTrade() throws Exception {
        TestSupport.logIn("76010002");
        MainActivity main = openWatchlist();
        main.findViewById(R.id.tv_group_hold).performClick();
        View container = main.findViewById(R.id.opt_stock_container);
        // btn_order only appears in the empty-holdings view, so its presence marks that the
        // holdings answer has been shown.
        waitFor(() -> container.findViewById(R.id.btn_order) != null);
        container.findViewById(R.id.btn_add_stock).performClick();
        Intent search = shadowOf(main).getNextStartedActivity();
        assertEquals(SearchActivity.class.getName(), search.getComponent().getClassName());
        // The search started from the holdings tab carries group id 4, where the main watchlist's
        // search carries 0.
        assertEquals(4, search.getIntExtra("group_id", -1));
        container.findViewById(R.id.btn_order).performClick();
        assertEquals("fentaLor-goto://main_trade", shadowOf(main).getNextStartedActivity().getDataString());

        // a stock added there is kept in the watchlist on the server: signing in again reads it back
        ActivityController<SearchActivity> searching = Robolectric.buildActivity(SearchActivity.class, search).setup();
        RecyclerView results = searching.get().findViewById(R.id.recycler_view);
        ((EditText) searching.get().findViewById(R.id.search_key_et)).setText("Tencent");
        waitFor(() -> results.getChildCount() > 0);
        // The star on the first result adds that stock to the watchlist, and the half-second idle
        // lets the request reach the server.
        results.getChildAt(0).findViewById(R.id.tv_star).performClick();
        TestSupport.idleFor(500);
        searching.destroy();
        OptStockManager manager = SingleManager.getOptStockManager();
        // Signing out clears the local lists; group 0 losing its name is the sign that the clear
        // has been applied.
        SingleManager.getUserInfo().clearUserInfo();
        waitFor(() -> manager.getGroupList().get(0).getName() == null);
        TestSupport.logIn("76010002");
        // A non-null name again means the watchlist has been read back from the server after the
        // new login.
        waitFor(() -> manager.getGroupList().get(0).getName() != null);
        assertTrue(manager.isOptStock(Stock.newStock("hk00700")));
    }

    @Test
    public void aLoginShowsTheSignalsOfTheUsersWatchlist() throws Exception {
        MainActivity main = openWatchlist();
        View monitor = main.findViewById(R.id.opt_monitor_container);
        // a visitor sees the Hong Kong market's signals, a new user's empty watchlist has none
        waitFor(() -> ((RecyclerView) monitor.findViewById(R.id.mRecyclerView)).getChildCount() > 0);
        TestSupport.logIn("76010004");
        // The same monitor list empties once the new user's watchlist replaces the visitor's.
        waitFor(() -> ((RecyclerView) monitor.findViewById(R.id.mRecyclerView)).getChildCount() == 0);
    }

    @Test
    public void rowsAndSignalsColourRisesAndFallsAsTheIndexStripDoes() throws Exception {
        // a visitor's "Red Up / Green Down" (Settings), the Hang Seng Index in the watchlist
        SingleManager.getUserInfo().setLineColorHk(1);
        // Added before the activity is created, so the first list it shows already holds the
        // index.
        SingleManager.getOptStockManager().addStock(0, Stock.newStock("hkHSI"));
        MainActivity main = openWatchlist();
        TextView strip = main.findViewById(R.id.plate_item_1).findViewById(R.id.tv_index_price);
        RecyclerView rows = main.findViewById(R.id.opt_stock_container).findViewById(R.id.recycler_view);
        // The poll ends only when the strip has a price and the first row's price colour matches
        // the strip's colour, so both have been coloured from the same quote direction.
        waitFor(() -> rows.getChildCount() > 0 && !strip.getText().toString().equals("--")
                && ((TextView) rows.getChildAt(0).findViewById(R.id.stock_price)).getCurrentTextColor() == strip.getCurrentTextColor());
        RecyclerView signals = main.findViewById(R.id.opt_monitor_container).findViewById(R.id.mRecyclerView);
        waitFor(() -> signals.getChildCount() > 0);
        // a signal up or at a new high is a rise, in red; one down or at a new low a fall, in green
        String signal = text(signals.getChildAt(0), R.id.tv_signal_name);
        int red = ContextCompat.getColor(main, R.color.fall);
        int green = ContextCompat.getColor(main, R.color.rise);
        // The expected colour is picked from the signal's name: a name starting with "Up" or equal
        // to "New high" expects red, any other name, such as "New low", expects green.
        assertEquals(signal.startsWith("Up") || signal.equals("New high") ? red : green,
                ((TextView) signals.getChildAt(0).findViewById(R.id.tv_signal_name)).getCurrentTextColor());
        // Sets the Hong Kong colour setting back to 0 for the tests that follow.
        SingleManager.getUserInfo().setLineColorHk(0);
    }

    @Test
    public void indexStripShowsTheMarketsIndexesAndOpensOne() throws Exception {
        MainActivity main = openWatchlist();
        View first = main.findViewById(R.id.plate_item_1);
        waitFor(() -> !text(first, R.id.tv_index_price).equals("--")
                && !text(main.findViewById(R.id.plate_item_3), R.id.tv_index_price).equals("--"));
        assertEquals("Hang Seng", text(first, R.id.tv_index_name));
        first.performClick();
        Intent detail = shadowOf(main).getNextStartedActivity();
        assertEquals(StockDetailActivity.class.getName(), detail.getComponent().getClassName());
    }

    @Test
    public void compactMonitorShowsTheWatchlistsSignals() throws Exception {
        TestSupport.logIn("76010003");
        SingleManager.getOptStockManager().addStock(0, Stock.newStock("hk00700"));
        MainActivity main = openWatchlist();
        RecyclerView signals = main.findViewById(R.id.opt_monitor_container).findViewById(R.id.mRecyclerView);
        waitFor(() -> signals.getChildCount() > 0);
        assertEquals("Tencent Holdings", text(signals.getChildAt(0), R.id.tv_stock_name));
        assertFalse(text(signals.getChildAt(0), R.id.tv_signal_name).isEmpty());
        assertTrue(main.findViewById(R.id.header_view).getVisibility() != View.VISIBLE);
    }

    @Test
    public void deletingARowThatLeftTheListMeanwhileRemovesNoOtherStock() throws Exception {
        // The page is opened before the login here, so the list has to follow the change of user
        // while it is on screen.
        MainActivity main = openWatchlist();
        TestSupport.logIn("76010005");
        OptStockManager manager = SingleManager.getOptStockManager();
        // Waits until group 0 has been read for the new user, so the stocks added next are not
        // overwritten by that read.
        waitFor(() -> manager.getGroupList().get(0).getName() != null);
        Stock hsbc = Stock.newStock("hk00005");
        manager.addStock(0, hsbc);
        manager.addStock(0, Stock.newStock("hk00700"));
        // two rows and the footer
        waitFor(() -> ((RecyclerView) main.findViewById(R.id.opt_stock_container).findViewById(R.id.recycler_view))
                .getAdapter().getItemCount() == 3);
        // Measuring and laying out at 1080x1600 px creates the view holders that
        // findViewHolderForAdapterPosition needs.
        RecyclerView rows = main.findViewById(R.id.opt_stock_container).findViewById(R.id.recycler_view);
        rows.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        rows.layout(0, 0, 1080, 1600);
        // The list fragment is found through the fragment tagged "price", then the
        // OptStockContainerFragment among its children, then that fragment's child at
        // opt_stock_container; if no container matches, list stays null.
        OptStockFragment list = null;
        for (Fragment page : main.getSupportFragmentManager().findFragmentByTag("price")
                .getChildFragmentManager().getFragments()) {
            if (page instanceof OptStockContainerFragment) {
                list = (OptStockFragment) page.getChildFragmentManager().findFragmentById(R.id.opt_stock_container);
            }
        }
        // the second row's menu asks to delete it; before the user confirms, it leaves the list elsewhere
        new ItemClickHandler(list).onItemLongPress(rows.findViewHolderForAdapterPosition(1).itemView, 1);
        ((ViewGroup) list.defaultHeaderHelper.getContentView()).getChildAt(1).performClick();
        // The stock is removed directly through the manager while the confirm dialog is still
        // open.
        manager.removeStock(0, hsbc);
        // A count of 2 means one row plus the footer, so the removal has reached the adapter
        // before the user confirms.
        waitFor(() -> rows.getAdapter().getItemCount() == 2);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm).performClick();
        // the server's answers settle on the one stock left
        waitFor(() -> manager.getStocks(0).equals(java.util.List.of(Stock.newStock("hk00700"))));
    }
}
