/*
 * Rx filter that passes a BaseResponse only when its isSuccess flag is true.
 */
package com.fentalor.stock.module.trade.hold

import com.yx.basic.model.http.engine.base.BaseResponse
import io.reactivex.rxjava3.functions.Predicate

object SuccessPredicate : Predicate<BaseResponse<*>> {
    override fun test(response: BaseResponse<*>): Boolean = response.isSuccess
}
