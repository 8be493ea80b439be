/*
 * Enforces the app's lock screens and runs biometric prompts. As an ActivityLifecycleCallbacks
 * object it counts started activities to tell when the whole app leaves the foreground and when it
 * comes back, and it stamps those moments with elapsedRealtime. shouldLockNow compares an
 * in-memory background stamp with the per-user lock interval and opens LockActivity.
 * shouldRequireLock compares persisted foreground and background stamps with the account lock
 * interval. Every preference key ends with the current user's xUid, so each user keeps separate
 * switches, intervals and stamps. The startAuth family builds a BiometricPrompt, optionally backed
 * by an AndroidKeyStore AES key, and reports results through callbacks using app-defined negative
 * codes.
 */
package com.fentalor.stock.common.secure

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.SystemClock
import android.provider.Settings
import android.security.keystore.KeyGenParameterSpec
import android.security.keystore.KeyPermanentlyInvalidatedException
import android.security.keystore.KeyProperties
import android.util.Log
import androidx.annotation.RequiresApi
import androidx.biometric.BiometricManager
import androidx.biometric.BiometricPrompt
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import com.fentalor.stock.R
import com.fentalor.stock.enter.LauncherActivity
import com.fentalor.stock.enter.MainActivity
import com.fentalor.stock.module.user.LockActivity
import com.fentalor.stock.utils.UserUtil
import com.yx.basic.base.BaseApplication
import com.yx.basic.common.SingleManager
import com.yx.basic.common.feature.Feature
import com.yx.basic.utils.SharedPrefsUtils
import feature.FeatureChecker
import java.security.KeyStore
import javax.crypto.Cipher
import javax.crypto.KeyGenerator
import javax.crypto.SecretKey

object SecureManager : Application.ActivityLifecycleCallbacks {

    private val logTag = SecureManager::class.java.simpleName

    /**
     * 30 minutes in milliseconds (1,800,000). getLockTime falls back to it when no per-user value
     * is stored.
     */
    private val defaultLockTime = 30 * 60_000

    /**
     * 60 minutes in milliseconds (3,600,000). getAccountLockTime returns it when no per-user
     * account interval is stored.
     */
    private val defaultAccountLockTime = 60 * 60_000

    /**
     * 后台时间，单位毫秒
     */
    private var backgroundTime: Long = 0

    /**
     * Elapsed-realtime moment when the trade unlock window opened. It stays 0 until
     * markTradeUnlockStart runs, and clearTradeUnlockTime resets it to 0, which makes
     * isTradeUnlockExpired treat the window as already passed.
     */
    private var tradeUnlockStartTime: Long = 0

    /**
     * Number of activities started minus activities stopped. When it drops to 0 in
     * onActivityStopped, the whole app is treated as backgrounded.
     */
    private var startedActivityCount = 0

    /**
     * Set when the app goes to the background. The next onActivityResumed consumes it, so the
     * foreground stamp and lock check run once per return rather than on every resume.
     */
    private var resumeCheckPending = false

    private var allowedAuthenticators = BiometricManager.Authenticators.BIOMETRIC_WEAK or
            BiometricManager.Authenticators.BIOMETRIC_STRONG

    /**
     * The BiometricManager is built from the application context on first use, not when the object
     * is initialised.
     */
    private val biometricManagerLazy = lazy { BiometricManager.from(BaseApplication.get()) }

    private val biometricManager: BiometricManager
        get() = biometricManagerLazy.value

    /**
     * 仅在进程内首次创建 MainActivity 时检查锁屏
     */
    private var firstCreate = true

    fun setAccountBiometricLockSwitch(switch: Boolean) {
        // The Boolean from hasFeature is concatenated as "true" or "false", so keys such as
        // "KEY_USER_ACCOUNT_BIOMETRIC_LOCK_SWITCHtrue:<xUid>" keep separate values depending on
        // whether SETTING_2FA is enabled. isAccountBiometricLockOn reads the same key.
        SharedPrefsUtils.getTools().saveBoolean("${"KEY_USER_ACCOUNT_BIOMETRIC_LOCK_SWITCH" + FeatureChecker.hasFeature(Feature.SETTING_2FA)}:${SingleManager.getUserInfo().xUid}", switch)
    }

    private fun wasAccountLockedBefore(): Boolean {
        return SharedPrefsUtils.getTools().getBoolean("KEY_IS_ACCOUNT_LOCK_BEFORE:${SingleManager.getUserInfo().xUid}", false) ?: false
    }

