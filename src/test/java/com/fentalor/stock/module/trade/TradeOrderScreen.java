package com.fentalor.stock.module.trade;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.fentalor.stock.R;
import com.fentalor.stock.views.YxSlidingTabLayout;
import com.yx.quote.domainmodel.model.Stock;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** Opens the order screen as the app's starter does, and its tabs, for the order screen's tests. */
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
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (page.isInstance(fragment)) {
                return fragment.requireView();
            }
        }
        throw new AssertionError("no page " + page.getSimpleName());
    }
}
