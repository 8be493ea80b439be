/*
 * Exercises the hong kong ETF screens under Robolectric against the BackendServer address. The
 * main screen lists a category with its sub-categories, and tapping one opens ETFRankActivity
 * carrying the market and category code. The rank screen's tabs switch between a sub-category and
 * the whole category, and a failed first load shows an error view whose tap loads again.
 * pointAtStandIn runs before every test; closeRank destroys the rank controller if a test stored
 * it in the field.
 */
package com.fentalor.stock.module.quote.market;

import static com.fentalor.stock.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fentalor.stock.R;
import com.yx.basic.common.AppConnEnvMgr;
import com.yx.basic.model.setting.GlobalSettingManager;


import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class EtfMainActivityTest {
    /**
     * Set only where a test assigns the field, so closeRank has something to destroy only after
     * such a test.
     */
    private ActivityController<ETFRankActivity> rank;

    @Before
    public void pointAtStandIn() throws Exception {
        // Sets the server address, then switches the environment to index 0. The failure test
        // repeats this pair by hand to move to another address.
        System.setProperty(AppConnEnvMgr.SERVER_PROPERTY, BackendServer.shared().url());
        GlobalSettingManager.get().switchEnvSetting(0);
    }

    @After
    public void closeRank() {
        if (rank != null) {
            rank.pause().stop().destroy();
        }
    }

    @Test
    public void listsTheHotEtfCategoriesAndOpensTheRankOfOne() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EtfMainActivity.class)
                .putExtra("key_intent_market", "hk");
        EtfMainActivity activity = Robolectric.buildActivity(EtfMainActivity.class, intent).setup().visible().get();
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        // the category and its two sub-categories
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 3);
        // Lays the list out so that holders for positions 0 to 2 are bound before they are read.
        layOut(list);

        View title = list.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("Hong Kong Equity", ((TextView) title.findViewById(R.id.title_tag)).getText().toString());
        // the sub-categories, by change
        View tech = list.findViewHolderForAdapterPosition(1).itemView;
        // The order of the sub-categories depends on their change, so Technology sits at position
        // 1 or 2. When position 1 is not Technology the test takes position 2, and the assertion
        // that follows confirms the choice.
        if (!"Technology".equals(((TextView) tech.findViewById(R.id.tv_etf_name)).getText().toString())) {
            tech = list.findViewHolderForAdapterPosition(2).itemView;
        }
        assertEquals("Technology", ((TextView) tech.findViewById(R.id.tv_etf_name)).getText().toString());
        tech.performClick();

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(ETFRankActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("hk", next.getStringExtra("key_intent_market"));
        // Tapping the sub-category passes its parent category's code, "HKEQ", as the first code.
        assertEquals("HKEQ", next.getStringExtra("key_intent_first_code"));
        // the sub-category's tab, beside "All" and the other one, lists its ETF alone
        ETFRankActivity rank = Robolectric.buildActivity(ETFRankActivity.class, next).setup().visible().get();
        RecyclerView tabs = rank.findViewById(R.id.tab_layout);
        waitFor(() -> tabs.getAdapter() != null && tabs.getAdapter().getItemCount() == 3);
        RecyclerView etfs = rank.findViewById(R.id.recycler_view);
        waitFor(() -> etfs.getAdapter().getItemCount() == 1);
        layOut(etfs);
        assertEquals("CSOP Hang Seng TECH ETF", ((TextView) etfs.findViewHolderForAdapterPosition(0).itemView
                .findViewById(R.id.tv_name)).getText().toString());
    }

    @Test
    public void theAllTabListsTheWholeCategoryAgainAfterASubCategory() throws Exception {
        // Starting with "key_intent_second" set to HKTECH selects that sub-category's tab, so the
        // list begins with its single ETF.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ETFRankActivity.class)
                .putExtra("key_intent_market", "hk").putExtra("key_intent_first_code", "HKEQ")
                .putExtra("key_intent_second", "HKTECH");
        rank = Robolectric.buildActivity(ETFRankActivity.class, intent).setup().visible();
        RecyclerView tabs = rank.get().findViewById(R.id.tab_layout);
        RecyclerView etfs = rank.get().findViewById(R.id.recycler_view);
        waitFor(() -> tabs.getAdapter() != null && tabs.getAdapter().getItemCount() == 3);
        waitFor(() -> etfs.getAdapter().getItemCount() == 1);
        // The tabs are laid out so that position 0, the "All" tab, has a bound holder to click.
        layOut(tabs);
        tabs.findViewHolderForAdapterPosition(0).itemView.performClick();
        // the category's two ETFs
        waitFor(() -> etfs.getAdapter().getItemCount() == 2);
    }

    /**
     * Measures and lays out at exactly 1080×1920, enough room for every row these lists hold.
     */
    private static void layOut(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 1920);
    }
    @Test
    public void aFailedLoadShowsTheErrorViewWhoseTapLoadsAgain() throws Exception {
        // no server at the address at first
        System.setProperty(AppConnEnvMgr.SERVER_PROPERTY, "http://127.0.0.1:1");
        GlobalSettingManager.get().switchEnvSetting(0);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EtfMainActivity.class)
                .putExtra("key_intent_market", "hk");
        EtfMainActivity activity = Robolectric.buildActivity(EtfMainActivity.class, intent).setup().visible().get();
        // The test watches the parent of tv_error, the container it shows and hides as a whole.
        View error = ((View) activity.findViewById(R.id.tv_error).getParent());
        waitFor(() -> error.getVisibility() == View.VISIBLE);

        // The address is pointed back at BackendServer before the tap, so the reload can succeed.
        pointAtStandIn();
        error.performClick();
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        // Done only when rows have arrived and the error view is no longer visible.
        waitFor(() -> list.getAdapter().getItemCount() > 0 && error.getVisibility() != View.VISIBLE);
    }
}
