/*
 * Each row tap stores the choice as a boolean under key_user_quote_type, where true means
 * traditional, and redraws the two check marks from the stored value. Until a choice is stored,
 * the default is traditional unless the app type is one of the two organization app types that
 * showChoice compares against.
 */
package com.fentalor.stock.module.user

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import com.fentalor.stock.R
import com.yx.basic.Organization
import com.yx.basic.base.BaseActivity
import com.yx.basic.common.Global
import com.yx.basic.utils.SharedPrefsUtils

/** The quote style: traditional or standard, kept as the settings row and the first-run page keep it. */
class QuoteSettingActivity : BaseActivity() {

    companion object {
        private const val KEY_USER_QUOTE_TYPE = "key_user_quote_type"

        @JvmStatic
        fun start(context: Context) {
            context.startActivity(Intent(context, QuoteSettingActivity::class.java))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_quote_setting)
        findViewById<View>(R.id.quote_traditional).setOnClickListener { choose(true) }
        findViewById<View>(R.id.quote_standard).setOnClickListener { choose(false) }
        showChoice()
    }

    private fun choose(traditional: Boolean) {
        // Saved before redrawing because showChoice reads the stored value, not the argument.
        SharedPrefsUtils.getTools().saveBoolean(KEY_USER_QUOTE_TYPE, traditional)
        showChoice()
    }

    private fun showChoice() {
        val traditional = SharedPrefsUtils.getTools().getBoolean(KEY_USER_QUOTE_TYPE,
            Global.getAppType() != Organization.FUCHANG.appType && Global.getAppType() != Organization.FUCHANG_HS.appType)
        findViewById<View>(R.id.traditional_check).visibility = if (traditional) View.VISIBLE else View.INVISIBLE
        // INVISIBLE rather than GONE keeps both rows the same size while the mark moves between
        // them.
        findViewById<View>(R.id.standard_check).visibility = if (traditional) View.INVISIBLE else View.VISIBLE
    }
}
