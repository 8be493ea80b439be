package com.fentalor.stock.module.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.fentalor.stock.R;
import com.yx.basic.common.SingleManager;
import com.yx.basic.model.http.api.user.response.LoginResponse;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MineFragmentTest {

    @Before
    public void logOut() {
        SingleManager.getUserInfo().clearUserInfo();
    }

    @Test
    public void loggedOutOffersLogin() {
        FragmentActivity activity = host();
        View login = activity.findViewById(R.id.tv_login);
        assertEquals(View.VISIBLE, login.getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.tv_nickname).getVisibility());

        login.performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), started.getComponent().getClassName());
    }

    @Test
    public void loggedInShowsTheUser() {
        logIn();

        FragmentActivity activity = host();
        assertEquals(View.GONE, activity.findViewById(R.id.tv_login).getVisibility());
        assertEquals("Ann", ((TextView) activity.findViewById(R.id.tv_nickname)).getText().toString());
        assertTrue(((TextView) activity.findViewById(R.id.tv_phone)).getText().toString().endsWith("0001"));
    }

    @Test
    public void loggedInOffersTheAccountScreens() {
        logIn();

        FragmentActivity activity = host();
        activity.findViewById(R.id.tv_modify_login_password).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(ModifyLoginPasswordActivity.class.getName(), started.getComponent().getClassName());
        activity.findViewById(R.id.tv_login_history).performClick();
        started = shadowOf(activity).getNextStartedActivity();
        assertEquals(LoginDeviceHistoryActivity.class.getName(), started.getComponent().getClassName());
        activity.findViewById(R.id.tv_modify_phone).performClick();
        started = shadowOf(activity).getNextStartedActivity();
        assertEquals(ModifyPhoneActivity.class.getName(), started.getComponent().getClassName());
        activity.findViewById(R.id.tv_account_safe).performClick();
        started = shadowOf(activity).getNextStartedActivity();
        assertEquals(AccountSafeActivity.class.getName(), started.getComponent().getClassName());
        activity.findViewById(R.id.tv_settings).performClick();
        started = shadowOf(activity).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), started.getComponent().getClassName());
    }

    @Test
    public void showsTheUserWhenTheLoginScreenCloses() {
        ActivityController<FragmentActivity> controller = Robolectric.buildActivity(FragmentActivity.class).setup();
        FragmentActivity activity = host(controller);
        activity.findViewById(R.id.tv_login).performClick();
        controller.pause().stop();
        logIn();
        controller.start().resume();

        assertEquals(View.GONE, activity.findViewById(R.id.tv_login).getVisibility());
        assertEquals("Ann", ((TextView) activity.findViewById(R.id.tv_nickname)).getText().toString());
    }

    private static void logIn() {
        LoginResponse response = SingleManager.getGson().fromJson(
                "{\"uuid\":7,\"token\":\"t7\",\"nickname\":\"Ann\",\"areaCode\":\"852\",\"phoneNumber\":\"61250001\"}",
                LoginResponse.class);
        SingleManager.getUserManager().login(response);
    }

    private static FragmentActivity host() {
        return host(Robolectric.buildActivity(FragmentActivity.class).setup());
    }

    private static FragmentActivity host(ActivityController<FragmentActivity> controller) {
        FragmentActivity activity = controller.get();
        activity.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, new MineFragment())
                .commitNow();
        return activity;
    }
}
