/*
 * Shows an "all functions" screen built from one editable home grid and six category grids, and
 * lets the user pick which functions appear on the home bar. Function data comes from
 * HomeFunctionModel. The home grid's adapter holds both the edit-mode flag and the current
 * selection, and every grid reads that shared state when it binds. Add and remove icons act on the
 * home adapter and then rebind the category grids. Leaving edit mode either saves the home order
 * through the model or reloads it, depending on whether the user cancelled.
 */
package com.fentalor.stock.module.trade.hold

import android.content.Context
import android.content.Intent
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.view.isVisible
import androidx.recyclerview.widget.GridLayoutManager
import com.bumptech.glide.Glide
import com.fentalor.stock.R
import com.fentalor.stock.bean.ISortIconLabel
import com.fentalor.stock.databinding.ActivityMoreFunctionsBinding
import com.fentalor.stock.module.trade.api.response.SystemConfigOtherResponse
import com.fentalor.stock.module.trade.hold.adapter.MoreFunctionAdapter
import com.fentalor.stock.module.trade.hold.model.HomeFunctionModel
import com.fentalor.stock.utils.ResUtils.getTopString
import com.fentalor.stock.utils.setLeftMarginPx
import com.fentalor.stock.utils.tip.Tip
import com.fentalor.stock.views.recycler.SlimAdapter
import com.yx.basic.base.BaseBindActivity
import com.yx.basic.utils.SkinUtil
import jump.AppJumpHelper
import operation.OperationItem

class MoreActivity : BaseBindActivity<ActivityMoreFunctionsBinding>() {

    /**
     * Read once in initBaseData. The lazy viewModel captures this value on first access, so it
     * must be set before anything touches viewModel. If it is null, the model falls back to "hk".
     */
    var market: String? = null
        private set

    override fun initBaseData() {
        super.initBaseData()
        market = intent.getStringExtra(KEY_MARKET)
    }

    /**
     * Snapshot of the model's sorted functions, taken on first use. Each bind*Section method
     * filters this list by category range.
     */
    private val functions by lazy(LazyThreadSafetyMode.NONE) {
        viewModel.sortedStockFunctions
    }

    /**
     * The home-bar adapter, created with hasTitle true. Its edit state answers isEditMode() for
     * the whole screen, and its data is the selection that containsItem checks.
     */
    private val adapter by lazy {
        createAdapter(true)
    }

    override fun initBaseView() {
        super.initBaseView()
        mViewBinding.sci.let {
            it.setLeftViewOnClickListener {
                finish()
            }
            it.setTitle(getTopString(R.string.all_functions))
            it.rightView.setText(R.string.edit)
            it.rightView.setOnClickListener {
                // The right button toggles edit mode. Pressing it while editing (its label is then
                // "complete") leaves with isCancel false, which saves changes.
                setEditMode(!isEditMode(), false)
            }
            it.leftRightView
                .setLeftMarginPx(it.resources.getDimensionPixelSize(R.dimen.common_margin))
            it.leftRightView.setTextColor(
                ContextCompat.getColor(
                    it.context, R.color.textColorThird
                )
            )
            // This view is visible only in edit mode, where it reads "cancel". It leaves edit mode
            // and discards changes.
            it.leftRightView.setOnClickListener {
                setEditMode(false, true)
            }
        }
        // 首页功能栏
        (mViewBinding.vuq.itemAnimator)?.removeDuration = 0
        // Uses five columns. FunLayoutManager makes the header at position 0 span the whole row.
        mViewBinding.vuq.layoutManager = FunLayoutManager(this, 5)
        adapter.setHasStableIds(true)
        mViewBinding.vuq.adapter = adapter
        // Attaches the adapter's touch helper so home items can be dragged to reorder them.
        adapter.touchHelper.attachToRecyclerView(mViewBinding.vuq)
        // The list has the shape [header string, function, function, ...]. The header is added
        // only when functions exist, so an empty result clears the grid, header included.
        viewModel.functionsLiveData.observe(this) { functions ->
            val ls = ArrayList<Any>()
            if (!functions.isNullOrEmpty()) {
                ls.add(getTopString(R.string.home_function)) // 首页功能栏
                ls.addAll(functions)
            }
            adapter.updateData(ls)
        }
        val recyclers = arrayOf(
            mViewBinding.cdo,    // 交易
            mViewBinding.vcz,// 基金
            mViewBinding.vjv,// 股票
            mViewBinding.suk,  // 证券账户
            mViewBinding.ose,       // 权益
            mViewBinding.uay,// 更多功能
        )
        // Each category grid gets four columns and an adapter with hasTitle false. These adapters
        // only offer add icons and never show the edit description.
        for (i in 0 until 6) {
            recyclers[i].let {
                val lm = FunLayoutManager(this, 4)
                it.layoutManager = lm
                it.adapter = createAdapter(false)
            }
        }
        refreshFunctions()
        bindTradeSection()
        bindFundSection()
        bindStockSection()
        bindAccountSection()
        bindEquitySection()
        observeSelected()
    }

