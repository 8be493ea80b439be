/*
 * An immutable price bar whose public final fields are set once, either directly or copied from a
 * KLineData through its getters. KLineView reads open, close, high and low to draw candles and
 * passes the same nodes to the indicator charts.
 */
package com.fentalor.stock.module.quote.view.kline_chart;

import com.yx.quote.domainmodel.model.quote.data.KLineData;

/**
 * One bar of the K-line chart: the prices the candle and the indicators are drawn from.
 */
public class KLineNode {
    public final long time;
    public final double pclose;
    public final double open;
    public final double high;
    public final double low;
    public final double close;
    public final long volume;

    public KLineNode(long time, double pclose, double open, double high, double low, double close, long volume) {
        this.time = time;
        this.pclose = pclose;
        this.open = open;
        this.high = high;
        this.low = low;
        this.close = close;
        this.volume = volume;
    }

    public KLineNode(KLineData data) {
        this(data.getTime(), data.getPclose(), data.getOpen(), data.getHigh(), data.getLow(), data.getClose(),
                data.getVolume());
    }
}
