/*
 * Uses firstPassword as a two-step state: null asks for the new password, and a stored value asks
 * to confirm it. A matching second entry is encrypted and sent to the server. A mismatch or a
 * refused save clears the stored value and returns to the first prompt. The pad is cleared after
 * every full entry.
 */
package com.fentalor.stock.module.user

import android.app.Activity
import android.content.Context
import android.content.Intent
import com.fentalor.stock.R
import com.fentalor.stock.databinding.ActivitySetTradePwdBinding
import com.fentalor.stock.utils.PasswordEncryptor
import com.fentalor.stock.utils.UserUtil
import com.fentalor.stock.utils.tip.Tip
import com.fentalor.stock.views.GridPasswordView
import com.yx.basic.base.BaseBindActivity
import com.yx.basic.common.rx.WithLoading
import com.yx.basic.model.http.api.user.UserLoader
import com.yx.basic.model.http.api.user.request.SetTradePwdRequestBody
import com.yx.basic.model.http.api.user.response.LoginResponse
import com.yx.basic.model.http.engine.base.BaseResponse
import observer.ResponseObserver

/** Sets the trade password: six digits entered twice, then saved on the server. */
class SetTradePwdActivity : BaseBindActivity<ActivitySetTradePwdBinding>() {

    companion object {
        @JvmStatic
        fun start(context: Context) {
            context.startActivity(Intent(context, SetTradePwdActivity::class.java))
        }
    }

    /**
     * null means the next full entry is the first one; it goes back to null on a mismatch or a
     * refused save.
     */
    private var firstPassword: String? = null

    override fun initBaseView() {
        super.initBaseView()
        mViewBinding.stepTv.setText(R.string.new_trade_password)
        mViewBinding.gridPasswordView.setOnPasswordChangedListener(object : GridPasswordView.OnPasswordChangedListener {
            override fun onTextChanged(password: String) {
            }

            // For example, 123456 then 123456 saves, while 123456 then 654321 shows the mismatch
            // tip and starts over from the first prompt.
            override fun onInputFinish(password: String) {
                val first = firstPassword
                if (first == null) {
                    firstPassword = password
                    mViewBinding.stepTv.setText(R.string.confirm_new_trade_password)
                } else if (first == password) {
                    save(password)
                } else {
                    Tip.showShortToastById(R.string.twise_password_no_match)
                    firstPassword = null
                    mViewBinding.stepTv.setText(R.string.new_trade_password)
                }
                // Cleared in every branch so the next entry starts empty, including while a save
                // is still running.
                mViewBinding.gridPasswordView.clearPassword()
            }
        })
    }

    private fun save(password: String) {
        val body = SetTradePwdRequestBody()
        body.setAppTraderPwd(PasswordEncryptor.encrypt(password))
        UserLoader().setTradePwd2FA(body)
            .compose(bindToLifecycle())
            .compose(WithLoading(this))
            .subscribe(object : ResponseObserver<BaseResponse<LoginResponse>>() {
                override fun onNext(response: BaseResponse<LoginResponse>) {
                    super.onNext(response)
                    if (response.isSuccess) {
                        // The shared user info is refreshed before the result is set and the
                        // screen closes.
                        UserUtil.refreshUserInfo()
                        setResult(Activity.RESULT_OK)
                        finish()
                    } else {
                        Tip.showShortToast(response.msg)
                        // A refused save restarts both entries, not only the confirmation.
                        firstPassword = null
                        mViewBinding.stepTv.setText(R.string.new_trade_password)
                    }
                }
            })
    }
}
