package com.yx.basic.common;

import com.yx.basic.model.setting.api.entity.GlobalSetting;

import java.util.Locale;

/**
 * The server environment the app connects to (sit, uat or prd), kept across starts.
 */
public final class AppConnEnvMgr {
    /**
     * The system property that points every server address at one base URL, such as the
     * backend stand-in on this machine.
     */
    public static final String SERVER_PROPERTY = "stock.server";

    private static final SharedPrefsTools prefs = new SharedPrefsTools("app_conn_env");

    private AppConnEnvMgr() {
    }

    public static String getCurrEnvValue() {
        return prefs.getString("key_curr_env", "prd");
    }

    public static void setCurrEnvValue(String env) {
        prefs.saveString("key_curr_env", env);
    }

    public static String getCurrEnvName() {
        return getEnvName(getCurrEnvValue());
    }

    public static String getEnvName(String env) {
        return env.toUpperCase(Locale.ROOT);
    }

    /**
     * The default setting of one environment: every server at its base URL, unless the server
     * property names another.
     */
    public static GlobalSetting buildEnvConfig(String baseUrl) {
        String url = System.getProperty(SERVER_PROPERTY, baseUrl);
        GlobalSetting.ServerUrls urls = new GlobalSetting.ServerUrls();
        urls.setJyCenter(new GlobalSetting.UrlBean(url));
        urls.setJyCenterInner(new GlobalSetting.UrlBean(url));
        urls.setQuoteInfoCenter(new GlobalSetting.UrlBean(url));
        urls.setWjCenter(new GlobalSetting.UrlBean(url));
        urls.setWebCenter(new GlobalSetting.UrlBean(url));
        urls.setWebCenterInner(new GlobalSetting.UrlBean(url));
        urls.setAiCenter(new GlobalSetting.UrlBean(url));
        GlobalSetting setting = new GlobalSetting();
        setting.setServerUrls(urls);
        return setting;
    }
}
