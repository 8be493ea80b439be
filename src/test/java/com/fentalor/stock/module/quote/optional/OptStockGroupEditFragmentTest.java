package com.fentalor.stock.module.quote.optional;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.EditText;

import com.fentalor.stock.R;
import com.fentalor.stock.module.user.login.LoginByPasswordKt;
import com.fentalor.stock.utils.PasswordEncryptor;
import com.yx.basic.base.BaseActivity;
import com.yx.basic.common.AppConnEnvMgr;
import com.yx.basic.common.SingleManager;
import com.yx.basic.model.optstock.OptGroup;
import com.yx.basic.model.setting.GlobalSettingManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.function.BooleanSupplier;

import backend.BackendServer;
import optstock.OptStockManager;

@RunWith(RobolectricTestRunner.class)
public class OptStockGroupEditFragmentTest {
    private BackendServer server;

    @Before
    public void pointAtStandIn() throws Exception {
        server = BackendServer.start(0);
        System.setProperty(AppConnEnvMgr.SERVER_PROPERTY, server.url());
        GlobalSettingManager.get().switchEnvSetting(0);
        SingleManager.getUserInfo().clearUserInfo();
    }

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void groupAddedOnTheGroupsTabIsKeptOnTheServer() {
        OptStockManager manager = SingleManager.getOptStockManager();
        login("61320001");
        waitFor(() -> manager.getGroupList().size() == 1 && manager.getGroupList().get(0).getName() != null);

        OptStockEditActivity activity = Robolectric.buildActivity(OptStockEditActivity.class).setup().get();
        activity.findViewById(R.id.tv_edit_groups).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        activity.findViewById(R.id.tv_update_group).performClick();
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.et_content)).setText("Tech");
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm).performClick();
        idle();

        // Signing in again reads the groups back from the server.
        SingleManager.getUserInfo().clearUserInfo();
        waitFor(() -> manager.getGroupList().size() == 1);
        login("61320001");
        waitFor(() -> manager.getGroupList().size() == 2);
        List<OptGroup> groups = manager.getGroupList();
        assertEquals(11, groups.get(1).getId());
        assertEquals("Tech", groups.get(1).getName());
    }

    private static void login(String phone) {
        BaseActivity activity = Robolectric.buildActivity(BaseActivity.class).setup().get();
        LoginByPasswordKt.loginByPassword(activity, "852", phone, PasswordEncryptor.encrypt("Secret123"), false,
                (code, msg) -> null);
        waitFor(() -> SingleManager.getUserInfo().isLogin() && phone.equals(SingleManager.getUserInfo().getPhoneNumber()));
    }

    private static void idle() {
        waitFor(() -> false, 500);
    }

    private static void waitFor(BooleanSupplier done) {
        waitFor(done, 10_000);
        assertTrue(done.getAsBoolean());
    }

    private static void waitFor(BooleanSupplier done, long millis) {
        long end = System.currentTimeMillis() + millis;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }
}
