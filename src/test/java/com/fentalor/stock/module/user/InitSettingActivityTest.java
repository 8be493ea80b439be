package com.fentalor.stock.module.user;

import static com.fentalor.stock.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import androidx.appcompat.app.AppCompatDelegate;

import com.fentalor.stock.R;
import com.fentalor.stock.TestSupport;
import com.fentalor.stock.enter.MainActivity;
import com.yx.basic.common.SingleManager;
import com.yx.basic.utils.SharedPrefsUtils;
import com.yx.basic.utils.SkinUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class InitSettingActivityTest {
    private ActivityController<InitSettingActivity> controller;

    @Before
    public void setUp() throws Exception {
        TestSupport.pointAtStandIn();
        TestSupport.logIn("77010001");
    }

    @After
    public void tearDown() {
        controller.destroy();
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
    }

    @Test
    public void choicesAreKeptAndTheMainScreenGetsTheLink() throws Exception {
        Uri link = Uri.parse("fentaLor-goto://main_trade");
        controller = Robolectric.buildActivity(InitSettingActivity.class,
                new Intent(Intent.ACTION_VIEW, link)).setup();
        InitSettingActivity activity = controller.get();

        activity.findViewById(R.id.tv_color).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.item2_layout).performClick();
        waitFor(() -> SingleManager.getUserInfo().getLineColorHk() == 1);

        activity.findViewById(R.id.quote_setting).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.ic_quote_standard).performClick();
        assertFalse(SharedPrefsUtils.getTools().getBoolean("key_user_quote_type", true));

        activity.findViewById(R.id.theme_setting).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.night_skin_iv).performClick();
        assertEquals(1, SkinUtil.getSkinMode());
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());

        activity.findViewById(R.id.btn_confirm).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(link, next.getData());
    }
}
