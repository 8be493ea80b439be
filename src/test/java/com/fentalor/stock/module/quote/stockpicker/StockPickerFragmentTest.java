package com.fentalor.stock.module.quote.stockpicker;

import static com.fentalor.stock.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.fentalor.stock.R;
import com.fentalor.stock.TestSupport;
import com.fentalor.stock.enter.MainActivity;
import com.fentalor.stock.module.quote.market.HSMarketFragment;
import com.fentalor.stock.module.trade.api.TradeLoader;
import com.fentalor.stock.utils.UserUtil;
import com.fentalor.stock.utils.PasswordEncryptor;
import com.fentalor.stock.utils.TradeConfigManager;

import com.yx.basic.common.SingleManager;

import io.reactivex.rxjava3.observers.TestObserver;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

@RunWith(RobolectricTestRunner.class)
public class StockPickerFragmentTest {
    private final List<ActivityController<?>> controllers = new ArrayList<>();

    @Before
    public void pointAtStandIn() throws Exception {
        TestSupport.pointAtStandIn();
    }

    @After
    public void closeScreens() {
        for (ActivityController<?> controller : controllers) {
            controller.pause().stop().destroy();
        }
    }

    @Test
    public void screensFromTheMarketPageToTheResults() throws Exception {
        TestSupport.logInWithTradeAccount("78210001");
        TestObserver<?> tradeLogin = TradeLoader.get().tradeLogin(PasswordEncryptor.encrypt(TestSupport.TRADE_PASSWORD)).test();
        waitFor(() -> tradeLogin.values().size() > 0);
        UserUtil.refreshUserInfo();
        waitFor(() -> SingleManager.getUserInfo().isAuthStatus());
        // the screener's entry shows when the navigation config offers it
        CountDownLatch configs = new CountDownLatch(1);
        TradeConfigManager.INSTANCE.loadAllConfigs(configs::countDown);
        waitFor(() -> configs.getCount() == 0);
        ActivityController<MainActivity> mainController = Robolectric.buildActivity(MainActivity.class).setup().visible();
        controllers.add(mainController);
        MainActivity main = mainController.get();
        main.findViewById(R.id.radio_market).performClick();
        waitFor(() -> visibleEntry(main) != null);
        visibleEntry(main).performClick();
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals(StockPickerActivity.class.getName(), opened.getComponent().getClassName());

        StockPickerActivity picker = open(opened);
        choose(picker, "Price", "Above 500");
        TextView summary = picker.findViewById(R.id.tv_summary);
        waitFor(() -> summary.getText().toString().equals("1 conditions, 1 stocks"));

        DialogFragment industries = openIndustries(picker);
        ((EditText) industries.getView().findViewById(R.id.et_search)).setText("Liq");
        View liquor = layOut(industries.getDialog()).findViewById(R.id.item_view);
        assertEquals("Liquor", ((TextView) liquor.findViewById(R.id.area_code_tv)).getText().toString());
        liquor.performClick();
        industries.getView().findViewById(R.id.btn_confirm).performClick();
        waitFor(() -> summary.getText().toString().equals("2 conditions, 1 stocks"));

        picker.findViewById(R.id.tv_confirm).performClick();
        Intent results = shadowOf(picker).getNextStartedActivity();
        assertEquals(StockPickResultActivity.class.getName(), results.getComponent().getClassName());
        ActivityController<StockPickResultActivity> resultController =
                Robolectric.buildActivity(StockPickResultActivity.class, results).setup().visible();
        controllers.add(resultController);
        StockPickResultActivity result = resultController.get();
        waitFor(() -> findText(result.getWindow().getDecorView(), "Kweichow Moutai\n600519") != null);
        assertEquals("1 stocks meet the conditions", ((TextView) result.findViewById(R.id.tv_count)).getText().toString());
    }

    @Test
    public void aTypedRangeMustLieWithinTheBoundsAndRunFromLowToHigh() throws Exception {
        TestSupport.logIn("78210002");
        StockPickerActivity picker = open(link());
        choose(picker, "Price", "Custom");
        Dialog custom = ShadowDialog.getLatestDialog();
        ((EditText) custom.findViewById(R.id.place_from)).setText("600");
        ((EditText) custom.findViewById(R.id.place_to)).setText("100");
        custom.findViewById(R.id.picker_confirm).performClick();
        assertTrue(custom.isShowing());
        assertEquals(View.VISIBLE, custom.findViewById(R.id.diy_hint).getVisibility());

        ((EditText) custom.findViewById(R.id.place_from)).setText("100");
        ((EditText) custom.findViewById(R.id.place_to)).setText("200");
        custom.findViewById(R.id.picker_confirm).performClick();
        assertFalse(custom.isShowing());
        TextView summary = picker.findViewById(R.id.tv_summary);
        // Wuliangye and CATL trade between 100 and 200
        waitFor(() -> summary.getText().toString().equals("1 conditions, 2 stocks"));
        assertNotNull(findText(picker.findViewById(R.id.rv_picker), "100~200"));
    }

