/*
 * Runs login device management for one account signed in on two devices: this Robolectric device,
 * and a second device registered through a direct HTTP login. From the account screen, the test
 * opens the device list, renames this device through its detail screen, and logs the other device
 * out. It then resumes the list and checks that the count text ends in (1/5) instead of (2/5),
 * that only the renamed device is left, and that this session is still logged in. setUp enables
 * the feature through a debug navigation config and tearDown clears it. Every activity goes
 * through start, which records its controller so tearDown destroys them all.
 */
package com.fentalor.stock.module.user;

import static com.fentalor.stock.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fentalor.stock.R;
import com.fentalor.stock.TestSupport;
import com.fentalor.stock.utils.PasswordEncryptor;
import com.yx.basic.common.SingleManager;
import com.fentalor.stock.utils.TradeConfigManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class LoginDeviceManagementActivityTest {
    /**
     * One phone number is shared by setUp's login and the second device's login, so both land on
     * the same account.
     */
    private static final String PHONE = "77010004";
    private final List<ActivityController<?>> controllers = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        TestSupport.pointAtStandIn();
        TestSupport.logIn(PHONE);
        TradeConfigManager.instance.saveDebugNavigationConfig("{\"function\":{\"SETTING_LOGIN_MANAGEMENT\":true}}");
    }

    @After
    public void tearDown() {
        TradeConfigManager.instance.saveDebugNavigationConfig("");
        for (ActivityController<?> controller : controllers) {
            controller.destroy();
        }
    }

    @Test
    public void theAccountsDevicesAreRenamedAndLoggedOut() throws Exception {
        logInOnAnotherPhone();
        // This screen is index 0 in controllers and the device list is index 1, which the resume
        // near the end relies on.
        Activity safe = start(AccountSafeActivity.class, null);
        safe.findViewById(R.id.login_device_management).performClick();
        Activity devices = start(LoginDeviceManagementActivity.class, shadowOf(safe).getNextStartedActivity());
        TextView total = devices.findViewById(R.id.total_device);
        // The count text ends with "(2/5)" once the list includes both devices.
        waitFor(() -> total.getText().toString().endsWith("(2/5)"));
        RecyclerView list = devices.findViewById(R.id.recycler_view);
        // Rows are looked up by device name rather than by position, and "robolectric" is expected
        // as this device's name.
        waitFor(() -> list.getChildCount() == 2);

        // this device: renamed
        list.getChildAt(deviceRow(list, "robolectric")).performClick();
        Activity detail = start(LoginDeviceDetailActivity.class, shadowOf(devices).getNextStartedActivity());
        detail.findViewById(R.id.name).performClick();
        Activity rename = start(DeviceNameModificationActivity.class, shadowOf(detail).getNextStartedActivity());
        ((EditText) rename.findViewById(R.id.device_name_et)).setText("Ann's phone");
        rename.findViewById(R.id.save_btn).performClick();
        waitFor(rename::isFinishing);
        // The rename screen finishes with RESULT_OK after the save.
        assertEquals(Activity.RESULT_OK, shadowOf(rename).getResultCode());

        // the other phone: logged out
        list.getChildAt(deviceRow(list, "Other phone")).performClick();
        Activity other = start(LoginDeviceDetailActivity.class, shadowOf(devices).getNextStartedActivity());
        other.findViewById(R.id.logout_this_device).performClick();
        // Logging a device out asks for confirmation in a dialog.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm).performClick();
        waitFor(other::isFinishing);

        // The device list, at index 1, is paused and resumed so that it can load again, and the
        // new count and rows are then awaited.
        controllers.get(1).pause().resume();
        waitFor(() -> total.getText().toString().endsWith("(1/5)"));
        waitFor(() -> list.getChildCount() == 1
                && "Ann's phone".equals(((TextView) list.getChildAt(0).findViewById(R.id.device_name)).getText().toString()));
        // Logging the other device out leaves this device's session logged in.
        assertEquals(true, SingleManager.getUserInfo().isLogin());
    }

    private Activity start(Class<? extends Activity> type, Intent intent) {
        ActivityController<? extends Activity> controller = intent == null
                ? Robolectric.buildActivity(type).setup() : Robolectric.buildActivity(type, intent).setup();
        controllers.add(controller);
        return controller.get();
    }

    /**
     * Returns the index of the first attached row whose device_name text equals name, or throws
     * AssertionError when no row matches.
     */
    private static int deviceRow(RecyclerView list, String name) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (name.equals(((TextView) list.getChildAt(i).findViewById(R.id.device_name)).getText().toString())) {
                return i;
            }
        }
        throw new AssertionError("no device " + name);
    }

    /** The same account signs in on a second phone, which names itself in its requests as the app does. */
    private static void logInOnAnotherPhone() throws Exception {
        // The request goes straight to the server's password-login endpoint rather than through
        // the app. Its device id and device name headers mark it as a different device.
        HttpURLConnection connection = (HttpURLConnection) new URL(BackendServer.shared().url()
                + "/user/api/phone-password-login-aggregation").openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/json");
        connection.setRequestProperty("X-Device-Id", "other-phone");
        connection.setRequestProperty("X-Device-Name", "Other phone");
        // The phone number and the password are both encrypted with PasswordEncryptor, and the
        // JSON body is built by string concatenation.
        String body = "{\"areaCode\":\"852\",\"phoneNumber\":\"" + PasswordEncryptor.encrypt(PHONE)
                + "\",\"password\":\"" + PasswordEncryptor.encrypt(TestSupport.PASSWORD) + "\"}";
        try (OutputStream out = connection.getOutputStream()) {
            out.write(body.getBytes(StandardCharsets.UTF_8));
        }
        // A 200 status is required. getResponseCode completes the exchange for the body written
        // above.
        assertEquals(200, connection.getResponseCode());
    }
}
