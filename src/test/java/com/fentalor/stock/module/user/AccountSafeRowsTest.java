/*
 * Exercises three rows of the account-and-security screen with the navigation config loaded:
 * changing the trade password, turning on account lock from asset protection, and the biometric
 * app lock that brings up LockActivity once the app has stayed in the background longer than the
 * lock time. Each activity is built through start, which records its controller in controllers so
 * that tearDown destroys them all in creation order. openFor prepares a user who holds a trade
 * account and is logged in to trade before the screen opens, while the app-lock test logs in
 * without a trade account.
 */
package com.fentalor.stock.module.user;

import static com.fentalor.stock.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.hardware.biometrics.BiometricManager;
import android.view.View;
import android.widget.TextView;

import com.fentalor.stock.R;
import com.fentalor.stock.TestSupport;
import com.fentalor.stock.common.secure.SecureManager;
import com.fentalor.stock.module.trade.api.TradeLoader;
import com.fentalor.stock.module.user.fund.ModifyFundPasswordActivity;
import com.fentalor.stock.utils.PasswordEncryptor;
import com.fentalor.stock.utils.UserUtil;
import com.fentalor.stock.views.CommonNextItemSwitchView;
import com.fentalor.stock.views.GridPasswordView;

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
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import io.reactivex.rxjava3.observers.TestObserver;

/** The app lock and trading rows of Account and security, with the navigation config's features. */
@RunWith(RobolectricTestRunner.class)
public class AccountSafeRowsTest {
    /**
     * Holds every controller built by start, in creation order. The app-lock test relies on index
     * 0 being the account screen.
     */
    private final List<ActivityController<?>> controllers = new ArrayList<>();
    private AccountSafeActivity safe;

    @Before
    public void setUp() throws Exception {
        TestSupport.pointAtStandIn();
        TestSupport.loadNavigationConfig();
    }

    @After
    public void tearDown() {
        for (ActivityController<?> controller : controllers) {
            controller.destroy();
        }
    }

    @Test
    public void tradePasswordRowAsksTheCurrentPasswordFirst() throws Exception {
        openFor("88000301");
        safe.findViewById(R.id.modify_trade_password).performClick();
        // The click only records an intent on the shadow. The test builds the target activity
        // itself from that intent.
        Intent next = shadowOf(safe).getNextStartedActivity();
        assertEquals(ModifyFundPasswordActivity.class.getName(), next.getComponent().getClassName());
        Activity modify = start(ModifyFundPasswordActivity.class, next);
        TextView step = modify.findViewById(R.id.step_tv);
        ((GridPasswordView) modify.findViewById(R.id.grid_password_view)).setPassword(TestSupport.TRADE_PASSWORD);
        // Entering the current trade password moves the step label on to the new-password prompt,
        // and the test waits for that change.
        waitFor(() -> modify.getString(R.string.new_trade_password).contentEquals(step.getText()));
    }

    @Test
    public void assetProtectRowLocksTheAccount() throws Exception {
        openFor("88000302");
        // isShown is true only when the row and all of its ancestors are visible in an attached
        // window.
        assertTrue(safe.findViewById(R.id.asset_protect).isShown());
        safe.findViewById(R.id.asset_protect).performClick();
        Activity protect = start(AssetProtectActivity.class, shadowOf(safe).getNextStartedActivity());
        protect.findViewById(R.id.sw_account_lock).performClick();
        // The account-lock switch takes effect asynchronously, so the test polls SecureManager
        // before it checks that the lock-interval row became visible.
        waitFor(SecureManager.INSTANCE::isAccountLockSwitchOn);
        assertEquals(View.VISIBLE, protect.findViewById(R.id.lock_interval).getVisibility());
    }

    @Test
    public void appLockShowsTheLockScreenWhenTheAppComesBackAfterTheLockTime() throws Exception {
        // Robolectric's BiometricManager shadow is told that the device can authenticate with a
        // strong biometric, so the lock switch can raise a prompt.
        ShadowBiometricManager device = Shadow.extract(RuntimeEnvironment.getApplication().getSystemService(BiometricManager.class));
        device.setCanAuthenticate(true);
        device.setAuthenticatorType(BiometricManager.Authenticators.BIOMETRIC_STRONG);
        TestSupport.logIn("890001");
        safe = start(AccountSafeActivity.class, null);
        // start has been called once in this test, so index 0 is the account screen's controller.
        ActivityController<?> controller = controllers.get(0);
        CommonNextItemSwitchView lock = safe.findViewById(R.id.lock_switch);
        assertTrue(lock.isShown());
        lock.performClick();
        // The prompt appears only after the click. Authenticating the current session then
        // completes it as a successful match.
        waitFor(() -> ShadowBiometricPrompt.getCurrentPrompt() != null);
        ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully();
        waitFor(SecureManager.INSTANCE::isLockSwitchOn);

        // earlier tests destroy their activities unstopped, which a device never does: only this one runs
        java.lang.reflect.Field started = SecureManager.class.getDeclaredField("startedActivityCount");
        started.setAccessible(true);
        started.setInt(SecureManager.INSTANCE, 1);
        // Pausing and stopping the one counted activity models the app leaving the foreground.
        controller.pause().stop();
        // The clock is moved one millisecond past the lock time, so the elapsed time strictly
        // exceeds it; a lock time of 60000 ms, for example, advances the clock by 60001 ms.
        ShadowSystemClock.advanceBy(Duration.ofMillis(SecureManager.INSTANCE.getLockTime() + 1));
        // Restarting and resuming brings the app back, and the lock screen is expected as the next
        // activity started from this one.
        controller.restart().resume();
        assertEquals(LockActivity.class.getName(), shadowOf(safe).getNextStartedActivity().getComponent().getClassName());
    }

    /** Account and security of a new user with a trade account, logged in to trade. */
    private void openFor(String phone) throws Exception {
        TestSupport.logInWithTradeAccount(phone);
        // Trade login is requested with the encrypted trade password. test() subscribes a
        // TestObserver so the test can wait for its first value.
        TestObserver<?> login = TradeLoader.get().tradeLogin(PasswordEncryptor.encrypt(TestSupport.TRADE_PASSWORD)).test();
        waitFor(() -> login.values().size() > 0);
        // The user info is refreshed after the trade login, and the test waits until
        // needsTradeLogin returns true before it opens the screen.
        UserUtil.refreshUserInfo();
        waitFor(UserUtil::needsTradeLogin);
        safe = start(AccountSafeActivity.class, null);
        // The trade-setting layout has to be shown before any trade row is tapped.
        assertTrue(safe.findViewById(R.id.layout_trade_setting).isShown());
    }

    private <T extends Activity> T start(Class<T> type, Intent intent) {
        // visible() attaches each activity's views to a window, which isShown checks on its rows
        // need in order to pass.
        ActivityController<T> controller = intent == null
                ? Robolectric.buildActivity(type).setup().visible() : Robolectric.buildActivity(type, intent).setup().visible();
        // Each controller is recorded so that tearDown can destroy it.
        controllers.add(controller);
        return controller.get();
    }
}
