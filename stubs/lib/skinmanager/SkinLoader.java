// Stands in for the skin library's loader (not served by the registries). Called members only:
// the night skin package switches the app to its night resources, the default skin back to its day ones.
package skinmanager;

import androidx.appcompat.app.AppCompatDelegate;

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
        if (strategy == STRATEGY_DEFAULT) {
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
        } else if (NIGHT_SKIN.equals(skinName)) {
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
        } else {
            callback.onFailed("no skin package " + skinName);
            return;
        }
        callback.onSuccess();
    }
}
