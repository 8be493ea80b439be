/*
 * Robolectric tests that drive the main screen through its bottom radio tabs. They check which
 * fragment is visible under each tag and which texts appear once the server's data arrives. Each
 * test builds the activity through the controller field, so the teardown can destroy it. The
 * helpers walk the decor view tree to gather the texts of shown views, and read the number that
 * follows the "HK dollar" label.
 */
package com.fentalor.stock.enter;

import static com.fentalor.stock.TestSupport.logIn;
import static com.fentalor.stock.TestSupport.waitFor;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.fentalor.stock.TestSupport;
import com.fentalor.stock.R;
import com.fentalor.stock.module.information.fragment.NewsInformationFragment;
import com.fentalor.stock.module.quote.market.MarketContainerFragment;
import com.fentalor.stock.module.quote.optional.OptContainerFragment;
import com.fentalor.stock.module.trade.api.TradeLoader;
import com.fentalor.stock.module.trade.hold.AssetContainerFragment;
import com.fentalor.stock.module.user.MineFragment;
import com.fentalor.stock.module.user.fund.FundPwdLoginFragment;
import com.fentalor.stock.module.user.fund.fragment.FundOpenAccountFragment;
import com.fentalor.stock.module.web.FundFragment;
import com.fentalor.stock.utils.PasswordEncryptor;
import com.yx.basic.common.SingleManager;
import com.yx.quote.domainmodel.model.Stock;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import io.reactivex.rxjava3.observers.TestObserver;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Set by each test when it builds the main screen, and still null if a test fails before that
     * point, which is why the teardown checks it.
     */
    private ActivityController<MainActivity> controller;

    @Before
    public void pointAtStandIn() throws Exception {
        TestSupport.pointAtStandIn();
    }

    @After
    public void closeTheMainScreen() {
        // a live main screen would count as a running app for the other tests
        if (controller != null) {
            controller.destroy();
        }
    }

    @Test
    public void eachTabShowsItsPageWithTheServersData() throws Exception {
        // the launcher downloads the navigation config before it opens the main screen
        TestSupport.loadNavigationConfig();
        // setup() runs create, start, postCreate, resume and visible, so the tab bar is laid out
        // and the default tab is already attached when the first assertion runs.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        // The price tab is the one shown on opening; visible() fails with the tag as its message
        // if that fragment is missing or hidden.
        assertTrue(visible(main, "price") instanceof OptContainerFragment);

        main.findViewById(R.id.radio_market).performClick();
        assertTrue(visible(main, "market") instanceof MarketContainerFragment);
        // texts(main) is rebuilt on every poll, so this waits until both index names have been
        // bound into the market page from the server's answer.
        waitFor(() -> texts(main).contains("SSE Composite Index") && texts(main).contains("ChiNext Index"));
        main.findViewById(R.id.radio_info).performClick();
        assertTrue(visible(main, "info") instanceof NewsInformationFragment);
        // with the fast news on, "For you" opens on the 7x24 flashes
        waitFor(() -> texts(main).contains("HK Exchanges: turnover in the morning session reaches HK$62 billion."));
        main.findViewById(R.id.radio_trade).performClick();
        // Before any login the trade tab shows the open-account page, not a password login.
        assertTrue(visible(main, "trade") instanceof FundOpenAccountFragment);
        main.findViewById(R.id.radio_mine).performClick();
        assertTrue(visible(main, "me") instanceof MineFragment);
        assertTrue(texts(main).contains(main.getString(R.string.login_or_register)));
        main.findViewById(R.id.radio_fund).performClick();
        assertTrue(visible(main, "fund") instanceof FundFragment);
        // The market fragment can still be found by its tag while the fund tab is shown, so
        // switching tabs hides fragments rather than removing them.
        assertFalse(main.getSupportFragmentManager().findFragmentByTag("market").isVisible());
    }

    @Test
    public void theUsersWatchlistTradeAccountAndProfileAfterLogin() throws Exception {
        logIn("61330001");
        // test() subscribes at once; the password is encrypted the same way the app encrypts it,
        // and the wait ends on the first emitted value.
        TestObserver<?> open = TradeLoader.get().openAccount(PasswordEncryptor.encrypt("123456")).test();
        waitFor(() -> open.values().size() > 0);
        // the watchlist of the new user is loaded once the login has settled
        Thread.sleep(500);
        // Runs the main-thread callbacks posted during the login before the watchlist is changed.
        shadowOf(Looper.getMainLooper()).idle();
        // The stock goes into group 0, and the wait below ends only once its name has been filled
        // in as "Tencent Holdings".
        SingleManager.getOptStockManager().addStock(0, Stock.newStock("hk00700"));
        waitFor(() -> !SingleManager.getOptStockManager().getStocks(0).isEmpty()
                && "Tencent Holdings".equals(SingleManager.getOptStockManager().getStocks(0).get(0).getName()));
        // Built only after the watchlist is ready, so the default price tab lists the stock on its
        // first load.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        waitFor(() -> texts(main).contains("Tencent Holdings"));

        // the main screen's start refreshes the user, who now has a bound account
        waitFor(() -> SingleManager.getUserInfo().isHasBindFundAccount());
        main.findViewById(R.id.radio_trade).performClick();
        // Now that the user has a bound fund account, the trade tab asks for the trade password
        // instead of offering to open an account.
        assertTrue(visible(main, "trade") instanceof FundPwdLoginFragment);
        ((EditText) main.findViewById(R.id.et_trade_pwd)).setText("123456");
        main.findViewById(R.id.btn_trade_login).performClick();
        waitFor(() -> main.getSupportFragmentManager().findFragmentByTag("trade") instanceof AssetContainerFragment);
        // The account number is shown in parentheses once the trade tab has switched to the asset
        // page.
        String account = "(" + SingleManager.getUserInfo().getFundAccount() + ")";
        // a million of cash and the stocks the new account holds, once the summary has loaded
        waitFor(() -> texts(main).contains(account) && hkdTotal(texts(main)) != null);
        // hkdTotal returns only strings of digits and dots, so parseDouble reads the number it
        // matched.
        assertTrue(Double.parseDouble(hkdTotal(texts(main))) > 1_000_000);

        main.findViewById(R.id.radio_mine).performClick();
        assertTrue(visible(main, "me") instanceof MineFragment);
        // The login id was "61330001", so the phone shown on the Me tab ends with its last four
        // digits.
        assertTrue(((TextView) main.findViewById(R.id.tv_phone)).getText().toString().endsWith("0001"));
    }

    @Test
    public void secondBackWithinTwoSecondsExits() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        // The first press only arms the exit, and the activity keeps running.
        main.onBackPressed();
        assertFalse(main.isFinishing());
        // The clock is not advanced between the presses, so this second press falls inside the
        // two-second window and finishes the activity.
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    private static Fragment visible(MainActivity main, String tag) {
        // Looks a fragment up by the tag the activity gave it and asserts it exists and is
        // visible, then returns it for the instanceof checks.
        Fragment fragment = main.getSupportFragmentManager().findFragmentByTag(tag);
        assertTrue(tag, fragment != null && fragment.isVisible());
        return fragment;
    }

    /** The texts of the shown views. */
    private static List<String> texts(MainActivity main) {
        List<String> texts = new ArrayList<>();
        // Collection starts at the decor view and runs depth first, so the list follows the order
        // of the view tree, and hkdTotal relies on that order.
        collect(main.getWindow().getDecorView(), texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        // An invisible or gone view is skipped together with its whole subtree, so hidden tabs add
        // no texts.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Buttons and edit texts are TextViews too, so their texts are gathered as well.
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    /**
     * Returns the entry right after the "HK dollar" label. A missing label gives indexOf -1 and so
     * at 0, a label in last place gives at equal to the size, and a value with anything but digits
     * and dots fails the match; each of these returns null. Example: ["HK dollar", "1050000.00"]
     * gives at 1 and returns "1050000.00".
     */
    private static String hkdTotal(List<String> shown) {
        int at = shown.indexOf("HK dollar") + 1;
        return at > 0 && at < shown.size() && shown.get(at).matches("[0-9.]+") ? shown.get(at) : null;
    }
}
