/*
 * Binds a phone number to an account that arrives with a nickname extra and no session. A number
 * that already has an account is refused with a toast, and no next screen starts. A free number
 * leads to CaptchaActivity, whose SMS code logs the user in. The final checks show that the
 * session carries the new number and the nickname passed as key_account.
 */
package com.fentalor.stock.module.user;

import static com.fentalor.stock.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.fentalor.stock.R;
import com.fentalor.stock.TestSupport;
import com.fentalor.stock.views.GridPasswordView;
import com.fentalor.stock.views.PhoneInputView;
import com.yx.basic.common.SingleManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LoginBindPhoneActivityTest {
    private final List<ActivityController<?>> controllers = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        TestSupport.pointAtStandIn();
    }

    @After
    public void tearDown() {
        for (ActivityController<?> controller : controllers) {
            controller.destroy();
        }
    }

    @Test
    public void theAccountLogsInWithItsNewlyBoundPhone() throws Exception {
        // a phone that has an account already is refused
        TestSupport.logIn("77010010");
        // Logging in first gives this number an account. Clearing the user info then leaves the
        // number taken but with no session.
        SingleManager.getUserInfo().clearUserInfo();
        LoginBindPhoneActivity bind = start(LoginBindPhoneActivity.class,
                new Intent().putExtra("key_account", "harbour-ann"));
        PhoneInputView phone = bind.findViewById(R.id.phone_et);
        phone.setAreaCode("852");
        phone.getEditText().setText("77010010");
        bind.findViewById(R.id.next_btn).performClick();
        // The test waits for the refusal toast. peekNextStartedActivity, which does not consume
        // the intent, then shows that nothing was started.
        waitFor(() -> "This phone number is bound to another account".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(null, shadowOf(bind).peekNextStartedActivity());

        phone.getEditText().setText("77010009");
        bind.findViewById(R.id.next_btn).performClick();
        // The shadow is peeked until the intent appears, and only then does getNextStartedActivity
        // take it.
        waitFor(() -> shadowOf(bind).peekNextStartedActivity() != null);
        Intent captcha = shadowOf(bind).getNextStartedActivity();
        // The captcha intent must carry service type 6; 0 is only the fallback used when the extra
        // is absent.
        assertEquals(6, captcha.getIntExtra("key_service_type", 0));
        CaptchaActivity code = start(CaptchaActivity.class, captcha);
        // a title that fits binding a phone, not the login's
        assertEquals(code.getString(R.string.captcha_title), ((TextView) code.findViewById(R.id.tv_title_captcha)).getText().toString());
        ((GridPasswordView) code.findViewById(R.id.grid_password_view)).setPassword(TestSupport.smsCode("+852 77010009"));
        waitFor(() -> SingleManager.getUserInfo().isLogin());

        assertEquals("77010009", SingleManager.getUserInfo().getPhoneNumber());
        assertEquals("harbour-ann", SingleManager.getUserInfo().getNickname());
    }

    private <T extends android.app.Activity> T start(Class<T> type, Intent intent) {
        // Each controller is recorded so that tearDown can destroy it.
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        controllers.add(controller);
        return controller.get();
    }
}
