/*
 * Checks that the main activity's watchlist ends with two entries: the search button starts
 * SearchActivity for group 0, and the picture search button starts PictureToLoadStockActivity. The
 * server is pointed at inside the test, and close() destroys the activity if one was built.
 */
package com.fentalor.stock.module.quote.optional;

import static com.fentalor.stock.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.fentalor.stock.R;
import com.fentalor.stock.TestSupport;
import com.fentalor.stock.enter.MainActivity;
import com.fentalor.stock.module.quote.search.PictureToLoadStockActivity;
import com.fentalor.stock.module.quote.search.SearchActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class WatchlistSearchEntriesTest {
    private ActivityController<MainActivity> controller;

    @After
    public void close() {
        if (controller != null) {
            controller.destroy();
        }
    }

    @Test
    public void watchlistEndsWithEntriesToSearchForStocksAndToReadThemFromAPhoto() throws Exception {
        TestSupport.pointAtStandIn();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        View container = main.findViewById(R.id.opt_stock_container);
        // The buttons are added only once the list has been shown, so the test polls for
        // btn_search first.
        waitFor(() -> container.findViewById(R.id.btn_search) != null);
        container.findViewById(R.id.btn_search).performClick();
        Intent search = shadowOf(main).getNextStartedActivity();
        assertEquals(SearchActivity.class.getName(), search.getComponent().getClassName());
        // The main watchlist's search carries group id 0, where the holdings tab's carries 4.
        assertEquals(0, search.getIntExtra("group_id", -1));
        container.findViewById(R.id.btn_picture_search).performClick();
        assertEquals(PictureToLoadStockActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }
}
