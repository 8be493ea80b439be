/*
 * Logs the same phone number in twice through LoginActivity, then opens the login device history
 * and checks its list: two entries, only the first showing the date title, and the first entry's
 * place reading as the loopback address. Before each test, the app is pointed at the backend
 * server by setting AppConnEnvMgr's server property to the server's URL and switching to
 * environment setting 0.
 */
package com.fentalor.stock.module.user;

import static com.fentalor.stock.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fentalor.stock.R;
import com.fentalor.stock.views.AuthInputView;
import com.fentalor.stock.views.PhoneInputView;
import com.yx.basic.common.AppConnEnvMgr;
import com.yx.basic.common.SingleManager;
import com.yx.basic.model.setting.GlobalSettingManager;


import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class LoginDeviceHistoryActivityTest {

    @Before
    public void pointAtStandIn() throws Exception {
        System.setProperty(AppConnEnvMgr.SERVER_PROPERTY, BackendServer.shared().url());
        GlobalSettingManager.get().switchEnvSetting(0);
    }

    @Test
    public void listsEachLoginUnderOneDayHeading() throws Exception {
        // Two logins on the same day give two rows that share one date heading.
        logIn();
        logIn();
        RecyclerView list = Robolectric.buildActivity(LoginDeviceHistoryActivity.class).setup().get()
                .findViewById(R.id.recycler_view);
        // Measuring now and laying out later at 1080x1920 gives the RecyclerView a size, so that
        // it creates child views for its items.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        // The adapter fills only after the history request returns, so its item count is polled.
        waitFor(() -> list.getAdapter().getItemCount() == 2);

        assertEquals(2, list.getAdapter().getItemCount());
        list.layout(0, 0, 1080, 1920);
        View first = list.getChildAt(0);
        View second = list.getChildAt(1);
        assertEquals(View.VISIBLE, first.findViewById(R.id.tv_date_title).getVisibility());
        assertEquals(View.GONE, second.findViewById(R.id.tv_date_title).getVisibility());
        assertEquals("127.0.0.1", ((TextView) first.findViewById(R.id.tv_login_place)).getText().toString());
    }

    private static void logIn() throws Exception {
        // Clearing the user info first makes each call a fresh login rather than a reuse of the
        // current session.
        SingleManager.getUserInfo().clearUserInfo();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        PhoneInputView phone = login.findViewById(R.id.et_phone_number);
        phone.setAreaCode("852");
        phone.getEditText().setText("61250103");
        ((AuthInputView) login.findViewById(R.id.et_password)).getEditText().setText("Secret123");
        ((CheckBox) login.findViewById(R.id.cb_policy)).setChecked(true);
        login.findViewById(R.id.btn_login).performClick();
        waitFor(login::isFinishing);
        assertTrue(SingleManager.getUserInfo().isLogin());
    }
}
