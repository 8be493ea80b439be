/*
 * Exercises UserLoader's password login, user info, token refresh, logout and SMS captcha
 * registration against the local BackendServer. Before each test the app is pointed at the server
 * and any signed-in user is cleared. The login helper builds requests with the phone and password
 * encrypted by PasswordEncryptor. The await helper blocks while pumping the main looper until the
 * Observable delivers a value. A successful response does not sign the client in by itself; that
 * happens only when UserManager.login is given its data.
 */
package com.yx.basic.model.http.api.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.fentalor.stock.utils.PasswordEncryptor;
import com.yx.basic.common.AppConnEnvMgr;
import com.yx.basic.common.SingleManager;
import com.yx.basic.model.http.api.user.request.CaptchaLoginRequestBody;
import com.yx.basic.model.http.api.user.request.CaptchaRequestBody;
import com.yx.basic.model.http.api.user.request.PasswordLoginRequestBody;
import com.yx.basic.model.http.api.user.response.LoginResponse;
import com.yx.basic.model.http.api.user.response.UserInfoResponse;
import com.yx.basic.model.http.engine.base.BaseResponse;
import com.yx.basic.model.setting.GlobalSettingManager;

import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.BackendServer;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.observers.TestObserver;

@RunWith(RobolectricTestRunner.class)
public class UserLoaderTest {

    @Before
    public void pointAtStandIn() throws Exception {
        System.setProperty(AppConnEnvMgr.SERVER_PROPERTY, BackendServer.shared().url());
        GlobalSettingManager.get().switchEnvSetting(0);
        // Every test starts signed out, so a session from an earlier test cannot affect the
        // result.
        SingleManager.getUserInfo().clearUserInfo();
    }

    @Test
    public void passwordLoginSignsInAndWrongPasswordIsRefused() throws Exception {
        BaseResponse<LoginResponse> first = await(login("61230001", "Secret123"));
        assertTrue(first.isSuccess());
        SingleManager.getUserManager().login(first.getData());
        assertTrue(SingleManager.getUserInfo().isLogin());
        assertEquals("61230001", SingleManager.getUserInfo().getPhoneNumber());
        SingleManager.getUserInfo().clearUserInfo();

        // A wrong password for the same phone is answered with code 300702, and the client stays
        // signed out.
        BaseResponse<LoginResponse> wrong = await(login("61230001", "Secret124"));
        assertEquals(300702, wrong.getCode());
        assertFalse(SingleManager.getUserInfo().isLogin());

        BaseResponse<LoginResponse> again = await(login("61230001", "Secret123"));
        assertTrue(again.isSuccess());
        // The same uuid shows the second login reached the account created by the first, rather
        // than a new one.
        assertEquals(first.getData().getUuid(), again.getData().getUuid());
    }

    @Test
    public void newPhoneNeedsPasswordOfAcceptedForm() throws Exception {
        // A phone with no account yet is refused with 300102 when the password is all digits or
        // six characters long, or when the number contains a letter.
        assertEquals(300102, await(login("61230002", "12345678")).getCode());
        assertEquals(300102, await(login("61230002", "short1")).getCode());
        assertEquals(300102, await(login("6123x", "Secret123")).getCode());
    }

    @Test
    public void userInfoTravelsWithTheSessionToken() throws Exception {
        SingleManager.getUserManager().login(await(login("61230003", "Secret123")).getData());
        BaseResponse<UserInfoResponse> info = await(new UserLoader().getUserInfoAggregation());
        assertTrue(info.isSuccess());
        assertEquals("61230003", info.getData().getPhoneNumber());

        // After the refresh, the new token is stored in UserInfo and a further user info request
        // still succeeds.
        BaseResponse<LoginResponse> refreshed = await(new UserLoader().refreshToken());
        assertTrue(refreshed.isSuccess());
        SingleManager.getUserInfo().setToken(refreshed.getData().getToken());
        assertTrue(await(new UserLoader().getUserInfoAggregation()).isSuccess());

        // Logout answers 1; afterwards the user info request is refused with 300101.
        assertEquals(1, (int) await(new UserLoader().logout()).getData());
        assertEquals(300101, await(new UserLoader().getUserInfoAggregation()).getCode());
    }

    @Test
    public void smsCodeFromTheServerLogRegistersThePhone() throws Exception {
        CaptchaRequestBody send = new CaptchaRequestBody();
        send.setAreaCode("852");
        send.setPhoneNumber(PasswordEncryptor.encrypt("61230004"));
        send.setType(106);
        assertTrue(await(new UserLoader().getCaptcha(send)).isSuccess());
        // Asking again straight away for the same phone is refused with 300302.
        assertEquals(300302, await(new UserLoader().getCaptcha(send)).getCode());
        List<String> log = BackendServer.shared().log;
        // The newest server log line holds the SMS text, and the code is the part after its last
        // space.
        String line = log.get(log.size() - 1);
        assertTrue(line, line.startsWith("SMS to +852 61230004: "));
        String code = line.substring(line.lastIndexOf(' ') + 1);

        CaptchaLoginRequestBody body = new CaptchaLoginRequestBody();
        body.setAreaCode("852");
        body.setPhoneNumber(PasswordEncryptor.encrypt("61230004"));
        body.setCaptchaType(106);
        // Picks a code certain to differ from the real one: 654321 if the real code is 123456,
        // otherwise 123456, so the refusal (300301) is guaranteed.
        body.setCaptcha(code.equals("123456") ? "654321" : "123456");
        assertEquals(300301, await(new UserLoader().captchaRegisterLoginAggregation(body)).getCode());
        body.setCaptcha(code);
        BaseResponse<LoginResponse> login = await(new UserLoader().captchaRegisterLoginAggregation(body));
        assertTrue(login.isSuccess());
        assertEquals("61230004", login.getData().getPhoneNumber());
    }

    /**
     * Builds a password login for area code 852, encrypting both the phone and the password, and
     * returns the request as an Observable.
     */
    private static Observable<BaseResponse<LoginResponse>> login(String phone, String password) {
        PasswordLoginRequestBody body = new PasswordLoginRequestBody();
        body.setAreaCode("852");
        body.setPhoneNumber(PasswordEncryptor.encrypt(phone));
        body.setPassword(PasswordEncryptor.encrypt(password));
        return new UserLoader().phonePasswordLoginAggregation(body);
    }

    /**
     * Runs the main looper until the answer arrives.
     */
    static <T> T await(Observable<T> source) throws InterruptedException {
        TestObserver<T> observer = source.test();
        long end = System.currentTimeMillis() + 10_000;
        // observer.await returns true once the source has terminated; between 5 ms waits the main
        // looper is idled so results posted to it can arrive, with a ten second cap.
        while (!observer.await(5, TimeUnit.MILLISECONDS) && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Errors fail the test here; if no value arrived, get(0) throws, and only the first value
        // is returned.
        observer.assertNoErrors();
        return observer.values().get(0);
    }
}
