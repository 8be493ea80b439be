package com.fentalor.stock.module.trade.hold.adapter

import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import com.fentalor.stock.bean.ISortIconLabel
import com.fentalor.stock.views.recycler.SlimAdapter
import java.util.Collections

/**
 * A function grid. The editable one (the home grid) takes functions added and removed and, while
 * editing, dragged to another place; the others only show whether editing is on.
 */
class MoreFunctionAdapter : SlimAdapter() {
    /** A title at position 0, then the functions. */
    val data = ArrayList<Any>()
    private var editable = false
    private var editMode = false
    private var changed = false
    private var before: List<Any> = emptyList()

    val touchHelper = ItemTouchHelper(object : ItemTouchHelper.SimpleCallback(
        ItemTouchHelper.UP or ItemTouchHelper.DOWN or ItemTouchHelper.LEFT or ItemTouchHelper.RIGHT, 0
    ) {
        override fun getMovementFlags(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder): Int =
            if (editMode && data[viewHolder.bindingAdapterPosition] is ISortIconLabel) {
                super.getMovementFlags(recyclerView, viewHolder)
            } else 0

        override fun onMove(recyclerView: RecyclerView, from: RecyclerView.ViewHolder, to: RecyclerView.ViewHolder): Boolean {
            val target = to.bindingAdapterPosition
            // the title stays first
            if (target < 1) return false
            Collections.swap(data, from.bindingAdapterPosition, target)
            notifyItemMoved(from.bindingAdapterPosition, target)
            changed = true
            return true
        }

        override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
        }
    })

    fun setEditable(editable: Boolean): MoreFunctionAdapter {
        this.editable = editable
        return this
    }

    override fun updateData(data: List<*>?): SlimAdapter {
        val items = ArrayList<Any>()
        data?.filterNotNullTo(items)
        this.data.clear()
        this.data.addAll(items)
        return super.updateData(this.data)
    }

    override fun getItemId(position: Int): Long =
        ((data[position] as? ISortIconLabel)?.itemId ?: data[position].toString()).hashCode().toLong()

    fun isEditMode(): Boolean = editMode

    fun isChanged(): Boolean = changed

    /** Turns editing on or off; turning it off without [keep] puts back the functions it began with. */
    fun setEditMode(isEdit: Boolean, keep: Boolean) {
        if (isEdit) {
            before = ArrayList(data)
        } else if (!keep) {
            data.clear()
            data.addAll(before)
        }
        editMode = isEdit
        changed = false
        notifyDataSetChanged()
    }

    /** For the grids that are not edited themselves: shows whether the home grid is being edited. */
    fun setEditState(isEdit: Boolean) {
        editMode = isEdit
        notifyDataSetChanged()
    }

    fun add(label: ISortIconLabel) {
        if (!editable) return
        data.add(label)
        changed = true
        notifyItemInserted(data.size - 1)
    }

    fun remove(label: ISortIconLabel) {
        val index = data.indexOfFirst { it is ISortIconLabel && it.itemId == label.itemId }
        if (!editable || index < 0) return
        data.removeAt(index)
        changed = true
        notifyItemRemoved(index)
    }
}
