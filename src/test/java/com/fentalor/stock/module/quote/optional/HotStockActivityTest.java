/*
 * Signs a new user in through the login screen, follows the started intent to the hot-stock
 * picker, picks one more stock and adds the picks to the watchlist, then checks the watchlist and
 * the next screen. The test leaves state behind in the watchlist and user info, so it waits for
 * late answers and clears the user before it ends.
 */
package com.fentalor.stock.module.quote.optional;

import static com.fentalor.stock.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fentalor.stock.R;
import com.fentalor.stock.TestSupport;
import com.fentalor.stock.module.quote.api.bean.StockItem;
import com.fentalor.stock.module.user.InitSettingActivity;
import com.fentalor.stock.module.user.LoginActivity;
import com.fentalor.stock.views.AuthInputView;
import com.fentalor.stock.views.PhoneInputView;
import com.yx.basic.common.SingleManager;
import com.yx.basic.utils.SharedPrefsUtils;
import com.yx.quote.domainmodel.model.Stock;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class HotStockActivityTest {
    private ActivityController<HotStockActivity> controller;

    @Before
    public void pointAtStandIn() throws Exception {
        TestSupport.pointAtStandIn();
    }

    @After
    public void close() {
        if (controller != null) {
            controller.destroy();
        }
    }

    @Test
    public void firstSignInOffersHotPicksThatJoinTheWatchlist() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        PhoneInputView phone = login.findViewById(R.id.et_phone_number);
        phone.setAreaCode("852");
        phone.getEditText().setText("76010011");
        ((AuthInputView) login.findViewById(R.id.et_password)).getEditText().setText(TestSupport.PASSWORD);
        ((CheckBox) login.findViewById(R.id.cb_policy)).setChecked(true);
        login.findViewById(R.id.btn_login).performClick();
        // Login finishes itself after a successful sign-in, and the intent it started is read
        // next.
        waitFor(login::isFinishing);
        Intent picks = shadowOf(login).getNextStartedActivity();
        assertEquals(HotStockActivity.class.getName(), picks.getComponent().getClassName());

        // Reuses the intent login started, and runs only setup() without visible().
        controller = Robolectric.buildActivity(HotStockActivity.class, picks).setup();
        HotStockActivity activity = controller.get();
        // getBoolean would return the default true if the key were absent, so false shows that the
        // screen stored the flag on opening.
        assertFalse(SharedPrefsUtils.getTools().getBoolean("first_in", true));
        RecyclerView list = activity.findViewById(R.id.list_view);
        // each stock category starts with its largest mover picked
        waitFor(() -> activity.getItems().size() > 0 && list.getChildCount() > 2);
        // The add button shows the number of picked stocks, two at first.
        assertEquals(activity.getString(R.string.select_ok_count, 2),
                ((TextView) activity.findViewById(R.id.tv_add)).getText().toString());
        // the second cell of the first category: a stock not yet picked
        StockItem second = (StockItem) activity.getItems().get(2);
        list.getChildAt(2).findViewById(R.id.content).performClick();
        assertTrue(second.isSelected());
        assertEquals(activity.getString(R.string.select_ok_count, 3),
                ((TextView) activity.findViewById(R.id.tv_add)).getText().toString());

        activity.findViewById(R.id.tv_add).performClick();
        assertTrue(SingleManager.getOptStockManager().isOptStock(Stock.newStock(second.getId())));
        // The picks go into watchlist group 0: the two starting picks plus the tapped one make 3.
        assertEquals(3, SingleManager.getOptStockManager().getStocks(0).size());
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(InitSettingActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(activity.isFinishing());
        // the watchlist's answers are applied on this test's main loop before it ends
        long settled = System.currentTimeMillis() + 1000;
        waitFor(() -> System.currentTimeMillis() > settled);
        // the next test starts signed out, with no watchlist of this one
        SingleManager.getUserInfo().clearUserInfo();
        long cleared = System.currentTimeMillis() + 500;
        waitFor(() -> System.currentTimeMillis() > cleared);
    }
}
