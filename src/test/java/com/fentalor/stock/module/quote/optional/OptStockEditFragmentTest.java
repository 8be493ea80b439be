/*
 * Checks the stock edit page on a signed-out watchlist whose group 0 is set to AAPL, 00700 and
 * MSFT, with 00700 preselected through the intent. The test moves the last row to the top and
 * deletes the selection after confirming, reading the stored group back from OptStockManager after
 * each step. The main looper is idled after each click so that posted work runs before the
 * asserts. Each test starts and stops its own BackendServer, as in the intraday test.
 */
package com.fentalor.stock.module.quote.optional;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import org.robolectric.RuntimeEnvironment;

import com.fentalor.stock.R;
import com.yx.basic.common.SingleManager;
import com.yx.quote.domainmodel.model.Stock;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import backend.BackendServer;

import com.yx.basic.common.AppConnEnvMgr;
import com.yx.basic.model.setting.GlobalSettingManager;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import optstock.OptStockManager;

@RunWith(RobolectricTestRunner.class)
public class OptStockEditFragmentTest {
    private BackendServer server;

    @Before
    public void pointAtStandIn() throws Exception {
        server = BackendServer.start(0);
        System.setProperty(AppConnEnvMgr.SERVER_PROPERTY, server.url());
        GlobalSettingManager.get().switchEnvSetting(0);
    }

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void editPageMovesToTopAndDeletesTheSelectedStock() {
        SingleManager.getUserInfo().clearUserInfo();
        OptStockManager manager = SingleManager.getOptStockManager();
        // The stored order is AAPL, 00700, MSFT at positions 0, 1 and 2.
        manager.resetStocks(0, List.of(Stock.newStock("usAAPL"), Stock.newStock("hk00700"), Stock.newStock("usMSFT")));

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OptStockEditActivity.class)
                .putExtra("key_group_id", 0)
                .putExtra("key_stock_id", "hk00700");
        OptStockEditActivity activity = Robolectric.buildActivity(OptStockEditActivity.class, intent).setup().get();
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        // The list must be laid out before view holders can be looked up by position.
        layout(list);
        TextView delete = activity.findViewById(R.id.delete);
        assertEquals(activity.getString(R.string.optionalStockManager_deleteWithNumber, 1), delete.getText().toString());

        // "Top" on the last row puts that stock first in the stored group.
        list.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.tv_to_top).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // After the move the stored order is MSFT, AAPL, 00700.
        assertEquals("usMSFT", manager.getStocks(0).get(0).getId());

        // Deleting after the confirm removes only the selected stock.
        delete.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        List<Stock> stocks = manager.getStocks(0);
        // Removing the selected 00700 from MSFT, AAPL, 00700 leaves MSFT then AAPL, with the move
        // to the top kept.
        assertEquals(2, stocks.size());
        assertEquals("usMSFT", stocks.get(0).getId());
        assertEquals("usAAPL", stocks.get(1).getId());
        // With nothing left selected, the delete button is disabled.
        assertFalse(delete.isEnabled());
    }

    /**
     * Lays out the view at an exact 1080x1920 px, so a RecyclerView binds the rows that fit.
     */
    private static void layout(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 1920);
    }
}
