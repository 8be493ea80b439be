package com.fentalor.stock.module.user.fund

import android.content.Context
import android.content.Intent
import com.fentalor.stock.module.user.ModifyTradePwdActivity

/** Changes the password of the user's fund (trade) account: the trade password screen. */
class ModifyFundPasswordActivity : ModifyTradePwdActivity() {

    companion object {
        @JvmStatic
        fun createIntent(context: Context): Intent = Intent(context, ModifyFundPasswordActivity::class.java)
    }
}
