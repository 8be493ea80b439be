/*
 * Builds a share panel view with two horizontally scrolling item rows and an optional cancel
 * button. SharePanel creates it, puts first-row items into the inherited datas list through
 * addItems and second-row items into a private list through addSecondItems. Only after that does
 * SharePanel call inflateDoubleLayout. That call inflates the layout, binds both RecyclerViews to
 * their managers and adapters, and shows or hides the cancel area. The second row's adapter is
 * created lazily from that private list the first time inflateDoubleLayout reads it.
 */
package app.share

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.fentalor.stock.R
import com.fentalor.stock.module.share.LayoutHandler

class DoubleRowHandler(
    private val context: Context,
    private val showCancel: Boolean
) : LayoutHandler() {

    private var secondRecycler: RecyclerView? = null
    private var firstDivider: View? = null
    private var secondDivider: View? = null
    private var cancelView: TextView? = null
    /**
     * Manager for the second row. It is supplied through setSecondLayoutManager before inflation,
     * or created in inflateDoubleLayout when none was given.
     */
    private var secondLayoutManager: RecyclerView.LayoutManager? = null
    private val items: MutableList<ShareItem> by lazy(LazyThreadSafetyMode.NONE) { arrayListOf<ShareItem>() }
    /**
     * Lazy and not thread-safe, so it is meant for main-thread use; it wraps the same items list
     * that addSecondItems fills.
     */
    private val secondAdapter by lazy(LazyThreadSafetyMode.NONE) { createAdapter(items) }

    override fun inflateDoubleLayout() {
        rootView = LayoutInflater.from(context).inflate(R.layout.layout_common_share_second, null, false)
        contentView?.let {
            recyclerView = it.findViewById(R.id.recycler_view)
            firstDivider = it.findViewById(R.id.line1)
            secondRecycler = it.findViewById(R.id.recycler_view_2)
            secondDivider = it.findViewById(R.id.line2)
            cancelView = it.findViewById(R.id.cancel_tv)
        }

        recyclerView?.let { rv ->
            (rv.layoutParams as ViewGroup.MarginLayoutParams?)?.let { lp ->
                lp.marginStart = spanCount / 2
                lp.marginEnd = spanCount / 2
                rv.layoutParams = lp
            }
            // Keeps a manager handed in by SharePanel and creates a horizontal one only when none
            // was supplied.
            if (layoutManager == null) {
                layoutManager = LinearLayoutManager(rv.context, LinearLayoutManager.HORIZONTAL, false)
            }
            rv.layoutManager = layoutManager
            rv.adapter = adapter
        }

        secondRecycler?.let { second ->
            (second.layoutParams as ViewGroup.MarginLayoutParams?)?.let { lp ->
                lp.marginStart = spanCount / 2
                lp.marginEnd = spanCount / 2
                second.layoutParams = lp
            }
            // Same rule for the second row, using the manager passed through
            // setSecondLayoutManager.
            if (secondLayoutManager == null) {
                secondLayoutManager = LinearLayoutManager(second.context, LinearLayoutManager.HORIZONTAL, false)
            }
            second.layoutManager = secondLayoutManager
            second.adapter = secondAdapter
        }

        // The second divider and the cancel text are shown or hidden together, and GONE also frees
        // their space. A cancel tap goes to the listener's onCancel and does nothing if no
        // listener is set.
        if (showCancel) {
            secondDivider?.visibility = View.VISIBLE
            cancelView?.visibility = View.VISIBLE
            cancelView?.setOnClickListener { listener?.onCancel() }
        } else {
            secondDivider?.visibility = View.GONE
            cancelView?.visibility = View.GONE
        }

        contentView?.let {
            footer
        }
    }

    fun setSecondLayoutManager(manager: RecyclerView.LayoutManager?) {
        secondLayoutManager = manager
    }

    fun addItems(data: Collection<ShareItem>) {
        addShareItems(datas, data)
    }

    /**
     * Fills the list that backs secondAdapter.
     */
    fun addSecondItems(data: Collection<ShareItem>) {
        addShareItems(items, data)
    }
}
