package account

import android.app.Activity
import com.yx.basic.base.BaseActivity
import com.yx.basic.common.SharedPrefsTools
import com.yx.basic.common.SingleManager
import com.yx.basic.common.rx.WithLoading
import com.yx.basic.model.http.api.user.UserLoader
import com.yx.basic.model.http.api.user.response.LoginResponse
import com.yx.basic.model.http.engine.base.BaseResponse
import observer.ResponseObserver

/**
 * The biometric-login store: the account that logged in last on this device (user type, area code
 * and phone, or account name), and the biometric login key the server issued it, which a later
 * biometric login signs in with.
 */
object CouponCodeEncoder {
    private const val KEY_USER_TYPE = "key_user_type"
    private const val KEY_AREA_CODE = "key_area_code"
    private const val KEY_PHONE = "key_phone"
    private const val KEY_ACCOUNT = "key_account"
    private const val KEY_BIOMETRIC_KEY = "key_biometric_key"
    private const val KEY_ENABLED = "key_biometric_enabled"
    private val prefs = SharedPrefsTools("biometric_login")

    /** The stored account: its name as the login screen shows it. */
    class LoginAccount(private val areaCode: String, private val phone: String, private val account: String) {
        fun displayName(): String = if (phone.isNotEmpty()) "+$areaCode $phone" else account
    }

    fun saveLoginAccount(userType: Int, areaCode: String?, phone: String?, account: String?) {
        prefs.saveInteger(KEY_USER_TYPE, userType)
        prefs.saveString(KEY_AREA_CODE, areaCode ?: "")
        prefs.saveString(KEY_PHONE, phone ?: "")
        prefs.saveString(KEY_ACCOUNT, account ?: "")
    }

    fun currentAccount(): LoginAccount? {
        if (getLoginCredential() == null) return null
        return LoginAccount(prefs.getString(KEY_AREA_CODE, ""), prefs.getString(KEY_PHONE, ""), prefs.getString(KEY_ACCOUNT, ""))
    }

    /** The phone or account name that logged in last, or null when none did. */
    fun getLoginCredential(): String? =
        prefs.getString(KEY_PHONE, "").ifEmpty { prefs.getString(KEY_ACCOUNT, "") }.ifEmpty { null }

    fun isBiometricLoginEnabled(): Boolean = prefs.getBoolean(KEY_ENABLED, false)

    fun setBiometricLoginEnabled(enabled: Boolean) {
        prefs.saveBoolean(KEY_ENABLED, enabled)
    }

    /** Asks the server for the signed-in user's biometric login key and keeps it; then onEnabled. */
    fun enableBiometricLogin(activity: BaseActivity, onEnabled: () -> Unit) {
        UserLoader().enableBiometricLogin()
            .compose(activity.bindToLifecycle())
            .compose(WithLoading(activity))
            .subscribe(object : ResponseObserver<BaseResponse<Map<String, String>>>() {
                override fun onNext(response: BaseResponse<Map<String, String>>) {
                    super.onNext(response)
                    val key = response.data?.get("biometricKey")
                    if (response.isSuccess && key != null) {
                        prefs.saveString(KEY_BIOMETRIC_KEY, key)
                        onEnabled()
                    }
                }
            })
    }

    /**
     * Signs the stored account in with its biometric login key; on success the activity closes with
     * RESULT_OK, otherwise onError hears the code and message.
     */
    fun login(activity: BaseActivity, onError: (Int, String?) -> Unit) {
        UserLoader().biometricLogin(prefs.getString(KEY_BIOMETRIC_KEY, ""))
            .compose(activity.bindToLifecycle())
            .compose(WithLoading(activity))
            .subscribe(object : ResponseObserver<BaseResponse<LoginResponse>>() {
                override fun onNext(response: BaseResponse<LoginResponse>) {
                    super.onNext(response)
                    val data = response.data
                    if (response.isSuccess && data != null) {
                        SingleManager.getUserManager().login(data)
                        activity.setResult(Activity.RESULT_OK)
                        activity.finish()
                    } else {
                        onError(response.code, response.msg)
                    }
                }
            })
    }
}
