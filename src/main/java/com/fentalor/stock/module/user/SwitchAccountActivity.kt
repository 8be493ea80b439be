/*
 * Lists the logged-in accounts, one per uuid, and switches the app to the tapped one, or opens a
 * login screen to add or re-authenticate an account. Account switches go through switchClientId or
 * switchByUserInfo, and both end in onSwitchResponse. On success it saves the user info, posts a
 * SwitchTradeAccountEvent and finishes with RESULT_OK; on failure it restores the user that was
 * current before the tap. Login screens report back through onLoginResult. notCheckToken is set on
 * the target account only while a request is in flight.
 */
package com.fentalor.stock.module.user

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.recyclerview.widget.LinearLayoutManager
import com.fentalor.stock.R
import com.fentalor.stock.databinding.ActivitySwitchAccountBinding
import com.fentalor.stock.module.user.adapter.LoginUsersAdapter
import com.fentalor.stock.utils.tip.Tip
import com.yx.basic.base.BaseActivity
import com.yx.basic.base.OnActivityResultListener
import com.yx.basic.bean.SwitchTradeAccountEvent
import com.yx.basic.common.SingleManager
import com.yx.basic.common.UserInfo
import com.yx.basic.common.rx.NextObserver
import com.yx.basic.common.rx.WithLoading
import com.yx.basic.model.http.api.user.UserLoader
import com.yx.basic.model.http.api.user.request.SwitchClientIdReq
import com.yx.basic.model.http.api.user.response.LoginResponse
import com.yx.basic.model.http.api.user.response.UserInfoResponse
import com.yx.basic.model.http.engine.base.BaseResponse
import observer.ResponseObserver
import com.jakewharton.rxbinding4.view.clicks
import java.util.concurrent.TimeUnit

class SwitchAccountActivity : BaseActivity() {

    companion object {

        @JvmStatic
        fun startForResult(context: BaseActivity, listener: OnActivityResultListener<BaseActivity>) {
            context.startActivityForResult(createIntent(context), listener)
        }

        fun createIntent(context: BaseActivity): Intent {
            return Intent(context, SwitchAccountActivity::class.java)
        }

        /**
         * The activity is passed in explicitly because this lives in the companion. RESULT_OK from
         * login passes RESULT_OK on and closes this screen; any other result reloads the list from
         * the user manager.
         */
        private fun onLoginResult(
            activity: SwitchAccountActivity,
            baseActivity: BaseActivity,
            requestCode: Int,
            resultCode: Int,
            data: Intent?
        ) {
            if (resultCode == Activity.RESULT_OK) {
                activity.setResult(Activity.RESULT_OK)
                activity.finish()
            } else {
                activity.getAdapter().setDataList(activity.getUniqueLoggedInUsers())
            }

        }
    }

    private val userLoader by lazy {
        UserLoader()
    }

    private val userAdapter by lazy {
        LoginUsersAdapter(this)
    }

    /**
     * True while the list is in edit mode; row taps then do not switch accounts.
     */
    private var editing = false

