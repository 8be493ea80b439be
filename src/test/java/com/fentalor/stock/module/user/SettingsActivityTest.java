/*
 * Checks three Settings features against the backend. The profile row starts UserInfoActivity. The
 * quote colour picked in a dialog is saved on the account and shown on its row. Logging out
 * through a confirm dialog ends the session and hides the logout row. The account is re-read with
 * getUserInfoAggregation, so the server copy is asserted and not only local user info.
 */
package com.fentalor.stock.module.user;

import static com.fentalor.stock.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import com.fentalor.stock.R;
import com.fentalor.stock.TestSupport;
import com.fentalor.stock.views.CommonNextItemView;
import com.yx.basic.common.SingleManager;
import com.yx.basic.model.http.api.user.UserLoader;
import com.yx.basic.model.http.api.user.response.UserInfoResponse;
import com.yx.basic.model.http.engine.base.BaseResponse;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import io.reactivex.rxjava3.observers.TestObserver;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {
    /**
     * Kept as a field so tearDown can destroy the activity after the test.
     */
    private ActivityController<SettingsActivity> controller;

    @Before
    public void setUp() throws Exception {
        TestSupport.pointAtStandIn();
        TestSupport.logIn("77010003");
    }

    @After
    public void tearDown() {
        controller.destroy();
    }

    @Test
    public void colourIsKeptOnTheAccountAndLogOutEndsTheSession() throws Exception {
        controller = Robolectric.buildActivity(SettingsActivity.class).setup();
        SettingsActivity activity = controller.get();

        activity.findViewById(R.id.mine_info).performClick();
        assertEquals(UserInfoActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        activity.findViewById(R.id.quote_color).performClick();
        // The second option in the dialog sets line colour value 1, after which the row shows the
        // red-rise, green-fall label.
        ShadowDialog.getLatestDialog().findViewById(R.id.item2_layout).performClick();
        // Waiting on local user info confirms the pick was applied before the row text and the
        // server copy are read.
        waitFor(() -> SingleManager.getUserInfo().getLineColorHk() == 1);
        assertEquals(activity.getString(R.string.red_rise_and_fall_green),
                ((CommonNextItemView) activity.findViewById(R.id.quote_color)).getMessageTv().getText().toString());
        TestObserver<BaseResponse<UserInfoResponse>> account = new UserLoader().getUserInfoAggregation().test();
        waitFor(() -> account.values().size() > 0);
        assertEquals(1, account.values().get(0).getData().getLineColorHk());

        activity.findViewById(R.id.logout_tv).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm).performClick();
        waitFor(() -> !SingleManager.getUserInfo().isLogin());
        // The row hides on its own timing after the session ends, so it is awaited separately from
        // isLogin.
        waitFor(() -> activity.findViewById(R.id.logout_tv).getVisibility() == View.GONE);
    }
}
