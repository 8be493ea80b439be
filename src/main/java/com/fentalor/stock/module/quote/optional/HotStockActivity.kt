/*
 * Shows a grid of suggested stocks and strategies fetched through HotStockLoader, lets the user
 * toggle them, and adds the chosen ones before moving on to InitSettingActivity. The response's
 * categories are flattened into the shared items list as a title followed by stock or strategy
 * entries. That same list feeds the adapter, the item decoration, the span lookup and the selected
 * count. Tapping an entry flips its isSelected flag, rebinds that row and refreshes the add
 * button's count. Every exit path, whether load failure, skip or add, ends in openSettings, which
 * also finishes this screen.
 */
package com.fentalor.stock.module.quote.optional

import android.content.Intent
import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import collection.ListHelper
import com.fentalor.stock.R
import com.fentalor.stock.module.quote.api.HotStockLoader
import com.fentalor.stock.module.quote.api.bean.HotItem
import com.fentalor.stock.module.quote.api.bean.StockItem
import com.fentalor.stock.module.quote.api.bean.StrategyItem
import com.fentalor.stock.module.quote.api.bean.TitleItem
import com.fentalor.stock.module.quote.api.response.HotStockDtoResponse
import com.fentalor.stock.module.quote.optional.views.HotStockDecoration
import com.fentalor.stock.module.user.InitSettingActivity
import com.fentalor.stock.utils.ImageLoader
import com.fentalor.stock.utils.AdJumpHandler as MarketUiUtils
import com.fentalor.stock.utils.RecyclerStyleHelper
import com.fentalor.stock.utils.ResUtils as ResourceStrings
import com.fentalor.stock.utils.tip.Tip
import com.fentalor.stock.views.recycler.SlimAdapter
import com.fentalor.stock.views.recycler.inject.IViewInjector
import com.fentalor.stock.views.state.StateLayout
import com.yx.basic.base.BaseActivity
import com.yx.basic.common.SingleManager
import com.yx.basic.model.http.engine.base.BaseResponse
import com.yx.basic.utils.Check
import com.yx.basic.utils.SharedPrefsUtils
import com.yx.basic.utils.Utils
import com.yx.quote.domainmodel.model.Stock
import com.trello.rxlifecycle4.android.ActivityEvent
import observer.ResponseObserver
import strategy.StrategyManager

/**
 * 首次登录之出可以选择牛股
 */
class HotStockActivity : BaseActivity() {
    /**
     * Flat list of TitleItem, StockItem and StrategyItem entries, rebuilt by setCategories. The
     * adapter, HotStockDecoration and the span lookup all read it by position, and the casts to
     * HotItem in this class assume every entry is one.
     */
    val items = mutableListOf<Any>()

    private var recyclerView: RecyclerView? = null

    private var adapter: SlimAdapter? = null

    private var addButton: TextView? = null

    private var skipView: TextView? = null

    private var stateLayout: StateLayout? = null

    override fun getLayoutId(): Int = R.layout.activity_hot_stock

    override fun initBaseView() {
        super.initBaseView()
        // Skipping leaves for the settings screen without adding anything.
        skipView = findViewById<TextView>(R.id.tv_skip)?.apply {
            setOnClickListener { openSettings() }
        }
        stateLayout = findViewById<StateLayout>(R.id.layout_state)?.apply {
            // Retry after the error view: requests the categories again and switches to the
            // loading view, which the callbacks in loadHotStocks later replace with the success or
            // error view.
            setOnReloadListener {
                loadHotStocks()
                stateLayout?.showLoadingView()
            }
        }
        recyclerView = findViewById(R.id.list_view)
        RecyclerStyleHelper.apply(recyclerView)
        recyclerView?.addItemDecoration(HotStockDecoration(items))
        // Four spans per row, with each position's width taken from its HotItem.spanSize. For
        // example, six stocks at span 1 fill one row of four and a second row of two, while two
        // strategies at span 2 share one row.
        val layoutManager = GridLayoutManager(this, 4).apply {
            spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
                override fun getSpanSize(position: Int): Int {
                    return items[position].let { (it as HotItem).spanSize }
                }
            }
        }
        recyclerView?.layoutManager = layoutManager
        adapter = SlimAdapter.create()
            .register(R.layout.item_hot_stock_title, TitleItem::class.java) { data, injector -> bindTitle(data, injector) }
            .register(R.layout.item_hot_stock_stock, StockItem::class.java) { data, injector -> bindStock(data, injector) }
            .register(R.layout.item_hot_stock_strategy, StrategyItem::class.java) { data, injector ->
                bindStrategy(data, injector)
            }
            .attachTo(recyclerView)

