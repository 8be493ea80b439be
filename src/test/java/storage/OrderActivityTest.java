/*
 * Checks that OrderActivity.setEnabled switches the activity's component between disabled and
 * enabled in the package manager, which Robolectric records and reads back.
 */
package storage;

import static org.junit.Assert.assertEquals;

import android.content.ComponentName;
import android.content.pm.PackageManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class OrderActivityTest {

    @Test
    public void switchingOffDisablesTheComponent() {
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        ComponentName component = new ComponentName(RuntimeEnvironment.getApplication(), OrderActivity.class);

        OrderActivity.setEnabled(false);
        // The state reads back as an explicit disabled or enabled value, not as the default state
        // from the manifest.
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, pm.getComponentEnabledSetting(component));

        OrderActivity.setEnabled(true);
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, pm.getComponentEnabledSetting(component));
    }
}
