/*
 * Follows a warrant from the WarrantActivity list into the profile tab of its StockDetailActivity
 * and checks the profile against the warrant's own fields. It then checks that tapping the
 * underlying's name opens the detail page of the underlying stock. open builds, sets up and shows
 * each activity and records its controller, so tearDown destroys every one in the order opened.
 * The warrant list is measured and laid out by hand so its first row gets a view holder to click.
 * text returns null for a missing view, which lets waits tell an uninflated view apart from the
 * "--" placeholder.
 */
package com.fentalor.stock.module.quote.stockquote.port.fragment;

import static com.fentalor.stock.TestSupport.logIn;
import static com.fentalor.stock.TestSupport.pointAtStandIn;
import static com.fentalor.stock.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fentalor.stock.R;
import com.fentalor.stock.module.quote.stockquote.StockDetailActivity;
import com.fentalor.stock.module.quote.warrant.WarrantActivity;
import com.fentalor.stock.module.quote.warrant.adapter.WarrantAdapter;
import com.fentalor.stock.module.quote.warrant.api.bean.WarrantStock;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

/** A warrant's detail page, opened from the warrant list: its terms against its underlying's quote. */
@RunWith(RobolectricTestRunner.class)
public class InlineProfileFragmentTest {
    /**
     * Every activity a test opens, destroyed together after it; a list because this test opens
     * two.
     */
    private final List<ActivityController<?>> controllers = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        pointAtStandIn();
    }

    @After
    public void tearDown() {
        for (ActivityController<?> controller : controllers) {
            controller.destroy();
        }
    }

    private <T extends Activity> T open(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup().visible();
        controllers.add(controller);
        return controller.get();
    }

    private static String text(Activity activity, int id) {
        TextView view = activity.findViewById(id);
        return view == null ? null : view.getText().toString();
    }

    @Test
    public void aWarrantsProfileShowsItsTermsAndItsUnderlyingWhoseNameOpensIt() throws Exception {
        logIn("78510001");
        WarrantActivity warrants = open(WarrantActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), WarrantActivity.class).putExtra("key_code", "00700"));
        RecyclerView list = warrants.findViewById(R.id.recycler_view);
        // Gives the list a fixed 1400 by 1600 pixel size and lays it out, so
        // findViewHolderForAdapterPosition(0) has a bound row to click.
        list.measure(View.MeasureSpec.makeMeasureSpec(1400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1400, 1600);
        // Waits until the adapter holds its first warrant, then keeps that warrant as the source
        // of expected values.
        waitFor(() -> ((WarrantAdapter) list.getAdapter()).getWarrantAt(0) != null);
        WarrantStock warrant = ((WarrantAdapter) list.getAdapter()).getWarrantAt(0);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        // The intent recorded by the click is passed to open, so the detail page starts with
        // exactly the extras the list set.
        Intent opened = shadowOf(warrants).getNextStartedActivity();

        StockDetailActivity detail = open(StockDetailActivity.class, opened);
        // "--" is shown until the quote arrives, so the profile tab is opened only after a real
        // price.
        waitFor(() -> !"--".equals(text(detail, R.id.stock_detail_price)));
        detail.findViewById(R.id.stock_tab_profile).performClick();
        // text is null until the profile views exist, so the null check has to come before the
        // comparisons with "--".
        waitFor(() -> text(detail, R.id.tv_issuer) != null && !"--".equals(text(detail, R.id.tv_issuer))
                && !"--".equals(text(detail, R.id.tv_change_control)));
        assertEquals(warrant.code, text(detail, R.id.tv_stock_code));
        assertEquals(warrant.name, text(detail, R.id.tv_stock_name));
        assertEquals(warrant.issuer, text(detail, R.id.tv_issuer));
        assertEquals("Tencent Holdings", text(detail, R.id.tv_name_control));
        // the strike bounds the band it pays in, from above or below
        String ceil = text(detail, R.id.tv_price_ceil);
        String floor = text(detail, R.id.tv_price_floor);
        // Passes when either bound equals the strike; each side is checked for "--" before parsing
        // so parseDouble never sees it, and the failure message carries both raw values.
        assertTrue(ceil + " " + floor, !"--".equals(floor) && Double.parseDouble(floor) == warrant.strike
                || !"--".equals(ceil) && Double.parseDouble(ceil) == warrant.strike);
        assertNotEquals("--", text(detail, R.id.tv_deadline));
        // String order matches date order only because both dates share one zero-padded layout,
        // for example "2025-06-30" before "2025-07-02"; tv_deadline must come before tv_date_come.
        assertTrue(text(detail, R.id.tv_deadline).compareTo(text(detail, R.id.tv_date_come)) < 0);

        // Tapping the underlying's name records an intent for the hk 00700 detail page, read back
        // from the shadow.
        detail.findViewById(R.id.tv_name_control).performClick();
        Intent underlying = shadowOf(detail).getNextStartedActivity();
        assertEquals(StockDetailActivity.class.getName(), underlying.getComponent().getClassName());
        assertEquals("hk", underlying.getStringExtra("KEY_MARKET"));
        assertEquals("00700", underlying.getStringExtra("KEY_CODE"));
    }
}
