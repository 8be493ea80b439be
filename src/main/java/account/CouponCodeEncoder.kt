package account

import com.yx.basic.common.SharedPrefsTools

/**
 * The biometric-login store: the account that logged in last on this device (user type, area code
 * and phone, or account name), which a later biometric login signs in again.
 */
object CouponCodeEncoder {
    private const val KEY_USER_TYPE = "key_user_type"
    private const val KEY_AREA_CODE = "key_area_code"
    private const val KEY_PHONE = "key_phone"
    private const val KEY_ACCOUNT = "key_account"
    private val prefs = SharedPrefsTools("biometric_login")

    fun saveLoginAccount(userType: Int, areaCode: String?, phone: String?, account: String?) {
        prefs.saveInteger(KEY_USER_TYPE, userType)
        prefs.saveString(KEY_AREA_CODE, areaCode ?: "")
        prefs.saveString(KEY_PHONE, phone ?: "")
        prefs.saveString(KEY_ACCOUNT, account ?: "")
    }
}
