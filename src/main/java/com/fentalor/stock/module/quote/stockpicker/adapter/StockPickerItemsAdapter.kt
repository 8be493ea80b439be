/*
 * Binds a single-choice parameter's options into rows, with click listeners for each row and for
 * child views whose ids are registered. setPickerItem supplies the parameter whose chosen values
 * decide the custom option's text; without it, the custom option shows only its name. Clicks
 * report the adapter, the view and the row's current position to the listeners.
 */
package com.fentalor.stock.module.quote.stockpicker.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.fentalor.stock.R
import com.fentalor.stock.module.quote.stockpicker.PickerFormatter
import com.fentalor.stock.module.quote.stockpicker.bean.PickerItemBean
import com.yx.basic.model.http.api.stock.picker.response.QueryValueItemBean

/**
 * The options of a single-choice parameter: the chosen one highlighted; the "custom" option shows
 * the range typed for it and an edit action.
 */
class StockPickerItemsAdapter(val data: MutableList<QueryValueItemBean>) :
    RecyclerView.Adapter<StockPickerItemsAdapter.Holder>() {

    fun interface OnItemClickListener {
        fun onItemClick(adapter: StockPickerItemsAdapter, view: View, position: Int)
    }

    private var pickerItem: PickerItemBean? = null
    private var itemClickListener: OnItemClickListener? = null
    private var childClickListener: OnItemClickListener? = null
    private val childClickIds = mutableSetOf<Int>()

    fun setPickerItem(item: PickerItemBean) {
        pickerItem = item
    }

    fun setOnItemClickListener(listener: OnItemClickListener) {
        itemClickListener = listener
    }

    /**
     * Ids are kept in a set, so registering one twice adds nothing. Ids added after a row is bound
     * take effect at its next bind.
     */
    fun addChildClickViewIds(vararg ids: Int) {
        childClickIds.addAll(ids.toList())
    }

    fun setOnItemChildClickListener(listener: OnItemClickListener) {
        childClickListener = listener
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(LayoutInflater.from(parent.context).inflate(R.layout.item_picker_option, parent, false))

    override fun getItemCount() = data.size

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val option = data[position]
        val name = holder.itemView.findViewById<TextView>(R.id.tv_name)
        val edit = holder.itemView.findViewById<TextView>(R.id.tvEdit)
        // True only for the custom option while the parameter's first chosen value is also custom.
        // This also ensures pickerItem is not null for the !! below.
        val chosenCustom = option.key == "custom" &&
            pickerItem?.selectedValues?.getOrNull(0)?.list?.getOrNull(0)?.key == "custom"
        name.text = if (chosenCustom) option.name + " " + PickerFormatter.formatSelection(pickerItem!!) else option.name
        name.isSelected = option.isSelected
        holder.itemView.isSelected = option.isSelected
        edit.visibility = if (chosenCustom) View.VISIBLE else View.GONE
        // Listeners are set on each bind and read bindingAdapterPosition at click time, so a row
        // that has moved reports its current position.
        holder.itemView.setOnClickListener {
            itemClickListener?.onItemClick(this, it, holder.bindingAdapterPosition)
        }
        // Ids not present in the row's layout are skipped by the safe call.
        childClickIds.forEach { id ->
            holder.itemView.findViewById<View>(id)?.setOnClickListener {
                childClickListener?.onItemClick(this, it, holder.bindingAdapterPosition)
            }
        }
    }

    class Holder(view: View) : RecyclerView.ViewHolder(view)
}
