/*
 * Shows the outcome of a fund transfer. start copies the amount, currency and both account numbers
 * from an ApplyAllocateResponse into intent extras. initBaseView formats them with the currency
 * symbol into one result line, and the done button closes the screen. The screen reads nothing but
 * these extras, so it has to be opened through start.
 */
package com.fentalor.stock.module.trade

import android.content.Context
import android.content.Intent
import android.widget.TextView
import com.fentalor.stock.R
import com.fentalor.stock.module.trade.api.response.ApplyAllocateResponse
import com.fentalor.stock.utils.CurrencyUtils
import com.fentalor.stock.utils.ResUtils
import com.yx.basic.base.BaseActivity

/**
 * Shows a transfer between two of the user's fund accounts once the server has made it.
 */
class FundAllocateApplyResultActivity : BaseActivity() {

    override fun getLayoutId(): Int = R.layout.activity_fund_allocate_apply_result

    override fun initBaseView() {
        super.initBaseView()
        // A missing amount or account extra becomes an empty string. The currency extra is passed
        // on unchanged, so it can reach CurrencyUtils.getSymbol as null.
        findViewById<TextView>(R.id.tv_result).text = ResUtils.formatString(
            R.string.fund_allot_result,
            CurrencyUtils.getSymbol(intent.getStringExtra(EXTRA_CURRENCY)),
            intent.getStringExtra(EXTRA_AMOUNT) ?: "",
            intent.getStringExtra(EXTRA_OUT) ?: "",
            intent.getStringExtra(EXTRA_IN) ?: ""
        )
        findViewById<TextView>(R.id.btn_done).setOnClickListener { finish() }
    }

    companion object {
        /**
         * start writes these keys and initBaseView reads them, so the two must keep using the same
         * names.
         */
        private const val EXTRA_AMOUNT = "amount"
        private const val EXTRA_CURRENCY = "currency"
        private const val EXTRA_OUT = "out_account"
        private const val EXTRA_IN = "in_account"

        /**
         * Any of the four response values may be null, and initBaseView then reads that extra as
         * missing.
         */
        fun start(context: Context, response: ApplyAllocateResponse) {
            context.startActivity(
                Intent(context, FundAllocateApplyResultActivity::class.java)
                    .putExtra(EXTRA_AMOUNT, response.amount)
                    .putExtra(EXTRA_CURRENCY, response.currency)
                    .putExtra(EXTRA_OUT, response.outAccountNo)
                    .putExtra(EXTRA_IN, response.inAccountNo)
            )
        }
    }
}
