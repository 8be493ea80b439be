package com.fentalor.stock.module.quote.market.adapter

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBinding
import comment.CommentSelection
import java.lang.reflect.ParameterizedType

/**
 * A row of the IPO centre bound through the view binding its class names (VB); a tap on the row
 * hands its bean to the comment listener.
 */
abstract class IPOCenterBaseViewHolder<VB : ViewBinding, T>(itemView: View) : RecyclerView.ViewHolder(itemView) {
    @Suppress("UNCHECKED_CAST")
    private val viewBinding: VB? = (javaClass.genericSuperclass as? ParameterizedType)
        ?.actualTypeArguments?.firstOrNull()
        ?.let { it as? Class<*> }
        ?.getMethod("bind", View::class.java)?.invoke(null, itemView) as VB?

    fun binding(): VB? = viewBinding

    open fun bind(bean: T, commentSelection: CommentSelection?) {
        itemView.setOnClickListener { commentSelection?.onCommentSelected(bean as Any) }
    }
}
