package com.yx.quote.conduct.http.api.response;

import androidx.annotation.Keep;

import com.yx.quote.conduct.common.DomainModelDataUtil;
import com.yx.quote.domainmodel.model.quote.data.KLineData;

import gja.FieldName;

import java.util.ArrayList;
import java.util.List;

/**
 * Kept from shrinking so that the fields named by each annotation stay in place.
 */
@Keep
public class KLineResponse {
    @FieldName("symbol")
    public String code;
    @FieldName("type")
    public String type;
    @FieldName("market")
    public String market;
    @FieldName("priceBase")
    public int priceBase;
    @FieldName("direction")
    public String direction;
    @FieldName("start")
    public String start;
    @FieldName("list")
    public List<ListBean> list;

    /**
     * A null list counts as zero rows here, but toKLineDatas returns null for it rather than an
     * empty list, so callers must handle both.
     */
    public int getCount() {
        return list == null ? 0 : list.size();
    }

    public List<KLineData> toKLineDatas() {
        if (list == null) {
            return null;
        }
        List<KLineData> klineInfoList = new ArrayList<>();
        // Money fields arrive as scaled integers and are divided by this base. For a base of 1000,
        // a close of 123456 becomes 123.456. Volumes and time are copied unscaled.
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
            kLineData.setVolume(bean.volume);
            kLineData.setPost_volume(bean.postSize);
            kLineData.setTime(bean.time);
            // Percentages arrive multiplied by 100, so a roc of 1234 becomes 12.34. Dividing by
            // 100.0 rather than 100 keeps the fraction.
            kLineData.setRoc(bean.roc / 100.0);
            kLineData.setTurnover_rate(bean.turnover_rate / 100.0);
            kLineData.setImpliedVolatility(bean.impliedVolatility / 100.0);
            klineInfoList.add(kLineData);
        }
        return klineInfoList;
    }

    @Keep
    public static class ListBean {
        @FieldName("latestTime")
        public long time;
        @FieldName("preClose")
        public long pClose;
        @FieldName("close")
        public long close;
        @FieldName("low")
        public long low;
        @FieldName("avg")
        public long avg;
        @FieldName("open")
        public long open;
        @FieldName("volume")
        public long volume;
        @FieldName("pctchng")
        public long roc;
        @FieldName("high")
        public long high;
        @FieldName("netchng")
        public long change;
        @FieldName("amount")
        public long amount;
        @FieldName("turnoverRate")
        public long turnover_rate;
        @FieldName("postVolume")
        protected long postSize;
        @FieldName("postAmount")
        protected long postAmount;
        @FieldName("impliedVolatility")
        protected long impliedVolatility;//引申波动率

    }
}
