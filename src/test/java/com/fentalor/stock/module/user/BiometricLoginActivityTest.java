/*
 * Checks biometric login end to end. The test logs in with a phone number and password, turns on
 * the biometric-login switch on the account screen, passes the prompt, and clears the session. It
 * then opens login again and follows the intent that login starts to BiometricLoginActivity, which
 * must restore the same account after a second prompt. setUp enables the feature through a debug
 * navigation config and makes the biometric shadow report a strong authenticator. tearDown clears
 * that config and destroys every controller that start recorded.
 */
package com.fentalor.stock.module.user;

import static com.fentalor.stock.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.hardware.biometrics.BiometricManager;
import android.widget.CheckBox;
import android.widget.TextView;

import com.fentalor.stock.R;
import com.fentalor.stock.TestSupport;
import com.fentalor.stock.utils.TradeConfigManager;
import com.fentalor.stock.views.AuthInputView;
import com.fentalor.stock.views.CommonNextItemSwitchView;
import com.fentalor.stock.views.PhoneInputView;
import com.yx.basic.common.SingleManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBiometricManager;
import org.robolectric.shadows.ShadowBiometricPrompt;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BiometricLoginActivityTest {
    private final List<ActivityController<?>> controllers = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        TestSupport.pointAtStandIn();
        // The JSON turns on the flag for this feature, and tearDown saves an empty config so that
        // later tests do not inherit the flag.
        TradeConfigManager.instance.saveDebugNavigationConfig("{\"function\":{\"SETTING_LOGIN_BIOMETRICLOGIN\":true}}");
        ShadowBiometricManager device = Shadow.extract(RuntimeEnvironment.getApplication().getSystemService(BiometricManager.class));
        device.setCanAuthenticate(true);
        device.setAuthenticatorType(BiometricManager.Authenticators.BIOMETRIC_STRONG);
    }

    @After
    public void tearDown() {
        TradeConfigManager.instance.saveDebugNavigationConfig("");
        for (ActivityController<?> controller : controllers) {
            controller.destroy();
        }
    }

    @Test
    public void theSwitchedOnAccountLogsInAgainWithTheDevicesBiometric() throws Exception {
        LoginActivity login = start(LoginActivity.class, null);
        PhoneInputView phone = login.findViewById(R.id.et_phone_number);
        // The area code and the number together form the account name checked later, "+852
        // 77010006".
        phone.setAreaCode("852");
        phone.getEditText().setText("77010006");
        ((AuthInputView) login.findViewById(R.id.et_password)).getEditText().setText(TestSupport.PASSWORD);
        ((CheckBox) login.findViewById(R.id.cb_policy)).setChecked(true);
        login.findViewById(R.id.btn_login).performClick();
        waitFor(login::isFinishing);
        // The uuid is kept to prove that the biometric login lands on the same account.
        long uuid = SingleManager.getUserInfo().getUuid();

        Activity safe = start(AccountSafeActivity.class, null);
        CommonNextItemSwitchView biometricSwitch = safe.findViewById(R.id.biometric_login_switch);
        biometricSwitch.performClick();
        waitFor(() -> ShadowBiometricPrompt.getCurrentPrompt() != null);
        ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully();
        // The test waits for the switch to show as checked after the prompt has succeeded.
        waitFor(biometricSwitch::isChecked);

        // Clearing the user info ends the session. The new LoginActivity is then expected to start
        // another activity, and the test builds BiometricLoginActivity from that activity's
        // intent.
        SingleManager.getUserInfo().clearUserInfo();
        Activity loginAgain = start(LoginActivity.class, null);
        Intent offered = shadowOf(loginAgain).getNextStartedActivity();
        BiometricLoginActivity biometric = start(BiometricLoginActivity.class, offered);
        // The screen shows the account as a plus sign and the area code, a space, then the number.
        assertEquals("+852 77010006", ((TextView) biometric.findViewById(R.id.tv_account_name)).getText().toString());
        biometric.findViewById(R.id.btn_biometric_login).performClick();
        waitFor(() -> ShadowBiometricPrompt.getCurrentPrompt() != null);
        ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully();
        waitFor(biometric::isFinishing);

        assertEquals(Activity.RESULT_OK, shadowOf(biometric).getResultCode());
        assertTrue(SingleManager.getUserInfo().isLogin());
        assertEquals(uuid, SingleManager.getUserInfo().getUuid());
    }

    private <T extends Activity> T start(Class<T> type, Intent intent) {
        // A null intent means the activity is built with its default intent.
        ActivityController<T> controller = intent == null
                ? Robolectric.buildActivity(type).setup() : Robolectric.buildActivity(type, intent).setup();
        controllers.add(controller);
        return controller.get();
    }
}
