/*
 * Fetches the user's US IPO subscription records and lists them in a StateLayout, reusing the
 * daily-margin layout. refreshData serves both an outside refresh through Refreshable and the
 * state layout's reload button.
 */
package com.fentalor.stock.module.quote.market

import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.fentalor.stock.R
import com.fentalor.stock.module.quote.api.IPOLoader
import com.fentalor.stock.module.quote.api.response.SubscribeRecordResponse
import com.fentalor.stock.module.quote.stockquote.port.fragment.Refreshable
import com.fentalor.stock.views.recycler.SlimAdapter
import com.fentalor.stock.views.state.StateLayout
import com.yx.basic.base.BaseFragment

/**
 * The user's US IPO applications: company, date, quantity and state.
 */
class UsSubscribeRecordFragment : BaseFragment(), Refreshable {
    private var stateLayout: StateLayout? = null
    private var adapter: SlimAdapter? = null

    override fun getLayoutId() = R.layout.fragment_daily_margin_stock

    override fun initBaseView(view: View) {
        stateLayout = view.findViewById<StateLayout>(R.id.state_layout).apply { setOnReloadListener { refreshData() } }
        val list = view.findViewById<RecyclerView>(R.id.recycler_view)
        list.layoutManager = LinearLayoutManager(mActivity)
        // Each row puts the stock name and the applied quantity in one text, two spaces apart,
        // beside the apply date and the status description.
        adapter = SlimAdapter.create()
            .register(R.layout.item_send_table, SubscribeRecordResponse.Record::class.java) { record, injector ->
                injector.text(R.id.tv_company_name, "${record.stockName}  ${record.applyQuantity}")
                    .text(R.id.tv_apply_date, record.applyDate)
                    .text(R.id.tv_state, record.statusDesc)
            }
            .attachTo(list)
        refreshData()
    }

    override fun refreshData() {
        // A refresh that arrives before initBaseView has built the adapter is ignored;
        // initBaseView then loads on its own.
        if (adapter == null) {
            return
        }
        IPOLoader().getSubscribeRecords("us")
            .compose(bindToLifecycle())
            .subscribe({
                // A failed response or a null list shows the empty view, not the error view; only
                // a stream error shows the error view.
                val records = if (it.isSuccess) it.data?.list.orEmpty() else emptyList()
                adapter?.updateData(records)
                if (records.isEmpty()) stateLayout?.showEmptyView() else stateLayout?.showSuccessView()
            }, { stateLayout?.showErrorView() })
    }
}
