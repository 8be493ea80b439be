/*
 * Checks that saving a nickname on UpdateNicknameActivity changes the nickname of the account as
 * UserLoader reports it back, not just a field on the screen. Before each test, logIn calls
 * TestSupport.pointAtStandIn and then TestSupport.logInOnScreen with a phone number, so every test
 * starts logged in. The test then types a name, taps save and waits for the activity to finish. It
 * fetches the user info again, stores it through SingleManager and compares the nickname.
 */
package com.fentalor.stock.module.user;

import static com.fentalor.stock.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;

import com.fentalor.stock.R;
import com.fentalor.stock.TestSupport;
import com.yx.basic.common.SingleManager;
import com.yx.basic.common.rx.NextObserver;
import com.yx.basic.model.http.api.user.UserLoader;
import com.yx.basic.model.http.api.user.response.UserInfoResponse;
import com.yx.basic.model.http.engine.base.BaseResponse;

import java.util.concurrent.atomic.AtomicReference;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UpdateNicknameActivityTest {

    @Before
    public void logIn() throws Exception {
        TestSupport.pointAtStandIn();
        // Runs after pointAtStandIn. The phone number identifies the account whose nickname the
        // test changes.
        TestSupport.logInOnScreen("61250101");
    }

    @Test
    public void savedNicknameIsTheAccountsNickname() throws Exception {
        UpdateNicknameActivity activity = Robolectric.buildActivity(UpdateNicknameActivity.class).setup().get();

        ((EditText) activity.findViewById(R.id.nickname_et)).setText("Harbour Ann");
        activity.findViewById(R.id.save_btn).performClick();
        // The result code is read only after the activity is finishing, because the save path is
        // expected to end by finishing it with RESULT_OK.
        waitFor(activity::isFinishing);

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // The anonymous observer passes the fetched data back through this holder. It stays null
        // until onNext runs, and the waitFor below depends on that.
        AtomicReference<UserInfoResponse> account = new AtomicReference<>();
        new UserLoader().getUserInfoAggregation().subscribe(new NextObserver<BaseResponse<UserInfoResponse>>() {
            @Override
            public void onNext(BaseResponse<UserInfoResponse> response) {
                account.set(response.getData());
            }
        });
        waitFor(() -> account.get() != null);
        // Storing the freshly fetched data into SingleManager's user info makes the next assertion
        // read the nickname as the loader returned it.
        SingleManager.getUserInfo().saveUserInfo(account.get());
        assertEquals("Harbour Ann", SingleManager.getUserInfo().getNickname());
    }
}
