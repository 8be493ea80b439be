/*
 * Lists the user's nickname, phone and e-mail from the user held by SingleManager, and opens the
 * screen that edits the tapped row. Each onResume first fills the rows from that stored user. It
 * then fetches the user from the server and, on success, saves the reply into the stored user and
 * fills the rows again. A change made on a child screen therefore shows once the user is back
 * here. The fetch is bound to the lifecycle.
 */
package com.fentalor.stock.module.user

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.fentalor.stock.R
import com.fentalor.stock.views.CommonNextItemView
import com.yx.basic.base.BaseActivity
import com.yx.basic.common.SingleManager
import com.yx.basic.model.http.api.user.UserLoader
import com.yx.basic.model.http.api.user.response.UserInfoResponse
import com.yx.basic.model.http.engine.base.BaseResponse
import observer.ResponseObserver

/** The user's profile: nickname, phone and e-mail, each row opening the screen that changes it. */
class UserInfoActivity : BaseActivity() {

    companion object {
        @JvmStatic
        fun start(context: Context) {
            context.startActivity(Intent(context, UserInfoActivity::class.java))
        }
    }

    private lateinit var nickname: CommonNextItemView
    private lateinit var phone: CommonNextItemView
    private lateinit var email: CommonNextItemView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_user_info)
        nickname = findViewById(R.id.user_nickname)
        phone = findViewById(R.id.user_phone)
        email = findViewById(R.id.user_email)
        nickname.setOnClickListener { UpdateNicknameActivity.start(this, null) }
        // 101 goes to ModifyPhoneActivity.start as it is. This screen reads no result from it;
        // onResume's refresh shows any new number.
        phone.setOnClickListener { ModifyPhoneActivity.start(this, 101) }
        email.setOnClickListener {
            // Read from the stored user at tap time. A null or empty e-mail counts as unbound and
            // opens the bind screen; any other value opens the change screen.
            val bound = !SingleManager.getUserInfo().email.isNullOrEmpty()
            startActivity(Intent(this, if (bound) ModifyEmailActivity::class.java else BindEmailActivity::class.java))
        }
    }

    /** Shows what the device knows, then what the server says after a child screen changed it. */
    override fun onResume() {
        super.onResume()
        refresh()
        UserLoader().userInfoAggregation
            .compose(bindToLifecycle())
            .subscribe(object : ResponseObserver<BaseResponse<UserInfoResponse>>() {
                override fun onNext(response: BaseResponse<UserInfoResponse>) {
                    super.onNext(response)
                    if (response.isSuccess) {
                        // Saved before refresh so the rows read the new values. A failed reply
                        // leaves the rows as filled from local data.
                        SingleManager.getUserInfo().saveUserInfo(response.data)
                        refresh()
                    }
                }
            })
    }

    private fun refresh() {
        val userInfo = SingleManager.getUserInfo()
        nickname.setMessage(userInfo.nickname)
        // A bound phone shows as "+", the area code, a space and encryptPhoneNumber, so area code
        // 852 starts the row with "+852 ". An unbound phone shows the no-bind text.
        phone.setMessage(if (userInfo.isBindPhone) "+${userInfo.areaCode} ${userInfo.encryptPhoneNumber}" else getString(R.string.no_bind))
        // The e-mail test is the same one the click handler uses, so the row's text and the screen
        // a tap opens agree.
        email.setMessage(if (userInfo.email.isNullOrEmpty()) getString(R.string.no_bind) else userInfo.encryptEmail)
    }
}
