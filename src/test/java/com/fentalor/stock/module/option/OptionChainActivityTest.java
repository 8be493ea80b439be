/*
 * Tests the option search and chain screens against the server. open() builds each activity
 * visible and records its controller, so tearDown can pause, stop and destroy all of them.
 * tearDown then resets the static selected stock, the debug navigation config and the user info.
 * The main test logs in, searches "AAPL" and signs the US quote statement from the chain. It then
 * sets the list style with 20 strikes and checks that the strikes straddle the current price,
 * narrows the list to 10 and opens a put's detail page. The other tests cover a cleared search box
 * and the order of the login, statement and chain gates.
 */
package com.fentalor.stock.module.option;

import static com.fentalor.stock.TestSupport.logIn;
import static com.fentalor.stock.TestSupport.findText;
import static com.fentalor.stock.TestSupport.pointAtStandIn;
import static com.fentalor.stock.TestSupport.topWindow;
import static com.fentalor.stock.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.fentalor.stock.R;
import com.fentalor.stock.module.option.adapter.OptionChainAllListAdapter;
import com.fentalor.stock.module.option.fragment.OptionChainAllListFragment;
import com.fentalor.stock.module.quote.stockquote.StockDetailActivity;
import com.fentalor.stock.module.user.LoginActivity;
import com.fentalor.stock.module.user.UsQuoteStatementActivity;
import com.fentalor.stock.utils.UserUtil;
import com.fentalor.stock.utils.TradeConfigManager;
import com.yx.basic.common.SingleManager;
import com.yx.basic.utils.SharedPrefsUtils;
import com.yx.quote.domainmodel.model.Stock;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

