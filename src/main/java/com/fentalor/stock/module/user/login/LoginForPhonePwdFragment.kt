/*
 * Signs a user in with phone number and password. Login clicks pass the policy checkbox gate, then
 * go to PhoneChecker.checkPhone. Its callback sets isOrg and calls doLogin, which encrypts the
 * password and calls the host activity's loginByPassword. Failure codes from that call open
 * dialogs or toasts, and some lead to CaptchaActivity or ResetPasswordPhoneActivity, whose results
 * can finish the host activity. The isOrg flag set during the phone check is reused by later
 * captcha launches, and lastStopTime links onStop to onStart so an old password is cleared.
 */
package com.fentalor.stock.module.user.login

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.CompoundButton.OnCheckedChangeListener
import android.widget.TextView
import com.fentalor.stock.R
import com.fentalor.stock.databinding.FragmentLoginPhonePwdBinding
import com.fentalor.stock.module.user.CaptchaActivity
import com.fentalor.stock.module.user.ResetPasswordPhoneActivity
import com.fentalor.stock.utils.PasswordEncryptor
import com.fentalor.stock.utils.UserUtil
import com.fentalor.stock.utils.tip.Tip
import com.yx.basic.base.BaseActivity
import com.yx.basic.common.rx.NextObserver
import com.yx.basic.model.http.api.user.response.CheckPhoneResp
import com.yx.basic.model.http.engine.base.BaseResponse
import com.yx.basic.model.setting.GlobalSettingManager
import com.jakewharton.rxbinding4.view.clicks
import java.util.concurrent.TimeUnit

class LoginForPhonePwdFragment : BaseLoginFragment() {
    private lateinit var viewBinding: FragmentLoginPhonePwdBinding
    /**
     * Starts at 0, so on the first onStart the elapsed time is always over the limit and the
     * password field is cleared, which is harmless because it is still empty then.
     */
    private var lastStopTime: Long = 0
    /**
     * Null until initPresenter runs from initViews; every call goes through ?. and does nothing
     * before then.
     */
    private var loginPresenter: PhoneChecker? = null
    /**
     * Set by the phone-check callback just before doLogin runs, so login and any later captcha
     * intent carry the account type from the most recent check.
     */
    private var isOrg = false


    /**
     * Read live from the phone input view each time, so this only works after onCreateView has set
     * viewBinding.
     */
    private val areaCode3: String
        get() = viewBinding.etPhoneNumber.areaCode

    private val password: String
        get() = viewBinding.etPassword.inputString

    private val phone: String
        get() = viewBinding.etPhoneNumber.inputString

    /**
     * Enables login only when both fields are non-empty; a single space still counts. In this
     * class only the password field's listener calls it.
     */
    override fun onInputChanged() {
        val phone = phone
        val password = password
        viewBinding.btnLogin.isEnabled = phone.length > 0 && password.length > 0
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        viewBinding = FragmentLoginPhonePwdBinding.inflate(inflater, container, false)
        return viewBinding.root
    }

    private fun initPresenter() {
        loginPresenter = PhoneChecker(requireBaseActivity())
        // Both boolean callbacks return false; onEnvSwitch first applies the new environment
        // through GlobalSettingManager.
        loginPresenter?.setCallback(object : PhoneChecker.PhoneCheckCallback {
            override fun onEnvSwitch(env: Int): Boolean {
                GlobalSettingManager.get().switchEnvSetting(env)
                return false
            }

            override fun onCheckError(response: BaseResponse<*>): Boolean {
                return false
            }

            override fun onOrgAccount() {
                isOrg = true
                doLogin()
            }

            override fun onPersonalAccount(resp: CheckPhoneResp) {
                isOrg = false
                doLogin()
            }
        })
    }

