/*
 * Walks the phone number change flow. ModifyPhoneActivity checks an SMS code sent to the current
 * phone together with the password, then starts NewPhoneActivity. On that screen, a code sent to
 * the new number confirms the move. Codes are looked up with TestSupport.smsCode, and the test
 * ends by checking the result code and that the session holds the new number.
 */
package com.fentalor.stock.module.user;

import static com.fentalor.stock.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.fentalor.stock.R;
import com.fentalor.stock.TestSupport;
import com.fentalor.stock.views.AuthInputView;
import com.fentalor.stock.views.PhoneInputView;
import com.yx.basic.common.SingleManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ModifyPhoneActivityTest {

    @Before
    public void logIn() throws Exception {
        TestSupport.pointAtStandIn();
        // Logs in through the login screen, and the intent popped below is discarded so later
        // getNextStartedActivity calls only see what this test starts.
        LoginActivity login = TestSupport.logInOnScreen("61250104");
        // the first login on the device opens the hot picks
        shadowOf(login).getNextStartedActivity();
    }

    @Test
    public void verifiedUserMovesToTheNewPhone() throws Exception {
        // The current phone gets a code as the screen opens.
        ModifyPhoneActivity verify = Robolectric.buildActivity(ModifyPhoneActivity.class).setup().get();
        String oldCode = TestSupport.smsCode("+852 61250104");
        type(verify, R.id.captcha_et, oldCode);
        type(verify, R.id.password_et, "Secret123");
        verify.findViewById(R.id.next_btn).performClick();
        // peek waits without removing the intent, so the following get still returns it for the
        // assertions.
        waitFor(() -> shadowOf(verify).peekNextStartedActivity() != null);
        Intent next = shadowOf(verify).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(NewPhoneActivity.class.getName(), next.getComponent().getClassName());

        // The recorded intent is replayed so NewPhoneActivity receives whatever the verify step
        // put into it.
        NewPhoneActivity replace = Robolectric.buildActivity(NewPhoneActivity.class, next).setup().get();
        PhoneInputView phone = replace.findViewById(R.id.phone_number_et);
        phone.setAreaCode("852");
        phone.getEditText().setText("61250105");
        // Tapping resend requests a code for the number just entered, and only then is there a
        // code to look up for it.
        replace.findViewById(R.id.resend_sms_tv).performClick();
        type(replace, R.id.captcha_et, TestSupport.smsCode("+852 61250105"));
        replace.findViewById(R.id.confirm_btn).performClick();
        // Finishing signals that the confirm request completed; RESULT_OK and the session's phone
        // number show it succeeded.
        waitFor(replace::isFinishing);

        assertEquals(Activity.RESULT_OK, shadowOf(replace).getResultCode());
        assertEquals("61250105", SingleManager.getUserInfo().getPhoneNumber());
    }

    private static void type(Activity activity, int id, String text) {
        ((AuthInputView) activity.findViewById(id)).getEditText().setText(text);
    }
}
