/*
 * Robolectric tests of SearchActivity. The first checks the saved history row shown on opening.
 * The second loads the navigation config and expects results from both the US and the A-share
 * markets. The third starts a search with a key_search_type extra and checks that tapping a result
 * opens StockDetailActivity. Each test calls TestSupport.pointAtStandIn before building the
 * activity, and the code helper reads the first row's tv_code.
 */
package com.fentalor.stock.module.quote.search;

import static com.fentalor.stock.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fentalor.stock.R;
import com.fentalor.stock.TestSupport;
import com.fentalor.stock.module.quote.stockquote.StockDetailActivity;
import com.fentalor.stock.module.quote.search.view.StockFlowLayout;
import com.yx.quote.domainmodel.model.Stock;

import java.util.Collections;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import stockcache.StockCacheManager;

@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {
    /**
     * Only the key_search_type test fills this, so closeSearch pauses, stops and destroys just
     * that activity; the other tests' activities are not torn down here.
     */
    private ActivityController<SearchActivity> usSearch;

    @After
    public void closeSearch() {
        if (usSearch != null) {
            usSearch.pause().stop().destroy();
        }
    }

    @Test
    public void searchOpensWithTheHistoryRow() throws Exception {
        TestSupport.pointAtStandIn();
        // Saved before buildActivity, so the history exists when the screen starts; the first row
        // of layout_fund must then be the flow layout titled search_history.
        StockCacheManager.getInstance().saveHistoryStocks(Collections.singletonList(Stock.newStock("hk", "00700", "Tencent Holdings")));
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        RecyclerView list = search.findViewById(R.id.layout_fund);
        waitFor(() -> list.getChildCount() > 0);
        StockFlowLayout history = list.getChildAt(0).findViewById(R.id.layout_stock_flow);
        assertEquals(search.getString(R.string.search_history),
                ((TextView) history.findViewById(R.id.flow_title)).getText().toString());
    }

    @Test
    public void theNavigationConfigOpensTheUsAndAShareMarketsToTheSearch() throws Exception {
        TestSupport.pointAtStandIn();
        TestSupport.loadNavigationConfig();
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        RecyclerView list = search.findViewById(R.id.recycler_view);
        ((EditText) search.findViewById(R.id.search_key_et)).setText("Apple");
        // The first row's code must become AAPL.US, and after the second setText it must become
        // 600519.SH, so the list has to follow the latest text and not only the first.
        waitFor(() -> list.getChildCount() > 0 && "AAPL.US".equals(code(list)));
        ((EditText) search.findViewById(R.id.search_key_et)).setText("Moutai");
        waitFor(() -> list.getChildCount() > 0 && "600519.SH".equals(code(list)));
    }

    @Test
    public void aTappedResultOfTheUsOnlySearchOpensItsDetailPage() throws Exception {
        TestSupport.pointAtStandIn();
        TestSupport.logIn("69310001");
        usSearch = Robolectric.buildActivity(SearchActivity.class,
                new Intent(Intent.ACTION_VIEW).putExtra("key_search_type", 3)).setup();
        SearchActivity search = usSearch.get();
        RecyclerView list = search.findViewById(R.id.recycler_view);
        ((EditText) search.findViewById(R.id.search_key_et)).setText("Apple");
        waitFor(() -> list.getChildCount() > 0 && "AAPL.US".equals(code(list)));
        list.getChildAt(0).performClick();
        // Robolectric does not start the next activity; its shadow records the Intent, which is
        // read here to check the target class.
        assertEquals(StockDetailActivity.class.getName(),
                shadowOf(search).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Returns null when the first row has no tv_code view, so the waitFor conditions stay false on
     * rows of other kinds instead of throwing.
     */
    private static String code(RecyclerView list) {
        TextView code = list.getChildAt(0).findViewById(R.id.tv_code);
        return code == null ? null : code.getText().toString();
    }
}
