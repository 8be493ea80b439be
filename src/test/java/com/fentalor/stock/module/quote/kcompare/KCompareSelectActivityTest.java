/*
 * Drives KCompareSelectActivity under Robolectric. It searches for stocks and picks them for
 * comparison, checks the limit of three stocks, opens the wide MultiKlineActivity, and follows a
 * US index through the signing of the quote statement. Every activity the tests open goes through
 * open, which records its controller so that tearDown can close each one. setUp points the app at
 * the test server and turns on the US watchlist flag; tearDown clears the signed-in user, waits
 * one second and resets the flag to an empty config.
 */
package com.fentalor.stock.module.quote.kcompare;

import static com.fentalor.stock.TestSupport.findText;
import static com.fentalor.stock.TestSupport.logInWithTradeAccount;
import static com.fentalor.stock.TestSupport.pointAtStandIn;
import static com.fentalor.stock.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fentalor.stock.R;
import com.fentalor.stock.module.quote.MultiKlineActivity;
import com.fentalor.stock.module.user.UsQuoteStatementActivity;
import com.fentalor.stock.utils.TradeConfigManager;
import com.yx.basic.common.SingleManager;
import com.yx.quote.domainmodel.model.Stock;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class KCompareSelectActivityTest {
    /**
     * Holds controllers in the order they were opened, and tearDown closes them in that same
     * order. A test opening two activities, as aUsIndexWaitsForTheSignedStatement does, therefore
     * relies on this list to close both.
     */
    private final List<ActivityController<?>> controllers = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        pointAtStandIn();
        // US stocks are searched where the US watchlist is offered
        TradeConfigManager.instance.saveDebugNavigationConfig("{\"function\":{\"OPTIONAL_US\":true}}");
    }

    @After
    public void tearDown() throws Exception {
        // Takes each activity through pause, stop and destroy, the reverse of the lifecycle that
        // setup() drove it through.
        for (ActivityController<?> controller : controllers) {
            controller.pause().stop().destroy();
        }
        // the signed-in user's watchlist loads settle before the next test
        SingleManager.getUserInfo().clearUserInfo();
        long settled = System.currentTimeMillis() + 1000;
        // Polls until one second of wall-clock time has passed, which is what gives those loads
        // time to finish.
        waitFor(() -> System.currentTimeMillis() > settled);
        // An empty config replaces the OPTIONAL_US flag, so later tests start without it.
        TradeConfigManager.instance.saveDebugNavigationConfig("");
    }

    private <T extends Activity> T open(Class<T> type, Intent intent) {
        // setup() creates, starts and resumes the activity, and visible() attaches its window, so
        // views can be found and clicked right away.
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup().visible();
        controllers.add(controller);
        return controller.get();
    }

    private KCompareSelectActivity openFor(String stockId) {
        // The stock id travels as the "key_stock_id" extra. The US index test passes null so that
        // nothing is preselected.
        return open(KCompareSelectActivity.class, new Intent(RuntimeEnvironment.getApplication(), KCompareSelectActivity.class)
                .putExtra("key_stock_id", stockId));
    }

    /** Searches the keyword and taps its first result; a keyword already in the box is not searched twice,
     *  as a late answer to the first search would empty the next keyword's results. */
    private static void pick(Activity activity, String keyword) throws Exception {
        EditText box = activity.findViewById(R.id.search_key_et);
        if (!keyword.equals(box.getText().toString())) box.setText(keyword);
        RecyclerView results = activity.findViewById(R.id.rv_stock_search);
        // RecyclerView binds its holders only during layout, so every poll measures and lays out
        // the list at 1080×1600 before it reads position 0. The test taps only once the first name
        // starts with the keyword, which keeps it from tapping a row left over from an earlier
        // search.
        waitFor(() -> {
            results.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
            results.layout(0, 0, 1080, 1600);
            RecyclerView.ViewHolder first = results.findViewHolderForAdapterPosition(0);
            return first != null && ((TextView) first.itemView.findViewById(R.id.tv_name)).getText().toString().startsWith(keyword);
        });
        results.findViewHolderForAdapterPosition(0).itemView.performClick();
    }

    @Test
    public void picksUpToThreeStocksDrawsThemAndOpensTheWideChart() throws Exception {
        // Opening for "hk00700" preselects that stock, which is why two picks later bring the
        // selection to three.
        KCompareSelectActivity activity = openFor("hk00700");
        View chart = activity.findViewById(R.id.multi_kline_view);
        RecyclerView selected = activity.findViewById(R.id.rv_stock_selected);
        waitFor(() -> chart.getVisibility() == View.VISIBLE);
        // the hint shows over no results and hides under them
        TextView hint = findText(activity.getWindow().getDecorView(), activity.getString(R.string.k_compare_empty));
        // Before anything is typed, the empty-results hint is shown.
        assertEquals(View.VISIBLE, hint.getVisibility());
        ((EditText) activity.findViewById(R.id.search_key_et)).setText("Apple");
        waitFor(() -> hint.getVisibility() == View.GONE);

        pick(activity, "Apple");
        pick(activity, "Tesla");
        // The selection now holds hk00700, Apple and Tesla.
        assertEquals(3, selected.getAdapter().getItemCount());
        // A fourth pick is refused: the count stays at three and the latest toast carries the
        // limit message.
        pick(activity, "Microsoft");
        assertEquals(3, selected.getAdapter().getItemCount());
        assertEquals(activity.getString(R.string.charts_stock_select_max), ShadowToast.getTextOfLatestToast());

        waitFor(() -> chart.getVisibility() == View.VISIBLE);
        // Tapping the chart starts MultiKlineActivity. Its "key_stocks" list keeps the order of
        // selection, so the opened stock comes first and Tesla, picked last, comes third.
        chart.performClick();
        Intent wide = shadowOf(activity).getNextStartedActivity();
        assertEquals(MultiKlineActivity.class.getName(), wide.getComponent().getClassName());
        ArrayList<Stock> stocks = wide.getParcelableArrayListExtra("key_stocks");
        assertEquals("hk00700", stocks.get(0).getId());
        assertEquals("usTSLA", stocks.get(2).getId());
        // The wide chart is also opened from that intent, so it must start from it; its controller
        // joins the list that tearDown closes.
        open(MultiKlineActivity.class, wide);
    }

    @Test
    public void aUsIndexWaitsForTheSignedStatement() throws Exception {
        logInWithTradeAccount("74010005");
        // Opened with no stock, so the selection holds only the picked index.
        KCompareSelectActivity activity = openFor(null);
        pick(activity, "Dow Jones");
        View prompt = activity.findViewById(R.id.no_permission_layout);
        TextView tips = activity.findViewById(R.id.tips_tv);
        // Picking the index brings up the no-permission layout, whose tips ask for the statement.
        assertEquals(View.VISIBLE, prompt.getVisibility());
        assertEquals(activity.getString(R.string.quote_declare_tips), tips.getText().toString());

        // btn_tv starts UsQuoteStatementActivity. The test checks the agreement and signs, then
        // waits until the activity finishes with RESULT_OK.
        activity.findViewById(R.id.btn_tv).performClick();
        Intent statementIntent = shadowOf(activity).getNextStartedActivity();
        UsQuoteStatementActivity statement = open(UsQuoteStatementActivity.class, statementIntent);
        ((CheckBox) statement.findViewById(R.id.cb_agree)).setChecked(true);
        statement.findViewById(R.id.btn_sign).performClick();
        waitFor(statement::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(statement).getResultCode());
        // After signing, bit 0x02 of the user's extend status is set.
        assertEquals(0x02, SingleManager.getUserInfo().getExtendStatus() & 0x02);

        // the quote rights are taken up again; the stand-in grants no US index level, so the prompt stays
        shadowOf(activity).receiveResult(statementIntent, Activity.RESULT_OK, null);
        // Idling runs the work that the delivered result queued on the main thread, before the
        // prompt is checked.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, prompt.getVisibility());
    }
}
