/*
 * Edits four quantity slots for each of the hk, us, cn and option markets and keeps them in shared
 * preferences under the keys custom_quantity_<market>_<slot>. loadConfig reads all sixteen values,
 * with 0 for any that are unset, and initBaseView fills the inputs from it. The save button writes
 * every input back, then finishes the screen with RESULT_OK. Other code can call loadConfig to
 * read the presets without opening this screen.
 */
package com.fentalor.stock.module.trade

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.widget.EditText
import com.fentalor.stock.R
import com.yx.basic.base.BaseActivity
import com.yx.basic.utils.SharedPrefsUtils

/**
 * The order screen's quantity presets: up to four quantities per market, which the order form
 * offers as quick choices. Saving ends the page with RESULT_OK.
 */
class CustomQuantityActivity : BaseActivity() {

    /** The saved presets of each market; 0 is an empty slot. */
    class Config(private val values: Map<String, LongArray>) {
        /**
         * getValue throws NoSuchElementException when the map lacks the market; the map built by
         * loadConfig holds all four.
         */
        fun hkQuantities(): LongArray = values.getValue("hk")
        fun usQuantities(): LongArray = values.getValue("us")
        fun cnQuantities(): LongArray = values.getValue("cn")
        fun optionQuantities(): LongArray = values.getValue("option")
    }

    companion object {
        /**
         * Each name here is both a key of inputIds and part of the preference key, so a market
         * added here also needs its four inputs in inputIds.
         */
        private val MARKETS = listOf("hk", "us", "cn", "option")

        @JvmStatic
        fun newIntent(context: Context): Intent = Intent(context, CustomQuantityActivity::class.java)

        /**
         * Slot i of market m comes from custom_quantity_m_i. For example, custom_quantity_us_2
         * holds the third US slot, and it is 0 when never saved.
         */
        @JvmStatic
        fun loadConfig(): Config = Config(MARKETS.associateWith { market ->
            LongArray(4) { SharedPrefsUtils.getTools().getLong("custom_quantity_${market}_$it", 0L) }
        })
    }

    override fun getLayoutId(): Int = R.layout.activity_custom_quantity

    /**
     * Maps each market to its four input ids, indexed by slot 0 to 3.
     */
    private val inputIds = mapOf(
        "hk" to intArrayOf(R.id.et_hk_1, R.id.et_hk_2, R.id.et_hk_3, R.id.et_hk_4),
        "us" to intArrayOf(R.id.et_us_1, R.id.et_us_2, R.id.et_us_3, R.id.et_us_4),
        "cn" to intArrayOf(R.id.et_cn_1, R.id.et_cn_2, R.id.et_cn_3, R.id.et_cn_4),
        "option" to intArrayOf(R.id.et_option_1, R.id.et_option_2, R.id.et_option_3, R.id.et_option_4)
    )

    private fun input(market: String, slot: Int): EditText = findViewById(inputIds.getValue(market)[slot])

    override fun initBaseView() {
        val config = loadConfig()
        val saved = mapOf("hk" to config.hkQuantities(), "us" to config.usQuantities(),
            "cn" to config.cnQuantities(), "option" to config.optionQuantities())
        for (market in MARKETS) {
            for (slot in 0 until 4) {
                val value = saved.getValue(market)[slot]
                // A value of 0 or less shows as an empty field, so an unset slot looks blank
                // rather than showing 0.
                input(market, slot).setText(if (value > 0) value.toString() else "")
            }
        }
        findViewById<android.view.View>(R.id.btn_save).setOnClickListener {
            for (market in MARKETS) {
                for (slot in 0 until 4) {
                    // Blank text, non-numeric text or a number too long for a Long parses to null
                    // and is saved as 0, which clears the slot. A negative number is saved as
                    // typed but shows blank the next time the screen opens.
                    val value = input(market, slot).text.toString().toLongOrNull() ?: 0L
                    // Every tap saves all sixteen slots, not only the changed ones.
                    SharedPrefsUtils.getTools().saveLong("custom_quantity_${market}_$slot", value)
                }
            }
            setResult(Activity.RESULT_OK)
            finish()
        }
    }
}
