/*
 * Holds a list of advert entries, each with an image address, a numeric jump type and a jump
 * address, all read-only through getters.
 */
package com.yx.basic.model.http.api.user.response;

import androidx.annotation.Keep;

import java.util.List;

/**
 * Pop-up adverts; the first one is shown.
 */
@Keep
public class AdvertisingPopResponse {
    /**
     * Stays null when the server sends no list, so check for null and empty before taking the
     * first entry.
     */
    private List<Data> list;

    public List<Data> getList() {
        return list;
    }

    @Keep
    public static class Data {
        private String imageUrl;
        private int jumpType;
        private String jumpUrl;

        public String getImageUrl() {
            return imageUrl;
        }

        public int getJumpType() {
            return jumpType;
        }

        public String getJumpUrl() {
            return jumpUrl;
        }
    }
}
