/*
 * A focusable, full-width popup whose content is a vertical LinearLayout that showRows rebuilds
 * from items. setItems copies the list, so later changes to the caller's list don't reach the
 * popup. A delete removes the entry from items and from LoginUserStore and rebuilds the rows. It
 * then calls onEmptyListener with the old position and item, whether or not the list is now empty.
 */
package com.fentalor.stock.module.user.login

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView
import com.fentalor.stock.R
import com.yx.basic.base.BaseActivity

/**
 * Drop-down of the accounts stored on this device under a login input. Picking a row reports it;
 * a row's delete button forgets that account and reports the removal.
 */
class LoginUserSelectPopupWindow(private val activity: BaseActivity) : PopupWindow(
    LinearLayout(activity).apply { orientation = LinearLayout.VERTICAL },
    ViewGroup.LayoutParams.MATCH_PARENT,
    ViewGroup.LayoutParams.WRAP_CONTENT,
    true
) {
    val items = mutableListOf<ListItem>()
    var onItemSelectedListener: ((Int, ListItem) -> Unit)? = null
    var onEmptyListener: ((Int, ListItem) -> Unit)? = null

    init {
        setBackgroundDrawable(ColorDrawable(Color.WHITE))
    }

    fun setItems(list: List<ListItem>) {
        items.clear()
        items.addAll(list)
        showRows()
    }

    private fun showRows() {
        val rows = contentView as LinearLayout
        // Cleared first so each rebuild shows exactly the current items, each row's position equal
        // to its index in items.
        rows.removeAllViews()
        items.forEachIndexed { position, item ->
            val row = LayoutInflater.from(activity).inflate(R.layout.item_login_user, rows, false)
            (row.findViewById<TextView>(R.id.tv_user) as TextView).text =
                if (item.phone.isNullOrEmpty()) item.account else "+${item.areaCode} ${item.phone}"
            // Each row captures its position and item. After a delete, every row is rebuilt, so
            // the captured positions match items again.
            row.setOnClickListener { onItemSelectedListener?.invoke(position, item) }
            (row.findViewById<View>(R.id.iv_delete) as View).setOnClickListener {
                items.removeAt(position)
                LoginUserStore.remove(item)
                showRows()
                onEmptyListener?.invoke(position, item)
            }
            rows.addView(row)
        }
    }
}
