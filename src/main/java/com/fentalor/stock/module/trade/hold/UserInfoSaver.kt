/*
 * Rx consumer that casts a response's data to UserInfoResponse and saves it into the shared user
 * info through SingleManager.
 */
package com.fentalor.stock.module.trade.hold

import com.yx.basic.common.SingleManager
import com.yx.basic.model.http.api.user.response.UserInfoResponse
import com.yx.basic.model.http.engine.base.BaseResponse
import io.reactivex.rxjava3.functions.Consumer

    object UserInfoSaver : Consumer<BaseResponse<*>> {
        override fun accept(response: BaseResponse<*>) {
            SingleManager.getUserInfo().saveUserInfo(response.data as UserInfoResponse)
        }
    }
