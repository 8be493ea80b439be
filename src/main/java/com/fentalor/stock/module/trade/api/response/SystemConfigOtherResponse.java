package com.fentalor.stock.module.trade.api.response;

import androidx.annotation.Keep;

/**
 * The configured extra functions of the asset page.
 */
public class SystemConfigOtherResponse {

    /** A function entry: its name, logos and the link it opens (jumpType 1 = browser, 2 = native page, else the in-app web page). */
    @Keep
    public static class MoreFunction {
        private String name;
        private String logo;
        private String logoDarkMode;
        private String link;
        private int jumpType;

        public String getName() {
            return name;
        }

        public String getLogo() {
            return logo;
        }

        public String getLogoDarkMode() {
            return logoDarkMode;
        }

        public String getLink() {
            return link;
        }

        public boolean isJumpBrowser() {
            return jumpType == 1;
        }

        public boolean isJumpNative() {
            return jumpType == 2;
        }
    }
}
