/*
 * Lists the comment lines inside one comment card, and each row's root view is a TextView that
 * shows the item's toString(). updateData copies the given items and, when there are 2 or more,
 * appends the first again: [A, B, C] becomes [A, B, C, A], [A] stays [A], and null gives an empty
 * list.
 */
package com.fentalor.stock.module.quote.market.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.fentalor.stock.R
import com.fentalor.stock.databinding.ItemIpocenterCommentsCommentBinding

class StockCommentItemAdapter : IPOCenterBaseAdapter() {

    override fun onBindViewHolder(
        holder: RecyclerView.ViewHolder,
        position: Int
    ) {
        (holder.itemView as TextView).text = dataList()?.getOrNull(position)?.toString()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_ipocenter_comments_comment, parent, false)
        return CommentViewHolder(view)
    }

    /**
     * The items are copied into a new list, so the caller's list is never changed by the appended
     * item.
     */
    override fun updateData(data: List<Any>?) {
        val curDataList = mutableListOf<Any>()
        if (data != null) {
            curDataList.addAll(data)
            // Repeat the first item at the end so scrolling can wrap back to the start
            if (data.size > 1) {
                curDataList.add(data.first())
            }
        }
        setDataList(curDataList)
        notifyDataSetChanged()
    }

    class CommentViewHolder(
        itemView: View
    ) : IPOCenterBaseViewHolder<ItemIpocenterCommentsCommentBinding, Any>(itemView)
}
