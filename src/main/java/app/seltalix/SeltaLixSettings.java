/*
 * Singleton that keeps the price-average flag as a boolean in the preferences store named
 * time_sharing_settings.
 */
package app.seltalix;

import com.yx.basic.common.SharedPrefsTools;

public final class SeltaLixSettings {

    public static final SeltaLixSettings INSTANCE = new SeltaLixSettings();

    private static final SharedPrefsTools prefs = new SharedPrefsTools("time_sharing_settings");

    private SeltaLixSettings() {
    }

    public final void setPriceAverage(boolean z) {
        prefs.saveBoolean("key_time_sharing_price_avg", z);
    }

    public final boolean getPriceAverage() {
        // Returns true when no value has been saved yet.
        return prefs.getBoolean("key_time_sharing_price_avg", true);
    }
}
