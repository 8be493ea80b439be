package com.fentalor.stock.module.user.login

import android.text.method.LinkMovementMethod
import android.widget.TextView
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.fentalor.stock.model.storage.sharedpreferences.SettingsPrefs
import com.yx.basic.utils.SharedPrefsUtils

/**
 * What the login screen's fragments share: the phone and area code typed so far, and whether the
 * policy is accepted.
 */
class LoginVM : ViewModel() {
    var phone: String? = null
    var areaCode: String? = null
    private val policyChecked = MutableLiveData(false)

    fun policyChecked(): LiveData<Boolean> = policyChecked

    fun setPolicyChecked(checked: Boolean) {
        if (policyChecked.value != checked) {
            policyChecked.value = checked
        }
    }

    /** Makes the policy links in the login page's policy line clickable. */
    fun setupPolicyText(textView: TextView) {
        textView.movementMethod = LinkMovementMethod.getInstance()
    }

    /** Makes the policy links in the policy dialog's text clickable. */
    fun bindPolicyContent(textView: TextView) {
        textView.movementMethod = LinkMovementMethod.getInstance()
    }

    /** The area code typed last, else the one of the last login. */
    fun lastAreaCode(): String =
        areaCode ?: SettingsPrefs.getSettingsPrefs().getString("key_user_history_area_code", "852")

    /** The phone typed last, else the one of the last login. */
    fun lastPhone(): String = phone ?: SharedPrefsUtils.getTools().getString("key_user_history_phone", "")
}
