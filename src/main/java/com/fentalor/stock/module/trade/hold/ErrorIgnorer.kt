/*
 * Rx error consumer that discards every Throwable it receives.
 */
package com.fentalor.stock.module.trade.hold

import io.reactivex.rxjava3.functions.Consumer

object ErrorIgnorer : Consumer<Throwable> {
    override fun accept(it: Throwable) = Unit
}
