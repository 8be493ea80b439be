/*
 * Holds the IPO centre's row list and comment listener for subclasses, which read them through
 * dataList and commentSelection.
 */
package com.fentalor.stock.module.quote.market.adapter

import androidx.recyclerview.widget.RecyclerView
import comment.CommentSelection

/**
 * A list of the IPO centre's rows and the listener of their comments.
 */
abstract class IPOCenterBaseAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private var data: List<Any>? = null
    private var selection: CommentSelection? = null

    fun dataList(): List<Any>? = data

    fun commentSelection(): CommentSelection? = selection

    fun setDataList(list: List<Any>?) {
        data = list
    }

    fun setCommentSelection(selection: CommentSelection?) {
        this.selection = selection
    }

    /**
     * Replaces the list and redraws every row; a null list shows no rows.
     */
    open fun updateData(data: List<Any>?) {
        setDataList(data)
        notifyDataSetChanged()
    }

    override fun getItemCount() = data?.size ?: 0
}
