/*
 * Holds app-wide static state that init sets: the folder paths, all built from one root folder and
 * ending in "/", and the application context read by the build-mode, build-time, channel and
 * language lookups. Until init runs, the folder strings are empty and appContext is null.
 * isDebugBuildMode then reports false and getAppLangType falls back to the default locale, while
 * getBuildTime and getChannel need init to have run first. The log and ratels switches are plain
 * in-memory flags.
 */
package com.yx.basic.common;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * App-wide settings: the app's folders (each ending in "/"), build mode, channel, app type and
 * language.
 */
public class Global {
    public static String APP_DIR = "";
    public static String DOWNLOAD_DIR = "";
    public static String NATIVE_CAMERA_CACHE = "";
    public static String WEBVIEW_CACHE = "";

    private static Context appContext;
    private static boolean logOpen = true;
    private static boolean ratelsOpen;

    /** Sets the folders under the app's external (else internal) files folder and creates them. */
    public static void init(Context context) {
        appContext = context.getApplicationContext();
        File root = appContext.getExternalFilesDir(null);
        // getExternalFilesDir returns null when shared storage is unavailable, so the internal
        // files folder takes its place.
        if (root == null) {
            root = appContext.getFilesDir();
        }
        APP_DIR = root.getAbsolutePath() + "/";
        DOWNLOAD_DIR = APP_DIR + "download/";
        NATIVE_CAMERA_CACHE = APP_DIR + "camera/";
        WEBVIEW_CACHE = APP_DIR + "webview/";
        // mkdirs quietly returns false for a folder that already exists, so running init again
        // only resets the paths.
        for (String dir : new String[]{DOWNLOAD_DIR, NATIVE_CAMERA_CACHE, WEBVIEW_CACHE}) {
            new File(dir).mkdirs();
        }
    }

    public static boolean isDebugBuildMode() {
        // Reads the installed package's debuggable flag, so the answer follows the installed
        // build; before init it reports release.
        return appContext != null && (appContext.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    public static boolean isReleaseBuildMode() {
        return !isDebugBuildMode();
    }

    public static String getBuildModel() {
        return isDebugBuildMode() ? "debug" : "release";
    }

    /** When this build was installed or last updated. */
    public static String getBuildTime() {
        try {
            PackageInfo info = appContext.getPackageManager().getPackageInfo(appContext.getPackageName(), 0);
            // lastUpdateTime equals the install time until the first update; it is formatted in
            // the device's time zone, and the fixed US locale keeps the digits ASCII.
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(info.lastUpdateTime));
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /** The store channel named by the manifest's CHANNEL meta-data. */
    public static String getChannel() {
        try {
            Bundle meta = appContext.getPackageManager()
                    .getApplicationInfo(appContext.getPackageName(), PackageManager.GET_META_DATA).metaData;
            // metaData is null when the manifest has no meta-data; a missing CHANNEL key or a
            // non-string value also gives null, and each case ends as an empty string.
            String channel = meta == null ? null : meta.getString("CHANNEL");
            return channel == null ? "" : channel;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public static String getApkChannel() {
        return getChannel();
    }

    /** The organisation the app is built for (Organization.getAppType()). */
    public static int getAppType() {
        return 63;
    }

    /** The app's language: 1 simplified Chinese, 2 traditional Chinese, 3 English. */
    public static int getAppLangType() {
        // Uses the first locale in the app's resource configuration, and the default locale only
        // before init.
        Locale locale = appContext == null ? Locale.getDefault()
                : appContext.getResources().getConfiguration().getLocales().get(0);
        if ("en".equals(locale.getLanguage())) {
            return 3;
        }
        // Simplified Chinese is found by mainland country or Hans script: zh-CN and zh-Hans-HK
        // give 1, while zh-TW, zh-HK and a bare zh give 2.
        if ("zh".equals(locale.getLanguage()) && ("CN".equals(locale.getCountry()) || "Hans".equals(locale.getScript()))) {
            return 1;
        }
        // Any other language, such as ja, also lands on 2.
        return 2;
    }

    public static boolean isLogOpen() {
        return logOpen;
    }

    public static void setLogOpen(boolean open) {
        logOpen = open;
    }

    public static boolean isRatelsOpen() {
        return ratelsOpen;
    }

    public static void setRatelsOpen(boolean open) {
        ratelsOpen = open;
    }
}
