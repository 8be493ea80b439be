/*
 * Tests how SchemeActivity forwards a "fentaLor-goto" link. With no main screen running it starts
 * the launcher and passes the link on as data, then finishes. With a main screen alive it starts
 * MainActivity, and delivering that intent to the running screen selects the trade tab. Each test
 * begins with the server property set to the shared BackendServer, environment setting 0 and
 * cleared user info.
 */
package com.fentalor.stock.enter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import androidx.fragment.app.Fragment;

import com.fentalor.stock.module.update.view.UpdateDialogActivity;
import com.fentalor.stock.module.user.fund.fragment.FundOpenAccountFragment;
import com.yx.basic.common.AppConnEnvMgr;
import com.yx.basic.common.SingleManager;
import com.yx.basic.model.setting.GlobalSettingManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class SchemeActivityTest {
    /**
     * The forwarded intent must carry this exact Uri as its data, which the first test checks.
     */
    private static final Uri LINK = Uri.parse("fentaLor-goto://main_trade");

    @Before
    public void pointAtStandIn() throws Exception {
        // The property is set before switchEnvSetting(0) is called.
        System.setProperty(AppConnEnvMgr.SERVER_PROPERTY, BackendServer.shared().url());
        GlobalSettingManager.get().switchEnvSetting(0);
        // With no user, the trade tab shows the open-account page, which the second test expects.
        SingleManager.getUserInfo().clearUserInfo();
    }

    /** The next screen started, past an update prompt that a main screen opens once the stand-in answers, late or early. */
    private static Intent nextPastUpdatePrompt(SchemeActivity scheme) {
        // getNextStartedActivity takes each started intent off the queue in turn, so the loop
        // drops every update-dialog intent and returns the first other one.
        Intent next = shadowOf(scheme).getNextStartedActivity();
        while (next.getComponent().getClassName().equals(UpdateDialogActivity.class.getName())) {
            next = shadowOf(scheme).getNextStartedActivity();
        }
        return next;
    }

    @Test
    public void linkStartsTheLauncherWhenTheAppIsNotRunning() {
        SchemeActivity scheme = Robolectric.buildActivity(SchemeActivity.class,
                new Intent(Intent.ACTION_VIEW, LINK)).setup().get();

        Intent next = nextPastUpdatePrompt(scheme);
        assertEquals(LauncherActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(LINK, next.getData());
        assertTrue(scheme.isFinishing());
    }

    @Test
    public void linkSelectsTheTradeTabOfTheRunningMainScreen() {
        // The main screen is built first so that it is already running when the link arrives.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        SchemeActivity scheme = Robolectric.buildActivity(SchemeActivity.class,
                new Intent(Intent.ACTION_VIEW, LINK)).setup().get();
        Intent next = nextPastUpdatePrompt(scheme);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());

        // newIntent hands the forwarded intent to the existing main screen, as onNewIntent would.
        main.newIntent(next);
        Fragment trade = main.get().getSupportFragmentManager().findFragmentByTag("trade");
        assertTrue(trade instanceof FundOpenAccountFragment);
        assertTrue(trade.isVisible());
        // No teardown in this class closes it, so the test destroys the main screen itself.
        main.destroy();
    }
}
