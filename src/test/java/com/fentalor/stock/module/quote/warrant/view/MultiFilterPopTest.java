/*
 * Checks the warrant multi-filter popup on its own, hosted in a bare Activity under an anchor
 * view: confirm sends a guest to the login, refuses a low bound above the upper one, and otherwise
 * hands the callback one FilterBean with scaled bounds and closes. The steps depend on their
 * order, since the fields keep their text between confirms and each step changes only what the
 * next check needs. At the end the signed-in user is cleared and a second passes so background
 * loads settle.
 */
package com.fentalor.stock.module.quote.warrant.view;

import static com.fentalor.stock.TestSupport.logIn;
import static com.fentalor.stock.TestSupport.pointAtStandIn;
import static com.fentalor.stock.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;

import com.fentalor.stock.R;
import com.fentalor.stock.module.quote.warrant.api.bean.WarrantRequest.FilterBean;
import com.fentalor.stock.module.user.LoginActivity;
import com.yx.basic.common.SingleManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MultiFilterPopTest {

    @Test
    public void confirmNeedsASignedInUserRefusesAnInvertedRangeAndScalesTheBounds() throws Exception {
        pointAtStandIn();
        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).setup().visible();
        Activity activity = controller.get();
        FrameLayout root = new FrameLayout(activity);
        View anchor = new View(activity);
        // The anchor is given a size and a parent in the content view so the popup can be shown
        // below it.
        root.addView(anchor, 100, 40);
        activity.setContentView(root);
        List<FilterBean> confirmed = new ArrayList<>();
        // confirmed::add records each confirmed filter; onDismiss is overridden empty, so the base
        // class's onDismiss does not run.
        MultiFilterPop pop = new MultiFilterPop(activity, confirmed::add) {
            @Override
            public void onDismiss() {
            }
        };
        pop.showWithFilter(anchor, new FilterBean());
        // Idling the main looper runs the work posted while showing the popup before its content
        // is read.
        shadowOf(Looper.getMainLooper()).idle();
        View content = pop.getContentView();
        ((EditText) content.findViewById(R.id.et_price_low)).setText("1.25");
        ((EditText) content.findViewById(R.id.et_price_up)).setText("2");

        // a guest is sent to the login and nothing is applied
        content.findViewById(R.id.tv_confirm).performClick();
        assertTrue(confirmed.isEmpty());
        // The login start is read from the application's shadow, not the activity's.
        assertEquals(LoginActivity.class.getName(),
                shadowOf(activity.getApplication()).getNextStartedActivity().getComponent().getClassName());

        logIn("74010003");
        ((EditText) content.findViewById(R.id.et_conversion_ratio_low)).setText("10");
        ((EditText) content.findViewById(R.id.et_conversion_ratio_up)).setText("5");
        // Conversion ratio 10 to 5 is inverted: confirm adds nothing and the popup stays open.
        content.findViewById(R.id.tv_confirm).performClick();
        assertTrue(confirmed.isEmpty());
        assertTrue(pop.isShowing());

        ((EditText) content.findViewById(R.id.et_conversion_ratio_up)).setText("");
        GridView gearing = content.findViewById(R.id.layout_gearing);
        // getView(2, ...) builds the third gearing cell, and clicking it picks that cell; the test
        // expects a leverage range of 10000 to 50000 from it.
        gearing.getAdapter().getView(2, null, gearing).performClick();
        content.findViewById(R.id.tv_confirm).performClick();
        assertEquals(1, confirmed.size());
        assertFalse(pop.isShowing());
        FilterBean filter = confirmed.get(0);
        // Price bounds are scaled by 10000: 1.25 becomes 12500 and 2 becomes 20000.
        assertEquals(12500, filter.strike_price.low);
        assertEquals(20000, filter.strike_price.up);
        assertNull(filter.exchange_ratio);
        assertEquals(10000, filter.leverage_ratio.low);
        assertEquals(50000, filter.leverage_ratio.up);
        // The confirmed filter leaves the popup reporting an active filter.
        assertTrue(pop.hasActiveFilter());
        controller.pause().stop().destroy();
        // the signed-in user's watchlist loads settle before the next test
        SingleManager.getUserInfo().clearUserInfo();
        long settled = System.currentTimeMillis() + 1000;
        waitFor(() -> System.currentTimeMillis() > settled);
    }
}
