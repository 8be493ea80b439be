/*
 * Builds a share panel view with one horizontally scrolling item row and an optional cancel
 * button. SharePanel adds items through addItems, refreshes the adapter through attachAdapter,
 * then calls inflateLayout. inflateLayout inflates the layout, binds the RecyclerView to its
 * manager and adapter, and shows or hides the divider and cancel text.
 */
package app.share

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import com.fentalor.stock.R
import com.fentalor.stock.module.share.LayoutHandler

class SingleRowHandler(private val context: Context, private val showCancel: Boolean) : LayoutHandler() {

    private var divider: View? = null
    private var cancelView: TextView? = null

    override fun inflateLayout() {
        rootView = LayoutInflater.from(context).inflate(R.layout.layout_common_share, null, false)
        contentView?.let {
            recyclerView = it.findViewById(R.id.recycler_view)
            divider = it.findViewById(R.id.line)
            cancelView = it.findViewById(R.id.cancel_tv)
        }

        recyclerView?.let { rv ->
            (rv.layoutParams as ViewGroup.MarginLayoutParams?)?.let { lp ->
                lp.marginStart = spanCount / 2
                lp.marginEnd = spanCount / 2
                rv.layoutParams = lp
            }
            // Creates a manager only when SharePanel passed none.
            if (layoutManager == null) {
                layoutManager = LinearLayoutManager(rv.context, LinearLayoutManager.HORIZONTAL, false)
            }
            rv.layoutManager = layoutManager
            rv.adapter = adapter
        }

        if (showCancel) {
            divider?.visibility = View.VISIBLE
            cancelView?.visibility = View.VISIBLE
            // Cancel taps go to the listener's onCancel, and nothing happens when no listener is
            // set.
            cancelView?.setOnClickListener { listener?.onCancel() }
        } else {
            divider?.visibility = View.GONE
            cancelView?.visibility = View.GONE
        }

        contentView?.let {
            footer
        }
    }

    fun addItems(items: Collection<ShareItem>) {
        addShareItems(datas, items)
    }

    fun attachAdapter() {
        refreshAdapter(adapter)
    }
}
