/*
 * Tests how UserManager and UserInfo store users across login, clearing, saving account data and
 * visitor switching. After each step a new UserManager is built to read back what was kept, so the
 * assertions check stored state rather than the live objects. Login responses are parsed from JSON
 * with the shared Gson, so they carry the server's field names. User change events are caught on
 * the RxBus with TestObservers.
 */
package com.yx.basic.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.yx.basic.model.http.api.user.response.LoginResponse;
import com.yx.basic.model.http.api.user.response.UserInfoResponse;

import io.reactivex.rxjava3.observers.TestObserver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UserInfoTest {

    /**
     * Builds a login response whose token is derived from the uuid, so each user's token can be
     * checked: uuid 7001 gives "t-7001".
     */
    private static LoginResponse loginResponse(long uuid, String phone) {
        return SingleManager.getGson().fromJson("{\"uuid\":" + uuid + ",\"phoneNumber\":\"" + phone
                + "\",\"areaCode\":\"852\",\"token\":\"t-" + uuid + "\",\"lineColorHk\":1}", LoginResponse.class);
    }

    @Test
    public void signedInUserIsKeptAcrossStarts() {
        TestObserver<UserManager.UserChangeEvent> events =
                SingleManager.getRxBus().toObservable(UserManager.UserChangeEvent.class).test();
        SingleManager.getUserManager().login(loginResponse(7001, "61237001"));
        assertTrue(events.values().get(0).isLoginEvent());

        // A fresh UserManager stands for a new start of the app; the signed-in user is expected at
        // index 0.
        UserInfo restored = new UserManager().getUserList().get(0);
        assertTrue(restored.isLogin());
        assertEquals(7001, restored.getUuid());
        assertEquals("t-7001", restored.getToken());
        // The masked number keeps the first three and last four digits: "61237001" becomes
        // "612****7001".
        assertEquals("612****7001", restored.getEncryptPhoneNumber());
    }

    @Test
    public void clearingEndsTheSessionButRemembersTheUser() {
        SingleManager.getUserManager().login(loginResponse(7002, "61237002"));
        // Subscribing after login means only the event from clearing is counted.
        TestObserver<UserManager.UserChangeEvent> events =
                SingleManager.getRxBus().toObservable(UserManager.UserChangeEvent.class).test();
        SingleManager.getUserInfo().clearUserInfo();

        events.assertValueCount(1);
        assertFalse(events.values().get(0).isLoginEvent());

        assertFalse(SingleManager.getUserInfo().isLogin());
        UserInfo restored = new UserManager().getUserList().get(0);
        assertFalse(restored.isLogin());
        // Clearing drops the token and the login flag, but the stored entry keeps the phone
        // number.
        assertNull(restored.getToken());
        assertEquals("61237002", restored.getPhoneNumber());
    }

    @Test
    public void savedAccountReplacesTheStoredOne() {
        SingleManager.getUserManager().login(loginResponse(7003, "61237003"));
        UserInfoResponse account = SingleManager.getGson().fromJson(
                "{\"uuid\":7003,\"phoneNumber\":\"61237999\",\"areaCode\":\"852\",\"lineColorHk\":2}",
                UserInfoResponse.class);
        SingleManager.getUserInfo().saveUserInfo(account);

        UserInfo restored = new UserManager().getUserList().get(0);
        assertEquals("61237999", restored.getPhoneNumber());
        assertEquals(2, restored.getLineColorHk());
        assertTrue(restored.isLogin());
    }

    @Test
    public void visitorMakesWayForTheSignedInUser() {
        SingleManager.getUserManager().login(loginResponse(7005, "61237005"));
        SingleManager.getUserInfo().clearUserInfo();
        UserInfo visitor = new UserInfo();
        visitor.setUuid(99);
        // The visitor (uuid 99) becomes the current user without being signed in.
        SingleManager.getUserManager().setCurrentUser(visitor, false);

        SingleManager.getUserManager().login(loginResponse(7006, "61237006"));
        // Signing in a real user removes the visitor from the list.
        assertFalse(SingleManager.getUserManager().getUserList().contains(visitor));
        // User 7005 was cleared and is not signed in, so filtering leaves only signed-in users,
        // with the newest login, 7006, first.
        SingleManager.getUserManager().filterNotLoginUserListToSave();
        assertEquals(7006, SingleManager.getUserManager().getUserList().get(0).getUuid());
        for (UserInfo user : SingleManager.getUserManager().getUserList()) {
            assertTrue(user.isLogin());
        }
    }

    @Test
    public void loginKeepingLocalSettingsKeepsThisDevicesColours() {
        SingleManager.getUserInfo().setLineColorHk(2);
        // The extra true flag keeps this device's setting: lineColorHk stays 2 although the
        // response carries 1, and compareSetting against that response returns false.
        SingleManager.getUserManager().login(loginResponse(7004, "61237004"), true);
        assertEquals(2, SingleManager.getUserInfo().getLineColorHk());
        assertFalse(SingleManager.getUserInfo().compareSetting(loginResponse(7004, "61237004")));
    }
}
