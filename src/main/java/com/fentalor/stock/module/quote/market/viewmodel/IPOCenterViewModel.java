package com.fentalor.stock.module.quote.market.viewmodel;

/**
 * The IPO centre's shared rows.
 */
public class IPOCenterViewModel {

    /** A comment row that opens its page. */
    public static class CommentData {
        private final String title;
        private final String url;

        public CommentData(String title, String url) {
            this.title = title;
            this.url = url;
        }

        public String getTitle() {
            return title;
        }

        public String getUrl() {
            return url;
        }
    }
}
