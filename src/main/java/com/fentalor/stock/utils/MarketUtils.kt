package com.fentalor.stock.utils

object MarketUtils {
    /** Whether the stock is one of the virtual-asset derivatives that TradeConfigManager loads. */
    @JvmStatic
    fun isVaDerivative(market: String?, code: String?): Boolean = TradeConfigManager.isVaDerivative("$market$code")
}
