/*
 * Drives the stock detail screen for the HK code 00700 under Robolectric, with the app pointed at
 * BackendServer, and checks that its profile tab shows the company, dividend, split and
 * shareholder texts and that the bonus-transfer entry opens a web page. The @Before hook sets the
 * server property and switches the environment setting before the test body builds any activity.
 * The test then opens the screen, taps the tab, waits for the asynchronous texts, and checks the
 * click-through last.
 */
package com.fentalor.stock.module.quote.stockquote.port.fragment;

import static com.fentalor.stock.TestSupport.visibleTexts;
import static com.fentalor.stock.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.fentalor.stock.R;
import com.fentalor.stock.module.quote.stockquote.StockDetailActivity;
import com.fentalor.stock.module.web.CommonWebViewActivity;
import com.yx.basic.common.AppConnEnvMgr;
import com.yx.basic.model.setting.GlobalSettingManager;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
// a phone's screen, tall enough for the tab page below the quote
@Config(qualifiers = "w360dp-h760dp")
public class ProfileFragmentTest {

    @Before
    public void pointAtStandIn() throws Exception {
        // Runs before each test, so the URL is set before the activity below is built; the
        // environment switch to setting 0 comes after it.
        System.setProperty(AppConnEnvMgr.SERVER_PROPERTY, BackendServer.shared().url());
        GlobalSettingManager.get().switchEnvSetting(0);
    }

    @Test
    public void theProfileTabShowsTheCompanyAndOpensItsSections() throws Exception {
        // The market and code extras must be "hk" and "00700" for the Tencent texts asserted below
        // to arrive.
        Intent intent = new Intent().putExtra("KEY_MARKET", "hk").putExtra("KEY_CODE", "00700");
        ActivityController<StockDetailActivity> controller =
                Robolectric.buildActivity(StockDetailActivity.class, intent).setup();
        StockDetailActivity activity = controller.get();
        // Clicking the tab starts its load; the checks read the whole decor view, so a text
        // anywhere in the window counts.
        activity.findViewById(R.id.stock_tab_profile).performClick();
        View root = activity.getWindow().getDecorView();
        // Waits for both the name and the dividend line, because the profile data arrives
        // asynchronously and an assertion right after the click could find the tab still empty.
        waitFor(() -> visibleTexts(root).contains("Tencent Holdings Limited") && visibleTexts(root).contains("HKD 4.50 per share"));
        List<String> shown = visibleTexts(root);
        assertTrue(shown.contains("Prosus N.V."));
        assertTrue(shown.contains("1 into 5"));
        // HK stocks show the major shareholders
        assertTrue(shown.contains(activity.getString(R.string.stock_detail_major_shareholder)));

        // The bonus-transfer entry is tapped only after the profile texts are in, so it is bound
        // by then.
        activity.findViewById(R.id.tv_bonus_transfer).performClick();
        // getNextStartedActivity returns the intent Robolectric recorded for the click; no second
        // activity actually runs.
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(CommonWebViewActivity.class.getName(), opened.getComponent().getClassName());
        // Only the URL's ending is checked, so the host part may differ; the ending joins the
        // market and code as hk00700.
        assertTrue(opened.getStringExtra("key_url").endsWith("company-brief.html#/dividends/hk00700"));
        controller.destroy();
    }
}
