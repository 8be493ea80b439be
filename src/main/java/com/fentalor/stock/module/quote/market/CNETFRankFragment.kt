package com.fentalor.stock.module.quote.market

import android.os.Bundle

/**
 * The ETFs of the market's hot ETF list, ranked like the gainers.
 */
class CNETFRankFragment : RankByRocFragment() {

    override fun getPlateCode(): String = "HOTETFFIRST_ALL"

    companion object {
        fun create(market: String, isNorth: Boolean) = CNETFRankFragment().apply {
            arguments = Bundle().apply {
                putString("market", market)
                putBoolean("isNorth", isNorth)
            }
        }
    }
}
