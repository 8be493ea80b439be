/*
 * Lets the user build a stock screen for one market. It loads the picker parameters from
 * StockPickerLoader, flattens them into group headers followed by their items in pickerItems, and
 * shows them in a three-column grid. Tapping an item opens a bottom dialog (single choice, custom
 * range, two wheels or industry); the dialog's confirm writes the choice into the item's
 * selectedValues and the item key into its header's selectedKeys, then runs queryStockCount. That
 * method rebuilds queryRequest.groups from pickerItems and asks only for a match count for the
 * summary, and the confirm button opens the result page with the same groups after login and quote
 * permission checks.
 */
package com.fentalor.stock.module.quote.stockpicker

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Html
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.widget.EditText
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.core.widget.TextViewCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.fentalor.stock.R
import com.fentalor.stock.databinding.FragmentStockPickerBinding
import com.fentalor.stock.module.quote.monitor.api.bean.Industry
import com.fentalor.stock.module.quote.stockpicker.adapter.StockPickerItemsAdapter
import com.fentalor.stock.module.quote.stockpicker.bean.PickerGroupBean
import com.fentalor.stock.module.quote.stockpicker.bean.PickerItemBean
import com.fentalor.stock.module.quote.stockpicker.bean.SelectedItemBean
import com.fentalor.stock.module.quote.stockpicker.dialog.IndustrySelectDialog
import com.fentalor.stock.module.user.LoginActivity
import com.fentalor.stock.module.web.CommonWebViewActivity
import com.fentalor.stock.utils.CollectionUtils
import com.fentalor.stock.utils.AdJumpHandler as MarketUiUtils
import com.fentalor.stock.utils.ResUtils
import com.fentalor.stock.views.dialog.YXDialog
import com.fentalor.stock.views.loopview.LoopView
import com.fentalor.stock.views.recycler.SlimAdapter
import com.fentalor.stock.views.recycler.inject.IViewInjector
import com.yx.basic.base.BaseBindFragment
import com.yx.basic.common.HttpDomainPath
import com.yx.basic.common.SingleManager
import com.yx.basic.common.feature.Feature
import com.yx.basic.common.rx.NextObserver
import com.yx.basic.model.http.api.stock.picker.StockPickerLoader
import com.yx.basic.model.http.api.stock.picker.request.StockPickerQueryRequest
import com.yx.basic.model.http.api.stock.picker.response.GroupsBean
import com.yx.basic.model.http.api.stock.picker.response.ItemsBean
import com.yx.basic.model.http.api.stock.picker.response.QueryResponse
import com.yx.basic.model.http.api.stock.picker.response.QueryValueItemBean
import com.yx.basic.model.http.api.stock.picker.response.QueryValueListBean
import com.yx.basic.model.http.api.stock.picker.response.StockPickerParameterResponse
import com.yx.basic.model.http.engine.base.BaseResponse
import com.google.gson.Gson
import feature.FeatureChecker
import io.reactivex.rxjava3.disposables.Disposable

/**
 * Views come from mViewBinding supplied by BaseBindFragment, so the lazy adapters below must not
 * be first touched before the view exists.
 */
class StockPickerFragment : BaseBindFragment<FragmentStockPickerBinding>() {

    /**
     * Request codes passed to startActivityForResult and matched again in onActivityResult; they
     * only need to differ from each other.
     */
    private val REQUEST_INDUSTRY = 100
    private val REQUEST_LOGIN = 200

    /**
     * Holds the state for the screen: each PickerGroupBean header is followed by the
     * PickerItemBean entries of its group, in server order. Several methods find an item's header
     * by walking this list forward, so items must never sit before their header.
     */
    private val pickerItems = mutableListOf<Any>()
    /**
     * The subset bound to pickerAdapter and read by the span lookup and PickerDecoration. It holds
     * every header plus the items that onGroupToggle lets through.
     */
    private val visibleItems = mutableListOf<Any>()
    /**
     * Rows of the selection panel, rebuilt from pickerItems each time togglePanel opens it and
     * trimmed by removeItem and removeSelected.
     */
    private val selectedItems = mutableListOf<SelectedItemBean>()

    /**
     * Falls back to hk when there are no arguments or no key_market entry; the key must match the
     * one written by newInstance.
     */
    private val market by lazy { arguments?.getString("key_market") ?: "hk" }
    private val loader = StockPickerLoader()

    /**
     * Lazy, so the first access attaches it to rvPicker. Headers and items use different layouts
     * and binders, chosen by the class of each entry.
     */
    private val pickerAdapter by lazy {
        SlimAdapter.create()
            .register(R.layout.item_stock_picker_title, PickerGroupBean::class.java) { data, injector ->
                bindGroupHeader(injector, data)
            }
            .register(R.layout.layout_stock_picker_item, PickerItemBean::class.java) { data, injector ->
                bindItemView(injector, data)
            }
            .attachTo(mViewBinding.rvPicker)
    }

    /**
     * Adapter for the selection panel grid, attached to rvSelected on first access.
     */
    private val selectedAdapter by lazy {
        SlimAdapter.create()
            .register(R.layout.item_picker_select, SelectedItemBean::class.java) { data, injector ->
                bindSelectedItem(injector, data)
            }.attachTo(mViewBinding.layoutSelected.rvSelected)
    }

