/*
 * Tests the loginByPassword function directly, without a login screen. A good password logs the
 * user in and finishes the host activity with RESULT_OK; a wrong one reports its error code
 * through the callback. Before each test, the server property is set to
 * BackendServer.shared().url(), environment setting 0 is selected and the stored user info is
 * cleared. login hosts the call in a bare BaseActivity and records any error code in errorCode.
 * The local waitFor keeps running the main looper until a condition holds.
 */
package com.fentalor.stock.module.user.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.fentalor.stock.utils.PasswordEncryptor;
import com.yx.basic.base.BaseActivity;
import com.yx.basic.common.AppConnEnvMgr;
import com.yx.basic.common.SingleManager;
import com.yx.basic.model.setting.GlobalSettingManager;

import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class LoginByPasswordTest {
    /**
     * This is a one-element array because the error lambda can only capture effectively final
     * variables but must still write the code. A value of 0 means no error yet, which the
     * wrong-password test waits on. JUnit makes a new instance for each test, so it starts at 0
     * every time.
     */
    private final int[] errorCode = new int[1];

    @Before
    public void pointAtStandIn() throws Exception {
        System.setProperty(AppConnEnvMgr.SERVER_PROPERTY, BackendServer.shared().url());
        GlobalSettingManager.get().switchEnvSetting(0);
        // Clearing the user info makes each test start logged out, whatever an earlier test left
        // in SingleManager.
        SingleManager.getUserInfo().clearUserInfo();
    }

    @Test
    public void goodPasswordLogsInAndFinishesWithOk() {
        BaseActivity activity = login("61240001", "Secret123");
        waitFor(activity::isFinishing);

        assertTrue(SingleManager.getUserInfo().isLogin());
        assertEquals("61240001", SingleManager.getUserInfo().getPhoneNumber());
        assertFalse(SingleManager.getUserInfo().getToken().isEmpty());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // Besides the session, the phone is expected to be remembered as LoginVM's last phone and
        // as the first entry of LoginUserStore's user list.
        assertEquals("61240001", new LoginVM().lastPhone());
        assertEquals("61240001", LoginUserStore.INSTANCE.userList().get(0).getPhone());
    }

    @Test
    public void wrongPasswordReportsItsCodeAndLogsNobodyIn() {
        // A successful login with Secret123 is finished before the wrong try, so that this phone
        // already exists with that password. The session is then cleared so the second attempt
        // starts logged out.
        waitFor(login("61240002", "Secret123")::isFinishing);
        SingleManager.getUserInfo().clearUserInfo();

        BaseActivity activity = login("61240002", "Secret124");
        // Only the error callback sets errorCode, so this waits for the failure to be reported.
        waitFor(() -> errorCode[0] != 0);

        // The wrong password must yield exactly this code, log nobody in and leave the activity
        // open.
        assertEquals(300702, errorCode[0]);
        assertFalse(SingleManager.getUserInfo().isLogin());
        assertFalse(activity.isFinishing());
    }

    /**
     * Sets up a bare BaseActivity and starts the login with 852, the phone, the encrypted password
     * and false. It returns before the login completes, and callers wait for the outcome with
     * waitFor. The lambda returns null because the callback is a Kotlin function type, whose Unit
     * result Java code must supply.
     */
    private BaseActivity login(String phone, String password) {
        BaseActivity activity = Robolectric.buildActivity(BaseActivity.class).setup().get();
        LoginByPasswordKt.loginByPassword(activity, "852", phone, PasswordEncryptor.encrypt(password), false,
                (code, msg) -> {
                    errorCode[0] = code;
                    return null;
                });
        return activity;
    }

    /**
     * Polls done every 5 ms for up to 10 seconds, and each round runs the main looper's pending
     * tasks with idle() so that posted callbacks can run. After the loop it checks done once more,
     * so a timeout fails with the message timed out. For example, if done turns true after the
     * third round, the loop ends after roughly 15 ms.
     */
    private static void waitFor(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 10_000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                // Interruption becomes a test failure because this method declares no checked
                // exceptions.
                throw new AssertionError(e);
            }
        }
        assertTrue("timed out", done.getAsBoolean());
    }
}
