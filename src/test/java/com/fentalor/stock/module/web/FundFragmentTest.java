/*
 * Checks that FundFragment, once added to a CommonWebViewActivity, loads the fund page from the
 * server address configured for the app. The server property is set to
 * BackendServer.shared().url() and environment setting 0 is selected before the host is built. The
 * web view's last loaded URL must then equal that address followed by /wealth/fund/index.html#/.
 */
package com.fentalor.stock.module.web;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.fentalor.stock.R;
import com.yx.basic.common.AppConnEnvMgr;
import com.yx.basic.model.setting.GlobalSettingManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class FundFragmentTest {

    @Test
    public void fundTabShowsTheFundPageOfTheWebServer() throws Exception {
        String server = BackendServer.shared().url();
        System.setProperty(AppConnEnvMgr.SERVER_PROPERTY, server);
        GlobalSettingManager.get().switchEnvSetting(0);
        // The host starts with an empty first string and about:blank, so the URL checked later is
        // the one the fragment's own web view loaded.
        CommonWebViewActivity host = Robolectric.buildActivity(CommonWebViewActivity.class,
                CommonWebViewActivity.createIntent(RuntimeEnvironment.getApplication(), "", "about:blank")).setup().get();

        FundFragment fragment = new FundFragment();
        // commitNow creates the fragment's view before returning, so getView on the next line is
        // not null.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();

        WebView webView = fragment.getView().findViewById(R.id.web_view);
        assertEquals(server + "/wealth/fund/index.html#/", shadowOf(webView).getLastLoadedUrl());
    }
}
