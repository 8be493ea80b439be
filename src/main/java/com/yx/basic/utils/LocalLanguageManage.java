package com.yx.basic.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import java.util.Locale;

/**
 * The language the user chose for the app (1 simplified Chinese, 2 traditional Chinese, 3
 * English): kept in prefs and applied to the app's resources.
 */
public final class LocalLanguageManage {
    private static final String KEY_SELECT_LANGUAGE = "key_select_language";

    private LocalLanguageManage() {
    }

    public static void saveSelectLanguage(Context context, int lang) {
        SharedPrefsUtils.getTools().saveInteger(KEY_SELECT_LANGUAGE, lang);
        Locale locale = lang == 1 ? Locale.SIMPLIFIED_CHINESE : lang == 3 ? Locale.US : new Locale("zh", "HK");
        Locale.setDefault(locale);
        Resources resources = context.getApplicationContext().getResources();
        Configuration configuration = new Configuration(resources.getConfiguration());
        configuration.setLocale(locale);
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
    }
}
