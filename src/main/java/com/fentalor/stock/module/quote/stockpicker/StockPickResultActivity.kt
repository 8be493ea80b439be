/*
 * Shows the screener's matching stocks in a table whose columns come from the intent's groups.
 * onCreate builds the header row and registers a SlimAdapter binder that rebuilds the value cells
 * for each stock. It then queries the same groups and market, moving the state layout from loading
 * to error, empty or success. Header and rows share the columns list, so header cells and value
 * cells stay in the same order. start packs the intent extras this screen reads.
 */
package com.fentalor.stock.module.quote.stockpicker

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.fentalor.stock.R
import com.fentalor.stock.module.quote.stockpicker.view.IndexItem
import com.fentalor.stock.module.quote.stockpicker.view.IndexLayout
import com.fentalor.stock.module.quote.stockpicker.view.IndexTitleItem
import com.fentalor.stock.module.quote.stockquote.StockDetailActivity
import com.fentalor.stock.utils.ResUtils
import com.fentalor.stock.views.TitleBar
import com.fentalor.stock.views.recycler.SlimAdapter
import com.fentalor.stock.views.state.StateLayout
import com.yx.basic.base.BaseActivity
import com.yx.basic.common.rx.NextObserver
import com.yx.basic.model.http.api.stock.picker.StockPickerLoader
import com.yx.basic.model.http.api.stock.picker.request.StockPickerQueryRequest
import com.yx.basic.model.http.api.stock.picker.response.GroupsBean
import com.yx.basic.model.http.api.stock.picker.response.ItemsBean
import com.yx.basic.model.http.api.stock.picker.response.QueryResponse
import com.yx.basic.model.http.engine.base.BaseResponse

/**
 * The stocks that meet the screener's chosen conditions: a column for each chosen range
 * parameter with each stock's value; a row opens the stock's detail.
 */
class StockPickResultActivity : BaseActivity() {
    /**
     * Groups arrive as a parcelable list; a missing extra gives an empty list, which yields no
     * columns.
     */
    private val groups by lazy { intent.getParcelableArrayListExtra<GroupsBean>(KEY_GROUPS) ?: arrayListOf() }
    /**
     * Market defaults to "hk" when the extra is absent.
     */
    private val market by lazy { intent.getStringExtra(KEY_MARKET) ?: "hk" }
    /**
     * Every non-exact parameter of every group becomes a column, in group and item order.
     */
    private val columns by lazy {
        groups.flatMap { it.items ?: emptyList() }.filter { it.queryType != ItemsBean.QUERY_TYPE_EXACT }
    }
    private lateinit var stateView: StateLayout

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_stock_pick_result)
        val name = intent.getStringExtra(KEY_PICKER_NAME)
        // A null or empty screener name falls back to the default title.
        findViewById<TitleBar>(R.id.title_bar).setTitle(if (name.isNullOrEmpty()) getString(R.string.stock_pick_result_title) else name)
        stateView = findViewById(R.id.state_view)
        val titles = findViewById<IndexLayout>(R.id.layout_titles)
        // The name cell takes weight 1.5 and each column weight 1, the same weights cell uses in
        // each row, so headers line up with values.
        titles.addView(TextView(this).apply { setText(R.string.stock_pick_result_name) }, cell(1.5f))
        columns.forEach { item ->
            titles.addView(IndexTitleItem(this).apply { initIndex(item) }, cell(1f))
        }
        val recycler = findViewById<RecyclerView>(R.id.recycler_view)
        recycler.layoutManager = LinearLayoutManager(this)
        val adapter = SlimAdapter.create()
            .register(R.layout.item_stock_pick_result, QueryResponse.ListBean::class.java) { data, injector ->
                injector.text(R.id.tv_stock_name, data.name + "\n" + data.code)
                val row = injector.findViewById<IndexLayout>(R.id.layout_row)
                // Recycled rows keep their name cell and get fresh value cells.
                row.removeViews(1, row.childCount - 1)
                // Each value cell is given the column's parameter and this stock's data.
                columns.forEach { item ->
                    row.addView(IndexItem(this).apply {
                        initIndex(item)
                        setData(data)
                    }, cell(1f))
                }
                row.setOnClickListener { StockDetailActivity.startActivity(this, data.market, data.code) }
            }
            .attachTo(recycler)
        stateView.showLoadingView()
        // The query reuses the intent's groups and market, so the results match the columns built
        // above.
        val request = StockPickerQueryRequest().apply {
            market = this@StockPickResultActivity.market
            justCount = false
            groups = this@StockPickResultActivity.groups
        }
        // bindToLifecycle ties the subscription to this activity's lifecycle, so late responses do
        // not reach a finished screen.
        StockPickerLoader().query(request)
            .compose(bindToLifecycle())
            .subscribe(object : NextObserver<BaseResponse<QueryResponse>>() {
                override fun onNext(t: BaseResponse<QueryResponse>) {
                    val list = t.data?.list
                    // A failed response and a missing list both show the error view, and the count
                    // text is then left untouched.
                    if (!t.isSuccess || list == null) {
                        stateView.showErrorView()
                        return
                    }
                    findViewById<TextView>(R.id.tv_count).text =
                        ResUtils.formatString(R.string.stock_pick_result_count, t.data.count)
                    // An empty list shows the empty view but is still handed to the adapter.
                    if (list.isEmpty()) stateView.showEmptyView() else stateView.showSuccessView()
                    adapter.updateData(list)
                }

                override fun onError(e: Throwable) {
                    stateView.showErrorView()
                }
            })
    }

    /**
     * Zero width with a weight shares the row's width by weight. With two columns, the name gets
     * 1.5 / 3.5 of it.
     */
    private fun cell(weight: Float) = LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, weight)

    companion object {
        private const val KEY_GROUPS = "KEY_GROUPS"
        private const val KEY_PICKER_ID = "KEY_PICKER_ID"
        private const val KEY_PICKER_NAME = "KEY_PICKER_NAME"
        private const val KEY_MARKET = "key_market"
        private const val KEY_FROM_PICKER = "KEY_FROM_PICKER"

        @JvmStatic
        fun start(
            activity: Activity,
            groups: ArrayList<GroupsBean>,
            pickerId: Int,
            pickerName: String,
            market: String,
            fromPicker: Boolean
        ) {
            activity.startActivity(
                Intent(activity, StockPickResultActivity::class.java)
                    .putParcelableArrayListExtra(KEY_GROUPS, groups)
                    .putExtra(KEY_PICKER_ID, pickerId)
                    .putExtra(KEY_PICKER_NAME, pickerName)
                    .putExtra(KEY_MARKET, market)
                    .putExtra(KEY_FROM_PICKER, fromPicker)
            )
        }
    }
}
