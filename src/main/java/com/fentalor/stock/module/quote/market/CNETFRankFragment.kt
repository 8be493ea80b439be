/*
 * Ranks the market's ETFs like the rate-of-change list, under the fixed plate code MKTETF_ALL;
 * create stores the market and isNorth as arguments for the base fragment.
 */
package com.fentalor.stock.module.quote.market

import android.os.Bundle

/**
 * The ETFs of the market, ranked like the gainers.
 */
class CNETFRankFragment : RankByRocFragment() {

    override fun getPlateCode(): String = "MKTETF_ALL"

    companion object {
        fun create(market: String, isNorth: Boolean) = CNETFRankFragment().apply {
            arguments = Bundle().apply {
                putString("market", market)
                putBoolean("isNorth", isNorth)
            }
        }
    }
}