    /**
     * Position 0 takes spanCount cells and every other position takes one. With spanCount 4, the
     * header fills the first row and functions run four per row after it. This relies on position
     * 0 always being the header.
     */
    class FunLayoutManager(context: Context, spanCount: Int) :
        GridLayoutManager(context, spanCount) {
        init {
            spanSizeLookup = object : SpanSizeLookup() {
                override fun getSpanSize(position: Int): Int {
                    return if (position > 0) {
                        1
                    } else {
                        spanCount
                    }
                }
            }
        }
    }

    /**
     * isEdit picks the mode to enter. isCancel matters only when leaving edit mode with changes:
     * true reloads the saved order, false saves the adapter's current data.
     */
    private fun setEditMode(isEdit: Boolean, isCancel: Boolean) {
        viewModel.setDisabled(isEdit)
        val recyclers = arrayOf(
            mViewBinding.cdo, mViewBinding.vcz, mViewBinding.vjv,
            mViewBinding.suk, mViewBinding.ose, mViewBinding.uay
        )
        for (i in 0 until 6) {
            (recyclers[i].adapter as MoreFunctionAdapter).setEditState(
                isEdit
            )
        }
        // Read before the adapter's edit mode is switched below. Example trace: leaving with
        // changes and isCancel false calls setEditMode(false, true), then saveHomeSortOrder. With
        // isCancel true it calls setEditMode(false, false), then refreshFunctions.
        val changed = adapter.isChanged()
        mViewBinding.sci.let {
            if (isEdit) {
                it.rightView.setText(R.string.complete)
                it.leftView.isVisible = false
                it.leftRightView.isVisible = true
                it.leftRightView.setText(R.string.cancel)
                adapter.setEditMode(true, true)
            } else {
                it.rightView.setText(R.string.edit)
                it.leftView.isVisible = true
                it.leftRightView.isVisible = false
                if (!changed) {
                    adapter.setEditMode(false, true)
                } else {
                    adapter.setEditMode(false, isCancel.not())
                    if (isCancel) {
                        refreshFunctions()
                    } else {
                        viewModel.saveHomeSortOrder(adapter.data)
                    }
                }
            }
        }
    }

    private fun removeItem(label: ISortIconLabel) {
        // itemCount includes the header row, so a count of 2 means a single function is left.
        // Removal is refused so the home bar keeps at least one function.
        if (adapter.itemCount <= 2) {
            Tip.showShortToast(getString(R.string.at_least_to_add_1))
            return
        }
        adapter.remove(label)
        val recyclers = arrayOf(
            mViewBinding.cdo,    // 交易
            mViewBinding.vcz,// 基金
            mViewBinding.vjv,// 股票
            mViewBinding.suk,  // 证券账户
            mViewBinding.ose,       // 权益
            mViewBinding.uay,// 更多功能
        )
        // Rebinds every category grid so each add/remove icon matches the new home list. The loop
        // stops at the first grid whose adapter is not a MoreFunctionAdapter.
        for (i in 0 until 6) {
            (recyclers[i].adapter as? MoreFunctionAdapter)?.let {
                it.notifyItemRangeChanged(0, it.itemCount)
            } ?: break

        }
    }

    private fun addItem(label: ISortIconLabel) {
        // With the header counted, 10 rows means 9 functions already selected, which is the limit.
        if (adapter.itemCount >= 10) {
            Tip.showShortToast(getString(R.string.up_to_9_can_be_added))
            return
        }
        adapter.add(label)
        val recyclers = arrayOf(
            mViewBinding.cdo,    // 交易
            mViewBinding.vcz,// 基金
            mViewBinding.vjv,// 股票
            mViewBinding.suk,  // 证券账户
            mViewBinding.ose,       // 权益
            mViewBinding.uay,// 更多功能
        )
        for (i in 0 until 6) {
            (recyclers[i].adapter as? MoreFunctionAdapter)?.let {
                it.notifyItemRangeChanged(0, it.itemCount)
            } ?: break
        }
    }

    /**
     * Matches by itemId, not by identity. Header strings in the data fail the ISortIconLabel check
     * and are skipped.
     */
    private fun containsItem(label: ISortIconLabel): Boolean {
        val data = adapter.data
        for (i in data) {
            if (i is ISortIconLabel && i.itemId == label.itemId) {
                return true
            }
        }
        return false
    }