    fun setTradePassword(value: String) {
        SharedPrefsUtils.getTools().saveString("KEY_USER_TRADE_PASSWORD:${SingleManager.getUserInfo().xUid}", value)
    }

    fun isAccountLockSwitchOn(): Boolean {
        return SharedPrefsUtils.getTools()
            .getBoolean("${"KEY_USER_ACCOUNT_LOCK_SWITCH" + FeatureChecker.hasFeature(Feature.SETTING_2FA)}:${SingleManager.getUserInfo().xUid}", false) ?: false
    }

    fun setTradeUnlockTime2(tradeUnLockTime2: Int) {
        // Stores minutes, not milliseconds, using integer division. 300,000 becomes 5, and 90,000
        // truncates to 1. getTradeUnlockMillis multiplies the minutes back.
        SingleManager.getUserInfo().tradeUnlockTime = tradeUnLockTime2 / 60 / 1000
    }

    fun setAccountLockSwitch(switch: Boolean) {
        SharedPrefsUtils.getTools().saveBoolean("${"KEY_USER_ACCOUNT_LOCK_SWITCH" + FeatureChecker.hasFeature(Feature.SETTING_2FA)}:${SingleManager.getUserInfo().xUid}", switch)
    }

    fun isAccountBiometricLockOn(): Boolean {
        return SharedPrefsUtils.getTools()
            .getBoolean("${"KEY_USER_ACCOUNT_BIOMETRIC_LOCK_SWITCH" + FeatureChecker.hasFeature(Feature.SETTING_2FA)}:${SingleManager.getUserInfo().xUid}", false) ?: false
    }

    fun setTradeBiometricLockSwitch(switch: Boolean) {
        SharedPrefsUtils.getTools().saveBoolean("KEY_USER_ACCOUNT_TRADE_BIOMETRIC_LOCK_SWITCH:${SingleManager.getUserInfo().xUid}", switch)
    }

    fun clearTradeUnlockTime() {
        tradeUnlockStartTime = 0
    }

    fun isTradeBiometricLockOn(): Boolean {
        return SharedPrefsUtils.getTools().getBoolean("KEY_USER_ACCOUNT_TRADE_BIOMETRIC_LOCK_SWITCH:${SingleManager.getUserInfo().xUid}", false) ?: false
    }

    @JvmStatic
    fun isBiometricUsable(): Boolean {
        // Goes through canAuthenticateWith, so this returns true even when no strong biometric is
        // enrolled. isBiometricReady requires actual success.
        return canAuthenticateWith(BiometricManager.Authenticators.BIOMETRIC_STRONG)
    }

    fun isBiometricReady(authenticators: Int): Boolean {
        return biometricManager.canAuthenticate(authenticators) == BiometricManager.BIOMETRIC_SUCCESS
    }

    @JvmStatic
    fun isNoneEnrolledStrong(): Boolean {
        return isNoneEnrolled(BiometricManager.Authenticators.BIOMETRIC_STRONG)
    }

    fun isLockSwitchOn(): Boolean {
        return SharedPrefsUtils.getTools().getBoolean("KEY_USER_LOCK_SWITCH:${SingleManager.getUserInfo().xUid}", false) ?: false
    }

    fun markTradeUnlockStart() {
        tradeUnlockStartTime = SystemClock.elapsedRealtime()
    }

    fun canAuthenticateAllowed(): Boolean {
        return canAuthenticateWith(allowedAuthenticators)
    }

    fun setTradePassword2fa(value: String) {
        SharedPrefsUtils.getTools().saveString("KEY_USER_TRADE_PASSWORD_2FA:${SingleManager.getUserInfo().xUid}", value)
    }

    fun setAccountLockTime(accountLockTime: Int) {
        SharedPrefsUtils.getTools().saveInteger("KEY_USER_ACCOUNT_LOCK_TIME:${SingleManager.getUserInfo().xUid}", accountLockTime)
    }

    fun recordForegroundTime() {
        saveForegroundTime(SystemClock.elapsedRealtime())
    }

    fun isNoneEnrolled(authenticators: Int): Boolean {
        return biometricManager.canAuthenticate(authenticators) == BiometricManager.BIOMETRIC_ERROR_NONE_ENROLLED
    }

    fun isNoneEnrolledByDefault(): Boolean {
        return isNoneEnrolled(allowedAuthenticators)
    }

