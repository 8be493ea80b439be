/*
 * Shows a bottom sheet where the user picks several industries of one market, filters them by name
 * or pinyin, jumps to a letter through an index bar, and gets the picks back through the confirm
 * callback. Data comes first from the NewsCachePrefs cache and is shown at once. It is then
 * refreshed from MonitorLoader using the cached per-market versions, and a newer reply is merged,
 * saved back to the cache and shown again. The full list, the visible filtered list and the
 * selection set are the shared state behind every listener. updateIndustries reads the binding, so
 * the view must be created before fetchIndustries delivers data; initViews keeps this order by
 * calling it last.
 */
package com.fentalor.stock.module.quote.stockpicker.dialog

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.os.Vibrator
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.FrameLayout
import androidx.recyclerview.widget.LinearLayoutManager
import callback.CommentSelection
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.fentalor.stock.R
import com.fentalor.stock.databinding.DialogIndustrySelectBinding
import com.fentalor.stock.model.storage.sharedpreferences.NewsCachePrefs
import com.fentalor.stock.module.quote.monitor.api.MonitorLoader
import com.fentalor.stock.module.quote.monitor.api.bean.Industry
import com.fentalor.stock.module.quote.monitor.api.response.IndusTryListResponse
import com.fentalor.stock.module.quote.stockpicker.IndustryHeaderDecoration
import com.fentalor.stock.views.recycler.SlimAdapter
import com.fentalor.stock.views.recycler.SlimInjector
import com.fentalor.stock.views.recycler.inject.IViewInjector
import com.yx.basic.common.Global
import com.yx.basic.common.SingleManager
import com.yx.basic.model.http.engine.base.BaseResponse
import com.yx.basic.utils.UIUtil
import observer.ResponseObserver
import java.util.Locale

class IndustrySelectDialog : BottomSheetDialogFragment() {

    private lateinit var binding: DialogIndustrySelectBinding

    /**
     * allIndustries holds the current market's full list, and filteredIndustries holds the rows on
     * screen. Both are cleared and refilled in place, never reassigned, so the list object handed
     * to the header decoration and the adapter stays the same.
     */
    private val allIndustries = mutableListOf<Industry>()
    private val filteredIndustries = mutableListOf<Industry>()

    private var loader = MonitorLoader()

    /**
     * Holds the industry data of every language and market, and stays null until the cache or the
     * network supplies one.
     */
    private var response: IndusTryListResponse? = null

    /**
     * Stays "hk" unless the KEY_MARKET argument is non-empty.
     */
    private var market: String = "hk"

    /**
     * Membership checks for the row icons and toggles rely on Industry's equals and hashCode.
     */
    private val selectedIndustries = HashSet<Industry>()

    private var adapter: SlimAdapter? = null