    /**
     * One-group template parsed from inline JSON: group key range holding the item hsschk with a
     * single preselected value. queryStockCount merges it into the request when zhtOnly is true.
     */
    private val rangeGroup by lazy {
        Gson().fromJson(
            "{\"items\":[{\"key\":\"hsschk\",\"name\":\"陆股通\",\"queryType\":0,\"queryValueList\":[{\"list\":[{\"isSelected\":true,\"key\":\"0\",\"name\":\"是\",\"value\":\"1\"}]}],\"unitType\":0}],\"key\":\"range\",\"name\":\"股票范围\"}",
            GroupsBean::class.java
        )
    }
    /**
     * True only for the hs market when OPTIONAL_ZHT is on and OPTIONAL_CN is off. It is evaluated
     * once, so a flag change after first use is not seen.
     */
    private val zhtOnly by lazy {
        market == "hs" && FeatureChecker.isEnabled(Feature.OPTIONAL_ZHT) && !FeatureChecker.isEnabled(Feature.OPTIONAL_CN)
    }

    /**
     * Subscription of the latest count request, kept so the next queryStockCount can dispose it
     * before starting another.
     */
    private var disposable: Disposable? = null
    /**
     * Its groups are rebuilt by each queryStockCount and set to null when the selection is
     * cleared. They drive the confirm button and are handed to the result page.
     */
    val queryRequest = StockPickerQueryRequest()
    /**
     * Optional saved selection to restore once parameters load; each GroupsBean's items carry
     * their chosen queryValueList.
     */
    val groupsArg by lazy { arguments?.getParcelableArrayList<GroupsBean>("KEY_GROUPS") }
    private val pickerId by lazy { arguments?.getInt("KEY_PICKER_ID") ?: 0 }
    private val pickerName by lazy { arguments?.getString("KEY_PICKER_NAME") ?: "" }

