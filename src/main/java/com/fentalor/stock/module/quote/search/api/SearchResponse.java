/*
 * Holds the parsed answer of the search over everything, with one public list per result kind.
 * @Keep stops code shrinking from renaming or removing these classes and their fields. Every bean
 * implements SearchItemData, and SearchAllActivity puts beans of several kinds into one row list.
 */
package com.fentalor.stock.module.quote.search.api;

import androidx.annotation.Keep;

import java.util.List;

import model.SearchItemData;

/**
 * The search over everything: each kind of result in its own list, any of them empty or missing.
 */
@Keep
public class SearchResponse {
    public List<SymbolBean> symbol;
    public List<StrategyBean> strategy;
    public List<OtcFundBean> otc_fund;
    public List<NewsBean> news;
    public List<LiveBean> live;
    public List<PostBean> post;
    public List<UserBean> user;
    public List<HelpBean> help;
    public List<Question> question;

    @Keep
    public static class SymbolBean implements SearchItemData {
        /**
         * SearchAllActivity builds a Stock from market and symbol together, both for watchlist
         * checks and for the detail page.
         */
        public String symbol;
        public String market;
        public String name;
        /** Whether the stock is in the watchlist; the app sets it. */
        public boolean isOpt;

        /** A US option's symbol names its market itself. */
        public boolean isUSStockOpt() {
            // The match is exact and case-sensitive: only the market string usoption counts, and a
            // null market gives false.
            return "usoption".equals(market);
        }
    }

    @Keep
    public static class StrategyBean implements SearchItemData {
        public String name;
        public String brief;
    }

    @Keep
    public static class OtcFundBean implements SearchItemData {
        public String symbol;
        public String name;
        public String fund_type;
        public boolean isOpt;

        public String getOtcFundName() {
            // Returns fund_type, not the name field.
            return fund_type;
        }
    }

    @Keep
    public static class NewsBean implements SearchItemData {
        public String news_id;
        public String title;
        public String source;
        public long publish_time;

        public long getTimestamp() {
            return publish_time;
        }
    }

    @Keep
    public static class LiveBean implements SearchItemData {
        public String title;
        public String speakerName;
        public String speakerAvatar;
        public String coverImg;
        public boolean authUser;
        /** 1 preview, 2 and 3 live, 4 finished, 5 playback. */
        public int liveStatus;
        public long startTime;
        public long duration;

        public long getDataStr() {
            return startTime;
        }

        /** The playback's length, as m:ss or h:mm:ss. */
        public String getDurationText() {
            // duration is taken as milliseconds and cut down to whole seconds.
            long seconds = duration / 1000;
            // From one hour up, hours come first: 3,725,000 ms is 3725 s, which gives 1:02:05.
            // Below an hour, minutes come first without padding: 125,000 ms gives 2:05.
            // Locale.ROOT keeps the digits ASCII on every device.
            return seconds >= 3600
                    ? String.format(java.util.Locale.ROOT, "%d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60)
                    : String.format(java.util.Locale.ROOT, "%d:%02d", seconds / 60, seconds % 60);
        }
    }

    @Keep
    public static class PostBean implements SearchItemData {
        /** 5 is a post whose content is HTML. */
        public int postType;
        public String title;
        public String content;
        public String creatorNick;
        public String creatorAvatar;
        public long createTime;

        public long getDataStr() {
            return createTime;
        }
    }

    @Keep
    public static class UserBean implements SearchItemData {
        public String nickname;
        public String avatar;
    }

    @Keep
    public static class HelpBean implements SearchItemData {
        public String title;
        public String content;
    }

    @Keep
    public static class Question implements SearchItemData {
        public String content;
    }
}