    private fun doLogin() {
        val areaCode = areaCode3
        val phone: String = phone
        val password = password
        // If the fragment is no longer attached to a BaseActivity, the login is silently skipped.
        val activity: BaseActivity = baseActivityOrNull ?: return
        // The raw password is never passed on, only its PasswordEncryptor form; the result lambda
        // is keyed on a numeric code with an optional message.
        activity.loginByPassword(
            areaCode, phone, PasswordEncryptor.encrypt(password), isOrg
        ) { code, msg: String? ->
            when (code) {
                // Shows the server message with a single dismiss button and no follow-up action.
                300102 -> Tip.showConfirmWithAction(
                    requireBaseActivity(),
                    msg,
                    null,
                    getString(R.string.i_know)
                )
                // 此号码未注册
                300701 -> {
                    val message = getString(R.string.phone_number_no_register)
                    val submit = getString(R.string.go_to_register)
                    val cancel = getString(R.string.cancel)
                    Tip.showMessageConfirmDialog(
                        requireBaseActivity(),
                        message,
                        submit,
                        { startRegisterCaptcha() },
                        cancel,
                        null
                    )
                }
                // 提示找回密码
                300702 -> {
                    val title = getString(R.string.find_password)
                    val cancel = getString(R.string.close)
                    Tip.showMessageConfirmDialog(
                        requireBaseActivity(),
                        msg,
                        title,
                        { startResetPassword() },
                        cancel,
                        null
                    )
                }
                // 未设置登录密码
                300705 -> {
                    showNoLoginPwdDialog(msg)
                }
                // 未开通
                300706, 300707 -> {
                    Tip.showConfirmDialog(
                        requireBaseActivity(),
                        getString(R.string.warm_prompt),
                        getString(R.string.captcha_login_to_activate),
                        getString(R.string.to_activate),
                        { startRegisterCaptcha() },
                        getString(R.string.cancel), null, false
                    )
                }
                else -> {
                    // These eight 108xxx codes show the generic network-retry toast. Any other
                    // code toasts the server message as is, which may be null.
                    if (code == 108000 || code == 108007 || code == 108008
                        || code == 108009 || code == 108010 || code == 108011
                        || code == 108014 || code == 108015
                    ) {
                        Tip.showShortToastById(R.string.network_error_try_again)
                    } else {
                        Tip.showShortToast(msg)
                    }

                }
            }

        }
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, so the phone field is rewritten from the viewModel's last area
        // code and phone each time the page comes back.
        restoreInputs()
    }

    /**
     * 恢复输入框
     */
    private fun restoreInputs() {
        val phoneLayout = viewBinding.etPhoneNumber
        phoneLayout.areaCode = viewModel.lastAreaCode()
        phoneLayout.editText.setText(viewModel.lastPhone())
        // Puts the cursor at the end of the restored number; the length comes from a second
        // lastPhone() call.
        phoneLayout.editText.setSelection(viewModel.lastPhone().length)
    }

    /**
     * 找回密码
     */
    private fun startResetPassword() {
        val activity: BaseActivity = baseActivityOrNull ?: return
        val intent = Intent(activity, ResetPasswordPhoneActivity::class.java)
        intent.putExtra("key_area_code", areaCode3)
        intent.putExtra("key_phone", phone)
        // For RESULT_OK and for -100 the host activity passes the same result on and closes.
        activity.startActivityForResult<BaseActivity>(intent) { aty, requestCode, resultCode, data ->
            //重置密码的时候关闭页面
            if (resultCode == -100 || resultCode == Activity.RESULT_OK) {
                aty.setResult(resultCode)
                aty.finish()
            } else if (resultCode == 401) {
                var areaCode = data!!.getStringExtra("key_area_code")
                // An empty or missing area code keeps the current one, while a missing phone
                // clears the field to "".
                if (!TextUtils.isEmpty(areaCode)) {
                    viewBinding.etPhoneNumber.areaCode = areaCode
                }
                val phone = data.getStringExtra("key_phone") ?: ""
                viewBinding.etPhoneNumber.editText.setText(phone)
                viewBinding.etPhoneNumber.editText.setSelection(phone.length)
            }
        }
    }

    /**
     * 跳转验证码注册
     */
    private fun startRegisterCaptcha() {
        val activity: BaseActivity = baseActivityOrNull ?: return
        val intent = Intent(activity, CaptchaActivity::class.java)
        // Unlike the no-password dialog path, this launch also sets KEY_IS_REGISTER to true.
        intent.putExtra("key_service_type", 3)
        intent.putExtra("KEY_IS_REGISTER", true)
        intent.putExtra("key_area_code", areaCode3)
        intent.putExtra("key_phone", phone)
        intent.putExtra("key_is_org", isOrg)
        activity.startActivityForResult<BaseActivity>(intent) { aty, requestCode, resultCode, data ->
            if (resultCode == Activity.RESULT_OK) {
                aty.setResult(resultCode)
                aty.finish()
                // Called after finish() with the finishing activity as its argument.
                UserUtil.openAccountIfNeeded(aty)
            }
        }
    }

