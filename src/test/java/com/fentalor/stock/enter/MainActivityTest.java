package com.fentalor.stock.enter;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import androidx.fragment.app.Fragment;

import com.fentalor.stock.R;
import com.fentalor.stock.module.information.fragment.NewsInformationFragment;
import com.fentalor.stock.module.quote.market.MarketContainerFragment;
import com.fentalor.stock.module.quote.optional.OptContainerFragment;
import com.fentalor.stock.module.user.MineFragment;
import com.fentalor.stock.module.user.fund.fragment.FundOpenAccountFragment;
import com.yx.basic.common.AppConnEnvMgr;
import com.yx.basic.common.SingleManager;
import com.yx.basic.model.setting.GlobalSettingManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Before
    public void pointAtStandIn() throws Exception {
        System.setProperty(AppConnEnvMgr.SERVER_PROPERTY, BackendServer.shared().url());
        GlobalSettingManager.get().switchEnvSetting(0);
        SingleManager.getUserInfo().clearUserInfo();
    }

    @Test
    public void opensOnTheWatchlistAndEachTabShowsItsPage() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        assertTrue(visible(main, "price") instanceof OptContainerFragment);

        main.findViewById(R.id.radio_market).performClick();
        assertTrue(visible(main, "market") instanceof MarketContainerFragment);
        main.findViewById(R.id.radio_info).performClick();
        assertTrue(visible(main, "info") instanceof NewsInformationFragment);
        main.findViewById(R.id.radio_trade).performClick();
        assertTrue(visible(main, "trade") instanceof FundOpenAccountFragment);
        main.findViewById(R.id.radio_mine).performClick();
        assertTrue(visible(main, "me") instanceof MineFragment);
        assertFalse(main.getSupportFragmentManager().findFragmentByTag("market").isVisible());
        controller.destroy();
    }

    @Test
    public void secondBackWithinTwoSecondsExits() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        main.onBackPressed();
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
        controller.destroy();
    }

    private static Fragment visible(MainActivity main, String tag) {
        Fragment fragment = main.getSupportFragmentManager().findFragmentByTag(tag);
        assertTrue(tag, fragment != null && fragment.isVisible());
        return fragment;
    }
}