    private lateinit var viewBinding: ActivitySwitchAccountBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        viewBinding = ActivitySwitchAccountBinding.inflate(layoutInflater)
        setContentView(viewBinding.root)
        initViews()
    }

    private fun initViews() {
        viewBinding.apply {
            bar.getRightView().setOnClickListener {
                // The text is set from the old flag value before it flips, so leaving edit mode
                // shows edit again and entering it shows complete.
                if (editing) viewBinding.bar.getRightView().setText(R.string.edit)
                else viewBinding.bar.getRightView().setText(R.string.complete)
                editing = !editing
                getAdapter().setEditing(editing)
            }
            // throttleFirst keeps only the first click in each 500 ms window, so a quick double
            // tap opens one login screen.
            tvAddAccount.clicks().throttleFirst(500, TimeUnit.MILLISECONDS)
                .subscribe(object : NextObserver<Unit>() {
                    override fun onNext(unit: Unit) {
                        switchAccount(null)
                    }
                })
            rv.layoutManager = LinearLayoutManager(this@SwitchAccountActivity)
            rv.adapter = getAdapter()
            rv.itemAnimator = null
            getAdapter().setDataList(getUniqueLoggedInUsers())
            getAdapter().setClickListener { userInfo, client, isDelete ->
                if (!isDelete && !editing) handleAccountSelected(userInfo, client)
            }
            SingleManager.getUserManager().filterNotLoginUserListToSave()
        }
    }

    /**
     * A logged-out account goes straight to login. Tapping the current account only switches
     * client when a different client was tapped; the same client does nothing. Another account
     * becomes current at once with change notice. It then switches client when it has several
     * clients and a different one was tapped, and otherwise reloads its user info.
     */
    private fun handleAccountSelected(userInfo: UserInfo, client: LoginResponse.Client?) {
        val currentUserInfo = SingleManager.getUserInfo()
        if (!userInfo.isLogin()) {
            switchAccount(userInfo)
        } else if (userInfo.uuid == currentUserInfo.uuid) {
            if (client != null && client.clientId != currentUserInfo.clientId) {
                switchClientId(userInfo, client, currentUserInfo!!)
            }
        } else {
            setCurrentUser(userInfo, true)
            if (client != null && !getAdapter().isSingleClient(userInfo) && client.clientId != userInfo.clientId) {
                switchClientId(userInfo, client, currentUserInfo!!)
            } else {
                switchByUserInfo(userInfo, currentUserInfo!!)
            }
        }
    }

    /**
     * 当前切换账号方式为 UserInfo
     */
    private fun switchByUserInfo(userInfo: UserInfo, currentUserInfo: UserInfo) {
        //先暂时不校验token
        userInfo.notCheckToken = true
        // notCheckToken stays true for the whole request and is cleared in both onNext and
        // onError.
        userLoader
            .userInfoAggregation
            .compose(bindToLifecycle())
            .compose(WithLoading(this))
            .subscribe(object : ResponseObserver<BaseResponse<*>>() {
                override fun onError(e: Throwable) {
                    super.onError(e)
                    userInfo.notCheckToken = false
                    // A failed request restores the user that was current before the tap, undoing
                    // setCurrentUser from handleAccountSelected when that ran.
                    setCurrentUser(currentUserInfo, true)
                }

                override fun onNext(response: BaseResponse<*>) {
                    super.onNext(response)
                    userInfo.notCheckToken = false
                    onSwitchResponse(response, userInfo, currentUserInfo)
                }
            })
    }

    /**
     * 根据不同状态step,做不同处理
     */
    private fun onSwitchResponse(
        baseResponse: BaseResponse<*>,
        userInfo: UserInfo,
        currentUserInfo: UserInfo
    ) {
        if (baseResponse.isSuccess) {
            // Confirmed here with false for needNoticeChange; the change is announced through the
            // SwitchTradeAccountEvent posted below.
            setCurrentUser(userInfo, false)
            saveUserInfo(baseResponse.data as UserInfoResponse?)
            // The toast is posted 100 ms later on the UI thread, so it runs after finish() below
            // has already been called.
            SingleManager.getHandlerTools().postDelayToUi({
                showSwitchSuccess()
            }, 100)
            SingleManager.getRxBus().post(SwitchTradeAccountEvent())
            setResult(Activity.RESULT_OK)
            finish()
        } else {
            // Code 300101 is shown with the illegal_token message. The previous user is restored,
            // the tapped account is cleared and its login screen is opened.
            if (300101 == baseResponse.code) {
                Tip.showErrorToastById(R.string.illegal_token)
                setCurrentUser(currentUserInfo, true)
                userInfo.clearUserInfo()
                switchAccount(userInfo)
            } else {
                Tip.showErrorMessage(baseResponse.msg)
                setCurrentUser(currentUserInfo, true)
            }
        }
    }

    /**
     * 显示切换成功的提示
     */
    private fun showSwitchSuccess() {
        Tip.showErrorToastById(R.string.switched_successfully)
    }

    private fun switchClientId(
        userInfo: UserInfo,
        client: LoginResponse.Client,
        currentUserInfo: UserInfo
    ) {
        // Same flag and response handling as switchByUserInfo, but the request sends the tapped
        // client's id and name.
        userInfo.notCheckToken = true
        userLoader
            .switchClientId(SwitchClientIdReq(client.clientId, client.clientName))
            .compose(WithLoading(this))
            .subscribe(object : ResponseObserver<BaseResponse<*>>() {
                override fun onError(e: Throwable) {
                    super.onError(e)
                    userInfo.notCheckToken = false
                    setCurrentUser(currentUserInfo, true)
                }

                override fun onNext(response: BaseResponse<*>) {
                    super.onNext(response)
                    userInfo.notCheckToken = false
                    onSwitchResponse(response, userInfo, currentUserInfo)
                }
            })
    }

    /**
     * needNoticeChange is true for the tentative switch and for restores, and false once
     * onSwitchResponse confirms the switch.
     */
    private fun setCurrentUser(userInfo: UserInfo, needNoticeChange: Boolean) {
        SingleManager.getUserManager().setCurrentUser(userInfo, needNoticeChange)
    }


    /**
     * With null, a blank login screen opens to add an account. With a known account, phone login
     * is used when both areaCode and phoneNumber are non-empty. Otherwise account login is
     * prefilled with the first non-empty loginInputAccount or clientId, else the first clientId in
     * userClientInfolist, which may still be null.
     */
    private fun switchAccount(userInfo: UserInfo?) {
        val callback =
            OnActivityResultListener { baseActivity: BaseActivity, requestCode: Int, resultCode: Int, data: Intent? ->
                onLoginResult(
                    this@SwitchAccountActivity,
                    baseActivity,
                    requestCode,
                    resultCode,
                    data
                )
            }
        if (userInfo == null) {
            startActivityForResult(LoginActivity.createIntent(this), callback)
        } else {
            when {
                userInfo.areaCode.isNullOrEmpty() || userInfo.phoneNumber.isNullOrEmpty() ->
                    LoginActivity.startWithAccount(
                        this@SwitchAccountActivity,
                        userInfo.loginInputAccount?.takeIf { !it.isNullOrEmpty() }
                            ?: userInfo.clientId?.takeIf { !it.isNullOrEmpty() }
                            ?: userInfo.userClientInfolist?.firstOrNull()?.clientId,
                        callback
                    )
                else -> LoginActivity.startWithPhone(
                    this@SwitchAccountActivity,
                    userInfo.areaCode,
                    userInfo.phoneNumber,
                    callback
                )
            }
        }
    }

    // Logged-in users, one entry per uuid
    private fun getUniqueLoggedInUsers(): List<UserInfo> {
        // Example: two logged-in entries with uuid A plus one logged-out entry give a single row;
        // distinctBy keeps the first entry per uuid in list order.
        return SingleManager.getUserManager().getUserList().filter {
            it.isLogin()
        }.distinctBy {
            it.uuid
        }
    }

    private fun getAdapter(): LoginUsersAdapter {
        return userAdapter
    }

    /**
     * 保存用户信息
     */
    private fun saveUserInfo(userInfoResponse: UserInfoResponse?) {
        // Nothing is saved when the response carried no data, so the stored info stays unchanged.
        if (userInfoResponse == null) return
        SingleManager.getUserInfo().saveUserInfo(userInfoResponse,true)
    }
}
