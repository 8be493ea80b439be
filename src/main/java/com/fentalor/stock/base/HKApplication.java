package com.fentalor.stock.base;

import com.fentalor.stock.common.secure.SecureManager;
import com.yx.basic.base.BaseApplication;

/**
 * The Application named in the manifest.
 */
public class HKApplication extends BaseApplication {
    @Override
    public void onCreate() {
        super.onCreate();
        // The app lock follows every activity's foreground and background times.
        registerActivityLifecycleCallbacks(SecureManager.INSTANCE);
    }
}
