/*
 * Checks that the detail page of 00700 lists only that stock's news, and that tapping the item
 * opens InfoDetailActivity with the item's news id in its URL. Before the test, the server
 * property is set to the BackendServer URL and environment 0 is selected. The test polls the
 * visible texts until the expected headline appears, checks that another stock's headline is
 * absent, clicks the single row and reads the recorded intent. The controller is destroyed at the
 * end of the test body.
 */
package com.fentalor.stock.module.quote.stockquote.port.fragment;

import static com.fentalor.stock.TestSupport.visibleTexts;
import static com.fentalor.stock.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.fentalor.stock.R;
import com.fentalor.stock.module.quote.stockquote.StockDetailActivity;
import com.fentalor.stock.module.web.InfoDetailActivity;
import com.yx.basic.common.AppConnEnvMgr;
import com.yx.basic.model.setting.GlobalSettingManager;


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
public class NewsFragmentTest {

    @Before
    public void pointAtStandIn() throws Exception {
        // Runs before the activity is built, so its requests are made with the BackendServer URL
        // and environment 0 in place.
        System.setProperty(AppConnEnvMgr.SERVER_PROPERTY, BackendServer.shared().url());
        GlobalSettingManager.get().switchEnvSetting(0);
    }

    @Test
    public void theDetailPageListsTheStocksNewsAndOpensAnItem() throws Exception {
        Intent intent = new Intent().putExtra("KEY_MARKET", "hk").putExtra("KEY_CODE", "00700");
        ActivityController<StockDetailActivity> controller =
                Robolectric.buildActivity(StockDetailActivity.class, intent).setup();
        StockDetailActivity activity = controller.get();
        String title = "Tencent Holdings to report quarterly results next week";
        // The headline arrives asynchronously, so waitFor polls the decor view's visible texts
        // until it appears.
        waitFor(() -> visibleTexts(activity.getWindow().getDecorView()).contains(title));
        // only the news on this stock
        assertFalse(visibleTexts(activity.getWindow().getDecorView()).contains("HSBC Holdings raises dividend outlook"));

        RecyclerView list = activity.findViewById(R.id.recycler_view);
        // Exactly one row, matching the single headline about 00700 once other stocks' news is
        // left out.
        assertEquals(1, list.getAdapter().getItemCount());
        list.getChildAt(0).performClick();
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(InfoDetailActivity.class.getName(), opened.getComponent().getClassName());
        // contains allows other query parameters around newsId=n1002, which ties the opened page
        // to the tapped item.
        assertTrue(opened.getStringExtra("key_url").contains("newsId=n1002"));
        controller.destroy();
    }
}
