/*
 * Checks the group editor against the server through TestSupport: a group added on the groups tab
 * is read back after signing in again and gets its own watchlist tab, a rename shows in its row,
 * and the add-to-group dialog lists groups by name. Each test signs in and waits until the single
 * default group has been read, before it changes any group. logInWithGroupTech() bundles that wait
 * with adding "Tech" for the second and third tests.
 */
package com.fentalor.stock.module.quote.optional;

import static com.fentalor.stock.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.fentalor.stock.R;
import com.fentalor.stock.TestSupport;
import com.fentalor.stock.enter.MainActivity;
import com.yx.basic.common.SingleManager;
import com.yx.basic.model.optstock.OptGroup;
import com.yx.quote.domainmodel.model.Stock;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import optstock.OptStockManager;

@RunWith(RobolectricTestRunner.class)
public class OptStockGroupEditFragmentTest {
    @Before
    public void setUp() throws Exception {
        TestSupport.pointAtStandIn();
    }

    @Test
    public void groupAddedOnTheGroupsTabIsKeptOnTheServer() throws Exception {
        // The navigation config is loaded first, since the groups tab's add-group entry is checked
        // further down.
        TestSupport.loadNavigationConfig();
        OptStockManager manager = SingleManager.getOptStockManager();
        TestSupport.logIn("61320001");
        // One group with a name means the user's watchlist has arrived, so the group added later
        // is not replaced by that read.
        waitFor(() -> manager.getGroupList().size() == 1 && manager.getGroupList().get(0).getName() != null);

        OptStockEditActivity activity = Robolectric.buildActivity(OptStockEditActivity.class).setup().get();
        activity.findViewById(R.id.tv_edit_groups).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // OPTIONAL_CUSTOM offers adding a group
        assertEquals(View.VISIBLE, activity.findViewById(R.id.update_group_layout).getVisibility());
        activity.findViewById(R.id.tv_update_group).performClick();
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.et_content)).setText("Tech");
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm).performClick();
        // The half-second idle lets the add request reach the server before the user signs out.
        TestSupport.idleFor(500);

        // Signing in again reads the groups back from the server.
        SingleManager.getUserInfo().clearUserInfo();
        // After signing out only one group remains locally, so the second group seen after the
        // login must come from the server.
        waitFor(() -> manager.getGroupList().size() == 1);
        TestSupport.logIn("61320001");
        waitFor(() -> manager.getGroupList().size() == 2);
        List<OptGroup> groups = manager.getGroupList();
        // The server's id for the new group is 11, and the same id is expected in the tab's list
        // fragment arguments.
        assertEquals(11, groups.get(1).getId());
        assertEquals("Tech", groups.get(1).getName());

        // the watchlist page shows the group's stocks on its own tab
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        ViewGroup tabs = main.get().findViewById(R.id.layout_group_tabs);
        // Tab 1, right after the first tab, carries the new group's name.
        assertEquals("Tech", ((TextView) tabs.getChildAt(1)).getText().toString());
        tabs.getChildAt(1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The list fragment is reached through the fragment tagged "price" and its
        // OptStockContainerFragment child; list stays null if none is found.
        Fragment list = null;
        for (Fragment page : main.get().getSupportFragmentManager().findFragmentByTag("price")
                .getChildFragmentManager().getFragments()) {
            if (page instanceof OptStockContainerFragment) {
                list = page.getChildFragmentManager().findFragmentById(R.id.opt_stock_container);
            }
        }
        assertEquals(11, list.getArguments().getInt("group_id"));
        // Destroys the main activity, which this test builds without keeping it in a field.
        main.destroy();
    }

    @Test
    public void aRenamedGroupsRowShowsTheNewName() throws Exception {
        logInWithGroupTech("830001");

        OptStockEditActivity activity = Robolectric.buildActivity(OptStockEditActivity.class).setup().visible().get();
        activity.findViewById(R.id.tv_edit_groups).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1600);
        // Position 1, the second row, is the group added by logInWithGroupTech() after the default
        // one.
        View row = list.findViewHolderForAdapterPosition(1).itemView;
        row.findViewById(R.id.tv_rename).performClick();
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.et_content)).setText("Chips");
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Laid out again so the row rebound after the rename is the one whose name is read.
        list.layout(0, 0, 1080, 1600);
        assertEquals("Chips", ((TextView) list.findViewHolderForAdapterPosition(1).itemView
                .findViewById(R.id.tv_group_name)).getText().toString());
    }

    @Test
    public void addToGroupListsTheGroupsByTheirNames() throws Exception {
        // addStock is chained on the returned manager, after the "Tech" group has been added.
        logInWithGroupTech("61320002").addStock(0, Stock.newStock("hk00700"));

        Intent edit = new Intent(RuntimeEnvironment.getApplication(), OptStockEditActivity.class)
                .putExtra("key_group_id", 0).putExtra("key_stock_id", "hk00700");
        OptStockEditActivity activity = Robolectric.buildActivity(OptStockEditActivity.class, edit).setup().get();
        activity.findViewById(R.id.tv_update_group).performClick();
        // The group picker must be an androidx AlertDialog for its list view to be read.
        AlertDialog groups = (AlertDialog) ShadowDialog.getLatestDialog();
        // "Tech" is item 0 of the picker's adapter, read by its name.
        assertEquals("Tech", groups.getListView().getAdapter().getItem(0));
    }

    /** Signs in the phone, once its watchlist is read adds the group "Tech". */
    private static OptStockManager logInWithGroupTech(String phone) throws Exception {
        OptStockManager manager = SingleManager.getOptStockManager();
        TestSupport.logIn(phone);
        waitFor(() -> manager.getGroupList().size() == 1 && manager.getGroupList().get(0).getName() != null);
        // Called only after the wait above, so the new group is added to the list read from the
        // server.
        manager.addGroup("Tech");
        return manager;
    }
}