    private var onConfirm: CommentSelection? = null

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState) as BottomSheetDialog
        // Setup is deferred until the dialog is shown, when the sheet container can be looked up
        // by its id.
        dialog.setOnShowListener { setupBottomSheet(dialog, it) }
        return dialog
    }


    private fun setupBottomSheet(dialog: BottomSheetDialog, dialogInterface: DialogInterface) {
        val bottomSheet = dialog.findViewById<View>(
            com.google.android.material.R.id.design_bottom_sheet
        ) as? FrameLayout

        bottomSheet?.let {

            val behavior = BottomSheetBehavior.from(bottomSheet)

            // The sheet opens fully expanded, and skipCollapsed makes it skip the collapsed state
            // when it hides.
            behavior.state = BottomSheetBehavior.STATE_EXPANDED

            behavior.skipCollapsed = true
            // 禁用拖动
            behavior.isDraggable =  false
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = DialogIndustrySelectBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initViews()
    }

    fun setOnConfirmListener(onConfirm: CommentSelection) {
        this.onConfirm = onConfirm
    }

    private fun initViews() {
        val marketArg = arguments?.getString("KEY_MARKET")
        if (!marketArg.isNullOrEmpty()) {
            market = marketArg
        }
        // Industries passed in as arguments start out selected, so reopening the dialog keeps the
        // earlier picks.
        arguments?.getParcelableArrayList<Industry>("KEY_INDUSTRY_CODE")
            ?.let { selectedIndustries.addAll(it) }

        binding.btnConfirm.setOnClickListener {
            // The selection is copied into a list before the dialog is dismissed.
            onConfirm?.invoke(selectedIndustries.toList())
            dismiss()
        }
        binding.recyclerView.layoutManager = LinearLayoutManager(context)
        binding.recyclerView.addItemDecoration(IndustryHeaderDecoration(context, filteredIndustries))

        binding.recyclerView.layoutParams = binding.recyclerView.layoutParams.apply {
            // Fixes the list height to 60% of the window, so a 2000 px window gives a 1200 px
            // list.
            height = (UIUtil.getWindowScreenHeight(context) * 0.6).toInt()
        }

        binding.ivClear.setOnClickListener { binding.etSearch.setText("") }

        adapter = SlimAdapter.create()
            //注册列表数据
            .register<Industry>(
                R.layout.item_industry_select
            ) { industry, injector ->
                injector.text(R.id.area_code_tv, industry.name)
                injector.image(
                    R.id.state_iv,
                    if (selectedIndustries.contains(industry)) R.drawable.selected else R.drawable.rb_unchoose
                )
                injector.clicked(R.id.item_view) {
                    // add returns false when the industry is already selected, so a second tap
                    // removes it. Every row is then redrawn to refresh the icons.
                    if (!selectedIndustries.add(industry)) {
                        selectedIndustries.remove(industry)
                    }
                    adapter?.notifyDataSetChanged()
                }
            }.attachTo(binding.recyclerView)


        binding.indexBar.setOnSelectIndexItemListener { scrollToLetter(it) }

        binding.etSearch.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(
                s: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable?) {
                // Rebuilds the visible list from the full list on each edit, so deleting
                // characters widens the results again.
                filteredIndustries.clear()
                if (TextUtils.isEmpty(s)) {
                    filteredIndustries.addAll(allIndustries)
                } else {
                    for (industry in allIndustries) {
                        // The pinyin match ignores case because both sides are upper-cased with
                        // the default locale, while the name match is case-sensitive. A query of
                        // "ba" therefore matches any pinyin containing "BA".
                        if (industry.pinyin.uppercase(Locale.getDefault()).contains(
                                s.toString().uppercase(
                                    Locale.getDefault()
                                )
                            )
                            || industry.name.contains(s.toString())) {
                            filteredIndustries.add(industry)
                        }
                    }
                }
                // The empty view shows only when nothing matches, including when no data has
                // loaded yet.
                if (filteredIndustries.isEmpty()) {
                    binding.emptyView.visibility = View.VISIBLE
                } else {
                    binding.emptyView.visibility = View.GONE
                }
                adapter?.notifyDataSetChanged()
                binding.ivClear.visibility = if (s?.isNotEmpty() == true) View.VISIBLE else View.GONE
            }
        })

        binding.etSearch.setOnClickListener { // 弹出键盘
            binding.etSearch.apply {
                requestFocus()
                // Places the caret at the end of the existing text before the keyboard opens.
                setSelection(binding.etSearch.text.length)
                (this@IndustrySelectDialog.context?.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager?)?.showSoftInput(
                    this,
                    0
                )
            }
        }

        fetchIndustries()
    }

    /**
     * Index of the last row scrolled to by the index bar. It starts at 0, so a first jump to row 0
     * does not vibrate.
     */
    private var selectedIndex: Int = 0

    /**
     * Finds the first visible row whose pinyinFirst starts with the letter, ignoring case, and
     * scrolls it to the top. If no row matches, nothing happens.
     */
    private fun scrollToLetter(search: String) {
        filteredIndustries.forEachIndexed { index, industrym ->
            if (industrym.pinyinFirst.startsWith(search, true)) {
                val lm = binding.recyclerView.layoutManager as? LinearLayoutManager
                if (lm != null) {
                    lm.scrollToPositionWithOffset(index, 0)

                    // Vibrates for 30 ms only when the target row changes, so sliding over a
                    // letter that leads to the same row gives no repeated buzz.
                    if (selectedIndex != index) {
                        selectedIndex = index
                        (context?.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator?)?.apply {
                            cancel()
                            vibrate(30)
                        }
                    }
                    return
                }
            }
        }
    }

    /**
     * The first reply is taken whole. After that, a market is replaced in all three languages only
     * when the reply's cn version beats the version sent. For example, with hk cached at 3 and a
     * reply whose cn.hk is 4, hk is replaced in cn, en and tc, while hs and us stay as they were.
     */
    private fun mergeResponse(
        resposne: IndusTryListResponse,
        vHsVersion: Int,
        vUsVersion: Int,
        vHkVersion: Int
    ) {
        if (response == null) {
            response = resposne
        } else {
            if (resposne.cn.hs.version > vHsVersion) {
                response!!.cn.hs = resposne.cn.hs
                response!!.en.hs = resposne.en.hs
                response!!.tc.hs = resposne.tc.hs
            }
            if (resposne.cn.us.version > vUsVersion) {
                response!!.cn.us = resposne.cn.us
                response!!.en.us = resposne.en.us
                response!!.tc.us = resposne.tc.us
            }
            if (resposne.cn.hk.version > vHkVersion) {
                response!!.cn.hk = resposne.cn.hk
                response!!.en.hk = resposne.en.hk
                response!!.tc.hk = resposne.tc.hk
            }
        }
    }

    fun fetchIndustries() {
        // Versions stay 0 when there is no cache, so any server version above 0 counts as newer.
        var vHsVersion = 0
        var vHkVersion = 0
        var vUsVersion = 0

        // The cached copy replaces whatever response was held and is shown before the network
        // answers.
        response = NewsCachePrefs.getIndustryList()

        if (response != null) {

            updateIndustries()

            vHsVersion = response!!.getIndustryLangByLangType(Global.getAppLangType())
                .hs.version
            vHkVersion = response!!.getIndustryLangByLangType(Global.getAppLangType())
                .hk.version
            vUsVersion = response!!.getIndustryLangByLangType(Global.getAppLangType())
                .us.version
        }

        // The versions are sent with the request and compared again with the reply below.
        loader.getIndusTryList(vHsVersion, vHkVersion, vUsVersion)
            .subscribe(object : ResponseObserver<BaseResponse<IndusTryListResponse>>() {
                override fun onNext(indusTryListResponseBaseResponse: BaseResponse<IndusTryListResponse>) {
                    super.onNext(indusTryListResponseBaseResponse)
                    if (indusTryListResponseBaseResponse.isSuccess()) {
                        // A successful reply with null data is ignored.
                        val resposne = indusTryListResponseBaseResponse.data as IndusTryListResponse? ?: return
                        // Nothing is merged, saved or redrawn unless at least one market is newer
                        // than the version sent.
                        if (resposne.cn.hs.version > vHsVersion
                            || resposne.cn.hk.version > vHkVersion
                            || resposne.cn.us.version > vUsVersion
                        ) {
                            mergeResponse(resposne, vHsVersion, vUsVersion, vHkVersion)

                            // Saves the merged response, so the next fetch sends the new versions.
                            NewsCachePrefs.saveIndustryList(response)

                            updateIndustries()
                        }
                    }
                }
            })
    }

    fun updateIndustries() {

        // Returns early while there is no response yet.
        val industryLang = response?.getIndustryLangByLangType(Global.getAppLangType()) ?: return
        val industries = industryLang.getIndustriesByMarket(market)

        Log.d(TAG, "Industries = ${SingleManager.getGson().toJson(industries)}")

        allIndustries.clear()
        filteredIndustries.clear()

        allIndustries.addAll(industries!!)
        filteredIndustries.addAll(industries)
        adapter?.updateData(filteredIndustries)
        // The current search text is applied again so the rows and empty view match it.
        val query = binding.etSearch.text
        // Replacing the text with itself fires afterTextChanged. That rebuilds the visible list
        // from the new full list and updates the empty view and the clear icon.
        query.replace(0, query.length, query.toString())
    }

    companion object {
        private const val TAG = "IndustrySelectDialog"
    }
}
