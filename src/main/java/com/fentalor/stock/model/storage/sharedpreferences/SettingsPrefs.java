/*
 * Lazily creates one shared SharedPrefsTools store named "yxzq_settings", using double-checked
 * locking on the class and a volatile field so concurrent first callers get a single instance.
 */
package com.fentalor.stock.model.storage.sharedpreferences;

import com.yx.basic.common.SharedPrefsTools;

public abstract class SettingsPrefs {

  private static volatile SharedPrefsTools settingsPrefs;

  public static SharedPrefsTools getSettingsPrefs() {
    if (settingsPrefs == null) {
      synchronized (SettingsPrefs.class) {
        if (settingsPrefs == null) {
          settingsPrefs = new SharedPrefsTools("yxzq_settings");
        }
      }
    }

    return settingsPrefs;
  }

}
