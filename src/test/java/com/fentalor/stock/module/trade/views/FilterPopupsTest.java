/*
 * Checks DateFilterPopup's custom-range validation and SearchStockPopup's search-and-pick. Each
 * test gets a fresh host Activity from the Before method. The first test builds the date popup
 * with a 365-day cap and tries a reversed range, a range that is too long and a valid one. The
 * second types a name, clicks the first result and reads the StockEvent posted on the app's Rx
 * bus.
 */
package com.fentalor.stock.module.trade.views;

import static com.fentalor.stock.TestSupport.logIn;
import static com.fentalor.stock.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fentalor.stock.R;
import com.fentalor.stock.TestSupport;
import com.yx.basic.common.SingleManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import event.StockEvent;
import io.reactivex.rxjava3.observers.TestObserver;

/** The order records' date and stock filters. */
@RunWith(RobolectricTestRunner.class)
public class FilterPopupsTest {
    /**
     * Created before each test and destroyed after it.
     */
    private ActivityController<Activity> host;

    @Before
    public void pointAtStandIn() throws Exception {
        TestSupport.pointAtStandIn();
        host = Robolectric.buildActivity(Activity.class).setup();
    }

    @After
    public void close() throws Exception {
        // the watchlist answers to the login land before the main looper is reset
        long settled = System.currentTimeMillis() + 1000;
        // The deadline is fixed once, so waitFor returns after about one second whatever else runs
        // in the meantime.
        waitFor(() -> System.currentTimeMillis() > settled);
        host.destroy();
    }

    @Test
    public void aCustomRangeMustStartFirstAndSpanAtMostAYear() throws Exception {
        List<Date[]> confirmed = new ArrayList<>();
        Activity activity = host.get();
        // The popup is built with a 365-day cap, an error on an empty range and a tip on a
        // reversed range. The confirmed list records each accepted start and end pair.
        DateFilterPopup popup = new DateFilterPopup.Builder(activity)
                .setQuickItems(3, Arrays.asList(activity.getResources().getStringArray(R.array.order_date_filter)))
                .setMaxRange(365, TimeUnit.DAYS)
                .setErrorOnEmpty(true)
                .setReverseRangeTip(true)
                .setConfirmButton("OK", 16, R.color.white, R.drawable.shape_btn_positive,
                        (index, name, start, end) -> confirmed.add(new Date[]{start, end}))
                .build();
        popup.setDateLimits(null, null, false);
        popup.selectQuickOrDates(6, null, null).showAsDropDown(activity.getWindow().getDecorView());
        View content = popup.getContentView();
        TextView from = content.findViewById(R.id.range_from);
        TextView to = content.findViewById(R.id.range_to);

        from.performClick();
        from.setText("2026-06-01");
        to.setText("2026-05-01");
        // A start one month after the end fails the reverse check and posts its toast, and nothing
        // is confirmed.
        content.findViewById(R.id.btn_confirm).performClick();
        assertEquals("The start date is after the end date", ShadowToast.getTextOfLatestToast());

        from.setText("2025-04-30");
        // The new start makes the span 366 days, one more than the 365-day cap.
        content.findViewById(R.id.btn_confirm).performClick();
        assertEquals("The range may not be longer than 1 year", ShadowToast.getTextOfLatestToast());
        assertTrue(confirmed.isEmpty());

        // Moving the start one day later makes the span exactly 365 days, which is accepted.
        from.setText("2025-05-01");
        content.findViewById(R.id.btn_confirm).performClick();
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT);
        // The confirmed range covers whole days: the start is set to 00:00:00 and the end to
        // 23:59:59.
        assertEquals("2025-05-01 00:00:00", format.format(confirmed.get(0)[0]));
        assertEquals("2026-05-01 23:59:59", format.format(confirmed.get(0)[1]));
        // A valid confirm also dismisses the popup.
        assertFalse(popup.isShowing());
    }

    @Test
    public void aStockFoundByItsNameBecomesTheFilter() throws Exception {
        logIn("72010003");
        // The test subscribes before the popup opens so it cannot miss the event posted on a pick,
        // and disposes the subscription at the end because the bus outlives the test.
        TestObserver<StockEvent> picked = SingleManager.getRxBus().toObservable(StockEvent.class).test();
        Activity activity = host.get();
        SearchStockPopup popup = new SearchStockPopup(null, activity, false, new String[]{"hk", "us"}, null);
        popup.showAsDropDown(activity.getWindow().getDecorView());
        View content = popup.getContentView();
        assertEquals("All stocks", ((TextView) content.findViewById(R.id.checkbox_all)).getText().toString());

        ((TextView) content.findViewById(R.id.search_key_et)).setText("Tencent");
        RecyclerView results = content.findViewById(R.id.recycler_view);
        waitFor(() -> results.getAdapter().getItemCount() > 0 && results.getChildCount() > 0);
        results.getChildAt(0).performClick();
        waitFor(() -> picked.values().size() > 0);
        // The first result for the name is stock 00700, and picking it closes the popup.
        assertEquals("00700", picked.values().get(0).getStock().getCode());
        assertFalse(popup.isShowing());
        picked.dispose();
    }
}
