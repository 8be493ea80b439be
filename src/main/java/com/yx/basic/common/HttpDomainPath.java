package com.yx.basic.common;

import android.net.Uri;

import com.yx.basic.bean.KeyValue;
import com.yx.basic.model.setting.GlobalSettingManager;
import com.yx.basic.model.setting.api.entity.GlobalSetting;

/**
 * The servers' addresses in the current environment's global setting.
 */
public final class HttpDomainPath {
    private HttpDomainPath() {
    }

    private static GlobalSetting.ServerUrls urls() {
        return GlobalSettingManager.get().getGlobalSetting().getServerUrls();
    }

    /**
     * The quote and news server.
     */
    public static String getHzDomainUrl() {
        return urls().getQuoteInfoCenter().getUrl();
    }

    /**
     * The account and trade server.
     */
    public static String getJyDomainUrl() {
        return urls().getJyCenter().getUrl();
    }

    /**
     * The server of the web pages.
     */
    public static String getH5DomainUrl() {
        return urls().getWebCenter().getUrl();
    }

    /**
     * The address of a web page, with its query parameters.
     */
    public static String buildWebUrl(String path, KeyValue... params) {
        StringBuilder url = new StringBuilder(getH5DomainUrl()).append(path);
        for (KeyValue param : params) {
            url.append(url.indexOf("?") < 0 ? '?' : '&').append(Uri.encode(param.getKey()))
                    .append('=').append(Uri.encode(param.getValue()));
        }
        return url.toString();
    }
}
