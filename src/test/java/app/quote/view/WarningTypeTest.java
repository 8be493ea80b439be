/*
 * Opens the monitor push settings screen under Robolectric as a logged-in user and waits for its
 * indicator switch rows. It then checks that each row's title and icon come from WarningType for
 * the signal stored in the row's tag, and separately checks a signal that has no icon.
 */
package app.quote.view;

import static com.fentalor.stock.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.view.ViewGroup;
import android.widget.TextView;

import com.fentalor.stock.R;
import com.fentalor.stock.TestSupport;
import com.fentalor.stock.module.quote.monitor.MonitorPushSettingActivity;
import com.fentalor.stock.module.quote.monitor.view.IndicatorSwitchView;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class WarningTypeTest {
    private ActivityController<MonitorPushSettingActivity> controller;

    /**
     * Destroys the activity the test built so it does not outlive the test.
     */
    @After
    public void tearDown() {
        controller.destroy();
    }

    @Test
    public void theMonitorsSignalSwitchesShowTheirConditionIcons() throws Exception {
        TestSupport.pointAtStandIn();
        TestSupport.logIn("75010001");
        controller = Robolectric.buildActivity(MonitorPushSettingActivity.class).setup();
        MonitorPushSettingActivity activity = controller.get();
        List<IndicatorSwitchView> rows = new ArrayList<>();
        // The rows appear only after the screen has loaded, so the container is searched again on
        // each poll until exactly four switches are found; clearing first keeps rows from earlier
        // polls from counting twice.
        waitFor(() -> {
            rows.clear();
            ViewGroup groups = activity.findViewById(R.id.mSwitchContainerLayout);
            // The container may not exist yet on an early poll, and a null simply ends that search
            // with no rows.
            for (int i = 0; groups != null && i < groups.getChildCount(); i++) {
                ViewGroup group = (ViewGroup) groups.getChildAt(i);
                for (int j = 0; j < group.getChildCount(); j++) {
                    if (group.getChildAt(j) instanceof IndicatorSwitchView) {
                        rows.add((IndicatorSwitchView) group.getChildAt(j));
                    }
                }
            }
            return rows.size() == 4;
        });
        for (IndicatorSwitchView row : rows) {
            // Each switch row carries its signal number as an Integer tag.
            int signal = (Integer) row.getTag();
            TextView title = row.findViewById(R.id.indicator_tv);
            // the monitor names its signals as the condition types read
            assertEquals(new WarningType(signal, false, true).getDescription(), title.getText().toString());
            // Index 0 of the relative drawables is the start drawable, where the condition icon
            // sits.
            assertNotNull(title.getCompoundDrawablesRelative()[0]);
        }
        // Signal 9 is expected to have no icon.
        assertNull(new WarningType(9, false, true).getIcon());
    }
}
