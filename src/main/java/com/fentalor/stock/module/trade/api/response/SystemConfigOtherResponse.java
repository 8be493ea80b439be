package com.fentalor.stock.module.trade.api.response;

import androidx.annotation.Keep;

import com.fentalor.stock.bean.ISortIconLabel;

import java.util.List;

/**
 * The configured extra functions of the asset page.
 */
public class SystemConfigOtherResponse {
    public List<MoreFunction> moreFunctions;

    /** A function entry: its name, logos and the link it opens (jumpType 1 = browser, 2 = native page, else the in-app web page). */
    @Keep
    public static class MoreFunction implements ISortIconLabel {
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

        /** The link tells the configured functions apart. */
        @Override
        public String getItemId() {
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
