/*
 * Provides the shared email-change screen: a subclass's initView must assign the six view fields,
 * and onCreate then wires them up. A text change in any of the three inputs recomputes whether the
 * confirm button is enabled. Resend requests an email captcha through UserUtil, which is handed
 * the countdown timer and the resend view. Confirm encrypts the password and submits through
 * userLoader.changeEmail. On success the shared user info gets the new email and the activity
 * finishes with RESULT_OK.
 */
package com.fentalor.stock.module.user

import android.os.Bundle
import android.os.CountDownTimer
import android.text.Editable
import android.text.TextWatcher
import android.widget.Button
import android.widget.TextView

import androidx.viewbinding.ViewBinding

import com.fentalor.stock.R
import com.fentalor.stock.utils.UserUtil
import com.fentalor.stock.utils.TradeConfigManager
import com.fentalor.stock.utils.PasswordEncryptor
import com.fentalor.stock.utils.ResUtils as ResourceStrings
import com.fentalor.stock.utils.tip.Tip
import com.fentalor.stock.views.AuthInputView
import com.yx.basic.base.BaseBindActivity
import com.yx.basic.common.SingleManager
import com.yx.basic.common.rx.WithLoading
import com.yx.basic.model.http.api.user.UserLoader

import com.jakewharton.rxbinding4.view.clicks

import java.util.concurrent.TimeUnit

/**
 * Shared base for email bind and change flows.
 *
 * Confirm button enables when all three fields (email, password, captcha) are non-empty.
 */
abstract class BaseEmailActivity<T : ViewBinding> : BaseBindActivity<T>() {

    /**
     * These six fields are assigned only in initView, so reading any of them before onCreate calls
     * initView throws UninitializedPropertyAccessException.
     */
    protected lateinit var etEmail: AuthInputView
    protected lateinit var etLoginPassword: AuthInputView
    protected lateinit var etCaptcha: AuthInputView
    protected lateinit var btConfirm: Button
    protected lateinit var resendSmsTv: TextView
    protected lateinit var tvCantGetCode: TextView

    /** Selects the captcha type requested: 1 requests type 3, any other value type 4. */
    protected var scene: Int = 1

    protected val userLoader: UserLoader by lazy { UserLoader() }

    /**
     * Counts down 60 s in 1 s ticks and is passed to UserUtil.requestEmailCaptcha. Each tick keeps
     * resend disabled and shows whole seconds left by integer division, so 59400 ms shows 59.
     * onFinish re-enables resend.
     */
    private val captchaTimer: CountDownTimer = object : CountDownTimer(60000, 1000L) {
        override fun onFinish() {
            resendSmsTv.isEnabled = true
            resendSmsTv.setTextColor(ResourceStrings.getTopColor(R.color.textColorPrimary))
            resendSmsTv.text = getString(R.string.reget_captcha)
        }

        override fun onTick(millisUntilFinished: Long) {
            resendSmsTv.isEnabled = false
            resendSmsTv.setTextColor(ResourceStrings.getTopColor(R.color.colorTipHint))
            resendSmsTv.text = String.format(
                getString(R.string.reget_captcha_s),
                millisUntilFinished / 1000
            )
        }
    }

    abstract fun initView()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // This must run before any step below, since each of them reads the fields that initView
        // assigns.
        initView()

        // After any edit to one of the three inputs, updateConfirmEnabled runs again.
        arrayOf(etEmail, etLoginPassword, etCaptcha).forEach { view ->
            view.setAfterTextChangeListener { onInputTextChanged() }
        }
        // After each change to the captcha text, goneClearIv is called on the captcha input.
        etCaptcha.editText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) = Unit
            override fun afterTextChanged(s: Editable?) {
                etCaptcha.goneClearIv()
            }
        })

        // The button stays disabled until an input change makes updateConfirmEnabled run.
        btConfirm.isEnabled = false

        // throttleFirst lets the first click through and drops any further click within 500 ms, so
        // a double tap submits only once.
        btConfirm.clicks()
            .throttleFirst(500, TimeUnit.MILLISECONDS)
            .subscribe { submitEmailChange() }

        resendSmsTv.clicks()
            .throttleFirst(500, TimeUnit.MILLISECONDS)
            .subscribe { requestCaptcha() }

        tvCantGetCode.clicks()
            .throttleFirst(500, TimeUnit.MILLISECONDS)
            .subscribe {
                // The support email is read when the user clicks and is put into the dialog text.
                // The dialog's action block does nothing.
                val csEmail = TradeConfigManager.instance.organizationInfo.csEmail
                Tip.showConfirmMessage(
                    this,
                    getString(R.string.still_cant_get_email_code),
                    getString(
                        R.string.still_cant_get_email_code_desc_pattern,
                        csEmail
                    )
                ) {}
            }
    }

    override fun onDestroy() {
        // Cancelling the timer stops ticks from touching the resend view after the activity is
        // destroyed.
        captchaTimer.cancel()
        super.onDestroy()
    }

    private fun onInputTextChanged() {
        updateConfirmEnabled()
    }

    private fun updateConfirmEnabled() {
        val emailText = etEmail.inputString
        val passwordText = etLoginPassword.inputString
        val codeText = etCaptcha.inputString
        btConfirm.isEnabled = emailText!!.isNotEmpty() &&
            passwordText!!.isNotEmpty() &&
            codeText!!.isNotEmpty()
    }

    private fun requestCaptcha() {
        // The method returns without a request when the email is null or empty. Resend is disabled
        // only after this check, so an empty email leaves it clickable.
        val email = etEmail.inputString ?: return
        if (email.isNullOrEmpty()) return
        resendSmsTv.isEnabled = false
        val captchaScene = if (scene == 1) 3 else 4
        UserUtil.requestEmailCaptcha(email, captchaScene, captchaTimer, this, resendSmsTv)
    }

    private fun submitEmailChange() {
        val code = etCaptcha.inputString
        val email = etEmail.inputString
        // Only the password is encrypted. The code and the email are sent as typed.
        val encPassword = PasswordEncryptor.encrypt(etLoginPassword.inputString)
        // The button is disabled while the request runs. Both the success and the error callbacks
        // enable it again.
        btConfirm.isEnabled = false
        userLoader.changeEmail(code, email, encPassword)
            .compose(WithLoading(this@BaseEmailActivity))
            .subscribe(
                { response ->
                    if (response.isSuccess) {
                        Tip.showErrorMessage(getString(R.string.modify_success))
                        // The shared user info gets the new email before RESULT_OK goes back to
                        // the caller.
                        SingleManager.getUserInfo().email = email
                        setResult(RESULT_OK)
                        finish()
                    } else {
                        // On a failed response the server message is shown and the screen stays
                        // open, so the user can try again.
                        Tip.showErrorMessage(response.msg)
                    }
                    btConfirm.isEnabled = true
                },
                { btConfirm.isEnabled = true }
            )
    }
}
