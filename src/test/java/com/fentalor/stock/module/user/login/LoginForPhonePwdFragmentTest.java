/*
 * Tests password login through the real LoginActivity screen. tapLogin fills the phone field with
 * an area code and number, fills the password field, ticks the policy checkbox and taps the login
 * button. A good password should log in and finish the activity with RESULT_OK. A wrong one should
 * leave the user logged out and show a dialog whose tv_message reads Wrong password. Before each
 * test, the server property is set from BackendServer.shared().url(), environment setting 0 is
 * selected and the user info is cleared.
 */
package com.fentalor.stock.module.user.login;

import static com.fentalor.stock.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.widget.CheckBox;
import android.widget.TextView;

import com.fentalor.stock.R;
import com.fentalor.stock.module.user.LoginActivity;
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
import org.robolectric.shadows.ShadowDialog;

import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class LoginForPhonePwdFragmentTest {

    @Before
    public void pointAtStandIn() throws Exception {
        System.setProperty(AppConnEnvMgr.SERVER_PROPERTY, BackendServer.shared().url());
        GlobalSettingManager.get().switchEnvSetting(0);
        SingleManager.getUserInfo().clearUserInfo();
    }

    @Test
    public void goodPasswordLogsIn() throws Exception {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();

        tapLogin(activity, "61240001", "Secret123");
        waitFor(activity::isFinishing);

        assertTrue(SingleManager.getUserInfo().isLogin());
        assertEquals("61240001", SingleManager.getUserInfo().getPhoneNumber());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }

    @Test
    public void wrongPasswordStaysLoggedOutAndShowsTheMessage() throws Exception {
        // The stand-in registers a phone at its first password login.
        LoginActivity first = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // This first login must finish before the user info is cleared. A new LoginActivity is
        // built for the second attempt because this one has finished.
        tapLogin(first, "61240002", "Secret123");
        waitFor(first::isFinishing);
        SingleManager.getUserInfo().clearUserInfo();
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();

        tapLogin(activity, "61240002", "Secret124");
        // The failure shows up as a dialog appearing rather than the activity finishing, so the
        // test waits for any dialog.
        waitFor(() -> ShadowDialog.getLatestDialog() != null);

        assertFalse(SingleManager.getUserInfo().isLogin());
        assertFalse(activity.isFinishing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        // findViewById on a dialog returns null when its layout has no such id, hence
        // assertNotNull before the text is read.
        TextView message = dialog.findViewById(R.id.tv_message);
        assertNotNull(message);
        assertEquals("Wrong password", message.getText().toString());
    }

    /**
     * Sets 852 through setAreaCode, types the number and password into the inner EditTexts and
     * ticks cb_policy. The btn_login click comes last so that it sees every field already filled.
     */
    private static void tapLogin(LoginActivity activity, String phone, String password) {
        PhoneInputView phoneInput = activity.findViewById(R.id.et_phone_number);
        phoneInput.setAreaCode("852");
        phoneInput.getEditText().setText(phone);
        AuthInputView passwordInput = activity.findViewById(R.id.et_password);
        passwordInput.getEditText().setText(password);
        ((CheckBox) activity.findViewById(R.id.cb_policy)).setChecked(true);
        activity.findViewById(R.id.btn_login).performClick();
    }
}