    /**
     * Converts the canAuthenticate status to a Boolean. BIOMETRIC_SUCCESS and
     * BIOMETRIC_ERROR_NONE_ENROLLED map to true. Hardware-unavailable and every other status map
     * to false.
     */
    private fun canAuthenticateWith(authenticators: Int): Boolean {
        val result = biometricManager.canAuthenticate(authenticators)
        return when (result) {
            BiometricManager.BIOMETRIC_SUCCESS -> true
            BiometricManager.BIOMETRIC_ERROR_HW_UNAVAILABLE -> false
            BiometricManager.BIOMETRIC_ERROR_NONE_ENROLLED -> true
            else -> false
        }
    }

    private fun shouldLockNow(): Boolean {
        val isLockSwitchOn = isLockSwitchOn()
        val lockTime = getLockTime()
        val flag1 = FeatureChecker.hasFeature(Feature.SETTING_LOGIN_FACEFINGERPRINT)
        val flag2 = FeatureChecker.hasAnyFeature(Feature.DIRECT_LOGIN, Feature.ACCOUNT_LOGIN)
        // Locks only when the user is logged in, the lock switch is on, the face/fingerprint login
        // feature is present, and neither direct nor account login is present. The timing test
        // passes when more than lockTime has elapsed since backgroundTime. It also passes when
        // elapsedRealtime is below backgroundTime, which happens after a reboot because that clock
        // restarts from boot. On cold start backgroundTime is 0, so any device up longer than
        // lockTime passes.
        return SingleManager.getUserInfo().isLogin && isLockSwitchOn && flag1 && !flag2 && (SystemClock.elapsedRealtime() - backgroundTime > lockTime || SystemClock.elapsedRealtime() < backgroundTime)
    }

    fun shouldRequireLock(): Boolean {
        var shouldLock = false
        // With forced new-device activation, an unset flag defaults to true, so a user locks until
        // resetLockState writes false.
        if (FeatureChecker.hasFeature(
                Feature.SETTING_NEW_DEVICE_FORCED_ACTIVATION)
        ) {
            shouldLock = SharedPrefsUtils.getTools()
                .getBoolean("KEY_IS_NEW_DEVICE:${SingleManager.getUserInfo().xUid}", true) ?: true
            if (shouldLock) {
                return true
            }
        }
        val lockTime = getAccountLockTime()
        val isLogin = SingleManager.getUserInfo().isLogin
        val needsTradeLogin = UserUtil.needsTradeLogin()
        val feature = FeatureChecker.hasFeature(
            Feature.SETTING_ACCOUNT_FACEFINGERPRINT)
        val isAccountLockSwitchOn = isAccountLockSwitchOn()
        // A persisted background time of -1, written by resetLockState, disables the lock.
        // Otherwise it locks when foreground minus background exceeds the account interval, when a
        // lock was already recorded, or after a reboot. For example, with background 1,000,000,
        // foreground 4,700,000 and the 3,600,000 default, the gap of 3,700,000 locks.
        shouldLock = isLogin
                && needsTradeLogin && feature && isAccountLockSwitchOn
                && getBackgroundTime() != -1L
                && (getForegroundTime() - getBackgroundTime() > lockTime
                || wasAccountLockedBefore()
                || SystemClock.elapsedRealtime() < getBackgroundTime())
        // The locked state is persisted, so wasAccountLockedBefore keeps this returning true on
        // later calls until resetLockState clears it.
        if (shouldLock) {
            saveAccountLockBefore(true)
        }
        return shouldLock
    }

    fun isTradeUnlockExpired(): Boolean {
        val tradeUnlockTime = getTradeUnlockMillis()
        val isLogin = SingleManager.getUserInfo().isLogin
        val isTradeLogin = SingleManager.getUserInfo().isTradeLogin
        val needsTradeLogin = UserUtil.needsTradeLogin()
        // The window is valid only while the time since tradeUnlockStartTime is within the unlock
        // duration and the clock has not gone backwards. With 5 minutes (300,000), a start of
        // 1,000,000 and a current time of 1,200,000, it is still valid.
        val duration = SystemClock.elapsedRealtime() - tradeUnlockStartTime <= tradeUnlockTime && SystemClock.elapsedRealtime() >= tradeUnlockStartTime
        // Reports expiry only for logged-in users who need trade login: either the window has
        // lapsed or the trade session is not logged in.
        return isLogin && needsTradeLogin && (!duration || !isTradeLogin)
    }

