package com.yx.basic.model.http.api.user.response;

/**
 * The splash advertisement the server offers; splashAd is null when there is none.
 */
public class AdvertisementData {
    private Data splashAd;

    public Data getSplashAd() {
        return splashAd;
    }

    public static class Data {
        private long id;
        private String imageUrl;
        private String jumpUrl;
        /** 1: a web page, 2: an app jump link. */
        private int jumpType;

        public long getId() {
            return id;
        }

        public String getImageUrl() {
            return imageUrl;
        }

        public String getJumpUrl() {
            return jumpUrl;
        }

        public int getJumpType() {
            return jumpType;
        }
    }
}
