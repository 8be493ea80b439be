/*
 * Each test starts from a broker holding page reached the way a user would reach it. MainActivity
 * loads the broker names, EconomicActivity lists the five brokers of Tencent, and a tap on the
 * first row builds EconomicDetailActivity. The names of the first two rows are stored so the tests
 * can compare them with tv_broker_name while stepping between brokers. The second test pages
 * through the holding history using the view model.
 */
package com.fentalor.stock.module.quote.stockquote;

import static com.fentalor.stock.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fentalor.stock.R;
import com.fentalor.stock.TestSupport;
import com.fentalor.stock.enter.MainActivity;
import com.yx.quote.domainmodel.model.Stock;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import broker.BrokerNameResolver;

@RunWith(RobolectricTestRunner.class)
public class EconomicDetailActivityTest {
    private ActivityController<MainActivity> main;
    private ActivityController<EconomicActivity> brokers;
    private ActivityController<EconomicDetailActivity> controller;
    /**
     * Filled in setUp from the broker list's first column: index 0 holds the broker that is
     * opened, index 1 the next one.
     */
    private final String[] names = new String[2];

    /** The main screen loads the brokers' names; the broker page lists the stock's brokers; a row opens the first. */
    @Before
    public void openTheFirstBrokersHolding() throws Exception {
        TestSupport.pointAtStandIn();
        main = Robolectric.buildActivity(MainActivity.class).setup();
        // A name for broker 1000 is taken as the sign that the names are loaded before the broker
        // page is built.
        waitFor(() -> BrokerNameResolver.getInstance().getBrokerName("1000") != null);
        EconomicActivity.launch(main.get(), Stock.newStock("hk", "00700", "Tencent Holdings"), 0);
        // Robolectric records the Intent that launch starts; the activity is built here by hand
        // from it.
        brokers = Robolectric.buildActivity(EconomicActivity.class, shadowOf(main.get()).getNextStartedActivity()).setup();
        waitFor(() -> {
            RecyclerView list = brokers.get().findViewById(R.id.economic_recycler);
            return list != null && list.getAdapter().getItemCount() == 5;
        });
        RecyclerView list = brokers.get().findViewById(R.id.economic_recycler);
        list.measure(0, 0);
        // Layout creates the row holders read below; without it, findViewHolderForAdapterPosition
        // returns null.
        list.layout(0, 0, 1000, 3000);
        for (int row = 0; row < 2; row++) {
            names[row] = ((TextView) list.findViewHolderForAdapterPosition(row).itemView
                    .findViewById(R.id.tv_profile_col1)).getText().toString();
        }
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        controller = Robolectric.buildActivity(EconomicDetailActivity.class,
                shadowOf(brokers.get()).getNextStartedActivity()).setup();
    }

    @After
    public void closeTheScreens() {
        // Destroyed in the reverse order of opening. A null controller, left by a setUp that
        // failed early, is skipped.
        for (ActivityController<?> screen : new ActivityController<?>[]{controller, brokers, main}) {
            if (screen != null) {
                screen.destroy();
            }
        }
    }

    private int rows() {
        RecyclerView list = controller.get().findViewById(R.id.rv_list);
        return list.getAdapter().getItemCount();
    }

    private String broker() {
        return ((TextView) controller.get().findViewById(R.id.tv_broker_name)).getText().toString();
    }

    @Test
    public void theBrokersHoldingShowsByDayAndStepsToTheNextAndPreviousBroker() throws Exception {
        EconomicDetailActivity activity = controller.get();
        assertEquals(names[0], broker());
        assertTrue(names[0].startsWith("Broker "));
        waitFor(() -> rows() == 20);
        waitFor(() -> !((TextView) activity.findViewById(R.id.tv_price)).getText().toString().equals(""));
        assertEquals("Tencent Holdings", ((TextView) activity.findViewById(R.id.tv_stock_name)).getText().toString());

        // On the first broker, previous keeps names[0], so stepping does not wrap around to the
        // last broker.
        activity.findViewById(R.id.iv_prev).performClick();
        assertEquals(names[0], broker());
        activity.findViewById(R.id.iv_next).performClick();
        assertEquals(names[1], broker());
        // Waits for the second broker's 20 rows and for index 1 before stepping back, so the back
        // step starts from a settled page.
        waitFor(() -> rows() == 20 && activity.viewModel.getCurrentIndex() == 1);
        activity.findViewById(R.id.iv_prev).performClick();
        assertEquals(names[0], broker());
    }

    @Test
    public void theNextPageHoldsTheOlderDaysUntilNoneAreLeft() throws Exception {
        EconomicDetailActivity activity = controller.get();
        waitFor(() -> rows() == 20);
        assertTrue(activity.viewModel.getHistoryData().getValue().isHasMore());
        // Row 19 is the last of the first page of 20. Loading the next page adds 10 rows, and row
        // 20 must be older than row 19.
        int newestOfFirstPage = activity.viewModel.getHoldList().get(19).getDate();
        activity.viewModel.loadHistory(true);
        waitFor(() -> rows() == 30);
        assertTrue(activity.viewModel.getHoldList().get(20).getDate() < newestOfFirstPage);
        // After that page hasMore is false, so the 30 rows are the whole history.
        assertFalse(activity.viewModel.getHistoryData().getValue().isHasMore());
    }
}