    override fun onResume() {
        super.onResume()
        // Loads only while nothing is loaded, so returning to the screen keeps the user's
        // selection, while an earlier failure or empty result is retried on the next resume.
        if (pickerItems.isEmpty()) {
            loadPickerParams()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Shows zero items and zero matches until a count query answers.
        updateSummary(0, 0)
        mViewBinding.tvSummary.setOnClickListener { togglePanel() }
        // The state view's retry button reruns the same load.
        mViewBinding.stateView.setOnReloadListener {
            loadPickerParams()
        }
        mViewBinding.tvConfirm.setOnClickListener { onAddClick() }
        setupRecycler()
    }

    /**
     * Opens a bottom sheet with from and to fields for a custom range of ep, whose min and max
     * bound the allowed input. On confirm it scales the typed numbers to raw values, validates
     * them, and stores one QueryValueItemBean as epg's only selection. It then marks the item in
     * pickerGroupBean and reruns the count.
     */
    @SuppressLint("SetTextI18n")
    private fun showCustomInputDialog(
        pTitle: String,
        ep: QueryValueItemBean,
        epg: PickerItemBean,
        pickerGroupBean: PickerGroupBean
    ): YXDialog {
        val dialog = YXDialog.newBuilder(mActivity)
            .contentLayout(R.layout.bottom_picker_custom)
            .cancelable(true)
            .build()
        // Attributes may be null, hence the null-safe receiver; the sheet fills the width and uses
        // the bottom picker animation.
        dialog.window?.attributes.apply {
            this?.width = WindowManager.LayoutParams.MATCH_PARENT
            this?.windowAnimations = R.style.bottom_picker_anim_style
        }
        dialog.window?.setGravity(Gravity.BOTTOM)
        dialog.findViewById<TextView>(R.id.title_tv).text = pTitle

        val et1 = dialog.findViewById<EditText>(R.id.place_from)
        val et2 = dialog.findViewById<EditText>(R.id.place_to)
        // Both fields show a unit hint derived from ep.max and the item's unitType, so the user
        // types scaled numbers rather than raw values.
        et1.background =
            PickerEditBgDrawable(
                et1,
                PickerFormatter.unitHint(ep.max.toDouble(), epg.unitType)
            )
        et2.background =
            PickerEditBgDrawable(
                et2,
                PickerFormatter.unitHint(ep.max.toDouble(), epg.unitType)
            )

        // Prefill the inputs with a previously entered custom range
        epg.selectedValues?.getOrNull(0)?.list?.getOrNull(0)
            ?.takeIf { it.key == "custom" }?.apply {
                // Stored values are raw, so formatInput scales them back to the same unit the hint
                // shows, keyed by the same ep.max.
                et1.setText(PickerFormatter.formatInput(this.min.toDouble(), ep.max.toDouble(), epg.unitType))
                et2.setText(PickerFormatter.formatInput(this.max.toDouble(), ep.max.toDouble(), epg.unitType))
            }
        dialog.findViewById<View>(R.id.picker_confirm).setOnClickListener {
            val text1 = et1.text
            val text2 = et2.text
            // Both fields empty is rejected and the allowed range is shown. With only one field
            // empty, the missing bound falls back to ep.min or ep.max below.
            if (text1?.isEmpty() == true && text2?.isEmpty() == true) {
                dialog.findViewById<TextView>(R.id.diy_hint).apply {
                    text =
                        ResUtils.getString(R.string.stock_picker_input_empty) + PickerFormatter.formatBound(ep.min.toDouble(), ep.max.toDouble(), epg.unitType, true) +
                                "~" + PickerFormatter.formatBound(ep.max.toDouble(), ep.max.toDouble(), epg.unitType, true)

                    visibility = View.VISIBLE
                }
                return@setOnClickListener
            }
            // Multiplier that matches the hint, so the typed number is scaled back to a raw value;
            // with a multiplier of 100, typing 2.5 gives 250.
            val unit = PickerFormatter.unitMultiplier(ep.max.toDouble(), epg.unitType)
            val from = text1.toString().toDoubleOrNull()?.times(unit) ?: ep.min
            val to = text2.toString().toDoubleOrNull()?.times(unit) ?: ep.max
            // Rejects values outside ep.min to ep.max and reversed ranges. For example, with min 0
            // and max 1000, from 300 and to 200 fails on from > to, and the hint shows the allowed
            // bounds.
            if (from!! < ep.min.toDouble() || to!! > ep.max.toDouble() || from > to) {
                dialog.findViewById<TextView>(R.id.diy_hint).apply {
                    text =
                        ResUtils.getString(R.string.stock_picker_input_empty) + "," + PickerFormatter.formatBound(ep.min.toDouble(), ep.max.toDouble(), epg.unitType, true) +
                                "~" + PickerFormatter.formatBound(ep.max.toDouble(), ep.max.toDouble(), epg.unitType, true)
                    visibility = View.VISIBLE
                }
                return@setOnClickListener
            }
            // Marks the item as chosen in its header, which feeds the count shown on the header
            // row.
            pickerGroupBean.selectedKeys.add(epg.key)
            val queryValue = QueryValueItemBean()

            // An empty input means the bound is open
            queryValue.min = if (text1.isEmpty()) {
                -1E16
            } else {
                from
            }
            queryValue.max = if (text2.isEmpty()) {
                1E16
            } else {
                to
            }
            // Copies ep's key, which is how the prefill step above and showSingleDialog later
            // recognise a custom entry.
            queryValue.key = ep.key
            val queryValueList = QueryValueListBean()
            queryValueList.list = mutableListOf(queryValue)
            // Replaces any earlier selection of the item with this single range.
            epg.selectedValues = mutableListOf(queryValueList)
            pickerAdapter.notifyDataSetChanged()
            dialog.dismiss()
            // The dialog is already gone when the count request starts; the summary updates when
            // the response arrives.
            queryStockCount()
        }
        dialog.show()
        return dialog

    }

    /**
     * Fills the summary string with the number of chosen items and the server's match count, and
     * renders its HTML markup through Html.fromHtml.
     */
    private fun updateSummary(activeItems: Int, count: Int) {
        mViewBinding.tvSummary.text =
            Html.fromHtml(
                ResUtils.formatString(
                    R.string.stock_picker_select_summary,
                    activeItems,
                    count
                )
            )
    }

    /**
     * Fetches the parameter groups for the market; the stream is composed with the base fragment's
     * bindToLifecycle.
     */
    private fun loadPickerParams() {
        loader.queryItems(market)
            .compose(bindToLifecycle())
            .subscribe(object : NextObserver<BaseResponse<StockPickerParameterResponse>>() {
                override fun onError(e: Throwable) {
                    super.onError(e)
                    mViewBinding.stateView.showErrorView()
                }

                override fun onNext(data: BaseResponse<StockPickerParameterResponse>) {
                    super.onNext(data)
                    // A non-success body is treated like a network error.
                    if (!data.isSuccess) {
                        mViewBinding.stateView.showErrorView()
                        return
                    }
                    // Cleared only after a successful response, so a failed reload keeps the old
                    // list.
                    pickerItems.clear()
                    // Items keyed margin are dropped from every group before flattening, whatever
                    // the market.
                    data.data.groups.forEach { groupsBean ->
                        CollectionUtils.removeIf(groupsBean.items) { it.key == "margin" }
                    }
                    // In this mode the board and hsschk items are hidden as well. hsschk is then
                    // added silently by queryStockCount, which is why the summary later subtracts
                    // it.
                    if (zhtOnly) {
                        data.data.groups.forEach { groupsBean ->
                            CollectionUtils.removeIf(groupsBean.items) {
                                it.key == "board" || it.key == "hsschk"
                            }
                        }
                    }
                    // Flattens each group into a header followed by its items, keeping server
                    // order. A group whose items were all removed still gets a header.
                    data.data.groups.forEach { group ->
                        pickerItems.add(
                            PickerGroupBean(
                                group.key,
                                group.name
                            )
                        )
                        pickerItems.addAll(group.items.map { item ->
                            PickerItemBean(
                                group.key,
                                item.key,
                                item.name,
                                item.queryType,
                                item.unitType,
                                queryValueList = item.queryValueList
                            )
                        })
                    }
                    // Empty only when the server sent no groups at all; on success visibleItems
                    // starts as every entry.
                    if (pickerItems.isEmpty()) {
                        mViewBinding.stateView.showEmptyView()
                    } else {
                        mViewBinding.stateView.showSuccessView()
                        visibleItems.clear()
                        visibleItems.addAll(pickerItems)
                        pickerAdapter.updateData(visibleItems)
                    }
                    // Restore the selection passed in through the arguments
                    groupsArg?.let { groups ->
                        groups.forEach { group ->
                            pickerItems.lastOrNull { it is PickerGroupBean && it.key == group.key }
                                ?.let { pickerGroupBean ->
                                    (pickerGroupBean as PickerGroupBean).selectedKeys.addAll(
                                        group.items.map { it.key })
                                }
                            // Each saved item's queryValueList becomes the matching item's
                            // selection. The saved keys were already added to the header's
                            // selectedKeys above, even for items not found in pickerItems.
                            group.items?.forEach { pack ->
                                pickerItems.lastOrNull { it is PickerItemBean && it.groupKey == group.key && it.key == pack.key }
                                    ?.let { item ->
                                        (item as PickerItemBean).selectedValues = pack.queryValueList
                                    }
                            }
                        }
                        // Runs only when a saved selection was passed, so the count appears
                        // without user input.
                        updateConfirmEnabled()
                        queryStockCount()
                    }
                }
            })
    }

    /**
     * Flips the header's flag and rebuilds visibleItems from pickerItems. Every header stays, and
     * an item is shown only while its header's expanded flag is false.
     */
    private fun onGroupToggle(group: PickerGroupBean) {
        group.expanded = !group.expanded
        visibleItems.clear()
        var currentGroup: PickerGroupBean? = null
        pickerItems.forEach { item ->
            if (item is PickerGroupBean) {
                visibleItems.add(item)
                currentGroup = item
            } else if (item is PickerItemBean && currentGroup?.expanded == false) {
                visibleItems.add(item)
            }
        }
        pickerAdapter.updateData(visibleItems)
    }

    /**
     * Binds a header row: the title, a count of chosen keys that is empty at zero, and an arrow
     * chosen from expanded. Tapping the count view, not the whole row, toggles the group.
     */
    private fun bindGroupHeader(injector: IViewInjector, group: PickerGroupBean) {
        injector.text(R.id.group_title, group.name)
        injector.text(
            R.id.count_tv,
            if (group.selectedKeys.isEmpty()) "" else String.format(
                getString(R.string.stock_picker_select_count),
                group.selectedKeys.size
            )
        )
        injector.findViewById<TextView>(R.id.count_tv)
            .setCompoundDrawablesWithIntrinsicBounds(
                0,
                0,
                if (group.expanded) R.drawable.ic_market_arrow_down else R.drawable.ic_market_arrow_up,
                0
            )

        injector.findViewById<TextView>(R.id.count_tv).setOnClickListener {
            onGroupToggle(group)
        }
    }

    /**
     * Binds a parameter cell, which is marked selected only when selectedValues has at least one
     * entry. Selected cells shrink the name to 12sp on one line and show the formatted choice and
     * a delete icon. Otherwise the name uses 14sp over up to two lines. queryStockCount and
     * removeItem test selectedValues only for null.
     */
    private fun bindItemView(injector: IViewInjector, item: PickerItemBean) {
        val selected = !item.selectedValues.isNullOrEmpty()
        injector.selected(R.id.vItemContent, selected)
        injector.findViewById<TextView>(R.id.tv_parameter_name).apply {
            text = item.name
            textSize = if (selected) 12f else 14f
            // Auto-size lets the name shrink from the chosen size down to 10sp in 1sp steps when
            // it does not fit.
            TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(
                this,
                10,
                if (selected) 12 else 14,
                1,
                TypedValue.COMPLEX_UNIT_SP
            )
            isSelected = selected
            maxLines = if (!selected) {
                2
            } else {
                1
            }
        }
        injector.visibility(R.id.tvSelectedContent, if (selected) View.VISIBLE else View.GONE)
        injector.text(R.id.tvSelectedContent, if (selected) PickerFormatter.formatSelection(item) else "")
        injector.selected(R.id.tvSelectedContent, selected)
        injector.visibility(R.id.ivDelete, if (selected) View.VISIBLE else View.GONE)
        // Tapping the cell reopens its editor with the stored choice, and the delete icon clears
        // it.
        injector.findViewById<View>(R.id.vItemContent).setOnClickListener {
            openPicker(item)
        }
        injector.findViewById<View>(R.id.ivDelete).setOnClickListener {
            removeItem(item)
        }
    }

    /**
     * Walks pickerItems in order. The header of the item's group drops item.key from its
     * selectedKeys, and the walk stops at the match.
     */
    private fun removeItem(item: PickerItemBean) {
        for (check in pickerItems) {
            if (check is PickerItemBean && check.groupKey == item.groupKey && check.key == item.key) {
                check.selectedValues = null
                pickerAdapter.notifyDataSetChanged()
                break
            } else if (check is PickerGroupBean && check.key == item.groupKey) {
                check.selectedKeys.remove(item.key)
            }
        }
        // The matching panel row is removed too, so an open panel stays in step with the list.
        selectedItems.find { it.groupKey == item.groupKey && it.key == item.key }?.let {
            selectedItems.remove(it)
            selectedAdapter.updateData(selectedItems)
        }
        // When nothing is chosen anywhere, no count request is sent: the summary resets, groups
        // become null and confirm is disabled. Otherwise the count reruns with the remaining
        // choices.
        if (selectedItems.isEmpty() && pickerItems.filterIsInstance<PickerItemBean>()
                .count { it.selectedValues != null } == 0
        ) {
            updateSummary(0, 0)
            queryRequest.groups = null
            updateConfirmEnabled()
        } else {
            queryStockCount()
        }
    }

    /**
     * Routes a tapped item to its editor. The industry item always uses IndustrySelectDialog,
     * whatever its queryType. Other items get the single-choice dialog or the two-wheel dialog by
     * queryType, and any other value opens nothing. The header is found by groupKey because the
     * dialogs record the choice there.
     */
    private fun openPicker(item: PickerItemBean) {
        val pickerGroupBean = pickerItems.findLast { it is PickerGroupBean && it.key == item.groupKey } as PickerGroupBean
        if (item.key == "industry") {
            val dialog = IndustrySelectDialog()
            @Suppress("UNCHECKED_CAST")
            dialog.setOnConfirmListener { ac -> applyIndustryList(ac as List<Industry>?) }
            val ep = pickerItems.findLast {
                it is PickerItemBean && "industry" == it.key
            } as? PickerItemBean
            // Current industries are passed back as Industry objects rebuilt from the stored value
            // and name, so the dialog can show them as chosen. With no stored selection the entry
            // is null.
            dialog.arguments = bundleOf(
                "KEY_MARKET" to market,
                "KEY_INDUSTRY_CODE" to ep?.selectedValues?.getOrNull(0)
                    ?.list?.let { values ->
                        values.map { value ->
                            Industry().apply {
                                code = value.value
                                name = value.name
                                pinyin = ""
                            }
                        }
                    }
            )
            dialog.show(childFragmentManager, "IndustrySelectDialog")
            return
        }
        when (item.queryType) {
            ItemsBean.QUERY_TYPE_EXACT, ItemsBean.UNIT_TYPE_RANGE -> {
                showSingleDialog(
                    item.name,
                    item.queryValueList?.getOrNull(0)?.list,
                    item,
                    pickerGroupBean
                )
            }

            ItemsBean.UNIT_TYPE_MULTI -> {
                showMultiStageDialog(
                    item.name,
                    item.queryValueList?.getOrNull(0)?.list,
                    item.queryValueList?.getOrNull(1)?.list,
                    item,
                    pickerGroupBean
                )
            }
        }
    }

    /**
     * Shows one option list for epg; with a null or empty list the dialog is shown unconfigured.
     * Confirm stores the chosen option as epg's only value, while choosing the custom option hands
     * over to showCustomInputDialog.
     */
    private fun showSingleDialog(
        pTitle: String,
        epl: List<QueryValueItemBean>?,
        epg: PickerItemBean,
        pickerGroupBean: PickerGroupBean
    ): YXDialog {
        val dialog = YXDialog.newBuilder(mActivity)
            .contentLayout(R.layout.bottom_picker_single)
            .cancelable(true)
            .build()
        if (epl.isNullOrEmpty()) {
            dialog.show()
            return dialog
        }
        dialog.window?.attributes.apply {
            this?.width = WindowManager.LayoutParams.MATCH_PARENT
            this?.windowAnimations = R.style.bottom_picker_anim_style
        }
        dialog.window?.setGravity(Gravity.BOTTOM)
        (dialog.findViewById<View>(R.id.title_tv) as TextView).text = pTitle
        dialog.findViewById<RecyclerView>(R.id.recyclerView).apply {
            layoutManager = LinearLayoutManager(mActivity)
        }
        // Index of the option the confirm button will apply; -1 means none, so confirm only closes
        // the dialog.
        var selectedIndex = -1
        // The first value of the current choice, captured once when the dialog opens and not
        // updated by taps.
        val selected =
            epg.selectedValues?.getOrNull(0)?.list?.getOrNull(0)
        // Without a previous choice the first option is preselected
        epl.forEachIndexed { index, ep ->
            ep.isSelected = ep.key == selected?.key || (selected == null && index == 0)
            // With a previous choice whose key is not in epl, no option is marked and
            // selectedIndex stays -1.
            if (ep.isSelected) {
                selectedIndex = index
            }
        }
        // The adapter gets a copy of the list, but the QueryValueItemBean objects are shared, so
        // isSelected flags set here remain on the item's queryValueList.
        val adapter = StockPickerItemsAdapter(ArrayList(epl))
        adapter.setPickerItem(epg)
        adapter.setOnItemClickListener { _, _, position ->
            selectedIndex = position
            val ep = adapter.data[position]
            // Switching to custom from another stored choice closes this dialog and opens the
            // range input. If custom is already the stored choice, tapping it only marks it, so
            // confirm keeps the stored range.
            if (selected?.key != "custom" && ep.key == "custom") {
                dialog.dismiss()
                showCustomInputDialog(pTitle, ep, epg, pickerGroupBean)
            } else {
                adapter.data.forEach {
                    it.isSelected = it.key == ep.key
                    adapter.notifyItemRangeChanged(0, adapter.data.size)
                }
            }
        }
        // The edit view inside a row always opens the range input for that row's option, even when
        // custom is already stored, so a stored range can be changed.
        adapter.addChildClickViewIds(R.id.tvEdit)
        adapter.setOnItemChildClickListener { _, view, position ->
            if (view.id == R.id.tvEdit) {
                dialog.dismiss()
                showCustomInputDialog(pTitle, adapter.data[position], epg, pickerGroupBean)
            }
        }
        dialog.findViewById<RecyclerView>(R.id.recyclerView).itemAnimator = null
        dialog.findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter
        dialog.findViewById<View>(R.id.action_btn).setOnClickListener {
            // The range check also covers the -1 start value.
            if (selectedIndex in 0..<adapter.data.size) {
                val ep = adapter.data[selectedIndex]
                // For custom, showCustomInputDialog has already stored the range, so only the
                // header key is recorded here and selectedValues is left untouched.
                if (ep.key == "custom") {
                    pickerGroupBean.selectedKeys.add(epg.key)
                    dialog.dismiss()
                    queryStockCount()
                    return@setOnClickListener
                }
                // Any other option becomes the single value, replacing an earlier custom range.
                val queryValueList = QueryValueListBean()
                queryValueList.list = mutableListOf(ep)
                epg.selectedValues = mutableListOf(queryValueList)
                pickerGroupBean.selectedKeys.add(epg.key)
                dialog.dismiss()
                pickerAdapter.notifyDataSetChanged()
                queryStockCount()
            } else {
                dialog.dismiss()
            }
        }
        dialog.show()
        return dialog
    }

    /**
     * Two wheel pickers fed by the first two value lists of the item; confirm stores one value
     * from each wheel as selectedValues entries 0 and 1. If either list is null, the dialog is
     * built and returned without being shown.
     */
    private fun showMultiStageDialog(
        pTitle: String,
        epl1: List<QueryValueItemBean>?,
        epl2: List<QueryValueItemBean>?,
        epg: PickerItemBean,
        pickerGroupBean: PickerGroupBean
    ): YXDialog {
        val dialog = YXDialog.newBuilder(mActivity)
            .contentLayout(R.layout.bottom_picker_multistage)
            .cancelable(true)
            .build()
        if (epl1 == null || epl2 == null) return dialog
        dialog.window!!.attributes.apply {
            width = WindowManager.LayoutParams.MATCH_PARENT
            windowAnimations = R.style.bottom_picker_anim_style
        }
        dialog.window!!.setGravity(Gravity.BOTTOM)
        dialog.findViewById<TextView>(R.id.title_tv).text = pTitle
        val recyclerView1 = dialog.findViewById<LoopView>(R.id.loop_view_1)
        recyclerView1.setCenterTextColor(ResUtils.getColor(R.color.textColorDefault))
        recyclerView1.setItems(epl1.map { it.name })
        // Each wheel starts at the stored value of its stage, matched by key.
        epg.selectedValues?.getOrNull(0)?.list?.getOrNull(0)?.let { selectedValue ->
            recyclerView1.setCurrentPosition(epl1.indexOfFirst { it.key == selectedValue.key })
        }
        val recyclerView2 = dialog.findViewById<LoopView>(R.id.loop_view_2)
        recyclerView2.setCenterTextColor(ResUtils.getColor(R.color.textColorDefault))
        recyclerView2.setItems(epl2.map { it.name })
        epg.selectedValues?.getOrNull(1)?.list?.getOrNull(0)?.let { selectedValue2 ->
            recyclerView2.setCurrentPosition(epl2.indexOfFirst { it.key == selectedValue2.key })
        }
        dialog.findViewById<View>(R.id.action_btn).setOnClickListener {
            // A wheel index outside its list drops that stage, so selectedValues may end up with
            // one entry or none. Even an empty list is non-null and counts as chosen in
            // queryStockCount.
            val qvlList = ArrayList<QueryValueListBean>()
            epl1.getOrNull(recyclerView1.selectedItem)?.let {
                qvlList.add(QueryValueListBean().apply { list = mutableListOf(it) })
            }
            epl2.getOrNull(recyclerView2.selectedItem)?.let {
                qvlList.add(QueryValueListBean().apply { list = mutableListOf(it) })

            }
            pickerGroupBean.selectedKeys.add(epg.key)
            dialog.dismiss()
            epg.selectedValues = qvlList
            pickerAdapter.notifyDataSetChanged()
            queryStockCount()
        }
        dialog.show()
        return dialog
    }

    /**
     * Rebuilds queryRequest.groups from pickerItems, asks the server only for the match count, and
     * shows the item and match counts in the summary. Example: header A with a1 chosen and a2 not,
     * then header B with nothing chosen, gives groups [A with a1] and one chosen item.
     */
    private fun queryStockCount() {
        queryRequest.apply {
            queryRequest.market = this@StockPickerFragment.market
            queryRequest.justCount = true
            // Collect the chosen items per group; groups without a chosen item are left out
            queryRequest.groups = mutableListOf<GroupsBean>().also {
                // lastGroup collects items until the next header. It is added to the result only
                // if it has items, both when a new header starts and after the loop.
                var lastGroup: GroupsBean? = null
                pickerItems.forEach { item ->
                    if (item is PickerGroupBean) {
                        lastGroup?.takeIf { group -> group.items.isNotEmpty() }?.let { group ->
                            it.add(group)
                        }
                        lastGroup = GroupsBean().apply {
                            key = item.key
                            name = item.name
                            items = mutableListOf()
                        }
                    } else if (item is PickerItemBean) {
                        // Null means not chosen; a chosen item is sent with its chosen values, not
                        // the full option list.
                        if (item.selectedValues != null) {
                            ItemsBean().apply {
                                key = item.key
                                name = item.name
                                queryType = item.queryType
                                queryValueList = mutableListOf()
                                queryValueList = item.selectedValues
                                unitType = item.unitType
                            }.also {
                                lastGroup?.items?.add(it)
                            }
                        }
                    }
                }
                lastGroup?.takeIf { group -> group.items.isNotEmpty() }?.let { group ->
                    it.add(group)
                }
            }
            // Always restrict the query to Stock Connect stocks in this mode
            if (zhtOnly) {
                queryRequest.groups.find { it.key == "range" }?.also {
                    // If the range group exists but lacks hsschk, the template's hsschk item is
                    // appended. If no range group exists, the whole template is added, which makes
                    // groups non-empty, so confirm stays enabled in this mode.
                    it.items.find { it.key == "hsschk" } ?: it.items?.add(
                        rangeGroup?.items?.find { it.key == "hsschk" }
                    )
                } ?: queryRequest.groups.add(rangeGroup)
            }
        }
        // Refreshed right after groups are rebuilt, before the response arrives.
        updateConfirmEnabled()
        // Cancels the previous count so only the newest request can update the summary.
        disposable?.dispose()
        loader.query(queryRequest)
            .compose(bindToLifecycle())
            .filter { it.isSuccess }
            .subscribe(object : NextObserver<BaseResponse<QueryResponse>>() {
                override fun onNext(data: BaseResponse<QueryResponse>) {
                    super.onNext(data)
                    val response = data.data ?: return
                    // md sums item counts over all groups; groups of 2 and 1 items give 3. Zero
                    // means nothing to report, so the summary is left alone.
                    val md = queryRequest.groups?.run { foldRight(0) { fo, acc -> acc + fo.items.size } } ?: 0
                    if (md == 0) {
                        return
                    }
                    // The implicit Stock Connect item is not counted as a user selection
                    if (zhtOnly) {
                        queryRequest.groups
                            .flatMap { it.items }
                            .find { it.key == "hsschk" }?.also {
                                // hsschk was hidden from the list at load in this mode, so any
                                // hsschk here comes from the template. One user item plus hsschk
                                // gives md 2, shown as 1.
                                updateSummary(md - 1, response.count)
                                return
                            }
                    }
                    updateSummary(md, response.count)
                }

                override fun onSubscribe(d: Disposable) {
                    super.onSubscribe(d)
                    disposable = d
                }
            })
    }

    /**
     * Gates the result page. Without a login it starts the login screen, and a successful login
     * re-enters here through onActivityResult. Permission level 0 offers a web upgrade page, level
     * 1 the quotes page, and any other level opens the results.
     */
    private fun onAddClick() {
        if (!SingleManager.getUserInfo().isLogin) {
            startActivityForResult(
                Intent(mActivity, LoginActivity::class.java),
                REQUEST_LOGIN
            )
        } else if (SingleManager.getUserInfo().getQuotePermission(market) == 0) {
            YXDialog.newBuilder(mActivity)
                .title("")
                .message(ResUtils.getString(R.string.stock_picker_level))
                .confirmText(ResUtils.getString(R.string.upgrade_now_1))
                .onConfirm {
                    CommonWebViewActivity.start(
                        context,
                        "",
                        HttpDomainPath.buildWebUrl("/transaction/marketing/quotes.html#/index")
                    )
                }
                .cancelText(ResUtils.getString(R.string.cancel))
                .messageGravity(Gravity.START)
                .build()
                .show()
        } else if (SingleManager.getUserInfo().getQuotePermission(market) == 1) {
            YXDialog.newBuilder(mActivity)
                .title("")
                .message(ResUtils.getString(R.string.stock_picker_level_bmp))
                .confirmText(ResUtils.getString(R.string.upgrade_now_1))
                .onConfirm {
                    openPermissionPage()
                }
                .cancelText(ResUtils.getString(R.string.cancel))
                .messageGravity(Gravity.START)
                .build()
                .show()
        } else {
            openResultPage()
        }
    }

    private fun openPermissionPage() {
        MarketUiUtils.openQuotesPage(mActivity)
    }

    /**
     * Passes a copy of the current groups with the picker id, name and market; confirm is enabled
     * only while groups is non-empty.
     */
    private fun openResultPage() {
        StockPickResultActivity.start(
            mActivity, ArrayList(queryRequest.groups),
            pickerId, pickerName, market, true
        )
    }

    /**
     * Opens or closes the selection panel. Opening rebuilds selectedItems from pickerItems, taking
     * each row's groupKey from the last header seen, and matches the panel grid's width to the
     * picker list.
     */
    private fun togglePanel() {
        if (mViewBinding.layoutSelected.root.visibility == View.VISIBLE) {
            collapsePanel()
            return
        }

        // show panel
        mViewBinding.tvSummary
            .setCompoundDrawablesWithIntrinsicBounds(
                0, 0,
                R.drawable.arrow_down, 0
            )
        mViewBinding.layoutSelected.root.visibility = View.VISIBLE
        mViewBinding.layoutSelected.vCollapse.setOnClickListener {
            collapsePanel()
        }
        mViewBinding.layoutSelected.tvClear.setOnClickListener {
            clearSelection()
        }
        selectedItems.apply {
            clear()
            var currentGroup: PickerGroupBean? = null
            pickerItems.forEach { item ->
                if (item is PickerGroupBean) {
                    currentGroup = item
                } else if (item is PickerItemBean && item.selectedValues != null) {
                    add(
                        SelectedItemBean(
                            currentGroup?.key ?: "", item.key, item.name,
                            PickerFormatter.formatSelection(item)
                        )
                    )
                }
            }
        }
        updateSelectedCount()
        mViewBinding.layoutSelected.rvSelected.layoutParams.width = mViewBinding.rvPicker.width
        mViewBinding.layoutSelected.rvSelected.layoutManager = GridLayoutManager(mActivity, 3)
        selectedAdapter.updateData(selectedItems)
    }

    /**
     * Resets every header and item, empties and hides the panel, and nulls groups without sending
     * a query, which disables confirm.
     */
    private fun clearSelection() {
        pickerItems.forEach { item ->
            if (item is PickerGroupBean) {
                item.selectedKeys.clear()
            } else if (item is PickerItemBean) {
                item.selectedValues = null
            }
        }
        selectedItems.clear()
        selectedAdapter.notifyDataSetChanged()
        pickerAdapter.notifyDataSetChanged()
        updateSummary(0, 0)
        queryRequest.groups = null
        // INVISIBLE keeps the layout space. togglePanel only checks for VISIBLE, so the next tap
        // reopens the panel.
        mViewBinding.layoutSelected.root.visibility = View.INVISIBLE
        updateConfirmEnabled()
    }

    private fun collapsePanel() {
        mViewBinding.layoutSelected.root.visibility = View.INVISIBLE
        mViewBinding.tvSummary
            .setCompoundDrawablesWithIntrinsicBounds(
                0, 0,
                R.drawable.arrow_up, 0
            )
    }

    /**
     * Binds a panel row: tapping it reopens the item's editor, and its delete icon removes the
     * choice.
     */
    private fun bindSelectedItem(injector: IViewInjector, item: SelectedItemBean) {
        injector.text(R.id.tvName, item.name)
        injector.text(R.id.tvSelectedContent, item.content)
        injector.findViewById<View>(R.id.ivDelete).setOnClickListener {
            removeSelected(item)
        }
        injector.findViewById<View>(R.id.vItemContent).setOnClickListener {
            onSelectedItemClick(item)
        }
    }

    /**
     * Removes a panel row and clears the matching item and header key. Unlike removeItem, it
     * decides whether to skip the count from selectedItems alone.
     */
    private fun removeSelected(item: SelectedItemBean) {
        selectedItems.remove(item)
        selectedAdapter.updateData(selectedItems)
        pickerItems.forEach { check ->
            if (check is PickerGroupBean && check.key == item.groupKey) {
                check.selectedKeys.remove(item.key)
            } else if (check is PickerItemBean && check.groupKey == item.groupKey && check.key == item.key) {
                check.selectedValues = null
            }
        }
        pickerAdapter.notifyDataSetChanged()
        updateSelectedCount()
        if (selectedItems.isEmpty()) {
            updateSummary(0, 0)
            queryRequest.groups = null
            updateConfirmEnabled()
        } else {
            queryStockCount()
        }
    }

    /**
     * Finds the item behind a panel row and opens its editor, then collapses the panel whether or
     * not the item was found.
     */
    private fun onSelectedItemClick(item: SelectedItemBean) {
        val param = pickerItems.findLast {
            it is PickerItemBean && it.groupKey == item.groupKey && it.key == item.key
        } as? PickerItemBean
        if (param != null) {
            openPicker(param)
        }
        collapsePanel()
    }

    /**
     * Confirm is enabled exactly when the request has at least one group; callers must refresh it
     * after changing queryRequest.groups.
     */
    private fun updateConfirmEnabled() {
        val hasGroups = !queryRequest.groups.isNullOrEmpty()
        mViewBinding.tvConfirm.isEnabled = hasGroups
    }

    private fun updateSelectedCount() {
        mViewBinding.layoutSelected.tvSelectedCount.text =
            ResUtils.formatString(R.string.selected_item_d, selectedItems.size)
    }

    private fun setupRecycler() {
        // The decoration receives visibleItems itself, so it sees later changes to that list.
        mViewBinding.rvPicker.addItemDecoration(PickerDecoration(visibleItems))
        val layoutManager = GridLayoutManager(mActivity, 3)
        // Parameter items take one column, group titles the whole row
        layoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            // Parameter items take one of the three columns and every other entry spans the full
            // row; out-of-range positions also get 3.
            override fun getSpanSize(position: Int): Int {
                return if (visibleItems.getOrNull(position) is PickerItemBean) {
                    1
                } else {
                    3
                }
            }
        }
        mViewBinding.rvPicker.layoutManager = layoutManager
    }