    @Test
    public void theWheelsChooseThePeriodAndTheRangeOfItsChange() throws Exception {
        TestSupport.logIn("78210005");
        StockPickerActivity picker = open(link());
        ((View) findText(picker.findViewById(R.id.rv_picker), "Period change").getParent()).performClick();
        Dialog wheels = ShadowDialog.getLatestDialog();
        layOut(wheels);
        View periods = wheels.findViewById(R.id.loop_view_1);
        View ranges = wheels.findViewById(R.id.loop_view_2);
        // a drag up by a row turns the first wheel to 20 days; a tap under the middle turns the second one row on
        float row = periods.getHeight() / 5f;
        touch(periods, MotionEvent.ACTION_DOWN, row * 2.5f);
        touch(periods, MotionEvent.ACTION_MOVE, row * 1.5f);
        touch(periods, MotionEvent.ACTION_UP, row * 1.5f);
        touch(ranges, MotionEvent.ACTION_DOWN, row * 3.5f);
        touch(ranges, MotionEvent.ACTION_UP, row * 3.5f);
        wheels.findViewById(R.id.action_btn).performClick();

        TextView summary = picker.findViewById(R.id.tv_summary);
        waitFor(() -> summary.getText().toString().startsWith("1 conditions, "));
        assertNotNull(findText(layOut(picker.getWindow().getDecorView()), "20 days,Up 0 to 10%"));
    }

    @Test
    public void removingTheIndustriesClearsTheirGroupsCountAndTheQuery() throws Exception {
        TestSupport.logIn("78210003");
        StockPickerActivity picker = open(link());
        DialogFragment industries = openIndustries(picker);
        layOut(industries.getDialog()).findViewById(R.id.item_view).performClick();
        industries.getView().findViewById(R.id.btn_confirm).performClick();
        waitFor(() -> picker.findViewById(R.id.tv_confirm).isEnabled());
        assertEquals("1 selected", groupCount(picker));

        View industryCell = (View) findText(picker.findViewById(R.id.rv_picker), "Industry").getParent().getParent();
        industryCell.findViewById(R.id.ivDelete).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("", groupCount(picker));
        assertFalse(picker.findViewById(R.id.tv_confirm).isEnabled());
        assertEquals("0 conditions, 0 stocks", ((TextView) picker.findViewById(R.id.tv_summary)).getText().toString());
    }

    @Test
    public void withoutRealTimeQuotesOfTheMarketConfirmOffersTheUpgrade() throws Exception {
        TestSupport.logIn("78210004");
        StockPickerActivity picker = open(link());
        choose(picker, "Price", "Above 500");
        waitFor(() -> picker.findViewById(R.id.tv_confirm).isEnabled());
        picker.findViewById(R.id.tv_confirm).performClick();
        Dialog upgrade = ShadowDialog.getLatestDialog();
        assertTrue(upgrade.isShowing());
        assertNotNull(findText(upgrade.getWindow().getDecorView(),
                "The stock screener needs a real-time quote level for this market."));
        assertNull(shadowOf(picker).getNextStartedActivity());
    }

    private static void touch(View view, int action, float y) {
        MotionEvent event = MotionEvent.obtain(0, 0, action, view.getWidth() / 2f, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    /** The chosen count on the "Stock range" header, once the grid has drawn its latest state. */
    private static String groupCount(StockPickerActivity picker) {
        View header = findText(layOut(picker.getWindow().getDecorView()), "Stock range");
        return ((TextView) ((View) header.getParent()).findViewById(R.id.count_tv)).getText().toString();
    }

    private static Intent link() {
        return new Intent(RuntimeEnvironment.getApplication(), StockPickerActivity.class)
                .setData(Uri.parse("fentaLor-goto://stock_screener?market=hs"));
    }

    private StockPickerActivity open(Intent intent) throws Exception {
        ActivityController<StockPickerActivity> controller = Robolectric.buildActivity(StockPickerActivity.class, intent).setup().visible();
        controllers.add(controller);
        StockPickerActivity picker = controller.get();
        waitFor(() -> findText(layOut(picker.getWindow().getDecorView()), "Market value") != null);
        return picker;
    }

    /** Taps a parameter of the grid, then an option of its sheet and, unless it opened the range input, the sheet's button. */
    private static void choose(StockPickerActivity picker, String parameter, String option) {
        ((View) findText(picker.findViewById(R.id.rv_picker), parameter).getParent()).performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        ((View) findText(layOut(sheet), option).getParent()).performClick();
        if (sheet.isShowing()) {
            sheet.findViewById(R.id.action_btn).performClick();
        }
    }

    private static DialogFragment openIndustries(StockPickerActivity picker) throws Exception {
        ((View) findText(picker.findViewById(R.id.rv_picker), "Industry").getParent()).performClick();
        Fragment screener = picker.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        waitFor(() -> screener.getChildFragmentManager().findFragmentByTag("IndustrySelectDialog") != null);
        DialogFragment sheet = (DialogFragment) screener.getChildFragmentManager().findFragmentByTag("IndustrySelectDialog");
        waitFor(() -> findText(layOut(sheet.getDialog()), "Banks") != null);
        return sheet;
    }

    private static View visibleEntry(MainActivity main) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            View entry = entryIn(f);
            if (entry != null) {
                return entry;
            }
        }
        return null;
    }

    private static View entryIn(Fragment fragment) {
        if (fragment instanceof HSMarketFragment && fragment.getView() != null) {
            View entry = layOut(fragment.getView()).findViewById(R.id.layout_stock_pick);
            return entry != null && entry.getVisibility() == View.VISIBLE ? entry : null;
        }
        for (Fragment child : fragment.getChildFragmentManager().getFragments()) {
            View entry = entryIn(child);
            if (entry != null) {
                return entry;
            }
        }
        return null;
    }

    private static View layOut(Dialog dialog) {
        return layOut(dialog.getWindow().getDecorView());
    }

    private static View layOut(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
        view.layout(0, 0, 1080, view.getMeasuredHeight());
        return view;
    }

    private static View findText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString()) && view.isShown()) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = findText(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
