/*
 * Runs the biometric login screen. onCreate leaves early when CouponCodeEncoder has no stored
 * login credential; otherwise it shows the current account name and wires two buttons. Verifying
 * goes through SecureManager.startCryptoAuth. Its success callback calls CouponCodeEncoder.login,
 * and its failure callback maps result codes to a blocking dialog, a silent dismissal or an error
 * message. Several paths call setBiometricLoginEnabled(false) before the screen closes.
 */
package com.fentalor.stock.module.user

import android.os.Bundle

import com.fentalor.stock.R
import com.fentalor.stock.common.secure.SecureManager
import com.fentalor.stock.databinding.ActivityBiometricLoginBinding
import com.fentalor.stock.utils.tip.Tip
import com.yx.basic.base.BaseBindActivity

import account.CouponCodeEncoder

class BiometricLoginActivity : BaseBindActivity<ActivityBiometricLoginBinding>() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val certificate = CouponCodeEncoder.getLoginCredential()
        // With no credential, biometric login is turned off and the screen closes before any view
        // or listener is set up.
        if (certificate == null) {
            CouponCodeEncoder.setBiometricLoginEnabled(false)
            finish()
            return
        }
        val nickname = CouponCodeEncoder.currentAccount()
        // A null account leaves the name text null.
        mViewBinding.tvAccountName.text = nickname?.displayName()

        mViewBinding.tvOtherLogin.setOnClickListener { onOtherLoginClick() }
        mViewBinding.btnBiometricLogin.setOnClickListener { onVerifyClick() }
    }

    private fun onOtherLoginClick() {
        // The confirm choice closes this screen and the cancel choice does nothing.
        Tip.showConfirmDialog(
            this,
            "",
            getString(R.string.change_other_login_way),
            getString(R.string.other_login_methods),
            { finish() },
            getString(R.string.cancel),
            {},
            false
        )
    }

    private fun onVerifyClick() {
        // The failure branches below dismiss this loading dialog.
        Tip.createLoadingDialog(this, false)
        SecureManager.startCryptoAuth(
            this,
            3,
            1,
            {
                CouponCodeEncoder.login(this) { code, msg ->
                    if (code == 50002 || code == 600030) {
                        Tip.showErrorMessage(msg)
                        CouponCodeEncoder.setBiometricLoginEnabled(false)
                        finish()
                    }
                }
            },
            { code, message ->
                when (code) {
                    7, 9 -> {
                        // The dialog cannot be cancelled, so the user can leave only through
                        // confirm, which dismisses the loading dialog and finishes.
                        Tip.showConfirmWithAction(
                            this,
                            message,
                            { Tip.dismissLoading(); finish() },
                            getString(R.string.confirm)
                        ).apply {
                            setCancelable(false)
                            setCanceledOnTouchOutside(false)
                        }
                    }
                    -12 -> {
                        Tip.dismissLoading()
                        // Biometric login is turned off first, and confirming the tips dialog then
                        // closes the screen.
                        CouponCodeEncoder.setBiometricLoginEnabled(false)
                        showBiometricChangedTips()
                    }
                    -11, 5, 10, 13 -> {
                        // These codes only close the loading dialog and show no message.
                        Tip.dismissLoading()
                    }
                    else -> {
                        // Any code not listed above shows its message and then closes the loading
                        // dialog.
                        Tip.showErrorMessage(message)
                        Tip.dismissLoading()
                    }
                }
            }
        )
    }

    private fun showBiometricChangedTips() {
        Tip.showConfirmMessage(
            this,
            getString(R.string.tips_title),
            getString(R.string.face_touch_id_have_change_tips_2)
        ) {
            finish()
        }
    }
}
