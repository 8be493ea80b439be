/*
 * Base screen for editing one chart indicator's settings, where subclasses build the setting rows
 * and line rows. initBaseView reads the indicator type from the intent, puts it in the title and
 * fills the rows through the abstract hooks. The title bar's right button resets the config and
 * rebuilds those rows. Closing goes through finish, which keeps the screen open until every
 * setting row validates, then saves.
 */
package com.fentalor.stock.module.quote.stockquote

import android.widget.LinearLayout
import android.widget.TextView
import com.fentalor.stock.R
import com.fentalor.stock.module.quote.stockquote.views.core.BaseTechSettingView
import com.fentalor.stock.module.quote.view.kline_chart.settings.config.core.BaseCoreConfig
import com.fentalor.stock.utils.ResUtils
import com.fentalor.stock.utils.tip.Tip
import com.fentalor.stock.views.TitleBar
import com.yx.basic.base.BaseActivity
import java.util.Locale

/**
 * 类描述：专业指标基类
 */
abstract class BaseTechSettingsActivity : BaseActivity() {
    @get:JvmName("techSetTvLazy")
    private val techSetTv by lazy {
        findViewById<TextView>(R.id.tech_set_tv)
    }
    @get:JvmName("llTechSetLazy")
    private val llTechSet by lazy {
        findViewById<LinearLayout>(R.id.ll_tech_set)
    }

    private val techLineTv by lazy {
        findViewById<TextView>(R.id.tech_line_tv)
    }
    @get:JvmName("llTechLineLazy")
    private val llTechLine by lazy {
        findViewById<LinearLayout>(R.id.ll_tech_line)
    }
    @get:JvmName("techDescTvLazy")
    private val techDescTv by lazy {
        findViewById<TextView>(R.id.tech_desc_tv)
    }
    /**
     * Overwritten in initBaseView, where a missing extra becomes an empty string, not this
     * default.
     */
    private var techType: String = "ma"
    private var coreConfig: BaseCoreConfig? = null
    /**
     * Every entry must be a BaseTechSettingView, because areAllSettingsCorrect casts each one;
     * subclasses fill these lists through the getters.
     */
    private val settingViews = ArrayList<Any?>()
    protected fun getSettingViews(): MutableList<Any?> = settingViews
    protected fun getLineViews(): MutableList<Any> = lineViews
    private val lineViews = ArrayList<Any>()
    protected fun getCoreConfig(): BaseCoreConfig? = coreConfig
    protected fun getTechDescTv(): TextView = techDescTv

    protected fun getTechSetTv(): TextView = techSetTv

    protected fun getLlTechLine(): LinearLayout = llTechLine

    protected fun getLlTechSet(): LinearLayout = llTechSet

    protected fun setCoreConfig(coreConfig: BaseCoreConfig?) {
        this.coreConfig = coreConfig
    }

    protected fun getTechType(): String = techType
    @get:JvmName("titleBarLazy")
    private val titleBar by lazy {
        findViewById<TitleBar>(R.id.title_bar)
    }

    fun getTitleBar(): TitleBar = titleBar

    /**
     * Closing is skipped while any setting is invalid; when all are valid, saveSettings runs and
     * then saveIfChanged on the config before the activity closes.
     */
    override fun finish() {
        if (checkAndApply()) {
            super.finish()
        }
    }

    private fun checkAndApply(): Boolean {
        val allSetCorrect = areAllSettingsCorrect()
        if (allSetCorrect) {
            saveSettings()
            coreConfig?.saveIfChanged()
        }
        return allSetCorrect
    }

    /**
     * The type is read first so the title and the row hooks can use getTechType, and the rows are
     * reset before initViews runs.
     */
    override fun initBaseView() {
        techType = intent.getStringExtra("key_tech_type") ?: ""
        getTitleBar().setTitle(
            ResUtils.getTopFormattedString(R.string.tech_settings, techType.uppercase(Locale.getDefault()))
        )
        getTitleBar().setRightViewOnClickListener {
            restoreDefaults()
        }
        resetSettingViews()
        resetLineViews()
        initViews()
    }

    private fun restoreDefaults() {
        coreConfig?.reset()
        // Removal starts at index 1, so each container keeps its first child; with three setting
        // rows, children 1 to 3 go before the list is cleared and rebuilt.
        llTechSet.removeViewsInLayout(1, settingViews.size)
        settingViews.clear()
        llTechLine.removeViewsInLayout(1, lineViews.size)
        lineViews.clear()

        resetSettingViews()
        resetLineViews()
        Tip.showToastById(R.string.kline_setting_restore_success)
    }

    /**
     * An empty list counts as correct, so finish goes ahead when there are no rows.
     */
    private fun areAllSettingsCorrect(): Boolean {
        for (view in settingViews) {
            if (!(view as BaseTechSettingView<*, *>).isSettingCorrect()) {
                return false
            }
        }
        return true
    }

    abstract fun initViews()
    abstract fun saveSettings()
    abstract fun resetSettingViews()

    abstract fun resetLineViews()

    override fun getLayoutId(): Int = R.layout.activity_tech_settings

    companion object
}
