/*
 * Drives the fund-account fragments through their screens. The first test opens an account with a
 * trade password, then tries a trade login with a wrong password and then the right one; the
 * second checks that a malformed password is turned away. host puts each fragment in a bare
 * FragmentActivity, and type fills the et_trade_pwd field that both fragments use. Results are
 * read from the UserInfo held by SingleManager and from the latest toast. Each test logs in with
 * its own phone number after pointAtStandIn runs TestSupport.pointAtStandIn.
 */
package com.fentalor.stock.module.user.fund;

import static com.fentalor.stock.TestSupport.logIn;
import static com.fentalor.stock.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.fentalor.stock.TestSupport;
import com.fentalor.stock.R;
import com.fentalor.stock.module.user.fund.fragment.FundOpenAccountFragment;
import com.yx.basic.common.SingleManager;
import com.yx.basic.common.UserInfo;


import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;


@RunWith(RobolectricTestRunner.class)
public class FundPagesTest {

    @Before
    public void pointAtStandIn() throws Exception {
        TestSupport.pointAtStandIn();
    }

    @Test
    public void openingAnAccountBindsItAndTheTradePasswordLogsIn() throws Exception {
        // Each test uses a different phone number. The assertion below requires this account to
        // start without a bound fund account.
        logIn("61270001");
        // The test keeps this one reference and polls it later with waitFor, so it relies on the
        // fragments changing this same UserInfo object.
        UserInfo user = SingleManager.getUserInfo();
        assertFalse(user.isHasBindFundAccount());

        FragmentActivity open = host(new FundOpenAccountFragment());
        type(open, "123456");
        open.findViewById(R.id.btn_open_account).performClick();
        waitFor(user::isHasBindFundAccount);
        assertNotNull(user.getFundAccount());
        // Binding the account is expected to leave isAuthStatus false; only the trade login below
        // should set it.
        assertFalse(user.isAuthStatus());

        FragmentActivity login = host(new FundPwdLoginFragment());
        type(login, "654321");
        login.findViewById(R.id.btn_trade_login).performClick();
        // Waits until some toast appears, then expects the wrong-password text with the account
        // still unauthenticated.
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Wrong trade password", ShadowToast.getTextOfLatestToast());
        assertFalse(user.isAuthStatus());

        // The same fragment is reused. setText replaces 654321 with 123456, the password chosen
        // when the account was opened.
        type(login, "123456");
        login.findViewById(R.id.btn_trade_login).performClick();
        waitFor(user::isAuthStatus);
        // After a successful trade login, both isAuthStatus and isTradeLogin are expected to be
        // true.
        assertTrue(user.isTradeLogin());
    }

    @Test
    public void theTradePasswordMustBeSixDigits() throws Exception {
        logIn("61270002");
        FragmentActivity open = host(new FundOpenAccountFragment());
        // 12ab is four characters and contains letters, so it breaks the six-digit rule named in
        // the expected toast, and no account may be bound.
        type(open, "12ab");
        open.findViewById(R.id.btn_open_account).performClick();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("The trade password is 6 digits", ShadowToast.getTextOfLatestToast());
        assertFalse(SingleManager.getUserInfo().isHasBindFundAccount());
    }

    /**
     * commitNow attaches the fragment and creates its views before returning, so findViewById on
     * the returned activity finds them at once.
     */
    private static FragmentActivity host(Fragment fragment) {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        activity.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, fragment)
                .commitNow();
        return activity;
    }

    private static void type(FragmentActivity activity, String text) {
        ((EditText) activity.findViewById(R.id.et_trade_pwd)).setText(text);
    }
}