@RunWith(RobolectricTestRunner.class)
public class OptionChainActivityTest {
    /**
     * Kept in the order the activities were opened, and tearDown closes them in that order.
     */
    private final List<ActivityController<?>> controllers = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        pointAtStandIn();
        // Cleared so a stock left over from another test cannot satisfy the final assertEquals of
        // the gating test.
        OptionSearchActivity.selectedStock = null;
    }

    @After
    public void tearDown() throws Exception {
        for (ActivityController<?> controller : controllers) {
            controller.pause().stop().destroy();
        }
        OptionSearchActivity.selectedStock = null;
        TradeConfigManager.instance.saveDebugNavigationConfig("");
        SingleManager.getUserInfo().clearUserInfo();
    }

    private <T extends Activity> ActivityController<T> open(Class<T> type, Intent intent) {
        // visible() attaches the window, which the click and popup steps below depend on.
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup().visible();
        controllers.add(controller);
        return controller;
    }

    private static void layout(View view) {
        // A RecyclerView binds holders only after measure and layout, so without this,
        // findViewHolderForAdapterPosition would find no row to click; 1080 by 1800 exactly gives
        // room for the rows used.
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1800, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 1800);
    }

    private static void signStatement(ActivityController<UsQuoteStatementActivity> controller) throws Exception {
        UsQuoteStatementActivity statement = controller.get();
        ((CheckBox) statement.findViewById(R.id.cb_agree)).setChecked(true);
        statement.findViewById(R.id.btn_sign).performClick();
        waitFor(statement::isFinishing);
    }

    /** The navigation config the launcher downloads (it offers the list style of the chain). */
    private static void loadNavigationConfig() throws Exception {
        CountDownLatch done = new CountDownLatch(1);
        // The callback counts the latch down, and waitFor polls its count instead of blocking on
        // await.
        TradeConfigManager.INSTANCE.loadAllConfigs(done::countDown);
        waitFor(() -> done.getCount() == 0);
    }

    @Test
    public void searchOpensTheChainAroundThePriceOnceTheStatementIsSigned() throws Exception {
        loadNavigationConfig();
        logIn("78110001");
        OptionSearchActivity search = open(OptionSearchActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), OptionSearchActivity.class)).get();
        ((EditText) search.findViewById(R.id.search_key_et)).setText("AAPL");
        RecyclerView results = search.findViewById(R.id.recycler_view);
        waitFor(() -> results.getAdapter().getItemCount() == 1);
        layout(results);
        results.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent chainIntent = shadowOf(search).getNextStartedActivity();
        assertEquals(OptionChainActivity.class.getName(), chainIntent.getComponent().getClassName());

        // Not yet signed: the chain offers the US quote statement instead.
        ActivityController<OptionChainActivity> chainController = open(OptionChainActivity.class, chainIntent);
        OptionChainActivity chain = chainController.get();
        // The statement banner appears only after the chain has checked the user's permission.
        waitFor(() -> chain.findViewById(R.id.statement_layout).getVisibility() == View.VISIBLE);
        chain.findViewById(R.id.statement_button).performClick();
        Intent statementIntent = shadowOf(chain).getNextStartedActivity();
        assertEquals(UsQuoteStatementActivity.class.getName(), statementIntent.getComponent().getClassName());
        signStatement(open(UsQuoteStatementActivity.class, statementIntent));
        // Pausing and resuming reruns the chain's resume path after signing, and the dates then
        // load into the container's list.
        chainController.pause().resume();

        // Signed, which brings the option quotes: the dates of the chain.
        Fragment container = chain.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        RecyclerView dates = container.getView().findViewById(R.id.recycler_view);
        waitFor(() -> dates.getAdapter().getItemCount() > 0);
        assertEquals(View.VISIBLE, chain.findViewById(R.id.content_layout).getVisibility());

        // Settings: the list style with 20 strikes, kept in prefs.
        findText(chain.findViewById(R.id.chain_tab), chain.getString(R.string.option_tab_settings)).performClick();
        // Idling lets the settings popup show, and topWindow returns its root for the text
        // lookups.
        shadowOf(Looper.getMainLooper()).idle();
        View popup = topWindow();
        findText(popup, chain.getString(R.string.chain_type_list)).performClick();
        findText(popup, "20").performClick();
        findText(popup, chain.getString(R.string.confirm)).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Choosing the list style stores 1 under key_option_chain_style, and the chosen 20 is
        // stored as the page count.
        assertEquals(1, SharedPrefsUtils.getTools().getInteger("key_option_chain_style", 0));
        assertEquals(20, SharedPrefsUtils.getTools().getInteger("key_option_chain_page_count", 0));

        // The container's first child is the list page only once the list style applies, or else
        // this cast fails.
        OptionChainAllListFragment page = (OptionChainAllListFragment) container.getChildFragmentManager().getFragments().get(0);
        RecyclerView rows = page.getView().findViewById(R.id.recycler_view);
        OptionChainAllListAdapter adapter = (OptionChainAllListAdapter) rows.getAdapter();
        waitFor(() -> adapter.getItemCount() == 20);
        // The current price comes from the chain's view model; with the first of the 20 sorted
        // strikes below it and the twentieth above, the page straddles the price.
        double price = ((OptionChainViewModel) new androidx.lifecycle.ViewModelProvider(chain)
                .get(OptionChainViewModel.class)).getOptionRelatedQuote().getValue().getQuote_data().getNow();
        assertTrue(adapter.getSortedList().get(0).getStrikePrice() < price);
        assertTrue(adapter.getSortedList().get(19).getStrikePrice() > price);
        assertTrue(adapter.getSortedList().get(0).getCall().getCode().startsWith("AAPL"));

        // The limit above the chain: 10 strikes.
        chain.findViewById(R.id.tv_limit).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View limits = topWindow();
        // The limit popup is laid out by hand so its "10" entry can be found and clicked.
        layout(limits);
        findText(limits, "10").performClick();
        waitFor(() -> adapter.getItemCount() == 10);
        assertEquals(10, SharedPrefsUtils.getTools().getInteger("key_option_chain_page_count", 0));

        // A put opens its detail page.
        layout(rows);
        // Row 0 is laid out again so its put half can be clicked, and the detail intent must carry
        // the usoption market and that put's code.
        rows.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.layout_put).performClick();
        Intent detail = shadowOf(chain).getNextStartedActivity();
        assertEquals(StockDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("usoption", detail.getStringExtra("KEY_MARKET"));
        assertEquals(adapter.getSortedList().get(0).getPut().getCode(), detail.getStringExtra("KEY_CODE"));
    }

    @Test
    public void theKeyboardSearchOfAClearedBoxOpensNoChain() throws Exception {
        logIn("78110003");
        OptionSearchActivity search = open(OptionSearchActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), OptionSearchActivity.class)).get();
        EditText box = search.findViewById(R.id.search_key_et);
        box.setText("AAPL");
        RecyclerView results = search.findViewById(R.id.recycler_view);
        waitFor(() -> results.getAdapter().getItemCount() == 1);
        // The box is cleared after a result was listed, so a search on empty text must start
        // nothing and keep the screen open.
        box.setText("");
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertNull(shadowOf(search).getNextStartedActivity());
        assertFalse(search.isFinishing());
    }

    @Test
    public void theChainNeedsALoginAndThenTheStatement() throws Exception {
        OptionSearchActivity host = open(OptionSearchActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), OptionSearchActivity.class)).get();
        Stock apple = Stock.newStock("us", "AAPL", "Apple Inc");

        // With no user logged in, starting the chain goes to the login screen first.
        OptionSearchActivity.start(host, 0, apple);
        assertEquals(LoginActivity.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());

        logIn("78110002");
        // Logged in but not signed, the start goes to the statement.
        OptionSearchActivity.start(host, 0, apple);
        Intent statement = shadowOf(host).getNextStartedActivity();
        assertEquals(UsQuoteStatementActivity.class.getName(), statement.getComponent().getClassName());
        signStatement(open(UsQuoteStatementActivity.class, statement));
        // The signed statement brings the option quotes (the next user info says so).
        UserUtil.refreshUserInfo();
        waitFor(() -> SingleManager.getUserInfo().getUSOQuotePermission() == 2);

        // With permission in place, the start opens the chain and stores the chosen stock in the
        // static selectedStock.
        OptionSearchActivity.start(host, 0, apple);
        Intent chain = shadowOf(host).getNextStartedActivity();
        assertEquals(OptionChainActivity.class.getName(), chain.getComponent().getClassName());
        assertEquals(apple, OptionSearchActivity.selectedStock);
    }
}
