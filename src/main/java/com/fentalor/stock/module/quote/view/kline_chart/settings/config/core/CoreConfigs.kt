/*
 * Gives each listed indicator a settings config under its own key with nothing to store.
 * setDefaults does nothing, toJson always writes an empty object, and fromJson ignores its input.
 */
package com.fentalor.stock.module.quote.view.kline_chart.settings.config.core

/**
 * Indicators whose settings keep no parameters of their own.
 */
abstract class PlainCoreConfig(key: String) : BaseCoreConfig(key) {
    override fun setDefaults() {}

    override fun toJson() = "{}"

    override fun fromJson(json: String?) {}
}

class CoreConfigEMA : PlainCoreConfig("ema")
class CoreConfigEMV : PlainCoreConfig("emv")
class CoreConfigKdj : PlainCoreConfig("kdj")
class CoreConfigMA : PlainCoreConfig("ma")
class CoreConfigMAVol : PlainCoreConfig("mavol")
class CoreConfigMacd : PlainCoreConfig("macd")
class CoreConfigRsi : PlainCoreConfig("rsi")