        // The label shows the selected count and is refreshed after setCategories and on every
        // toggle.
        addButton = findViewById<TextView>(R.id.tv_add)?.apply {
            text = getString(R.string.select_ok_count, getSelectedCount())
            setOnClickListener { addSelectedStocks() }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The "first_in" preference is written false before the request starts, so it is cleared
        // whatever the request's outcome.
        SharedPrefsUtils.getTools().saveBoolean("first_in", false)
        loadHotStocks()
    }


    fun loadHotStocks() {
        // bindUntilEvent(DESTROY) disposes the subscription when the activity is destroyed, so
        // neither callback runs against a destroyed screen.
        HotStockLoader().queryHotStock().compose(bindUntilEvent(ActivityEvent.DESTROY)).subscribe(object : ResponseObserver<BaseResponse<HotStockDtoResponse>>() {
            override fun onError(e: Throwable) {
                super.onError(e)
                // A failed request shows the error view and then leaves for the settings screen,
                // so the user is moved on rather than left at the retry view.
                getStateLayout()?.showErrorView()
                openSettings()
            }

            override fun onNext(response: BaseResponse<HotStockDtoResponse>) {
                super.onNext(response)
                // An unsuccessful response, a null body and an empty or null category list are all
                // handled like a network error.
                if (!response.isSuccess || response.data == null || (response.data as HotStockDtoResponse).self_stock_category_list.isNullOrEmpty()) {
                    getStateLayout()?.showErrorView()
                    openSettings()
                    return
                }
                setCategories((response.data as HotStockDtoResponse).self_stock_category_list)
                getStateLayout()?.showSuccessView()
            }
        })
    }

    /**
     * Rebuilds items from scratch: each category adds one TitleItem followed by one entry per
     * content element, and selected == 1 in the response makes the entry preselected.
     */
    fun setCategories(list: List<HotStockDtoResponse.SelfStockCategoryListBean>) {
        items.clear()
        list.forEach { category ->
            if (Check.isEmpty(category.content_list)) {
                // A category without content adds nothing, not even its title.
                return@forEach
            }
            items.add(TitleItem(category.category_title, category.category_subtitle))
            // Stocks take one column; a strategy takes half the row, or the whole row when it is alone
            category.content_list.forEach { content ->
                if (category.category_type == 1) {
                    // category_type 1 yields stocks; any other type yields strategies.
                    items.add(StockItem(content.code, content.name, content.selected == 1, 1))
                } else {
                    if (category.content_list.size > 1) {
                        items.add(StrategyItem(content.code, content.name, content.version, content.logo_url, content.annual_return, content.selected == 1, 2))
                    } else {
                        items.add(StrategyItem(content.code, content.name, content.version, content.logo_url, content.annual_return, content.selected == 1, 4))
                    }
                }
            }
            // Pushes the list to the adapter after each non-empty category has been appended.
            adapter?.updateData(items)
        }
        // Preselected entries from the response count toward the total, so the label is refreshed
        // here.
        addButton?.text = getString(R.string.select_ok_count, getSelectedCount())
    }

    fun getStateLayout() = stateLayout

    fun getSelectedCount(): Int {
        // Counts the entries whose isSelected is true across the whole list.
        return items.sumBy { if ((it as HotItem).isSelected) 1 else 0 }
    }