    /**
     * In edit mode the home grid shows the icon on every item (always a remove icon there).
     * Category grids show it only for items not yet selected (add icon). Outside edit mode the
     * icon is hidden.
     */
    private fun bindEditIcon(imageView: ImageView, item: ISortIconLabel, hasTitle: Boolean) {
        val containsItem = containsItem(item)
        if (isEditMode() && (hasTitle || !containsItem)) {
            imageView.isVisible = true
        } else {
            imageView.isVisible = false
        }
        imageView.setImageResource(
            if (containsItem) R.drawable.icon_remove else R.drawable.icon_add
        )
        // Re-checks membership when clicked rather than reusing containsItem. The selection may
        // have changed since this row was bound.
        imageView.setOnClickListener {
            if (containsItem(item)) {
                removeItem(item)
            } else {
                addItem(item)
            }
        }
    }

    /**
     * Registers three row types: String headers, OperationItem entries with local icon resources,
     * and MoreFunction entries whose logos load from a URL. hasTitle marks the home-bar adapter
     * and is passed through to setEditable and to the binders.
     */
    private fun createAdapter(hasTitle: Boolean): MoreFunctionAdapter {
        return SlimAdapter.create(MoreFunctionAdapter::class.java).setEditable(hasTitle)
            .register(
                R.layout.item_more_title, String::class.java
            ) { item, injector ->
                injector.text(R.id.tv_title, item)

                injector.findViewById<TextView>(R.id.tvDesc).apply {
                    // The header's description line appears only on the home grid while editing.
                    if (hasTitle && isEditMode()) {
                        isVisible = true
                    } else {
                        isVisible = false
                    }
                }
            }.register(R.layout.item_operation, OperationItem::class.java) { item, injector ->
                val iconImageView = injector.findViewById<ImageView>(R.id.iv_img)
                val nameTextView = injector.findViewById<TextView>(R.id.tv_desc)
                iconImageView.setImageResource(item.iconRes)
                nameTextView.setText(item.title)
                // A click listener is attached only when the item supplies one.
                item.onClick?.let { click ->
                    injector.itemView().setOnClickListener(click)
                }
                val editIcon = injector.findViewById<ImageView>(R.id.ivEdit)
                bindEditIcon(editIcon, item, hasTitle)
            }
            .register(R.layout.item_operation, SystemConfigOtherResponse.MoreFunction::class.java) { item, injector ->
                val iconImageView = injector.findViewById<ImageView>(R.id.iv_img)
                val nameTextView = injector.findViewById<TextView>(R.id.tv_desc)
                val skinMode = SkinUtil.getSkinMode()
                // Skin mode 1 uses the dark logo when one is present and otherwise falls back to
                // logo. Every other mode uses logo.
                if (skinMode == 1) {
                    if (item.logoDarkMode.isNullOrEmpty()) {
                        Glide.with(iconImageView).load(item.logo)
                            .into(iconImageView)
                    } else {
                        Glide.with(iconImageView).load(item.logoDarkMode)
                            .into(iconImageView)
                    }
                } else {
                    Glide.with(iconImageView).load(item.logo)
                        .into(iconImageView)
                }
                nameTextView.setText(item.name)
                injector.itemView().setOnClickListener {
                    // Navigation is blocked while editing, so a tap doesn't leave the screen in
                    // the middle of an edit.
                    if (isEditMode()) {
                        return@setOnClickListener
                    }
                    // The browser flag wins over the native flag, and any other link opens in the
                    // in-app web page.
                    if (item.isJumpBrowser) {
                        viewModel.openBrowser(this, item.link)
                    } else if (item.isJumpNative) {
                        AppJumpHelper.jump(this, item.link)
                    } else {
                        viewModel.openWebPage(this, item.link)
                    }
                }
                val editIcon = injector.findViewById<ImageView>(R.id.ivEdit)
                bindEditIcon(editIcon, item, hasTitle)
            } as MoreFunctionAdapter
    }

    private fun isEditMode(): Boolean {
        return adapter.isEditMode()
    }

    private fun bindFundSection() {
        val ls = ArrayList<Any>()
        ls.add(getTopString(R.string.fund))
        val fundLs = ArrayList<Any>()
        functions.forEach {
            // Fund categories are 200 through 299. For example, 250 lands here and 300 goes to the
            // stock section.
            if (it.category in 200 until 300) {
                fundLs.add(it)
            }
        }
        ls.addAll(fundLs)
        // A size above 1 means at least one function follows the header. Otherwise the whole grid
        // is hidden rather than showing a lone title.
        if (ls.size > 1) {
            mViewBinding.vcz.isVisible = true
            (mViewBinding.vcz.adapter as SlimAdapter).updateData(ls)
        } else {
            mViewBinding.vcz.isVisible = false
        }
    }