    private fun saveForegroundTime(time: Long) {
        SharedPrefsUtils.getTools().saveLong("KEY_ON_ACCOUNT_FOREGROUND_TIME:${SingleManager.getUserInfo().xUid}", time)
    }

    private fun getForegroundTime(): Long {
        return SharedPrefsUtils.getTools().getLong("KEY_ON_ACCOUNT_FOREGROUND_TIME:${SingleManager.getUserInfo().xUid}", 0L) ?: 0
    }

    private fun saveBackgroundTime(time: Long) {
        SharedPrefsUtils.getTools().saveLong("KEY_ON_ACCOUNT_BACKGROUND_TIME:${SingleManager.getUserInfo().xUid}", time)
    }

    private fun getBackgroundTime(): Long {
        return SharedPrefsUtils.getTools().getLong("KEY_ON_ACCOUNT_BACKGROUND_TIME:${SingleManager.getUserInfo().xUid}", 0L) ?: 0
    }

    private fun saveAccountLockBefore(lock: Boolean) {
        SharedPrefsUtils.getTools().saveBoolean("KEY_IS_ACCOUNT_LOCK_BEFORE:${SingleManager.getUserInfo().xUid}", lock)
    }

    @JvmStatic
    fun startAuth(
        context: FragmentActivity,
        keystoreHashCode: Int,
        mode: Int,
        successAction: () -> Unit,
        errorAction: ((Int, String) -> Unit)? = null,
    ): BiometricPrompt? {
        // Biometric-only variant. It accepts the default authenticator set and never returns null
        // up front.
        return showBiometricPrompt(false, context, keystoreHashCode, mode, successAction, errorAction)
    }

    @JvmStatic
    fun startCryptoAuth(
        context: FragmentActivity,
        keystoreHashCode: Int,
        mode: Int,
        successAction: () -> Unit,
        errorAction: ((Int, String) -> Unit)? = null,
    ): BiometricPrompt? {
        // Strong-only variant. It returns null without showing anything when strong biometrics are
        // not ready.
        return showBiometricPrompt(true, context, keystoreHashCode, mode, successAction, errorAction)
    }

    @JvmStatic
    fun startCryptoAuthSimple(
        context: FragmentActivity,
        keystoreHashCode: Int,
        mode: Int,
        successAction: () -> Unit,
    ): BiometricPrompt? {
        return startCryptoAuth(context, keystoreHashCode, mode, successAction)
    }

