/*
 * Extension on BaseActivity that builds a password login request and sends it through UserLoader,
 * bound to the activity's lifecycle. The request carries the encrypted phone plus the stored
 * user's language, line colour and chart settings. A success writes the login to settings prefs,
 * shared prefs, CouponCodeEncoder and LoginUserStore. Only then does SingleManager's user manager
 * log the user in. A network error and a server refusal both end in onError, with the activity
 * left open.
 */
package com.fentalor.stock.module.user.login

import account.CouponCodeEncoder
import android.app.Activity
import android.content.Intent
import com.fentalor.stock.R
import com.fentalor.stock.model.storage.sharedpreferences.SettingsPrefs
import com.fentalor.stock.module.quote.optional.HotStockActivity
import com.fentalor.stock.utils.PasswordEncryptor
import com.yx.basic.base.BaseActivity
import com.yx.basic.common.SingleManager
import com.yx.basic.common.rx.NextObserver
import com.yx.basic.model.http.api.user.UserLoader
import com.yx.basic.model.http.api.user.request.PasswordLoginRequestBody
import com.yx.basic.model.http.api.user.response.LoginResponse
import com.yx.basic.model.http.engine.base.BaseResponse
import com.yx.basic.utils.SharedPrefsUtils

/**
 * Logs in with a phone number and an encrypted password. On success the user becomes current, the
 * phone is remembered for the next login, and the activity finishes with RESULT_OK; any other
 * answer goes to onError with its code and message.
 */
fun BaseActivity.loginByPassword(
    areaCode: String,
    phone: String,
    encryptedPassword: String,
    isOrg: Boolean,
    onError: (Int, String?) -> Unit
) {
    val userInfo = SingleManager.getUserInfo()
    val body = PasswordLoginRequestBody()
    body.setAreaCode(areaCode)
    // Only the phone is encrypted here; the password arrives already encrypted from the caller.
    body.setPhoneNumber(PasswordEncryptor.encrypt(phone))
    body.setPassword(encryptedPassword)
    // 1 for an organisation login, 0 for a personal one; CouponCodeEncoder stores the same 1 or 0
    // below.
    body.setUserType(if (isOrg) 1 else 0)
    body.setLanguageHk(userInfo.languageHk)
    body.setLineColorHk(userInfo.lineColorHk)
    body.setQuoteChartHk(userInfo.chartType)
    UserLoader().phonePasswordLoginAggregation(body)
        .compose(bindToLifecycle())
        .subscribe(object : NextObserver<BaseResponse<LoginResponse>>() {
            override fun onNext(response: BaseResponse<LoginResponse>) {
                val data = response.data
                // A success with no data counts as a failure and goes to onError with the server's
                // code and message.
                if (!response.isSuccess || data == null) {
                    onError(response.code, response.msg)
                    return
                }
                // These are the keys LoginVM.lastAreaCode and lastPhone read, so the next login
                // screen starts with this area code and phone.
                SettingsPrefs.getSettingsPrefs().saveString("key_user_history_area_code", areaCode)
                SharedPrefsUtils.getTools().saveString("key_user_history_phone", phone)
                CouponCodeEncoder.saveLoginAccount(if (isOrg) 1 else 0, areaCode, phone, "")
                // loginInputAccount falls back to the phone, so the stored item always has an
                // account. LoginUserStore.save puts it first and drops an older entry with the
                // same area code and phone.
                LoginUserStore.save(ListItem(data.loginMode, areaCode, phone, data.loginInputAccount ?: phone))
                SingleManager.getUserManager().login(data)
                // the first sign-in on this device offers the hot picks
                if (SharedPrefsUtils.getTools().getBoolean("first_in", true)) {
                    startActivity(Intent(this@loginByPassword, HotStockActivity::class.java))
                }
                // RESULT_OK tells the caller the login went through. If HotStockActivity was
                // started, it stays on top once this activity finishes.
                setResult(Activity.RESULT_OK)
                finish()
            }

            override fun onError(e: Throwable) {
                super.onError(e)
                // Transport failures reach onError with code -1 and the network-error text, so
                // callers can tell them apart from server answers, which carry the server's code.
                onError(-1, getString(R.string.network_error_try_again))
            }
        })
}
