package com.fentalor.stock.module.information.api.bean;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;
import com.yx.quote.domainmodel.model.Stock;

import java.util.List;
import java.util.Locale;

@Keep
public class NewsBean {
    @SerializedName("news_id")
    private String newsId;
    @SerializedName("title")
    private String title;
    @SerializedName("source")
    private String source;
    @SerializedName("publish_time")
    private long publishTime;
    /** The feed's order: the server sends the highest first; the last one pages on. */
    @SerializedName("score")
    private Double score;
    @SerializedName("algorithm")
    private String algorithm;
    /** 3 marks a pinned item. */
    @SerializedName("news_type")
    private int newsType;
    @SerializedName("tag")
    private String tag;
    @SerializedName("img_list")
    private List<String> imgList;
    @SerializedName("relation_stocks")
    private List<RelationStock> relationStocks;
    /** Set on the last item before a loaded page; not part of the server's answer. */
    private transient boolean historyLine;

    public String getNewsId() {
        return newsId;
    }

    public String getTitle() {
        return title;
    }

    public String getSource() {
        return source;
    }

    public long getPublishTime() {
        return publishTime;
    }

    public Double getScore() {
        return score;
    }

    public String getAlgorithm() {
        return algorithm;
    }

    public int getNewsType() {
        return newsType;
    }

    public String getTag() {
        return tag;
    }

    public List<String> getImgList() {
        return imgList;
    }

    public List<RelationStock> getRelationStocks() {
        return relationStocks;
    }

    public boolean isHistoryLine() {
        return historyLine;
    }

    public void setHistoryLine(boolean historyLine) {
        this.historyLine = historyLine;
    }

    private RelationStock firstStock() {
        return relationStocks == null || relationStocks.isEmpty() ? null : relationStocks.get(0);
    }

    /** The first related stock, or null. */
    public Stock getStock() {
        RelationStock first = firstStock();
        if (first == null) {
            return null;
        }
        Stock stock = Stock.newStock(first.getStockId());
        if (stock != null) {
            stock.name = first.getName();
        }
        return stock;
    }

    public String getStockName() {
        RelationStock first = firstStock();
        return first == null ? null : first.getName();
    }

    /** The first related stock's change in percent. */
    public double getStockChgValue() {
        RelationStock first = firstStock();
        return first == null ? 0 : first.getChg() / 100.0;
    }

    /** The change as shown, e.g. "+1.23%". */
    public String getStockChg() {
        if (firstStock() == null) {
            return null;
        }
        double value = getStockChgValue();
        return String.format(Locale.US, value > 0 ? "+%.2f%%" : "%.2f%%", value);
    }

    /** Whether the first related stock is an over-the-counter fund. */
    public boolean isOtcEtfStock() {
        Stock stock = getStock();
        return stock != null && stock.isOtcFundStock();
    }

    /** The fund code of an over-the-counter fund item. */
    public String getETFSinId() {
        Stock stock = getStock();
        return stock == null ? null : stock.getCode();
    }

    @Keep
    public static class RelationStock {
        /** Market and code, e.g. "hk00700". */
        @SerializedName("stock_id")
        private String stockId;
        @SerializedName("name")
        private String name;
        /** The change in percent times 100, e.g. 123 for +1.23%. */
        @SerializedName("chg")
        private int chg;

        public String getStockId() {
            return stockId;
        }

        public String getName() {
            return name;
        }

        public int getChg() {
            return chg;
        }

        public void setChg(int chg) {
            this.chg = chg;
        }

        public boolean isHKStock() {
            Stock stock = Stock.newStock(stockId);
            return stock != null && stock.isHKStock();
        }
    }
}