    private fun showNoLoginPwdDialog(msg: String?) {
        val activity: BaseActivity = baseActivityOrNull ?: return
        // Built from a custom layout; the false flag is passed through to Tip unchanged.
        val dialog = Tip.createDialogFromLayout(activity, R.layout.no_login_pwd_dialog, false)
        (dialog.getView(R.id.content_tv) as TextView).setText(msg)
        dialog.getView<View>(R.id.tv_cancel).setOnClickListener { v -> dialog.dismiss() }
        val confirm = dialog.getView(R.id.tv_confirm) as TextView
        confirm.setText(R.string.captcha_login)
        confirm.setOnClickListener { v ->
            dialog.dismiss()
            // Same captcha launch as startRegisterCaptcha but without the register flag, so the
            // captcha screen is opened for login, as the button text set above shows.
            val intent = Intent(activity, CaptchaActivity::class.java)
            intent.putExtra("key_service_type", 3)
            intent.putExtra("key_area_code", areaCode3)
            intent.putExtra("key_phone", phone)
            intent.putExtra("key_is_org", isOrg)
            activity.startActivityForResult<BaseActivity>(intent) { aty, requestCode, resultCode, data ->
                if (resultCode == Activity.RESULT_OK) {
                    aty.setResult(resultCode)
                    aty.finish()
                    UserUtil.openAccountIfNeeded(aty)
                }
            }
        }
    }

    override fun onStart() {
        super.onStart()
        // 2 * 60 * 1000 = 120000 ms. Stopped at t and restarted at t + 130000, the password is
        // cleared; restarted at t + 60000, it is kept.
        if (System.currentTimeMillis() - lastStopTime > 2 * 60 * 1000) {
            viewBinding.etPassword.editText.setText("")
        }
    }

    override fun onStop() {
        super.onStop()
        // Recorded on every stop and compared in the next onStart.
        lastStopTime = System.currentTimeMillis()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initViews(viewBinding)
    }

    private fun initViews(binding: FragmentLoginPhonePwdBinding) {
        initPresenter()
        // Only the password field is wired here; the phone field is handed to bindPhoneInput at
        // the end.
        binding.etPassword.setAfterTextChangeListener { s: Editable -> onInputChanged() }
        val checkbox = binding.layoutPolicy
        checkbox.tvPolicy.setText(R.string.login_privacy_tips)
        // Tapping the policy text toggles the checkbox, which in turn fires the change listener
        // below.
        checkbox.tvPolicy.setOnClickListener { v: View? ->
            checkbox.cbPolicy.isChecked = !checkbox.cbPolicy.isChecked
        }
        viewModel.setupPolicyText(checkbox.tvPolicy)
        // Seeded from the LiveData before the listener is attached, so this first assignment is
        // not written back to the viewModel; a null value counts as unchecked.
        checkbox.cbPolicy.isChecked = viewModel.policyChecked().value ?: false
        checkbox.cbPolicy.setOnCheckedChangeListener(OnCheckedChangeListener { buttonView: CompoundButton?, isChecked: Boolean ->
            viewModel.setPolicyChecked(
                isChecked
            )
        })
        // Keeps the checkbox in step with later policy changes made elsewhere through the same
        // viewModel.
        viewModel.policyChecked().observe(viewLifecycleOwner, { option: Boolean -> checkbox.cbPolicy.isChecked = option })
        // 忘记密码
        val tvForgetPassword = binding.tvForgetPassword
        // throttleFirst lets the first click through and drops any further clicks within the next
        // 500 ms, so a double tap opens the screen once.
        tvForgetPassword.clicks()
            .throttleFirst(500, TimeUnit.MILLISECONDS)
            .subscribe(object : NextObserver<Any?>() {
                override fun onNext(o: Any?) {
                    val intent = Intent(mActivity, ResetPasswordPhoneActivity::class.java)
                    intent.putExtra("key_phone", phone)
                    intent.putExtra("key_area_code", areaCode3)
                    // Unlike startResetPassword, this path ignores a 401 result and never refills
                    // the form.
                    baseActivityOrNull?.startActivityForResult<BaseActivity>(intent) { aty, requestCode, resultCode, data ->
                        if (resultCode == -100 || resultCode == Activity.RESULT_OK) {
                            aty.setResult(resultCode)
                            aty.finish()
                        }
                    }
                }
            })

        // 登录
        val btnLogin = binding.btnLogin
        btnLogin.clicks()
            .throttleFirst(500, TimeUnit.MILLISECONDS)
            .subscribe(object : NextObserver<Any?>() {
                override fun onNext(o: Any?) {
                    // With the policy unchecked, the phone check is handed to showPolicyTip as a
                    // block that first ticks the box, so login goes on only if that block is run.
                    if (!binding.layoutPolicy.cbPolicy.isChecked) {
                        showPolicyTip {
                            binding.layoutPolicy.cbPolicy.isChecked = true
                            loginPresenter?.checkPhone(areaCode3, phone)
                        }
                    } else {
                        // Login is not called directly; it starts from the PhoneChecker callback
                        // once the account type is known.
                        loginPresenter?.checkPhone(areaCode3, phone)
                    }
                }
            })
        bindPhoneInput(viewBinding.etPhoneNumber)
    }
}
