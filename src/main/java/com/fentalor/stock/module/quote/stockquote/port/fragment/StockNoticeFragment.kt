/*
 * Shows notices for the parent page's stock, loaded through a StockNoticeViewModel scoped to this
 * fragment, as text rows in one RecyclerView. Each merged-list emission replaces rows. Each
 * load-state emission decides whether a "more" row is appended. Both observers redraw the whole
 * list. The "more" row calls loadMore on the view model, and refresh starts the first load.
 */
package com.fentalor.stock.module.quote.stockquote.port.fragment

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.quote.view.EventTitleItem
import app.quote.view.NoticeSectionHeader
import com.fentalor.stock.R
import com.fentalor.stock.module.quote.stockquote.StockDetailFragment
import com.fentalor.stock.module.quote.stockquote.StockNoticeViewModel
import com.fentalor.stock.module.quote.stockquote.api.bean.StockNotice
import com.yx.basic.base.BaseFragment
import com.yx.basic.utils.UIUtil

/**
 * The notices tab of the stock detail page: the stock's notices, newest first, a page at a time.
 */
class StockNoticeFragment : BaseFragment() {
    /**
     * Mixed row objects copied from the latest merged list; the adapter reads them directly.
     */
    private val rows = ArrayList<Any>()
    /**
     * Last state from the view model; only the value 1 changes what the adapter shows.
     */
    private var loadState = 0

    override fun getLayoutId(): Int = R.layout.fragment_stock_notice

    override fun initBaseView(view: View?) {
        super.initBaseView(view)
        val list = view?.findViewById<RecyclerView>(R.id.notice_recycler_view) ?: return
        val viewModel = ViewModelProvider(this).get(StockNoticeViewModel::class.java)
        // With no stock, the fragment returns before anything is observed or loaded.
        viewModel.stock = (parentFragment as? StockDetailFragment)?.getStockViewModel()?.stock ?: return
        val adapter = NoticeAdapter { viewModel.loadMore() }
        list.layoutManager = LinearLayoutManager(context)
        list.adapter = adapter
        viewModel.getLoadState().observe(viewLifecycleOwner) { state ->
            loadState = state as Int
            adapter.notifyDataSetChanged()
        }
        viewModel.getMergedList().observe(viewLifecycleOwner) { merged ->
            rows.clear()
            rows.addAll(merged as List<Any>)
            adapter.notifyDataSetChanged()
        }
        viewModel.refresh()
    }

    /** Rows of the merged list, then "load more" while the last page was full (state 1). */
    private inner class NoticeAdapter(private val loadMore: () -> Unit) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        /**
         * Ten rows with state 1 give 11 items, and position 10 is the "more" row.
         */
        override fun getItemCount(): Int = rows.size + if (loadState == 1) 1 else 0

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val text = TextView(parent.context)
            val pad = UIUtil.dip2px(8f)
            text.setPadding(0, pad, 0, pad)
            text.layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            return object : RecyclerView.ViewHolder(text) {}
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val text = holder.itemView as TextView
            // The listener is cleared first because views are recycled. A view once bound as the
            // "more" row would otherwise keep calling loadMore.
            text.setOnClickListener(null)
            // getOrNull gives null only for the extra position past the rows, and null selects the
            // "more" row.
            when (val row = rows.getOrNull(position)) {
                is NoticeSectionHeader -> text.setText(if (row.empty) R.string.stock_notice_empty else R.string.stock_notice_title)
                is StockNotice -> text.text = row.title + "\n" + row.date
                is EventTitleItem -> text.text = row.title
                null -> {
                    text.setText(R.string.stock_notice_more)
                    text.setOnClickListener { loadMore() }
                }
                else -> text.text = row.toString()
            }
        }
    }
}
