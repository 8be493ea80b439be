/*
 * Verifies a login password change against the backend. The flow logs in with the old password,
 * changes it on ModifyLoginPasswordActivity, and then checks that the session ended and only the
 * new password logs in. The logIn helper drives the real login screen, so each attempt is a round
 * trip to the server rather than a check of local state.
 */
package com.fentalor.stock.module.user;

import static com.fentalor.stock.TestSupport.waitFor;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.widget.CheckBox;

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
import org.robolectric.shadows.ShadowDialog;

import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class ModifyLoginPasswordActivityTest {
    /**
     * Every login here uses this account, and the test expects the server to accept the old
     * password for it at the start.
     */
    private static final String PHONE = "61250102";

    @Before
    public void pointAtStandIn() throws Exception {
        // Points the app at the shared BackendServer through a system property, switches to
        // environment setting 0, and clears user info so each test starts logged out.
        System.setProperty(AppConnEnvMgr.SERVER_PROPERTY, BackendServer.shared().url());
        GlobalSettingManager.get().switchEnvSetting(0);
        SingleManager.getUserInfo().clearUserInfo();
    }

    @Test
    public void changedPasswordIsTheOneThatLogsIn() throws Exception {
        assertTrue(logIn("Secret123"));
        ModifyLoginPasswordActivity activity =
                Robolectric.buildActivity(ModifyLoginPasswordActivity.class).setup().get();

        type(activity, R.id.old_password_edit, "Secret123");
        type(activity, R.id.new_password_edit1, "Harbour456");
        type(activity, R.id.new_password_edit2, "Harbour456");
        activity.findViewById(R.id.submit_btn).performClick();
        // A successful change ends the session, so waiting for logout is how the test knows the
        // request finished.
        waitFor(() -> !SingleManager.getUserInfo().isLogin());

        assertFalse(SingleManager.getUserInfo().isLogin());
        // Only the presence of a dialog after the change is checked, not its content.
        assertNotNull(ShadowDialog.getLatestDialog());
        assertFalse(logIn("Secret123"));
        assertTrue(logIn("Harbour456"));
    }

    private static void type(ModifyLoginPasswordActivity activity, int id, String text) {
        ((AuthInputView) activity.findViewById(id)).getEditText().setText(text);
    }

    /** Logs in through the login screen; whether it succeeded. */
    private static boolean logIn(String password) throws Exception {
        // Clearing the session first makes isLogin afterwards reflect only this attempt.
        SingleManager.getUserInfo().clearUserInfo();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        PhoneInputView phone = login.findViewById(R.id.et_phone_number);
        phone.setAreaCode("852");
        phone.getEditText().setText(PHONE);
        ((AuthInputView) login.findViewById(R.id.et_password)).getEditText().setText(password);
        ((CheckBox) login.findViewById(R.id.cb_policy)).setChecked(true);
        // Resetting dialogs lets the wait below tell a dialog from this attempt apart from one
        // left by an earlier attempt.
        ShadowDialog.reset();
        login.findViewById(R.id.btn_login).performClick();
        // The wait ends when the screen finishes or any dialog appears; the result is then read
        // from the session rather than from which of the two happened.
        waitFor(() -> login.isFinishing() || ShadowDialog.getLatestDialog() != null);
        return SingleManager.getUserInfo().isLogin();
    }
}
