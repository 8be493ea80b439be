package com.fentalor.stock.module.quote.market

import android.os.Bundle

/**
 * The connect stocks nearest their daily limit up: the gainers' list, which sorts the biggest rise first.
 */
class UpperLimitWarnFragment : RankByRocFragment() {

    companion object {
        fun create(market: String) = UpperLimitWarnFragment().apply {
            arguments = Bundle().apply { putString("market", market) }
        }
    }
}
