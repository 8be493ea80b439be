/*
 * Holds a K-line payload deserialized by Gson, whose prices arrive as scaled integers, and
 * converts its rows into KLineData objects. toKLineDatas walks list once, dividing price and
 * amount fields by a divisor derived from priceBase and percentage fields by 100.
 */
package com.yx.quote.conduct.http.api.response;

import androidx.annotation.Keep;

import com.yx.quote.conduct.common.DomainModelDataUtil;
import com.yx.quote.domainmodel.model.quote.data.KLineData;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * Keep stops code shrinkers from renaming or removing the fields that Gson fills by reflection.
 */
@Keep
public class KLineResponse {
    @SerializedName("symbol")
    public String code;
    @SerializedName("type")
    public String type;
    @SerializedName("market")
    public String market;
    @SerializedName("priceBase")
    public int priceBase;
    @SerializedName("direction")
    public String direction;
    @SerializedName("start")
    public String start;
    @SerializedName("list")
    public List<ListBean> list;

    /**
     * Returns 0 when list is missing, while toKLineDatas returns null in that same case, so the
     * two report absence differently.
     */
    public int getCount() {
        return list == null ? 0 : list.size();
    }

    public List<KLineData> toKLineDatas() {
        if (list == null) {
            return null;
        }
        List<KLineData> klineInfoList = new ArrayList<>();
        // Computed once for all rows; a long divided by this double gives a floating-point result,
        // so with a divisor of 100 a close of 15234 becomes 152.34.
        double base = DomainModelDataUtil.priceBaseValue(priceBase);
        for (ListBean bean : list) {
            KLineData kLineData = new KLineData();
            kLineData.setPclose(bean.pClose / base);
            kLineData.setClose(bean.close / base);
            kLineData.setLow(bean.low / base);
            kLineData.setAvg(bean.avg / base);
            kLineData.setOpen(bean.open / base);
            kLineData.setHigh(bean.high / base);
            kLineData.setChange(bean.change / base);
            kLineData.setAmount(bean.amount / base);
            kLineData.setPost_amount(bean.postAmount / base);
            // Volume, post-market size and time are copied without applying the price scale.
            kLineData.setVolume(bean.volume);
            kLineData.setPost_volume(bean.postSize);
            kLineData.setTime(bean.time);
            // Percentage fields ignore priceBase and are divided by 100, so a pctchng of 250
            // becomes 2.5.
            kLineData.setRoc(bean.roc / 100.0);
            kLineData.setTurnover_rate(bean.turnover_rate / 100.0);
            kLineData.setImpliedVolatility(bean.impliedVolatility / 100.0);
            klineInfoList.add(kLineData);
        }
        return klineInfoList;
    }

    @Keep
    public static class ListBean {
        @SerializedName("latestTime")
        public long time;
        @SerializedName("preClose")
        public long pClose;
        @SerializedName("close")
        public long close;
        @SerializedName("low")
        public long low;
        @SerializedName("avg")
        public long avg;
        @SerializedName("open")
        public long open;
        @SerializedName("volume")
        public long volume;
        @SerializedName("pctchng")
        public long roc;
        @SerializedName("high")
        public long high;
        @SerializedName("netchng")
        public long change;
        @SerializedName("amount")
        public long amount;
        @SerializedName("turnoverRate")
        public long turnover_rate;
        /**
         * These fields are protected rather than public, yet Gson still fills them by reflection,
         * and toKLineDatas can read them because it sits in the enclosing class.
         */
        @SerializedName("postVolume")
        protected long postSize;
        @SerializedName("postAmount")
        protected long postAmount;
        @SerializedName("impliedVolatility")
        protected long impliedVolatility;//引申波动率

    }
}
