/*
 * Robolectric tests of SearchAllActivity on a fixed 360x640 dp screen. The first test types
 * "tencent" and checks the adapter's order of sections. It then likes the stock row, signs out and
 * opens the row's detail page. The second test types "AAPL" and checks, after the page's own stock
 * search has answered, that the stock row is still shown.
 */
package com.fentalor.stock.module.quote.search;

import static com.fentalor.stock.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fentalor.stock.R;
import com.fentalor.stock.TestSupport;
import com.fentalor.stock.module.quote.search.adpter.SearchResultAdapter;
import com.fentalor.stock.module.quote.search.api.SearchResponse;
import com.fentalor.stock.module.quote.search.bean.SearchItemTitle;
import com.fentalor.stock.module.quote.stockquote.StockDetailActivity;
import com.yx.basic.common.SingleManager;
import com.yx.quote.domainmodel.model.Stock;

import model.SearchFooter;
import model.SpaceItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class SearchAllActivityTest {

    /**
     * Reads the text of the TextView with the given id in a row; a missing view, or one of another
     * type, throws.
     */
    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void resultsComeInTitledSectionsAndAStockRowIsLikedAndOpened() throws Exception {
        TestSupport.pointAtStandIn();
        SearchAllActivity search = Robolectric.buildActivity(SearchAllActivity.class).setup().get();
        ((EditText) search.findViewById(R.id.search_key_et)).setText("tencent");
        RecyclerView list = search.findViewById(R.id.recycler_view);
        SearchResultAdapter adapter = (SearchResultAdapter) list.getAdapter();
        // Both counts are needed, because items can be in the adapter before the RecyclerView has
        // laid out the two child rows read below.
        waitFor(() -> adapter.getItemCount() > 0 && list.getChildCount() > 1);
        // stocks, then the news on them, then the footer
        assertEquals(search.getString(R.string.search_section_stocks), text(list.getChildAt(0), R.id.tv_title));
        View row = list.getChildAt(1);
        assertEquals("Tencent Holdings", text(row, R.id.tv_stock_name));
        assertEquals("00700.HK", text(row, R.id.tv_stock_code));
        // Adapter order for this query: the title at 0, the stock at 1, a SpaceItem at 2, the news
        // title at 3, news from 4, and a SearchFooter last.
        assertTrue(adapter.getItem(2) instanceof SpaceItem);
        assertEquals(search.getString(R.string.search_section_news), ((SearchItemTitle) adapter.getItem(3)).getTitle());
        assertTrue(adapter.getItem(4) instanceof SearchResponse.NewsBean);
        assertTrue(adapter.getItem(adapter.getItemCount() - 1) instanceof SearchFooter);

        // The like icon both adds 00700 to the watchlist held by SingleManager and sets isOpt on
        // the row's SymbolBean, and both effects are checked.
        row.findViewById(R.id.iv_like).performClick();
        assertTrue(SingleManager.getOptStockManager().isOptStock(Stock.newStock("hk", "00700")));
        assertTrue(((SearchResponse.SymbolBean) adapter.getItem(1)).isOpt);
        // the watchlist's answers are applied on this test's main loop before it ends
        long settled = System.currentTimeMillis() + 1000;
        waitFor(() -> System.currentTimeMillis() > settled);
        // the next test starts signed out, with no watchlist of this one
        SingleManager.getUserInfo().clearUserInfo();
        // A second wait by the clock, this time half a second, lets the sign-out settle before the
        // row is tapped.
        long cleared = System.currentTimeMillis() + 500;
        waitFor(() -> System.currentTimeMillis() > cleared);

        // A tap on the row itself, not on its like icon, starts StockDetailActivity, which the
        // shadow records.
        row.performClick();
        Intent detail = shadowOf(search).getNextStartedActivity();
        assertEquals(StockDetailActivity.class.getName(), detail.getComponent().getClassName());
    }

    @Test
    public void aStockOutsideTheStockSearchsMarketsKeepsItsSection() throws Exception {
        TestSupport.pointAtStandIn();
        SearchAllActivity search = Robolectric.buildActivity(SearchAllActivity.class).setup().get();
        ((EditText) search.findViewById(R.id.search_key_et)).setText("AAPL");
        RecyclerView list = search.findViewById(R.id.recycler_view);
        waitFor(() -> list.getChildCount() > 1);
        // the page's own stock search answers after half a second, finding nothing in its markets
        TestSupport.idleFor(2000);
        // The list is still shown and row 1 still reads Apple Inc, so the empty answer did not
        // clear this section.
        assertTrue(list.isShown());
        assertEquals("Apple Inc", text(list.getChildAt(1), R.id.tv_stock_name));
    }
}
