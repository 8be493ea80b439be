/*
 * Watchlist settings screen that restores three option groups (line color, list mode, name/code
 * display) plus a smart-sort switch from stored values, then wires click handlers that change
 * them. A line color change is skipped when unchanged, applied locally when logged out, and
 * otherwise sent to the server first and applied only on success. Applying it stores the value,
 * repaints, and posts a LineColorChangeEvent. The list-mode and name/code handlers repaint,
 * persist, and post an RxBus event only when the user tapped, so the initial restore does not
 * broadcast.
 */
package com.fentalor.stock.module.quote.optional

import android.os.Bundle
import com.fentalor.stock.R
import com.fentalor.stock.databinding.ActivityOptStockSettingsBinding
import com.fentalor.stock.utils.AdJumpHandler as MarketUiUtils
import com.fentalor.stock.utils.ResUtils as ResourceStrings
import com.fentalor.stock.utils.tip.Tip
import com.yx.basic.base.BaseActivity
import com.yx.basic.common.SingleManager
import com.yx.basic.common.rx.WithLoading
import com.yx.basic.model.http.api.user.UserLoader
import com.yx.basic.model.http.api.user.request.UserConfigRequest
import com.yx.basic.model.http.engine.base.BaseResponse
import com.yx.basic.model.optstock.OptListAction
import optstock.OptStockManager
import event.LineColorChangeEvent
import events.OptStockEvent
import events.QuoteEvent
import observer.ResponseObserver

/**
 * 自选页面设置
 */
class OptStockSettingsActivity: BaseActivity() {
    private lateinit var binding: ActivityOptStockSettingsBinding
    /**
     * Lazy, so it is only built the first time a logged-in user changes the line color.
     */
    private val userLoader: UserLoader by lazy { UserLoader() }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityOptStockSettingsBinding.inflate(layoutInflater)
        setContentView(binding.root)

        initViews()
    }

    private fun initViews() {
        updateLineColorUI()
        // The false flag restores the UI without posting, but the stored mode is still written
        // back through setListMode.
        updateListModeUI(OptListAction.getOptListMode(), false)
        updateNameCodeModeUI(OptListAction.getOptListNameCodeMode(), false)

        binding.osn.thumbDrawable = ResourceStrings.getTopDrawable(R.drawable.selector_setting_switch_thumb)
        binding.osn.trackDrawable = ResourceStrings.getTopDrawable(R.drawable.selector_setting_switch_track)
        // The checked state is set before the listener is attached, so restoring it does not write
        // back to the manager.
        binding.osn.isChecked = SingleManager.getOptStockManager().isSmartSort

        binding.osn.setOnCheckedChangeListener  { _, isChecked ->
            SingleManager.getOptStockManager().isSmartSort = isChecked
        }
        // Only 1 and 2 reach lineColorHk from this screen; 1 shows the red chart icon and anything
        // else the green one.
        binding.uay.setOnClickListener { updateLineColor(1) }
        binding.vuq.setOnClickListener { updateLineColor(2) }
        binding.ose.setOnClickListener { updateListModeUI(0, true)}
        binding.suk.setOnClickListener { updateListModeUI(1, true)}
        binding.vcz.setOnClickListener { updateListModeUI(2, true)}
        binding.cdo.setOnClickListener {
            updateNameCodeModeUI(0,true)
        }
        binding.vjv.setOnClickListener {
            updateNameCodeModeUI(1,true)
        }
    }


    private fun updateLineColor(mark: Int) {
        // Tapping the option that is already selected does nothing, which avoids a needless server
        // request.
        if (mark == SingleManager.getUserInfo().lineColorHk) {
            return
        }
        // Shared by the offline and online paths so both run the same order: store, repaint, then
        // broadcast the stored value.
        val block: (Int) -> Unit = { index ->
            SingleManager.getUserInfo().lineColorHk = index
            updateLineColorUI()
            SingleManager.getRxBus().post(LineColorChangeEvent(SingleManager.getUserInfo().lineColorHk))
        }
        if (!SingleManager.getUserInfo().isLogin) {
            block(mark)
            return
        }
        val request = UserConfigRequest()
        request.setLineColorHk(mark)
        // bindToLifecycle ties the request to this activity's lifecycle, and WithLoading shows a
        // loading indicator while it runs.
        userLoader
            .modifyUserConfig(request)
            .compose(bindToLifecycle())
            .compose(
                WithLoading(this))
            .subscribe(object : ResponseObserver<BaseResponse<Any>>() {
                override fun onNext(response: BaseResponse<Any>) {
                    if (response.isSuccess) {
                        block(mark)
                    }
                    else {
                        // On failure lineColorHk and the selection stay unchanged; only the server
                        // message is shown.
                        Tip.showShortToast(response.msg)
                    }
                }
            })

    }

    /**
     * Each option is a pair of views selected together, so all pairs are cleared before one is
     * set.
     */
    private fun updateLineColorUI() {
        binding.uay.isSelected = false
        binding.yrj.isSelected = false
        binding.vuq.isSelected = false
        binding.mk.isSelected = false

        // Any value other than 1 selects the second pair; for example, 0 and 2 both show green.
        if (SingleManager.getUserInfo().lineColorHk == 1) {
            binding.uay.isSelected = true
            binding.yrj.isSelected = true
            binding.sci.setImageResource(R.drawable.icon_chart_simple_red)
        }
        else {
            binding.vuq.isSelected = true
            binding.mk.isSelected = true
            binding.sci.setImageResource(R.drawable.icon_chart_simple_green)
        }
        // The preview colors and backgrounds are re-read from MarketUiUtils on each repaint rather
        // than picked here.
        binding.ybf.setTextColor(MarketUiUtils.getFallColor())
        binding.ecs.background = MarketUiUtils.getPriceBackground(1.0)
        binding.umi.setTextColor(MarketUiUtils.getFallColor())
        binding.grn.background = MarketUiUtils.getPriceBackground(1.0)
        binding.oqd.setTextColor(MarketUiUtils.getFallColor())
        binding.ytk.background = MarketUiUtils.getPriceBackground(1.0)
    }

    private fun updateListModeUI(index: Int, isPost: Boolean) {
        binding.ose.isSelected = false
        binding.yay.isSelected = false
        binding.suk.isSelected = false
        binding.sgk.isSelected = false
        binding.vcz.isSelected = false
        binding.ojm.isSelected = false

        // An index other than 1 or 2 selects the first pair, yet the raw index is still passed to
        // setListMode and the event.
        when (index) {
            1 -> {
                binding.suk.isSelected = true
                binding.sgk.isSelected = true
            }
            2 -> {
                binding.vcz.isSelected = true
                binding.ojm.isSelected = true
            }
            else -> {
                binding.ose.isSelected = true
                binding.yay.isSelected = true
            }
        }
        OptStockManager.getInstance().setListMode(index)
        if (isPost) {
            SingleManager.getRxBus().post(OptStockEvent(index))
        }
    }
    private fun updateNameCodeModeUI(mode: Int, isPost: Boolean) {
        binding.cdo.isSelected = false
        binding.rbc.isSelected = false
        binding.vjv.isSelected = false
        binding.oia.isSelected = false

        // A mode other than 1 selects the first pair, but the raw mode is what gets saved and
        // posted.
        when (mode) {
            1 -> {
                binding.vjv.isSelected = true
                binding.oia.isSelected = true
            }
            else -> {
                binding.cdo.isSelected = true
                binding.rbc.isSelected = true
            }
        }
        OptListAction.saveOptListNameCodeMode(mode)

        if (isPost) {
            SingleManager.getRxBus().post(QuoteEvent(mode))
        }
    }
}
