/*
 * Logs a phone number in, opens the account-and-security screen and deregisters from it. The test
 * checks that the session has ended and that logging in again with the same number produces a
 * different uuid. The controller is kept in a field so tearDown can destroy the activity.
 */
package com.fentalor.stock.module.user;

import static com.fentalor.stock.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;

import com.fentalor.stock.R;
import com.fentalor.stock.TestSupport;
import com.fentalor.stock.views.CommonNextItemView;
import com.yx.basic.common.SingleManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class AccountSafeActivityTest {
    private ActivityController<AccountSafeActivity> controller;

    @Before
    public void setUp() throws Exception {
        TestSupport.pointAtStandIn();
    }

    @After
    public void tearDown() {
        controller.destroy();
    }

    @Test
    public void deregisteringEndsTheAccount() throws Exception {
        TestSupport.logIn("77010002");
        // The uuid is read before deregistering so that the later login can be compared against
        // it.
        long uuid = SingleManager.getUserInfo().getUuid();
        controller = Robolectric.buildActivity(AccountSafeActivity.class).setup();
        AccountSafeActivity activity = controller.get();
        // With no e-mail bound, the e-mail row's message reads the no_bind string, which checks
        // that the screen has rendered the logged-in user's rows.
        assertEquals(activity.getString(R.string.no_bind),
                ((CommonNextItemView) activity.findViewById(R.id.modify_email)).getMessageTv().getText().toString());

        activity.findViewById(R.id.un_register_account).performClick();
        // The confirm button is looked up in the latest dialog shown, which is the one the
        // deregister click opened.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm).performClick();
        // Deregistering finishes the activity, so the test waits until isFinishing turns true
        // before it checks the session.
        waitFor(activity::isFinishing);
        assertFalse(SingleManager.getUserInfo().isLogin());

        // the phone is free again: its next login signs up a new account
        TestSupport.logIn("77010002");
        assertNotEquals(uuid, SingleManager.getUserInfo().getUuid());
    }
}
