/*
 * Lists every Feature code as a searchable switch list, so the debug navigation config's feature
 * flags can be toggled. On create it loads the stored debug config and builds one FeatureItem per
 * Feature with that feature's flag, then shows only the items that match the search text. Tapping
 * a row flips the item and writes the flag into debugConfig. The title bar's right action replaces
 * debugConfig with a copy of the regular navigation config. Either change sets configChanged, so
 * leaving asks for confirmation and then saves debugConfig as JSON and relaunches the app.
 */
package com.fentalor.stock.module.debug

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager

import com.google.gson.Gson
import com.fentalor.stock.R
import com.fentalor.stock.databinding.ActivityFeatureSettingTestBinding
import com.fentalor.stock.module.config.bean.NavigationConfigResponse
import com.fentalor.stock.utils.TradeConfigManager
import com.fentalor.stock.utils.tip.Tip
import com.fentalor.stock.views.CommonNextItemSwitchView
import com.fentalor.stock.views.recycler.SlimAdapter
import com.fentalor.stock.views.recycler.inject.IViewInjector
import com.yx.basic.base.BaseApplication
import com.yx.basic.base.BaseBindActivity
import com.yx.basic.common.feature.Feature
import com.yx.basic.utils.AppUtils
import com.yx.basic.utils.Check

class FeatureSettingTestActivity :
    BaseBindActivity<ActivityFeatureSettingTestBinding>() {

    /**
     * Loaded on first use, which is the first reset from the right title action; it is the source
     * that a reset copies from.
     */
    private val defaultConfig by lazy {
        TradeConfigManager.instance.getNavigationConfig()
    }
    /**
     * Set by any toggle or reset; it decides whether leaving needs the save-and-restart dialog or
     * just finishes.
     */
    private var configChanged = false
    private lateinit var debugConfig: NavigationConfigResponse

    private val allItems = ArrayList<FeatureItem>()
    /**
     * Refilled in place by filterFeatures, which then notifies the adapter bound to this list.
     */
    private val filteredItems = ArrayList<FeatureItem>()
    private lateinit var adapter: SlimAdapter

    private val gson by lazy { Gson() }

    /**
     * Routes system back through the left title view's handler, so unsaved changes still prompt
     * before closing.
     */
    override fun onBackPressed() {
        mViewBinding.titleBar.getLeftView().performClick()
    }

    private fun filterFeatures(text: String) {
        // Every space-separated term must appear in order, ignoring case
        var pattern = "(?i).*"
        // Example: "db pay" builds "(?i).*db.*pay.*", which matches "DB_TO_PAY" but not "PAY_DB".
        // An empty search leaves only an escaped empty term, so every code matches.
        val terms = text.split(" ")
        for (term in terms) {
            pattern += "${Regex.escape(term)}.*"
        }
        filteredItems.clear()
        allItems.forEach {
            if (Regex(pattern).matches(it.code)) {
                filteredItems.add(it)
            }
        }
        adapter.notifyDataSetChanged()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mViewBinding.titleBar.setRightViewOnClickListener {
            configChanged = true
            // Copies the function map too, because data class copy is shallow; later toggles then
            // do not change the map held by the regular config.
            debugConfig = defaultConfig.copy(
                function = defaultConfig.function.toMutableMap()
            )
            loadFeatures(debugConfig)
        }
        mViewBinding.titleBar.getLeftView().setOnClickListener {
            onNavigationBack(this, it)
        }
        mViewBinding.etSearch.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                filterFeatures(mViewBinding.etSearch.text.toString())
            }
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }
        })
        mViewBinding.clearButton.setOnClickListener {
            mViewBinding.etSearch.setText("")
        }

        adapter = SlimAdapter.create()
            .register(R.layout.item_feature_setting_test, FeatureItem::class.java) { item, injector ->
                bindFeatureItem(item, injector)
            }.attachTo(mViewBinding.recyclerView)
            .updateData(filteredItems)
        mViewBinding.recyclerView.layoutManager = LinearLayoutManager(this)
        with(mViewBinding.recyclerView) {
            adapter = this@FeatureSettingTestActivity.adapter
        }

        // Must run after the adapter is assigned, because loadFeatures ends in filterFeatures,
        // which notifies the adapter.
        debugConfig = TradeConfigManager.instance.getDebugNavigationConfig()
        loadFeatures(debugConfig)
    }

    private fun loadFeatures(response: NavigationConfigResponse) {
        allItems.clear()
        Feature.values().forEach {
            val funcName = it.getCode()
            // A feature that is missing from the config's map shows as off.
            allItems += FeatureItem(
                funcName, response.function[funcName] ?: false
            )
        }
        filterFeatures(mViewBinding.etSearch.text.toString())
    }

    private fun bindFeatureItem(
        item: FeatureItem,
        injector: IViewInjector
    ) {
        // Captured when the row is bound; the click handler refreshes this position after flipping
        // the item.
        val position = injector.getItemPosition()
        val view = injector.findViewById<CommonNextItemSwitchView>(R.id.feature_switch)

        with(view) {
            setTitle(item.code)
            setSwitchChecked(item.checked)
        }
        injector.clicked(R.id.feature_click) {
            // Mutates the shared item object, so allItems and filteredItems both see the new
            // state.
            item.checked = !item.checked
            updateFunctionSwitch(item.code, item.checked)
            adapter.notifyItemChanged(position)
        }
    }


    companion object {
        private fun onNavigationBack(activity: FeatureSettingTestActivity, view: View) {
            if (activity.configChanged) {
                Tip.showMessageConfirmDialog(
                    activity,
                    "确认更改功能配置，需要重启应用？",
                    activity.getString(R.string.ok),
                    {
                        // Only the confirm path saves and restarts; cancelling keeps the activity
                        // open with the edits held only in memory.
                        val json = activity.gson.toJson(activity.debugConfig)
                        TradeConfigManager.instance.saveDebugNavigationConfig(json)
                        activity.restartApp()
                    },
                    activity.getString(R.string.cancel),
                    null
                )
            } else {
                activity.finish()
            }
        }
    }

    private data class FeatureItem (
        val code: String,
        var checked: Boolean
    )

    private fun restartApp() {
        /**
         * Does nothing without a top activity; otherwise it finishes every live activity that is
         * not already finishing or destroyed, then relaunches.
         */
        BaseApplication.getTopActivity()?.also {
            val liveActivityList = BaseApplication.get().liveActivityList
            if (Check.isNotEmpty(liveActivityList)) {
                for (activity in liveActivityList) {
                    if (!activity.isFinishing && !activity.isDestroyed) {
                        activity.finish()
                    }
                }
            }
            AppUtils.relaunchApp(this)
        }
    }

    private fun updateFunctionSwitch(funcCode: String, checked: Boolean) {
        configChanged = true
        // After a reset this writes into the copied map, not into the regular config's map.
        debugConfig.function[funcCode] = checked
    }
}
