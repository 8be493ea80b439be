package com.fentalor.stock.module.option.adapter

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.fentalor.stock.R

/** A row of item_option_call: the option's name and code, its open interest and three quote values. */
class OptionHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    private val values = arrayOf<TextView>(
        itemView.findViewById(R.id.tv_value_1), itemView.findViewById(R.id.tv_value_2), itemView.findViewById(R.id.tv_value_3)
    )

    fun titleView(): TextView = itemView.findViewById(R.id.tv_title)

    fun caTagView(): View = itemView.findViewById(R.id.tv_ca_tag)

    fun openView(): TextView = itemView.findViewById(R.id.tv_open)

    fun subtitleView(): TextView = itemView.findViewById(R.id.tv_subtitle)

    fun iconView(): ImageView = itemView.findViewById(R.id.iv_icon)

    fun quoteLayout(): View = itemView.findViewById(R.id.layout_quote)

    /** The first value's view, which takes the change colour. */
    fun changeTextView() = values[0]

    fun priceTextView() = values[1]

    fun valueViews() = values

    fun contentView(): View = itemView.findViewById(R.id.layout_content)
}
