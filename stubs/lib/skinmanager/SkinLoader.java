// Stands in for the skin library's loader (not served by the registries). Called members only:
// the night skin package switches the app's resources to their night form, the default skin back to
// their day form; like the library, it leaves the running screens in place and tells the callback.
package skinmanager;

import android.content.res.Configuration;
import android.content.res.Resources;

import com.yx.basic.base.BaseApplication;

import skinlistener.SkinLoadCallback;

public class SkinLoader {
    /** The strategy that drops any loaded skin package and restores the app's own (day) resources. */
    private static final int STRATEGY_DEFAULT = -1;
    private static final String NIGHT_SKIN = "night.skin";

    private static final SkinLoader INSTANCE = new SkinLoader();

    public static SkinLoader getInstance() {
        return INSTANCE;
    }

    /** Loads the named skin package, or the default skin with STRATEGY_DEFAULT, and tells the callback. */
    public void load(String skinName, SkinLoadCallback callback, int strategy) {
        callback.onStart();
        boolean night;
        if (strategy == STRATEGY_DEFAULT) {
            night = false;
        } else if (NIGHT_SKIN.equals(skinName)) {
            night = true;
        } else {
            callback.onFailed("no skin package " + skinName);
            return;
        }
        Resources resources = BaseApplication.get().getResources();
        Configuration configuration = new Configuration(resources.getConfiguration());
        configuration.uiMode = (configuration.uiMode & ~Configuration.UI_MODE_NIGHT_MASK)
                | (night ? Configuration.UI_MODE_NIGHT_YES : Configuration.UI_MODE_NIGHT_NO);
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        callback.onSuccess();
    }
}
