/*
 * Keeps the device's users in a list whose first entry is the current user, stored in shared
 * preferences as Gson JSON under one key. The constructor restores the list and adds a blank
 * UserInfo when it is empty, and delete does the same, so getCurrentUser can always read index 0.
 * login finds or creates the user for a response and moves it to the front through setCurrentUser.
 * Each change ends in save, which writes the whole list and, when asked, posts a UserChangeEvent
 * on the RxBus.
 */
package com.yx.basic.common;

import com.google.gson.reflect.TypeToken;
import com.yx.basic.model.http.api.user.response.LoginResponse;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The users known on this device, the current one first, kept across starts.
 */
public class UserManager {
    private static final String KEY_USER_LIST = "key_user_list";

    private final SharedPrefsTools prefs = new SharedPrefsTools("user_manager");
    private final List<UserInfo> userList = new ArrayList<>();

    /**
     * Without the blank entry, getCurrentUser would fail on a fresh install or on a stored empty
     * list.
     */
    UserManager() {
        String json = prefs.getString(KEY_USER_LIST, "");
        if (!json.isEmpty()) {
            List<UserInfo> saved = SingleManager.getGson().fromJson(json, new TypeToken<List<UserInfo>>() {
            }.getType());
            userList.addAll(saved);
        }
        if (userList.isEmpty()) {
            userList.add(new UserInfo());
        }
    }

    UserInfo getCurrentUser() {
        return userList.get(0);
    }

    public List<UserInfo> getUserList() {
        return userList;
    }

    public void login(LoginResponse response) {
        login(response, false);
    }

    /**
     * Makes the signed-in user current; keepLocalSetting keeps the display settings of this device.
     */
    public void login(LoginResponse response, boolean keepLocalSetting) {
        UserInfo local = getCurrentUser();
        UserInfo user = null;
        // The loop has no break, so when two entries share the uuid the last one wins; with no
        // match, a new UserInfo is made and setCurrentUser inserts it.
        for (UserInfo info : userList) {
            if (info.getUuid() == response.getUuid()) {
                user = info;
            }
        }
        if (user == null) {
            user = new UserInfo();
        }
        // local was read before the list changed, so it is the user current when login began; only
        // with keepLocalSetting is it handed to user.login.
        user.login(response, keepLocalSetting ? local : null);
        // a visitor that never signed in is replaced by the user
        if (local != user && local.getPhoneNumber() == null && !local.isLogin()) {
            userList.remove(local);
        }
        setCurrentUser(user, true);
    }

    public void setCurrentUser(UserInfo userInfo, boolean needNoticeChange) {
        userList.remove(userInfo);
        userList.add(0, userInfo);
        save(needNoticeChange);
    }

    /**
     * Forgets the users that are signed out, except the current one.
     */
    public void filterNotLoginUserListToSave() {
        // Starting at index 1 keeps the current user even when it is signed out; that index is
        // valid because the list is never empty, and no event is posted since the current user is
        // unchanged.
        Iterator<UserInfo> it = userList.listIterator(1);
        while (it.hasNext()) {
            if (!it.next().isLogin()) {
                it.remove();
            }
        }
        save(false);
    }

    public void delete(UserInfo userInfo) {
        userList.remove(userInfo);
        if (userList.isEmpty()) {
            userList.add(new UserInfo());
        }
        save(false);
    }

    void save(boolean needNoticeChange) {
        prefs.saveString(KEY_USER_LIST, SingleManager.getGson().toJson(userList));
        if (needNoticeChange) {
            UserInfo current = getCurrentUser();
            SingleManager.getRxBus().post(new UserChangeEvent(current.isLogin(), current));
        }
    }

    /**
     * Posted when the current user signs in or out, or another user becomes current.
     */
    public static class UserChangeEvent {
        private final boolean loginEvent;
        private final UserInfo userInfo;

        public UserChangeEvent(boolean loginEvent, UserInfo userInfo) {
            this.loginEvent = loginEvent;
            this.userInfo = userInfo;
        }

        public boolean isLoginEvent() {
            return loginEvent;
        }

        public UserInfo getUserInfo() {
            return userInfo;
        }
    }
}
