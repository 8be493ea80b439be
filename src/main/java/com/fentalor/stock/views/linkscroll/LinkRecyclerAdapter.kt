package com.fentalor.stock.views.linkscroll

import android.view.LayoutInflater
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import java.lang.ref.WeakReference

/**
 * Rows of a LinkRecyclerView: each bound row takes the list's sideways offset and passes its own
 * scrolling on to the list.
 */
abstract class LinkRecyclerAdapter<VH : LinkRecyclerAdapter.LinkViewHolder>(linkRecyclerView: LinkRecyclerView) :
    RecyclerView.Adapter<VH>() {
    private val recyclerViewRef = WeakReference(linkRecyclerView)
    private val inflater = LayoutInflater.from(linkRecyclerView.context)

    abstract class LinkViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /** The row's part that scrolls sideways with the others, if it has one. */
        abstract fun getLinkScrollView(): LinkHorizontalScrollView?
    }

    abstract fun bindItem(holder: VH, i: Int)

    fun getLayoutInflater(): LayoutInflater = inflater

    fun getRecyclerViewRef() = recyclerViewRef

    override fun onBindViewHolder(holder: VH, position: Int) {
        bindItem(holder, position)
    }

    override fun onBindViewHolder(holder: VH, position: Int, payloads: MutableList<Any>) {
        val list = recyclerViewRef.get() ?: return
        holder.getLinkScrollView()?.let { list.link(it) }
    }
}
