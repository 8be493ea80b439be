package com.fentalor.stock.module.quote.market;

import static com.fentalor.stock.TestSupport.pointAtStandIn;
import static com.fentalor.stock.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.fentalor.stock.R;
import com.fentalor.stock.enter.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CNSharesFragmentTest {
    private ActivityController<MainActivity> controller;

    @Before
    public void setUp() throws Exception {
        pointAtStandIn();
    }

    @After
    public void tearDown() {
        if (controller != null) {
            controller.destroy();
        }
    }

    @Test
    public void connectPageShowsTheDaysFlowsAndRanksTheConnectStocksOfAPickedDay() throws Exception {
        controller = Robolectric.buildActivity(MainActivity.class).setup().visible();
        MainActivity main = controller.get();
        main.findViewById(R.id.radio_market).performClick();
        Fragment market = main.getSupportFragmentManager().findFragmentByTag("market");
        ((ViewPager) market.getView().findViewById(R.id.view_pager)).setCurrentItem(1);
        waitFor(() -> find(market, CNSharesFragment.class) != null);
        View page = find(market, CNSharesFragment.class).getView();

        TextView northbound = page.findViewById(R.id.layout_a_shares).findViewById(R.id.plate_item_price_tv);
        waitFor(() -> northbound.getText().length() > 0);
        TextView time = page.findViewById(R.id.time_tv);
        assertTrue(time.getText().toString().startsWith("Updated "));
        // the K-line's legend shows the newest day of the series
        waitFor(() -> textsOf(page.findViewById(R.id.layout_capital_flow)).matches(".*Daily net flow  \\d{8} .*"));

        // the northbound button's tabs: flows first, ranked by net amount
        RankByFlowsFragment flows = find(market, RankByFlowsFragment.class);
        RecyclerView rows = flows.getView().findViewById(R.id.recycler_view);
        layOut(rows);
        waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getItemCount() == 6);
        layOut(rows);
        // five connect stocks of the table, then the footer of the last page
        assertEquals("No more", ((TextView) rows.findViewHolderForAdapterPosition(5).itemView).getText().toString());

        flows.getView().findViewById(R.id.tv_date).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        ListView list = findList(picker.getWindow().getDecorView());
        assertEquals(30, list.getAdapter().getCount());
        String second = list.getAdapter().getItem(1).toString();
        list.performItemClick(null, 1, 1);
        assertEquals(second.substring(5), ((TextView) flows.getView().findViewById(R.id.tv_date)).getText().toString());
        waitFor(() -> rows.getAdapter().getItemCount() == 6);
    }

    private static void layOut(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 1920);
    }

    private static ListView findList(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                ListView found = findList(((android.view.ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The first fragment of the class under the given one. */
    @SuppressWarnings("unchecked")
    static <T extends Fragment> T find(Fragment parent, Class<T> cls) {
        List<Fragment> children = parent.getChildFragmentManager().getFragments();
        for (Fragment child : children) {
            if (cls.isInstance(child)) {
                return (T) child;
            }
            T found = child.isAdded() ? find(child, cls) : null;
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The texts under the view, joined. */
    static String textsOf(View view) {
        if (view instanceof TextView) {
            return ((TextView) view).getText() + " ";
        }
        StringBuilder texts = new StringBuilder();
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                texts.append(textsOf(((android.view.ViewGroup) view).getChildAt(i)));
            }
        }
        return texts.toString();
    }
}
