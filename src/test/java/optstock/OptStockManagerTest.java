/*
 * Runs the watchlist manager against the server that TestSupport sets up, logging users in and
 * out. It checks that group 0 is loaded per user, and that additions, removals and a new order
 * come back from the server after a fresh login. It also checks that quotes reach registered
 * listeners and the list adapter. The steps depend on waits: idleFor gives queued work time to
 * run, and waitFor is given the state that the following step relies on.
 */
package optstock;

import static com.fentalor.stock.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fentalor.stock.R;
import com.fentalor.stock.TestSupport;
import com.fentalor.stock.module.quote.optional.adapter.OptStockAdapter;

import com.yx.basic.common.SingleManager;
import com.yx.basic.model.optstock.OnQuoteReceivedListener;
import com.yx.quote.domainmodel.model.Stock;
import com.yx.quote.domainmodel.model.quote.QuoteInfo;
import com.yx.quote.domainmodel.stream.RealtimeStream;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class OptStockManagerTest {
    /**
     * Runs TestSupport's server setup before each test, ahead of any login.
     */
    @Before
    public void setUp() throws Exception {
        TestSupport.pointAtStandIn();
    }

    @Test
    public void defaultGroupIsKeptPerUserWithQuotes() throws Exception {
        OptStockManager manager = SingleManager.getOptStockManager();
        TestSupport.logIn("61310001");
        TestSupport.idleFor(500);
        manager.addStock(0, Stock.newStock("hk00700"));
        manager.addStock(0, Stock.newStock("usAAPL"));
        waitFor(() -> manager.getStocks(0).size() == 2 && manager.getStocks(0).get(0).getName() != null);

        SingleManager.getUserInfo().clearUserInfo();
        waitFor(() -> manager.getStocks(0).isEmpty());
        TestSupport.logIn("61310002");
        waitFor(() -> SingleManager.getUserInfo().isLogin());
        TestSupport.idleFor(500);
        // A second user starts with an empty group 0, and none of the first user's stocks carry
        // over.
        assertTrue(manager.getStocks(0).isEmpty());

        SingleManager.getUserInfo().clearUserInfo();
        TestSupport.logIn("61310001");
        waitFor(() -> manager.getStocks(0).size() == 2);
        List<Stock> stocks = manager.getStocks(0);
        // The stock added last comes back first: hk00700 and then usAAPL were added, and the
        // reload lists usAAPL before hk00700.
        assertEquals("usAAPL", stocks.get(0).getId());
        assertEquals("Apple Inc", stocks.get(0).getName());
        assertEquals("hk00700", stocks.get(1).getId());

        List<QuoteInfo> quotes = new ArrayList<>();
        // The listener collects every quote in each realtime stream it receives, and the quotes
        // arrive in watchlist order.
        OnQuoteReceivedListener listener = stream -> quotes.addAll(((RealtimeStream) stream).getInfos());
        manager.registerOptListener(listener);
        waitFor(() -> quotes.size() >= 2);
        // Unregistering straight after the wait stops later streams from adding to the list that
        // is checked below.
        manager.unRegisterOptListener(listener);
        assertEquals("usAAPL", quotes.get(0).getStock().getId());
        assertEquals("hk00700", quotes.get(1).getStock().getId());
        assertNotNull(quotes.get(1).lastPrice());

        RecyclerView list = showList(manager.getStocks(0));
        // Row 1 is hk00700. It shows the code without the market prefix and a price within 0.0005
        // of the manager's quote, which allows for a three-decimal display.
        View row = list.getLayoutManager().findViewByPosition(1);
        assertEquals("Tencent Holdings", text(row, R.id.stock_name));
        assertEquals("00700", text(row, R.id.stock_code));
        assertEquals(manager.getQuote("hk00700").lastPrice(), Double.parseDouble(text(row, R.id.stock_price)), 0.0005);
    }

    @Test
    public void removalAndOrderAreKeptOnTheServer() throws Exception {
        OptStockManager manager = SingleManager.getOptStockManager();
        TestSupport.logIn("61310003");
        TestSupport.idleFor(500);
        manager.addStock(0, Stock.newStock("hk00700"));
        manager.addStock(0, Stock.newStock("usAAPL"));
        manager.addStock(0, Stock.newStock("usMSFT"));
        TestSupport.idleFor(500);
        // With the newest first, the list is usMSFT, usAAPL, hk00700. Index 1 removes usAAPL, and
        // the reset puts hk00700 before usMSFT; the indices refer to the list as read before the
        // removal.
        List<Stock> stocks = manager.getStocks(0);
        manager.removeStock(0, stocks.get(1));
        manager.resetStocks(0, List.of(stocks.get(2), stocks.get(0)));
        TestSupport.idleFor(500);

        SingleManager.getUserInfo().clearUserInfo();
        waitFor(() -> manager.getStocks(0).isEmpty());
        TestSupport.logIn("61310003");
        // Logging in again reloads from the server, which kept both the removal and the new order.
        waitFor(() -> manager.getStocks(0).size() == 2);
        assertEquals("hk00700", manager.getStocks(0).get(0).getId());
        assertEquals("usMSFT", manager.getStocks(0).get(1).getId());
    }

    @Test
    public void anAnswerArrivingAfterSignOutLeavesTheWatchlistEmpty() throws Exception {
        OptStockManager manager = SingleManager.getOptStockManager();
        TestSupport.logIn("61310004");
        TestSupport.idleFor(500);
        manager.addStock(0, Stock.newStock("hk00700"));
        TestSupport.idleFor(500);

        // The refresh is started just before the sign-out, and its answer must not put the stock
        // back into the list.
        manager.refreshStocks();
        SingleManager.getUserInfo().clearUserInfo();
        TestSupport.idleFor(1000);
        assertTrue(manager.getStocks(0).isEmpty());
    }

    /**
     * Lays out a real RecyclerView with the app's adapter at a fixed 1080 by 1920 size. Without
     * measure and layout, LinearLayoutManager creates no rows and findViewByPosition returns null.
     */
    private static RecyclerView showList(List<Stock> stocks) {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        OptStockAdapter adapter = new OptStockAdapter(activity, 0);
        adapter.setDataList(stocks);
        list.setAdapter(adapter);
        activity.setContentView(list);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
