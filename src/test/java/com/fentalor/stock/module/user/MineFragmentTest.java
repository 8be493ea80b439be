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
        LoginResponse response = SingleManager.getGson().fromJson(
                "{\"uuid\":7,\"token\":\"t7\",\"nickname\":\"Ann\",\"areaCode\":\"852\",\"phoneNumber\":\"61250001\"}",
                LoginResponse.class);
        SingleManager.getUserManager().login(response);

        FragmentActivity activity = host();
        assertEquals(View.GONE, activity.findViewById(R.id.tv_login).getVisibility());
        assertEquals("Ann", ((TextView) activity.findViewById(R.id.tv_nickname)).getText().toString());
        assertTrue(((TextView) activity.findViewById(R.id.tv_phone)).getText().toString().endsWith("0001"));
    }

    private static FragmentActivity host() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        activity.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, new MineFragment())
                .commitNow();
        return activity;
    }
}
