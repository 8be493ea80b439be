/*
 * Shows the trade unlock time in minutes on one row and lets the user pick a new one in a time
 * dialog. SecureManager holds the value, read in milliseconds and written back by the dialog's
 * callback, and refresh reads it again after each change so the row shows what SecureManager now
 * returns.
 */
package com.fentalor.stock.module.user

import android.os.Bundle
import androidx.arch.core.util.Function
import com.fentalor.stock.R
import com.fentalor.stock.common.secure.SecureManager
import com.fentalor.stock.utils.tip.Tip
import com.fentalor.stock.views.CommonNextItemView
import com.yx.basic.base.BaseActivity

/** How long the trade pages stay unlocked after the trade password: one row that picks the time. */
class TradeLockSettingActivity : BaseActivity() {

    private lateinit var unlockTime: CommonNextItemView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_trade_lock_setting)
        unlockTime = findViewById(R.id.trade_unlock_time)
        refresh()
        unlockTime.setOnClickListener {
            // The dialog opens at the current value; the callback casts what it returns to Int, so
            // anything else throws a ClassCastException.
            Tip.showDefaultTimeSettingDialog(this, SecureManager.getTradeUnlockMillis(), Function<Any, Unit> { time ->
                SecureManager.setTradeUnlockTime2(time as Int)
                refresh()
            })
        }
    }

    private fun refresh() {
        // Milliseconds become whole minutes by integer division: 300000 / 60 / 1000 gives 5, and
        // 90000 gives 1 because the half minute is dropped.
        unlockTime.setMessage(getString(R.string.trade_page_unlock_pattern_mins, (SecureManager.getTradeUnlockMillis() / 60 / 1000).toString()))
    }
}
