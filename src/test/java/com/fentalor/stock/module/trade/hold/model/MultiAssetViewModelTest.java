/*
 * Drives MultiAssetViewModel against the trade server and checks the asset summary it publishes
 * through its assets() and loading() holders. One test opens a trade account first, loads the
 * default summary, checks that the totals add up, then reloads the summary in USD. The other test
 * shows that a login with no trade account, or a model after dispose, publishes no summary and
 * ends with loading false. Every check polls with waitFor, because the loads complete
 * asynchronously.
 */
package com.fentalor.stock.module.trade.hold.model;

import static com.fentalor.stock.TestSupport.logIn;
import static com.fentalor.stock.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.fentalor.stock.TestSupport;
import com.fentalor.stock.module.trade.api.TradeLoader;
import com.fentalor.stock.module.trade.api.response.AssetsResponse;
import com.fentalor.stock.utils.PasswordEncryptor;

import java.math.BigDecimal;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import io.reactivex.rxjava3.observers.TestObserver;

@RunWith(RobolectricTestRunner.class)
public class MultiAssetViewModelTest {

    @Before
    public void pointAtStandIn() throws Exception {
        TestSupport.pointAtStandIn();
    }

    @Test
    public void loadsTheUsersSummaryFromTheTradeServer() throws Exception {
        logIn("61280001");
        // openAccount must finish before the model loads; without it the server has no trade
        // account for this login, and the summary stays null as in the second test.
        TestObserver<?> open = TradeLoader.get().openAccount(PasswordEncryptor.encrypt("123456")).test();
        waitFor(() -> open.values().size() > 0);

        MultiAssetViewModel model = new MultiAssetViewModel();
        // Passing null asks for the default currency, which the assertion below shows to be HKD.
        model.loadAssets(null);
        waitFor(() -> model.assets().getValue() != null);
        AssetsResponse summary = model.assets().getValue();
        assertEquals("HKD", summary.getCurrency());
        assertEquals(Boolean.FALSE, model.loading().getValue());

        AssetsResponse.TotalData totals = summary.getTotalData();
        assertEquals("1000000.00", totals.getCashBalance());
        BigDecimal stocks = new BigDecimal(totals.getTotalStockMarketValueLocal());
        assertTrue(stocks.signum() > 0);
        // The check is exact decimal arithmetic: cash of 1000000.00 plus a positive stock value
        // must equal the reported total. BigDecimal.equals also compares scale, so the total must
        // carry the same number of decimal places.
        assertEquals(new BigDecimal(totals.getCashBalance()).add(stocks), new BigDecimal(totals.getTotalAssetLocal()));
        // Cash, then the stocks of each currency held (hk, sh/sz, us in the stock table)
        assertEquals(4, summary.getAssetKindDetailList().size());

        model.loadAssets("USD");
        // The wait keys on the currency field, because the holder keeps the HKD summary until the
        // USD one replaces it.
        waitFor(() -> "USD".equals(model.assets().getValue().getCurrency()));
        // The same cash expressed in USD must come out numerically below the HKD amount.
        assertTrue(new BigDecimal(model.assets().getValue().getTotalData().getCashBalance())
                .compareTo(new BigDecimal(totals.getCashBalance())) < 0);
    }

    @Test
    public void noSummaryWithoutATradeAccountOrAfterDispose() throws Exception {
        logIn("61280002");
        MultiAssetViewModel model = new MultiAssetViewModel();
        model.loadAssets(null);
        // With no trade account no summary arrives, so the wait is on loading turning false
        // instead.
        waitFor(() -> Boolean.FALSE.equals(model.loading().getValue()));
        assertNull(model.assets().getValue());

        model.dispose();
        model.loadAssets(null);
        // Idling the main looper runs any work posted after dispose, so the loading check reads
        // the final value.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Boolean.FALSE, model.loading().getValue());
    }
}
