/*
 * Binds an e-mail address to a user logged in on screen. The test types the address, asks for a
 * code, reads that code from the backend server's log, then types the code and the login password
 * and confirms. After the activity finishes with RESULT_OK, the test fetches the aggregated user
 * info, saves it, and checks that the stored e-mail equals the typed one.
 */
package com.fentalor.stock.module.user;

import static com.fentalor.stock.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.fentalor.stock.R;
import com.fentalor.stock.TestSupport;
import com.fentalor.stock.views.AuthInputView;
import com.yx.basic.common.SingleManager;
import com.yx.basic.common.rx.NextObserver;
import com.yx.basic.model.http.api.user.UserLoader;
import com.yx.basic.model.http.api.user.response.UserInfoResponse;
import com.yx.basic.model.http.engine.base.BaseResponse;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class BindEmailActivityTest {

    /**
     * Runs before each test, so every test starts with a user logged in.
     */
    @Before
    public void logIn() throws Exception {
        TestSupport.pointAtStandIn();
        TestSupport.logInOnScreen("61250107");
    }

    @Test
    public void codeSentToTheAddressBindsIt() throws Exception {
        BindEmailActivity activity = Robolectric.buildActivity(BindEmailActivity.class).setup().get();
        type(activity, R.id.et_email, "ann@mail.example");
        activity.findViewById(R.id.resend_sms_tv).performClick();
        // waitForCode blocks until the server has logged an e-mail to this address, so the resend
        // click has to come first.
        type(activity, R.id.et_captcha, waitForCode("ann@mail.example"));
        type(activity, R.id.et_login_password, "Secret123");
        activity.findViewById(R.id.bt_confirm).performClick();
        waitFor(activity::isFinishing);

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        AtomicReference<UserInfoResponse> account = new AtomicReference<>();
        // The user info is fetched directly. onNext stores the response data in an
        // AtomicReference, which the test thread polls until it is set.
        new UserLoader().getUserInfoAggregation().subscribe(new NextObserver<BaseResponse<UserInfoResponse>>() {
            @Override
            public void onNext(BaseResponse<UserInfoResponse> response) {
                account.set(response.getData());
            }
        });
        waitFor(() -> account.get() != null);
        // The fresh response is saved into the shared user info so that getEmail reflects the
        // server's record.
        SingleManager.getUserInfo().saveUserInfo(account.get());
        assertEquals("ann@mail.example", SingleManager.getUserInfo().getEmail());
    }

    /**
     * Fills the EditText inside the AuthInputView that has the given id.
     */
    private static void type(Activity activity, int id, String text) {
        ((AuthInputView) activity.findViewById(id)).getEditText().setText(text);
    }

    /** The code the stand-in last wrote to its log for the address. */
    private static String waitForCode(String address) throws Exception {
        // A one-element array lets the lambda store the code it finds.
        String[] code = new String[1];
        List<String> log = BackendServer.shared().log;
        waitFor(() -> {
            // Iteration holds the list's monitor, so it does not overlap with code that changes
            // the list while synchronizing on it.
            synchronized (log) {
                for (String line : log) {
                    // Every line is scanned, so the last matching line wins. The code is the text
                    // after the final space: a line "E-mail to x@y: code 4821" yields "4821".
                    if (line.startsWith("E-mail to " + address + ":")) {
                        code[0] = line.substring(line.lastIndexOf(' ') + 1);
                    }
                }
            }
            return code[0] != null;
        });
        assertNotNull(code[0]);
        return code[0];
    }
}
