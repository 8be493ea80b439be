/*
 * Calls AppJumpHelper.jump from a running web-view activity and reads back, through Robolectric's
 * shadow, the intent each call starts. Links in the app's goto scheme map a page name to an
 * activity and keep the whole link as the intent data. A web link opens CommonWebViewActivity on
 * that URL, and an unknown page or another scheme starts nothing.
 */
package jump;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;

import com.fentalor.stock.R;
import com.fentalor.stock.module.web.CommonWebViewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class AppJumpHelperTest {

    /**
     * Creates, starts and resumes CommonWebViewActivity with an empty second argument and the
     * given URL, so jump has a live activity to start intents from.
     */
    private CommonWebViewActivity open(String url) {
        ActivityController<CommonWebViewActivity> controller = Robolectric.buildActivity(CommonWebViewActivity.class,
                CommonWebViewActivity.createIntent(org.robolectric.RuntimeEnvironment.getApplication(), "", url));
        return controller.setup().get();
    }

    @Test
    public void gotoLinkOpensItsPageAndWebLinkOpensTheWebView() {
        CommonWebViewActivity activity = open("http://127.0.0.1/a.html");

        AppJumpHelper.jump(activity, "fentaLor-goto://main_trade?tag=trade_cryptos");
        Intent main = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.fentalor.stock.enter.MainActivity", main.getComponent().getClassName());
        assertEquals(Uri.parse("fentaLor-goto://main_trade?tag=trade_cryptos"), main.getData());

        AppJumpHelper.jump(activity, "fentaLor-goto://ipo_center");
        assertEquals("com.fentalor.stock.module.quote.market.NewStockCenterActivity",
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        AppJumpHelper.jump(activity, "https://example.org/news.html");
        Intent web = shadowOf(activity).getNextStartedActivity();
        // The shadow only records the started intent, so a second activity is built from it to
        // show that the page loads the link into its web view.
        CommonWebViewActivity page = Robolectric.buildActivity(CommonWebViewActivity.class, web).setup().get();
        WebView webView = page.findViewById(R.id.web_view);
        assertEquals("https://example.org/news.html", shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void unknownPageOrOtherSchemeOpensNothing() {
        CommonWebViewActivity activity = open("http://127.0.0.1/a.html");
        AppJumpHelper.jump(activity, "fentaLor-goto://no_such_page");
        AppJumpHelper.jump(activity, "exampleapp-goto://main_trade");
        // getNextStartedActivity takes intents off a queue, so null here means that neither of the
        // two jumps above started anything.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
