package com.fentalor.stock.module.user.login

import com.fentalor.stock.R
import com.fentalor.stock.utils.PasswordEncryptor
import com.fentalor.stock.utils.tip.Tip
import com.yx.basic.base.BaseActivity
import com.yx.basic.common.rx.NextObserver
import com.yx.basic.model.http.api.user.UserLoader
import com.yx.basic.model.http.api.user.response.CheckPhoneResp
import com.yx.basic.model.http.engine.base.BaseResponse

/**
 * Asks the server whether a phone is registered and as which user type, and tells the callback:
 * an organisation user (userType 1) or a personal one.
 */
class PhoneChecker(private val activity: BaseActivity) {
    private var callback: PhoneCheckCallback? = null

    fun setCallback(callback: PhoneCheckCallback?) {
        this.callback = callback
    }

    fun checkPhone(areaCode: String, phone: String) {
        UserLoader().checkPhone(areaCode, PasswordEncryptor.encrypt(phone))
            .compose(activity.bindToLifecycle())
            .subscribe(object : NextObserver<BaseResponse<CheckPhoneResp>>() {
                override fun onNext(response: BaseResponse<CheckPhoneResp>) {
                    val callback = callback ?: return
                    // The caller may handle any answer itself first.
                    if (callback.onCheckError(response)) {
                        return
                    }
                    if (!response.isSuccess) {
                        if (!callback.onEnvSwitch(response.code)) {
                            Tip.showShortToast(response.msg)
                        }
                        return
                    }
                    val bean = response.data?.list?.firstOrNull()
                    if (bean != null && bean.userType == 1) {
                        callback.onOrgAccount()
                    } else {
                        callback.onPersonalAccount(response.data ?: CheckPhoneResp())
                    }
                }

                override fun onError(e: Throwable) {
                    super.onError(e)
                    Tip.showShortToastById(R.string.network_error_try_again)
                }
            })
    }

    interface PhoneCheckCallback {
        /** Returns true when it handled the answer, which then goes no further. */
        fun onCheckError(response: BaseResponse<*>): Boolean

        /** Returns true when the failure code was taken as an environment switch. */
        fun onEnvSwitch(code: Int): Boolean

        fun onOrgAccount()

        fun onPersonalAccount(resp: CheckPhoneResp)
    }
}
