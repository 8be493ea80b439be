/*
 * Runs a settings screen with an account lock switch, a biometric lock switch and a lock interval
 * row. Clicks on a switch go through trade-password or biometric checks first, and the switch's
 * checked state is changed only when they succeed. The check-change listeners then save the new
 * state to SecureManager and update which rows are shown. onCreate loads the saved states before
 * it attaches those listeners, so loading them saves nothing and the row visibility has to be set
 * once by hand.
 */
package com.fentalor.stock.module.user

import android.os.Bundle
import android.widget.CompoundButton

import com.fentalor.stock.R
import com.fentalor.stock.common.secure.SecureManager
import com.fentalor.stock.databinding.ActivityAssetProtectBinding
import com.fentalor.stock.utils.UserUtil
import com.fentalor.stock.utils.setVisible
import com.fentalor.stock.utils.tip.Tip
import com.yx.basic.base.BaseBindActivity
import com.yx.basic.common.SingleManager
import com.yx.basic.common.UserInfo
import com.yx.basic.common.feature.Feature

import toast.EnvChangeHelper

import feature.FeatureChecker

class AssetProtectActivity : BaseBindActivity<ActivityAssetProtectBinding>() {
    private val userInfo: UserInfo by lazy { SingleManager.getUserInfo() }

    /**
     * Runs on every checked change of the biometric switch, whether it comes from toggleBiometric
     * or another code path. It shows a toast, saves the setting and, when turning the lock on,
     * resets the lock state.
     */
    private fun onBiometricCheckChanged(compoundButton: CompoundButton?, value: Boolean) {
        val tip = getString(if (value) R.string.turn_on_biometric_trade_tip else R.string.turn_off_biometric_trade_tip)
        EnvChangeHelper.showToast(this, tip, true, false, 0, 0)
        SecureManager.setAccountBiometricLockSwitch(value)
        if (value) {
            SecureManager.resetLockState()
        }
    }

    /**
     * The caller's onSuccess runs only from the setup callback's onSuccess, after the base
     * implementation has been called.
     */
    private fun showTradePasswordSetup(onSuccess: () -> Unit) {
        UserUtil.reopenSetTradePassword(this@AssetProtectActivity, object : UserUtil.TradeAuthCallback {
            override fun onSuccess() {
                super.onSuccess()
                onSuccess()
            }
        })
    }

    /**
     * When the 2FA branch is taken, forceLogin is ignored and onSuccess runs only after the trade
     * password setup succeeds. Otherwise forceLogin true means onSuccess waits for a trade
     * password login, and false means it runs at once.
     */
    private fun requireTradeAuth(forceLogin: Boolean = false, onSuccess: () -> Unit) {
        // With 2FA enabled, a trade password has to be set before going on
        if (FeatureChecker.isFeatureEnabled(Feature.SETTING_2FA) && !userInfo.isTradePassword) {
            showNoTradePasswordDialog { onSuccess() }
            return
        }
        if (forceLogin) {
            UserUtil.showTradePasswordLogin(this, true, object : UserUtil.TradeAuthCallback {
                override fun onSuccess() {
                    super.onSuccess()
                    onSuccess()
                }
            })
        } else {
            onSuccess()
        }
    }

    private fun showNoTradePasswordDialog(onSuccess: () -> Unit) {
        // The confirm action starts trade password setup and passes the same onSuccess along.
        Tip.showConfirmWithAction(this, getString(R.string.no_trade_password), { showTradePasswordSetup(onSuccess) }, getString(R.string.ok))
    }

    private fun toggleAccountLock() {
        val witch = mViewBinding.swAccountLock
        if (!witch.isChecked) {
            // Turning the lock on uses requireTradeAuth without a forced login. Setting isChecked
            // then fires the listener in onCreate, which saves the new state.
            requireTradeAuth { witch.isChecked = true }
        } else {
            // Turning the lock off always asks for trade password login. The switch is cleared
            // only when the login succeeds.
            UserUtil.showTradePasswordLogin(this, true, object : UserUtil.TradeAuthCallback {
                override fun onSuccess() {
                    super.onSuccess()
                    witch.isChecked = false
                }
            })
        }
    }

    private fun toggleBiometric() {
        val biometricSwitch = mViewBinding.swBiometric
        // With no biometrics enrolled and the switch off, the dialog only offers to open the
        // system settings, so the switch stays off.
        if (SecureManager.isNoneEnrolledByDefault() && !biometricSwitch.isChecked) {
            Tip.showConfirmDialog(this, "", getString(R.string.enable_biometric_setting_tip),
                    getString(R.string.go_to_set_biometric), { SecureManager.openBiometricSettings(this) },
                    getString(R.string.cancel), { }, true)
        } else if (!biometricSwitch.isChecked) {
            // Turning biometrics on needs a trade password login first and then a successful
            // SecureManager.startAuth. Only that auth's success callback checks the switch.
            requireTradeAuth(forceLogin = true, onSuccess = {
                SecureManager.startAuth(this, 2, 0, { biometricSwitch.isChecked = true })
            })
        } else {
            // The switch is on at this point, so this turns it off with no check.
            biometricSwitch.isChecked = !biometricSwitch.isChecked
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val switchView = mViewBinding.swAccountLock
        switchView.isChecked = SecureManager.isAccountLockSwitchOn()
        switchView.setOnClickListener { toggleAccountLock() }
        // This also fires when toggleAccountLock sets the switch in code, so each change is saved
        // here and the dependent rows are shown or hidden here.
        switchView.setOnCheckChangeListener { _, on ->
            switchView.showDivider(on)
            mViewBinding.swBiometric.setVisible(SecureManager.canAuthenticateAllowed() && on)
            mViewBinding.lockInterval.setVisible(on)
            SecureManager.setAccountLockSwitch(on)
            if (on) SecureManager.resetLockState()
        }
        // Mirrors the listener, which was not attached when the stored state was set above.
        mViewBinding.swBiometric.setVisible(SecureManager.canAuthenticateAllowed() && switchView.isChecked)
        mViewBinding.lockInterval.setVisible(switchView.isChecked)
        mViewBinding.swBiometric.isChecked = SecureManager.isAccountBiometricLockOn()
        mViewBinding.swBiometric.setOnClickListener { toggleBiometric() }
        mViewBinding.swBiometric.setOnCheckChangeListener { button, on -> onBiometricCheckChanged(button, on) }
        // A lock time of 0 is shown as "every time", otherwise in minutes
        fun refreshText() {
            val time = SecureManager.getAccountLockTime()
            // The stored time is in milliseconds and integer division truncates it. For example,
            // 300000 / 60 / 1000 gives "5 minutes", and 90000 gives 1.
            mViewBinding.lockInterval.setMessage(if (time == 0) getString(R.string.every_time) else String.format("%s %s", time / 60 / 1000, getString(R.string.minutes)))
        }
        refreshText()
        mViewBinding.lockInterval.setOnClickListener {
            // The picker opens at the stored time. Its result is cast to Int and saved, and then
            // the message is refreshed.
            Tip.showTimeSettingWithZero(this, SecureManager.getAccountLockTime()) { time ->
                SecureManager.setAccountLockTime(time as Int)
                refreshText()
            }
        }
    }
}