    /**
     * Categories 100 through 199. Unlike the other sections, the trade grid is never hidden and
     * gets only its header when nothing matches.
     */
    private fun bindTradeSection() {
        val ls = ArrayList<Any>()
        ls.add(getTopString(R.string.trade))
        val tradeLs = ArrayList<Any>()
        functions.forEach {
            if (it.category in 100 until 200) {
                tradeLs.add(it)
            }
        }
        ls.addAll(tradeLs)
        (mViewBinding.cdo.adapter as SlimAdapter).updateData(ls)
    }

    private fun bindStockSection() {
        val ls = ArrayList<Any>()
        ls.add(getTopString(R.string.stock))
        val stockLs = ArrayList<Any>()
        functions.forEach {
            // Categories 300 through 399. Hidden when empty, like the fund section.
            if (it.category in 300 until 400) {
                stockLs.add(it)
            }
        }
        ls.addAll(stockLs)
        if (ls.size > 1) {
            mViewBinding.vjv.isVisible = true
            (mViewBinding.vjv.adapter as SlimAdapter).updateData(ls)
        } else {
            mViewBinding.vjv.isVisible = false
        }
    }

    private fun bindAccountSection() {
        val ls = ArrayList<Any>()
        ls.add(getTopString(R.string.accounts))
        val accountLs = ArrayList<Any>()
        functions.forEach {
            // Categories 400 through 499. Hidden when empty, like the fund section.
            if (it.category in 400 until 500) {
                accountLs.add(it)
            }
        }
        ls.addAll(accountLs)
        if (ls.size > 1) {
            mViewBinding.suk.isVisible = true
            (mViewBinding.suk.adapter as SlimAdapter).updateData(ls)
        } else {
            mViewBinding.suk.isVisible = false
        }
    }

    /**
     * Built on first access from market (defaulting to "hk") and the multi-asset flag passed in by
     * launch.
     */
    private val viewModel: HomeFunctionModel by lazy(mode = LazyThreadSafetyMode.NONE) {
        HomeFunctionModel(this, market ?: "hk",
            isMultiAssetPage = intent.getBooleanExtra(FROM_MULTI_ASSET_PAGE, false))
    }

    private fun bindEquitySection() {
        val ls = ArrayList<Any>()
        ls.add(getString(R.string.equity))
        val stockLs = ArrayList<Any>()
        functions.forEach {
            // Categories 500 through 599. Hidden when empty, like the fund section.
            if (it.category in 500 until 600) {
                stockLs.add(it)
            }
        }
        ls.addAll(stockLs)
        if (ls.size > 1) {
            mViewBinding.ose.isVisible = true
            (mViewBinding.ose.adapter as SlimAdapter).updateData(ls)
        } else {
            mViewBinding.ose.isVisible = false
        }
    }

    private fun observeSelected() {
        // Fills the sixth grid with server-provided sections. A null or empty result hides the
        // grid.
        viewModel.sectionsLiveData.observe(this) { items ->
            if (items.isNullOrEmpty()) {
                mViewBinding.uay.isVisible = false
            } else {
                mViewBinding.uay.isVisible = true
                (mViewBinding.uay.adapter as SlimAdapter).updateData(items)
            }
        }
        // The observer is registered before this request is issued.
        viewModel.requestMoreFunctions(false)
    }

    private fun refreshFunctions() {
        viewModel.refreshFunctions(isReset = false)
    }

    override fun onBackPressed() {
        // Back while editing acts like cancel: unsaved reordering is discarded and the screen
        // stays open.
        if (isEditMode()) {
            setEditMode(false, true)
        } else {
            super.onBackPressed()
        }
    }

    override fun onDestroy() {
        // Cancels pending model requests before the activity tears down.
        viewModel.cancelRequest()
        super.onDestroy()
    }

    companion object Launcher {
        private const val KEY_MARKET = "key_market"
        private const val FROM_MULTI_ASSET_PAGE = "FROM_MULTI_ASSET_PAGE"

        /**
         * The only entry point shown that supplies both extras read by initBaseData and viewModel.
         */
        fun launch(context: Context, market: String, fromMultiAssetPage: Boolean) {
            val intent = Intent(context, MoreActivity::class.java)
            intent.putExtra(KEY_MARKET, market)
            intent.putExtra(FROM_MULTI_ASSET_PAGE, fromMultiAssetPage)
            context.startActivity(intent)
        }
    }
}
