package storage;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;

import com.yx.basic.base.BaseApplication;

/**
 * An entry of the app whose component can be switched on and off at run time.
 */
public class OrderActivity extends Activity {

    /** Enables or disables this activity's component; the app keeps running. */
    public static void setEnabled(boolean enabled) {
        Context context = BaseApplication.get();
        context.getPackageManager().setComponentEnabledSetting(new ComponentName(context, OrderActivity.class),
                enabled ? PackageManager.COMPONENT_ENABLED_STATE_ENABLED : PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                PackageManager.DONT_KILL_APP);
    }
}