    /**
     * Stores the industries as the selection of the industry item in the range group and records
     * that key in the header. A null or empty list returns early, so it cannot clear an earlier
     * industry choice. Each value carries the code as value plus the name, with no key.
     */
    private fun applyIndustryList(industries: List<Industry>?) {
        if (industries.isNullOrEmpty()) {
            return
        }
        pickerItems.forEach { item ->
            if (item is PickerGroupBean && item.key == "range") {
                item.selectedKeys.add("industry")
            } else if (item is PickerItemBean && item.groupKey == "range" && item.key == "industry") {
                item.selectedValues = mutableListOf(
                    QueryValueListBean().apply {
                        list = industries.map {
                            QueryValueItemBean().apply {
                                value = it.code
                                name = it.name
                            }
                        }
                    }
                )
            }
        }
        pickerAdapter.notifyDataSetChanged()
        queryStockCount()
    }

    /**
     * Industry results arrive here as a parcelable list under KEY_INDUSTRY_CODE, or through the
     * dialog listener; both end in applyIndustryList. A successful login retries the confirm
     * action.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == REQUEST_INDUSTRY && resultCode == Activity.RESULT_OK) {
            data?.getParcelableArrayListExtra<Industry>("KEY_INDUSTRY_CODE")?.let {
                applyIndustryList(it)
            }
            return
        }
        if (requestCode == REQUEST_LOGIN && resultCode == Activity.RESULT_OK) {
            onAddClick()
        }
    }

    companion object Factory {
        /**
         * Writes the argument keys that the lazy properties read. The market key is lowercase
         * key_market while the others are upper case, so both sides must change together. A null
         * pickerName is read back as an empty string.
         */
        fun newInstance(
            market: String = "hk",
            groups: ArrayList<GroupsBean>? = null,
            pickerId: Int = 0,
            pickerName: String? = null
        ): StockPickerFragment {

            return StockPickerFragment().also {
                it.arguments = Bundle().apply {
                    putString("key_market", market)
                    putParcelableArrayList("KEY_GROUPS", groups)
                    putInt("KEY_PICKER_ID", pickerId)
                    putString("KEY_PICKER_NAME", pickerName)
                }
            }

        }
    }
}
