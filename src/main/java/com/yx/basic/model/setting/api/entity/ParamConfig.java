package com.yx.basic.model.setting.api.entity;

import androidx.annotation.Keep;

/**
 * The "parameter" block of the global setting: refresh periods in seconds and the price of the
 * BMP quote upgrade.
 */
@Keep
public class ParamConfig {
    public int rankPallFreq = 5;
    public int quoteResendFreq = 5;
    public int delayQuoteRealtimeFreq = 5;
    public int marketRankRefreshFreq = 5;
    public int trendFreq = 5;
    public int monitorOptStockFreq = 5;
    public int marketStatusFreq = 60;
    public String quotesBmpUpgradePrice;
}
