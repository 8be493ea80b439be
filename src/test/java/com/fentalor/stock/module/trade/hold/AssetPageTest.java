package com.fentalor.stock.module.trade.hold;

import static com.fentalor.stock.TestSupport.logInWithTradeAccount;
import static com.fentalor.stock.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.fentalor.stock.R;
import com.fentalor.stock.TestSupport;
import com.fentalor.stock.enter.MainActivity;
import com.fentalor.stock.module.trade.TradeOrderScreen;
import com.fentalor.stock.module.trade.api.TradeLoader;
import com.yx.basic.common.SingleManager;
import com.yx.basic.model.http.api.user.request.ApplyAllocateRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import io.reactivex.rxjava3.observers.TestObserver;

/** The asset tab's account pickers and its functions. */
@RunWith(RobolectricTestRunner.class)
public class AssetPageTest {
    private ActivityController<MainActivity> main;
    private ActivityController<AccountActivity> account;
    private ActivityController<MoreActivity> moreFunctions;

    @Before
    public void pointAtStandIn() throws Exception {
        TestSupport.pointAtStandIn();
    }

    @After
    public void close() throws Exception {
        // the watchlist answers to the last user change land before the main looper is reset
        long settled = System.currentTimeMillis() + 1000;
        waitFor(() -> System.currentTimeMillis() > settled);
        if (moreFunctions != null) {
            moreFunctions.destroy();
        }
        if (account != null) {
            account.destroy();
        }
        if (main != null) {
            main.destroy();
        }
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp") // the start's phone screen, where the HK card shows under the totals
    public void picksTheMarginAccountOnTheAssetPageAndAnotherMarketOnTheAccountPage() throws Exception {
        MainActivity activity = openAssetPage("72010001");
        String cash = SingleManager.getUserInfo().getFundAccount();
        // the HK card counts its holding; its title opens the card's details with the holding's
        // row, then the US account picked from the details' title
        waitFor(() -> find(activity.getWindow().getDecorView(), "HK stocks(1)") != null);
        ((View) find(activity.getWindow().getDecorView(), "HK stocks(1)").getParent()).performClick();
        Intent details = shadowOf(activity).getNextStartedActivity();
        account = Robolectric.buildActivity(AccountActivity.class, details).setup();
        TextView title = account.get().findViewById(R.id.tv_account_title);
        assertEquals("HK stocks", title.getText().toString());
        assertNotNull(find(account.get().getWindow().getDecorView(), "Tencent Holdings"));
        // the cash account shows no force-close alert
        assertFalse(account.get().findViewById(R.id.tv_alert_force).isShown());
        title.performClick();
        PopupWindow accounts = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        waitFor(() -> find(accounts.getContentView(), "US stocks") != null);
        ((View) find(accounts.getContentView(), "US stocks").getParent()).performClick();
        assertEquals("US stocks", title.getText().toString());
        assertEquals("USD", ((TextView) account.get().findViewById(R.id.tv_account_currency)).getText().toString());

        // the margin account holds only what is moved there
        ApplyAllocateRequest transfer = new ApplyAllocateRequest();
        transfer.setAmount("2500");
        transfer.setCurrencyLocal("HKD");
        transfer.setOutAccountNo(cash);
        transfer.setInAccountNo(cash + "1");
        TestObserver<?> moved = TradeLoader.get().applyFundAllocate(transfer).test();
        waitFor(() -> moved.values().size() > 0);
        waitFor(() -> find(activity.getWindow().getDecorView(), "(" + cash + ")") != null);
        find(activity.getWindow().getDecorView(), "(" + cash + ")").performClick();
        // the cash account and the margin account beside it
        PopupWindow funds = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        waitFor(() -> find(funds.getContentView(), "(" + cash + "1)") != null);
        assertNotNull(find(funds.getContentView(), "Margin account"));
        ((View) find(funds.getContentView(), "(" + cash + "1)").getParent()).performClick();
        waitFor(() -> (cash + "1").equals(SingleManager.getUserInfo().getFundAccount())
                && find(activity.getWindow().getDecorView(), "(" + cash + "1)") != null);
        // the summary is the margin account's
        waitFor(() -> find(activity.getWindow().getDecorView(), "2500.00") != null);
        assertEquals(R.id.tv_total_asset, find(activity.getWindow().getDecorView(), "2500.00").getId());
    }

    @Test
    public void theEditedHomeFunctionsAreKeptForTheUser() throws Exception {
        MainActivity activity = openAssetPage("72010002");
        // the asset page's grid ends with the entry to all functions
        waitFor(() -> find(activity.getWindow().getDecorView(), "All functions") != null);
        ((View) find(activity.getWindow().getDecorView(), "All functions").getParent()).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();

        moreFunctions = Robolectric.buildActivity(MoreActivity.class, intent).setup();
        View home = moreFunctions.get().findViewById(R.id.rv_home_functions);
        View configured = moreFunctions.get().findViewById(R.id.rv_more_functions);
        waitFor(() -> find(configured, "Risk disclosure") != null);
        moreFunctions.get().findViewById(R.id.tv_right).performClick();
        editIcon(home, "Messages").performClick();
        editIcon(configured, "Risk disclosure").performClick();
        moreFunctions.get().findViewById(R.id.tv_right).performClick();
        assertEquals("Edit", ((TextView) moreFunctions.get().findViewById(R.id.tv_right)).getText().toString());
        moreFunctions.destroy();

        moreFunctions = Robolectric.buildActivity(MoreActivity.class, intent).setup();
        View kept = moreFunctions.get().findViewById(R.id.rv_home_functions);
        waitFor(() -> find(kept, "Risk disclosure") != null);
        assertNull(find(kept, "Messages"));
        assertNotNull(find(kept, "Transfer between accounts"));
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp") // the start's phone screen, where the cards show under the totals
    public void theHongKongCardListsTheDaysOrdersOfItsMarket() throws Exception {
        MainActivity activity = openAssetPage("72010003");
        waitFor(() -> find(activity.getWindow().getDecorView(), "Today(0)") != null);
        TradeOrderScreen.placePendingBuy();
        // back on the asset tab: one order of the day, still pending
        activity.findViewById(R.id.radio_optional).performClick();
        activity.findViewById(R.id.radio_trade).performClick();
        waitFor(() -> find(activity.getWindow().getDecorView(), "Today(1/1)") != null);
        find(activity.getWindow().getDecorView(), "Today(1/1)").performClick();
        waitFor(() -> find(activity.getWindow().getDecorView(), "200.00 × 100") != null);
        View row = (View) find(activity.getWindow().getDecorView(), "200.00 × 100").getParent();
        assertEquals("Tencent Holdings 00700", ((TextView) row.findViewById(R.id.tv_order_name)).getText().toString());
        assertEquals("Pending", ((TextView) row.findViewById(R.id.tv_order_status)).getText().toString());
    }

    /** The asset tab of the main screen, for a new user with a trade account logged in to trade. */
    private MainActivity openAssetPage(String phone) throws Exception {
        // the navigation config offers the HK, US and A-share accounts
        TestSupport.loadNavigationConfig();
        logInWithTradeAccount(phone);
        main = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = main.get();
        activity.findViewById(R.id.radio_trade).performClick();
        ((TextView) activity.findViewById(R.id.et_trade_pwd)).setText(TestSupport.TRADE_PASSWORD);
        activity.findViewById(R.id.btn_trade_login).performClick();
        return activity;
    }

    /** The add or remove badge of the function with this title. */
    private static View editIcon(View grid, String title) {
        return ((View) find(grid, title).getParent().getParent()).findViewById(R.id.ivEdit);
    }

    /** The shown text view under the root with exactly this text, or null. */
    private static TextView find(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
