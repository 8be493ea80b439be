package com.yx.basic.common.ratels;

import com.yx.basic.common.Global;

/**
 * Where the web pages keep their files on this device.
 */
public final class WebConfig {
    public static final String PATH_ROOT = Global.WEBVIEW_CACHE;

    private WebConfig() {
    }
}