    /**
     * Adds every selected strategy to StrategyManager and every selected stock to the opt-stock
     * manager, then commits and saves strategies whether or not any were added.
     */
    fun addSelectedStocks() {
        // Iterates a copy passed through ListHelper.reorder, so whatever reorder does to it stays
        // off the displayed items list.
        val listToEach = ArrayList(items)
        ListHelper.reorder(listToEach)
        var isAddedStock = false
        listToEach.forEach {
            val item = it as HotItem
            if (item is StrategyItem && item.isSelected) {
                StrategyManager.get().addStrategy(item.id, item.version)
                isAddedStock = true
            } else if (item is StockItem && item.isSelected) {
                // The stock is created from its code alone and then given the displayed name
                // before being added.
                val newStock = Stock.newStock(item.id)
                newStock.name = item.name
                SingleManager.getOptStockManager().addStock(0, newStock)
                isAddedStock = true
            }
        }
        StrategyManager.get().commitStrategies()
        StrategyManager.get().saveStrategies()
        // The tip appears only when at least one item was added; in both branches the user moves
        // on to settings.
        if (isAddedStock) {
            Tip.showErrorToastById(R.string.tip_add_success)
            openSettings()
        } else {
            openSettings()
        }
    }


    /**
     * Finishing after starting the settings screen keeps this picker out of the back stack.
     */
    private fun openSettings() {
        startActivity(Intent(this, InitSettingActivity::class.java))
        finish()
    }

    private fun bindTitle(data: TitleItem, injector: IViewInjector) {
        injector.text(R.id.tv_title, data.title)
        injector.text(R.id.tv_sub_title, data.subTitle)
    }

    private fun bindStock(title: StockItem, injector: IViewInjector) {
        injector.selected(R.id.content, title.isSelected)
        injector.textColor(R.id.tv_code, ResourceStrings.getColor(this, if (title.isSelected) R.color.default_text_color_light else R.color.dark_fourth_text_color))
        injector.textColor(R.id.tv_name, ResourceStrings.getColor(this, if (title.isSelected) R.color.default_text_color_light else R.color.dark_fourth_text_color))
        injector.text(R.id.tv_code, title.code)
        injector.text(R.id.tv_name, title.name)
        // The click mutates the bound StockItem itself. It then rebinds only this row to refresh
        // its selected state and colours, and updates the count on the add button.
        injector.clicked(R.id.content) {
            title.isSelected = !title.isSelected
            adapter?.notifyItemChanged(injector.itemPosition)
            addButton?.text = getString(R.string.select_ok_count, getSelectedCount())
        }
    }

    private fun bindStrategy(data: StrategyItem, injector: IViewInjector) {
        injector.selected(R.id.content, data.isSelected)
        ImageLoader.loadPlainImage(this, data.logoUrl, injector.findViewById<ImageView>(R.id.iv_type))
        injector.textColor(R.id.tv_yearly_profit, ResourceStrings.getColor(this, if (data.isSelected) R.color.default_text_color_light else R.color.dark_fourth_text_color))
        injector.textColor(R.id.tv_name, ResourceStrings.getColor(this, if (data.isSelected) R.color.default_text_color_light else R.color.dark_fourth_text_color))
        // annualReturn is a string. A non-numeric value is coloured as 0.0 and shown as "--". A
        // value such as "0.1234" is coloured by getPriceColor(0.1234), and its text is built from
        // Utils.reBuildNumWidthSign(2, 12.34) plus a percent sign.
        injector.findViewById<TextView>(R.id.tv_rate).setTextColor(MarketUiUtils.getPriceColor(if (Utils.isDouble(data.annualReturn)) data.annualReturn.toDouble() else 0.0))
        injector.text(R.id.tv_rate, if (Utils.isDouble(data.annualReturn)) Utils.reBuildNumWidthSign(2, data.annualReturn.toDouble() * 100) + "%" else "--")
        injector.text(R.id.tv_name, data.name)
        // As with stocks, the StrategyItem is toggled in place, its row rebound and the button
        // count refreshed.
        injector.clicked(R.id.content) {
            data.isSelected = !data.isSelected
            adapter?.notifyItemChanged(injector.itemPosition)
            addButton?.text = getString(R.string.select_ok_count, getSelectedCount())
        }
    }

    companion object

}
