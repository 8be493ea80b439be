/*
 * Checks account switching. Two accounts are logged in one after the other, Settings opens
 * SwitchAccountActivity, and tapping the account that is not current makes it the session. Rows
 * are found by the phone text they show, not by position, and the list marks the current user with
 * a label. The test ends by feeding RESULT_OK back into Settings to show that Settings finishes
 * after a switch.
 */
package com.fentalor.stock.module.user;

import static com.fentalor.stock.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fentalor.stock.R;
import com.fentalor.stock.TestSupport;
import com.yx.basic.common.SingleManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class SwitchAccountActivityTest {
    private static final String FIRST = "77020001";
    private static final String SECOND = "77020002";
    private ActivityController<SettingsActivity> settingsController;
    private ActivityController<SwitchAccountActivity> switchController;

    @Before
    public void setUp() throws Exception {
        TestSupport.pointAtStandIn();
        TestSupport.logIn(FIRST);
        // The second login leaves SECOND current while FIRST stays listed as signed in, as the row
        // labels below confirm.
        TestSupport.logIn(SECOND);
    }

    @After
    public void tearDown() {
        // Both controllers are assigned inside the test, and the switch screen is destroyed before
        // the Settings screen that opened it.
        switchController.destroy();
        settingsController.destroy();
    }

    @Test
    public void tappingAnotherSignedInUserMakesItCurrent() throws Exception {
        settingsController = Robolectric.buildActivity(SettingsActivity.class).setup();
        SettingsActivity settings = settingsController.get();
        settings.findViewById(R.id.tvSwitchAccount).performClick();
        Intent opened = shadowOf(settings).getNextStartedActivity();
        switchController = Robolectric.buildActivity(SwitchAccountActivity.class, opened).setup();
        SwitchAccountActivity screen = switchController.get();

        RecyclerView list = screen.findViewById(R.id.rv);
        // Row order is not assumed, so the wait holds until both accounts are bound.
        waitFor(() -> row(list, FIRST) != null && row(list, SECOND) != null);
        assertEquals(View.VISIBLE, row(list, SECOND).findViewById(R.id.tv_current_user).getVisibility());
        assertEquals(View.GONE, row(list, FIRST).findViewById(R.id.tv_current_user).getVisibility());

        row(list, FIRST).performClick();
        waitFor(screen::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        // After the switch, the session holds FIRST's phone number and is still logged in.
        assertEquals(FIRST, SingleManager.getUserInfo().getPhoneNumber());
        assertTrue(SingleManager.getUserInfo().isLogin());

        // the settings screen closes on the switch
        shadowOf(settings).receiveResult(opened, Activity.RESULT_OK, null);
        assertTrue(settings.isFinishing());
    }

    /**
     * Scans the bound rows for the given phone in tv_account and returns null when none matches,
     * which the wait above treats as not yet loaded.
     */
    private static View row(RecyclerView list, String phone) {
        for (int i = 0; i < list.getChildCount(); i++) {
            View child = list.getChildAt(i);
            if (phone.equals(((TextView) child.findViewById(R.id.tv_account)).getText().toString())) {
                return child;
            }
        }
        return null;
    }
}
