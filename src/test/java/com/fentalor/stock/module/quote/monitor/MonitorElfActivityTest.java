/*
 * Checks that the signal screen's change colour follows the user's Hong Kong line-colour setting,
 * and that recreating the screen leaves one fragment in its container. Each test builds the
 * activity into the shared controller, and close() destroys it after the test.
 */
package com.fentalor.stock.module.quote.monitor;

import static com.fentalor.stock.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.fentalor.stock.R;
import com.fentalor.stock.TestSupport;
import com.yx.basic.common.SingleManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MonitorElfActivityTest {
    private ActivityController<MonitorElfActivity> controller;

    @Before
    public void pointAtStandIn() throws Exception {
        TestSupport.pointAtStandIn();
    }

    @After
    public void close() {
        if (controller != null) {
            controller.destroy();
        }
    }

    @Test
    public void signalsColourRisesAndFallsByTheUsersSetting() throws Exception {
        // a visitor's "Red Up / Green Down" (Settings) on the Hong Kong market's signals
        SingleManager.getUserInfo().setLineColorHk(1);
        controller = Robolectric.buildActivity(MonitorElfActivity.class).setup().visible();
        RecyclerView signals = controller.get().findViewById(R.id.mRecyclerView);
        // Waits until at least one signal row is attached, so child 0 exists.
        waitFor(() -> signals.getChildCount() > 0);
        TextView roc = signals.getChildAt(0).findViewById(R.id.tv_signal_roc);
        // a change up in red, one down in green
        int red = ContextCompat.getColor(controller.get(), R.color.fall);
        int green = ContextCompat.getColor(controller.get(), R.color.rise);
        // Only the first row is checked, and its sign decides which of the two colours it must
        // carry.
        assertEquals(roc.getText().toString().contains("+") ? red : green, roc.getCurrentTextColor());
    }

    @Test
    public void aRecreatedScreenKeepsOneMainPage() throws Exception {
        controller = Robolectric.buildActivity(MonitorElfActivity.class).setup().visible();
        controller.recreate();
        // Counts only the fragments placed in fragment_container, so pages elsewhere on the screen
        // do not change the result; after recreation the old main page must not remain beside the
        // new one.
        assertEquals(1, controller.get().getSupportFragmentManager().getFragments().stream()
                .filter(fragment -> fragment.getId() == R.id.fragment_container).count());
    }
}
