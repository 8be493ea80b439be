/*
 * Matches child indexes above 2; the passed view is not examined.
 */
package com.fentalor.stock.module.trade.hold

import android.view.View

object PagePositionPredicate {
    fun test(page: Int, layout: View): Boolean = page > 2
}