    @JvmStatic
    private fun showBiometricPrompt(
        strongOnly: Boolean,
        fragmentActivity: FragmentActivity,
        keystoreHashCode: Int,
        mode: Int,
        successAction: () -> Unit,
        errorAction: ((Int, String) -> Unit)?,
    ): BiometricPrompt? {
        // A null return tells the caller that no prompt was shown.
        if (strongOnly && !isBiometricReady(BiometricManager.Authenticators.BIOMETRIC_STRONG)) {
            return null
        }
        // The alias links key creation in mode 0 with cipher setup in other modes, so callers must
        // pass the same keystoreHashCode to both.
        val name = "keyAlias_$keystoreHashCode"
        // Mode 0 only creates or refreshes the key. The prompt in this mode still runs without a
        // CryptoObject. Key creation errors are logged and do not stop the prompt.
        if (mode == 0 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (isBiometricReady(BiometricManager.Authenticators.BIOMETRIC_STRONG)) {
                try {
                    createKey(name)
                } catch (e: Exception) {
                    Log.e(logTag, "createKey error: \n${e.stackTraceToString()}")
                }
            }
        }
        val executor = ContextCompat.getMainExecutor(fragmentActivity)
        val biometricPrompt = BiometricPrompt(fragmentActivity, executor, object : BiometricPrompt.AuthenticationCallback() {
            override fun onAuthenticationError(errorCode: Int, errString: CharSequence) {
                super.onAuthenticationError(errorCode, errString)
                // User cancellation and the negative button both reach errorAction as -13. Other
                // system errors pass through with their own code.
                if (arrayOf(BiometricPrompt.ERROR_CANCELED, BiometricPrompt.ERROR_NEGATIVE_BUTTON).contains(errorCode)) {
                    // -13：取消认证
                    errorAction?.invoke(-13, errString.toString())
                } else {
                    errorAction?.invoke(errorCode, errString.toString())
                }
            }

            override fun onAuthenticationSucceeded(result: BiometricPrompt.AuthenticationResult) {
                super.onAuthenticationSucceeded(result)
                successAction.invoke()
            }

            // Called for each unrecognised biometric attempt while the prompt stays open, so
            // errorAction may receive -11 several times before a final success or error.
            override fun onAuthenticationFailed() {
                super.onAuthenticationFailed()
                // -11：认证失败
                errorAction?.invoke(-11, fragmentActivity.getString(R.string.biometric_authentication_failed))
            }
        })
        // BiometricPrompt requires negative button text whenever device credential is not among
        // the allowed authenticators, which holds for both sets used here.
        val promptInfo = BiometricPrompt.PromptInfo.Builder()
            .setTitle(fragmentActivity.getString(R.string.app_name))
            .setConfirmationRequired(false)
            .setAllowedAuthenticators(if (strongOnly) BiometricManager.Authenticators.BIOMETRIC_STRONG else allowedAuthenticators)
            .setNegativeButtonText(fragmentActivity.getString(R.string.cancel_text))
            .build()
        // The key-backed path runs only on API 23+ when the mode is non-zero and a strong
        // biometric is ready. Every other combination shows a plain prompt.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (mode != 0 && isBiometricReady(BiometricManager.Authenticators.BIOMETRIC_STRONG)) {
                try {
                    // Cipher init throws KeyPermanentlyInvalidatedException once biometric
                    // enrollment has changed. In that case no prompt is shown and the caller gets
                    // -12.
                    val cipher = createCipher(name)
                    biometricPrompt.authenticate(promptInfo, BiometricPrompt.CryptoObject(cipher))
                } catch (e: KeyPermanentlyInvalidatedException) {
                    // -12：生物信息已变更，key 失效
                    errorAction?.invoke(-12, "")
                    Log.e(logTag, "面容/指纹ID已变更：\n${e.stackTraceToString()}")
                } catch (e: Exception) {
                    // Any other cipher failure, such as a missing key, falls back to an unbound
                    // prompt, so authentication proceeds without a CryptoObject.
                    biometricPrompt.authenticate(promptInfo)
                    Log.e(logTag, e.stackTraceToString())
                }
            } else {
                biometricPrompt.authenticate(promptInfo)
            }
        } else {
            biometricPrompt.authenticate(promptInfo)
        }
        // The returned prompt lets the caller cancel authentication later.
        return biometricPrompt
    }

    @RequiresApi(Build.VERSION_CODES.M)
    private fun createKey(name: String) {
        val keyGenerator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, "AndroidKeyStore")
        // The AES/GCM/NoPadding key requires user authentication for each use and, on API 24+, is
        // invalidated when biometrics are enrolled or removed. This is what produces the -12 path.
        KeyGenParameterSpec.Builder(name, KeyProperties.PURPOSE_ENCRYPT or KeyProperties.PURPOSE_DECRYPT)
            .setBlockModes(KeyProperties.BLOCK_MODE_GCM)
            .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_NONE)
            .also {
                //表示使用这个key需要用户身份验证，每次使用这个key时都需要生物信息认证
                it.setUserAuthenticationRequired(true)

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    //生物信息录入变化时，使这个key失效
                    it.setInvalidatedByBiometricEnrollment(true)
                }
            }
            .build()
            .also {
                keyGenerator.init(it)
            }
        keyGenerator.generateKey()

    }

    @RequiresApi(Build.VERSION_CODES.M)
    private fun createCipher(name: String): Cipher {
        // The AndroidKeyStore must be loaded before keys can be read. A key is looked up by the
        // same alias that createKey generated.
        val keyStore = KeyStore.getInstance("AndroidKeyStore").apply { load(null) }
        val key = keyStore.getKey(name, null) as? SecretKey
        return Cipher.getInstance("AES/GCM/NoPadding").apply {
            init(Cipher.ENCRYPT_MODE, key)
        }
    }

    /**
     * Cold-start check. Only the first MainActivity created in the process can open LockActivity,
     * and its foreground time is recorded once.
     */
    override fun onActivityCreated(activity: Activity, bundle: Bundle?) {
        if (activity is MainActivity) {
            if (firstCreate && shouldLockNow()) {
                LockActivity.start(activity)
            }
            if (firstCreate) {
                recordForegroundTime()
            }
            firstCreate = false
        }
    }

    override fun onActivityStarted(activity: Activity) {
        startedActivityCount++
    }

    /**
     * Runs only on the first resume after the whole app was backgrounded. LauncherActivity and
     * LockActivity are excluded from the lock check, so LockActivity is not started over itself.
     */
    override fun onActivityResumed(activity: Activity) {
        if (resumeCheckPending) {
            recordForegroundTime()
            resumeCheckPending = false
            if (activity !is LauncherActivity && activity !is LockActivity && shouldLockNow()) {
                LockActivity.start(activity)
            }
        }
    }

    override fun onActivityPaused(activity: Activity) {

    }

    override fun onActivityStopped(activity: Activity) {
        // Returns early while any activity is still started, so the background work below runs
        // once per transition to background.
        if (--startedActivityCount > 0) {
            return
        }
        resumeCheckPending = true
        // The account background stamp is saved only when no account lock is pending and the
        // account switch is on. shouldRequireLock may also persist the locked flag as a side
        // effect here.
        if (!shouldRequireLock() && isAccountLockSwitchOn()) {
            saveBackgroundTime(SystemClock.elapsedRealtime())
        }
        // Stopping LockActivity or LauncherActivity does not refresh the in-memory stamp, so time
        // spent on those screens does not reset the quick-lock timer.
        if (activity !is LockActivity && activity !is LauncherActivity) {
            backgroundTime = SystemClock.elapsedRealtime()
        }
    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {

    }

    override fun onActivityDestroyed(activity: Activity) {

    }

    /**
     * Clears the recorded account lock, disables the background comparison with -1, and marks the
     * device as no longer new. After this, shouldRequireLock returns false until a new background
     * stamp is saved.
     */
    fun resetLockState() {
        saveAccountLockBefore(false)
        saveBackgroundTime(-1)
        SharedPrefsUtils.getTools().saveBoolean("KEY_IS_NEW_DEVICE:${SingleManager.getUserInfo().xUid}", false)
    }

    fun openBiometricSettings(activity: FragmentActivity) {
        // On API 30+ enrollment asks for the default authenticator set. On API 28–29 it opens
        // fingerprint enrollment. Older versions open security settings.
        val intent = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            Intent(Settings.ACTION_BIOMETRIC_ENROLL).apply {
                putExtra(
                    Settings.EXTRA_BIOMETRIC_AUTHENTICATORS_ALLOWED,
                    allowedAuthenticators
                )
            }
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            Intent(Settings.ACTION_FINGERPRINT_ENROLL)
        } else {
            Intent(Settings.ACTION_SECURITY_SETTINGS)
        }

        // If the chosen settings screen cannot be started, security settings are opened instead.
        // That second start is not guarded.
        try {
            activity.startActivity(
                intent,
            )
        } catch (e: Exception) {
            activity.startActivity(
                Intent(Settings.ACTION_SECURITY_SETTINGS),
            )
        }
    }

    fun setLockSwitch(switch: Boolean) {
        SharedPrefsUtils.getTools().saveBoolean("KEY_USER_LOCK_SWITCH:${SingleManager.getUserInfo().xUid}", switch)
    }

    fun setLockTime(accountLockTime: Int) {
        SharedPrefsUtils.getTools().saveInteger("KEY_USER_LOCK_TIME:${SingleManager.getUserInfo().xUid}", accountLockTime)
    }

    /**
     * Converts stored minutes back to milliseconds, so 5 becomes 300,000.
     */
    fun getTradeUnlockMillis() = (SingleManager.getUserInfo().tradeUnlockTime * 60 * 1000)

    fun getTradePassword(): String {
        return SharedPrefsUtils.getTools().getString("KEY_USER_TRADE_PASSWORD:${SingleManager.getUserInfo().xUid}", "") ?: ""
    }

    fun getTradePassword2fa(): String {
        return SharedPrefsUtils.getTools().getString("KEY_USER_TRADE_PASSWORD_2FA:${SingleManager.getUserInfo().xUid}", "") ?: ""
    }

    fun getLockTime(): Int {
        return SharedPrefsUtils.getTools().getInteger("KEY_USER_LOCK_TIME:${SingleManager.getUserInfo().xUid}", defaultLockTime) ?: defaultLockTime
    }

    fun getAccountLockTime() = SharedPrefsUtils.getTools().getInteger("KEY_USER_ACCOUNT_LOCK_TIME:${SingleManager.getUserInfo().xUid}", defaultAccountLockTime) ?: defaultAccountLockTime

    /**
     * Writes 0 rather than -1. shouldRequireLock still compares against this value, unlike after
     * resetLockState.
     */
    fun clearBackgroundTime() {
        saveBackgroundTime(0)
    }
}
