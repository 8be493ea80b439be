/*
 * ARBR settings screen on the shared tech settings base. It builds one cycle view and two line
 * check boxes from the stored ARBR config and writes them back on save.
 */
package com.fentalor.stock.module.quote.stockquote

import android.widget.CheckBox
import com.fentalor.stock.R
import com.fentalor.stock.module.quote.stockquote.views.core.CycleSettingView
import kline.settings.KLineSettings

/**
 * The ARBR settings: its period and which of its two lines show.
 */
class ArbrTechSettingsActivity : BaseTechSettingsActivity() {

    override fun initViews() {
        setCoreConfig(KLineSettings.getArbr())
        getTechSetTv().setText(R.string.tech_params)
        getTechDescTv().setText(R.string.arbr_tech_desc)
    }

    override fun resetSettingViews() {
        val config = KLineSettings.getArbr()
        // Each method fetches the config afresh from KLineSettings rather than holding it.
        val cycle = CycleSettingView(this, config, getString(R.string.tech_cycle), config.cycle, 2, 120)
        getSettingViews().add(cycle)
        getLlTechSet().addView(cycle)
    }

    override fun resetLineViews() {
        val config = KLineSettings.getArbr()
        for ((name, shown) in listOf("AR" to config.isArEnabled, "BR" to config.isBrEnabled)) {
            val line = CheckBox(this).apply {
                text = name
                isChecked = shown
            }
            getLineViews().add(line)
            getLlTechLine().addView(line)
        }
    }

    override fun saveSettings() {
        val config = KLineSettings.getArbr()
        // Reads views by index, so it relies on resetSettingViews adding the cycle view first and
        // resetLineViews adding AR before BR.
        config.setCycle((getSettingViews()[0] as CycleSettingView).getValue())
        config.setArEnabled((getLineViews()[0] as CheckBox).isChecked)
        config.setBrEnabled((getLineViews()[1] as CheckBox).isChecked)
    }
}
