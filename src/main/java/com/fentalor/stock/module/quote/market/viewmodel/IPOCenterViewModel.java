package com.fentalor.stock.module.quote.market.viewmodel;

import com.fentalor.stock.R;
import com.fentalor.stock.module.quote.api.bean.IPO;
import com.fentalor.stock.utils.ResUtils;

import link.IpoUrlBuilder;

import java.util.ArrayList;
import java.util.List;

/**
 * The IPO centre's shared rows.
 */
public class IPOCenterViewModel {

    /** The comment blocks of the offerings that have comments; a block opens the offering's page. */
    public static List<Object> commentsOf(List<?> ipos) {
        List<Object> blocks = new ArrayList<>();
        for (Object item : ipos) {
            IPO ipo = (IPO) item;
            if (ipo.getComments() != null && !ipo.getComments().isEmpty()) {
                blocks.add(new CommentData(ipo.getStockName(), ipo.getStockCode() + "." + ipo.getExchangeType().toUpperCase(),
                        ResUtils.getTopString(R.string.ipo_comments_description),
                        IpoUrlBuilder.build(ipo.getExchangeType(), ipo.getIpoId(), ipo.getStockCode()),
                        new ArrayList<>(ipo.getComments())));
            }
        }
        return blocks;
    }

    /** A comment row that opens its page. */
    public static class CommentData {
        private final String title;
        private final String url;
        private final String subtitle;
        private final String description;
        private final List<Object> comments;

        public CommentData(String title, String url) {
            this(title, null, null, url, null);
        }

        /** A stock's comments: its name, a line under it, what the comments are, and the comments that scroll by. */
        public CommentData(String title, String subtitle, String description, String url, List<Object> comments) {
            this.title = title;
            this.subtitle = subtitle;
            this.description = description;
            this.url = url;
            this.comments = comments;
        }

        public String getTitle() {
            return title;
        }

        public String getUrl() {
            return url;
        }

        public String getSubtitle() {
            return subtitle;
        }

        public String getDescription() {
            return description;
        }

        public List<Object> getComments() {
            return comments;
        }
    }
}
