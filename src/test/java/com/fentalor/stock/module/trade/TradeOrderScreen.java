package com.fentalor.stock.module.trade;

import static com.fentalor.stock.TestSupport.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.fentalor.stock.R;
import com.fentalor.stock.TestSupport;
import com.fentalor.stock.databinding.IncludeTradeOrderBinding;
import com.fentalor.stock.module.trade.api.TradeLoader;
import com.fentalor.stock.module.trade.api.request.EntrustOrderRequest;
import com.fentalor.stock.utils.PasswordEncryptor;
import com.fentalor.stock.views.YxSlidingTabLayout;
import com.yx.basic.common.SingleManager;
import com.yx.quote.domainmodel.model.Stock;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

import io.reactivex.rxjava3.observers.TestObserver;

/** Opens the order screen as the app's starter does, its form and its tabs, for the order screen's tests. */
public final class TradeOrderScreen {
    private TradeOrderScreen() {
    }

    /** The order screen for the stock and side (1 buy, 2 sell), started from another activity. */
    public static ActivityController<TradeOrderActivity> open(Stock stock, int direction) {
        Activity opener = Robolectric.buildActivity(Activity.class).setup().get();
        TradeOrderActivity.Companion.start(opener, stock, direction);
        Intent intent = shadowOf(opener).getNextStartedActivity();
        return Robolectric.buildActivity(TradeOrderActivity.class, intent).setup();
    }

    /** Taps the tab's title and returns the view of its page, a fragment of the given class. */
    public static View tab(TradeOrderActivity activity, int index, Class<? extends Fragment> page) {
        ((YxSlidingTabLayout) activity.findViewById(R.id.tab_layout)).getTitleView(index).performClick();
        return page(activity, page);
    }

    /** The view of the screen's page, a fragment of the given class, whichever tab is shown. */
    public static View page(TradeOrderActivity activity, Class<? extends Fragment> page) {
        Fragment found = find(activity.getSupportFragmentManager().getFragments(), page);
        if (found == null) {
            throw new AssertionError("no page " + page.getSimpleName());
        }
        return found.requireView();
    }

    /** Signs in and unlocks the trade account with its trade password, as the unlock dialog does. */
    public static void unlockedTradeAccount(String phone) throws Exception {
        TestSupport.logInWithTradeAccount(phone);
        TestObserver<?> login = TradeLoader.get().tradeLogin(PasswordEncryptor.encrypt(TestSupport.TRADE_PASSWORD)).test();
        waitFor(() -> login.values().size() > 0);
        SingleManager.getUserInfo().setTradeLogin(true);
    }

    /** A buy limit of 100 Tencent at 200, far under the walking price, so it stays pending. */
    public static void placePendingBuy() throws Exception {
        EntrustOrderRequest request = new EntrustOrderRequest();
        request.market = "hk";
        request.symbol = "00700";
        request.entrustSide = "B";
        request.entrustProp = "LMT";
        request.entrustPrice = 200.0;
        request.entrustQty = "100";
        TestObserver<?> placed = TradeLoader.get().entrustOrder(request).test();
        waitFor(() -> placed.values().size() > 0);
    }

    /** The order form of the screen's order fragment. */
    public static IncludeTradeOrderBinding form(TradeOrderActivity activity) {
        return IncludeTradeOrderBinding.bind(activity.findViewById(R.id.layout_trade_order));
    }

    /** The list of the popup shown last, as the order form's menus show their items. */
    public static RecyclerView popupList() {
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        return findList(popup.getContentView());
    }

    /** The row of the list that shows the text, if it shows one. */
    public static View rowWithText(RecyclerView list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            TextView name = row.findViewById(R.id.notice_name_tv);
            if (name != null && text.contentEquals(name.getText())) {
                return row;
            }
        }
        return null;
    }

    private static RecyclerView findList(View view) {
        if (view instanceof RecyclerView) {
            return (RecyclerView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                RecyclerView list = findList(((ViewGroup) view).getChildAt(i));
                if (list != null) {
                    return list;
                }
            }
        }
        return null;
    }

    // The pages sit in the order fragment, some in a container of their own.
    private static Fragment find(List<Fragment> fragments, Class<? extends Fragment> page) {
        for (Fragment fragment : fragments) {
            if (page.isInstance(fragment)) {
                return fragment;
            }
            Fragment child = find(fragment.getChildFragmentManager().getFragments(), page);
            if (child != null) {
                return child;
            }
        }
        return null;
    }
}
