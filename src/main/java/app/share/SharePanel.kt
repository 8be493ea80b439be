/*
 * Holds the item lists, item width, click listener and layout managers for a share panel, and
 * turns them into a row handler that owns the actual views. Callers fill firstRowItems and
 * secondRowItems and set the width and managers, then call applyRowMode. applyRowMode uses rowMode
 * to pick a single-row or double-row handler, with or without a cancel button. Each create method
 * configures the handler, adds the item lists to it and inflates its layout, after which
 * currentView exposes the handler's content view. The activity is held weakly, so if it is gone no
 * handler is built and currentView stays null.
 */
package app.share

import android.app.Activity
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.fentalor.stock.module.share.LayoutHandler
import java.lang.ref.WeakReference

class SharePanel(activity: Activity, private val rowMode: Int) {
    /**
     * A weak reference keeps the panel from holding a finished activity alive; each create method
     * returns null when the activity is gone.
     */
    private val activityRef: WeakReference<Activity> = WeakReference(activity)
    var horizontalPadding = 0
    private var firstLayoutManager: RecyclerView.LayoutManager? = LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false)
    private var secondLayoutManager: RecyclerView.LayoutManager? = LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false)

    private var currentHandler: LayoutHandler? = null
    private var singleRowHandler: LayoutHandler? = null
    private var doubleRowHandler: LayoutHandler? = null
    private var doubleRowCancelHandler: LayoutHandler? = null
    private var singleRowCancelHandler: LayoutHandler? = null
    /**
     * Passed to each handler through updateColumns, and stays WRAP_CONTENT unless setItemWidth is
     * called.
     */
    private var itemWidth = RecyclerView.LayoutParams.WRAP_CONTENT
    var clickListener: ShareClickListener? = null

    val firstRowItems: MutableList<ShareItem> by lazy(LazyThreadSafetyMode.NONE) { arrayListOf<ShareItem>() }
    val secondRowItems: MutableList<ShareItem> by lazy(LazyThreadSafetyMode.NONE) { arrayListOf<ShareItem>() }

    /**
     * Null until applyRowMode has built a handler, and also null when building failed.
     */
    val currentView: View? get() = currentHandler?.contentView

    // 1 and 3 show one row, 2 and 4 show two rows; 3 and 4 also show a cancel button
    private fun selectHandler(rowMode: Int) {
        // Any rowMode other than 1 to 4 matches no branch, leaving currentHandler unchanged.
        when (rowMode) {
            1 -> {
                currentHandler = createSingleRowHandler()
                singleRowHandler = currentHandler
            }

            2 -> {
                currentHandler = createDoubleRowHandler()
                doubleRowHandler = currentHandler
            }

            3 -> {
                currentHandler = createSingleRowCancelHandler()
                singleRowCancelHandler = currentHandler
            }

            4 -> {
                currentHandler = createDoubleRowCancelHandler()
                doubleRowCancelHandler = currentHandler
            }
        }
    }

    private fun createSingleRowHandler(): LayoutHandler? {
        val activity = activityRef.get() ?: return null
        return SingleRowHandler(activity, showCancel = false).apply {
            configureHandler(this)
            addItems(firstRowItems)
            // attachAdapter runs after the items are added and before inflateLayout binds the
            // adapter.
            attachAdapter()
            inflateLayout()
        }
    }

    private fun createDoubleRowHandler(): LayoutHandler? {
        val activity = activityRef.get() ?: return null
        return DoubleRowHandler(activity, showCancel = false).apply {
            configureHandler(this)
            // Inside apply this call resolves to the handler's own public setter, which receives
            // the panel's second-row manager.
            setSecondLayoutManager(secondLayoutManager)
            // The handler's private field is not visible here, so this assigns the panel's field.
            // It swaps in a fresh manager for any later handler, but stays null when it was null,
            // in which case the handler creates its own.
            secondLayoutManager = secondLayoutManager?.let { LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false) }
            addItems(firstRowItems)
            addSecondItems(secondRowItems)
            // Items go in before inflateDoubleLayout, which builds the second adapter around the
            // item list.
            inflateDoubleLayout()
        }
    }
    private fun createSingleRowCancelHandler(): LayoutHandler? {
        val activity = activityRef.get() ?: return null
        return SingleRowHandler(activity, showCancel = true).apply {
            configureHandler(this)
            addItems(firstRowItems)
            attachAdapter()
            inflateLayout()
        }
    }

    private fun createDoubleRowCancelHandler(): LayoutHandler? {
        val activity = activityRef.get() ?: return null
        return DoubleRowHandler(activity, showCancel = true).apply {
            configureHandler(this)
            setSecondLayoutManager(secondLayoutManager)
            secondLayoutManager = secondLayoutManager?.let { LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false) }
            addItems(firstRowItems)
            addSecondItems(secondRowItems)
            inflateDoubleLayout()
        }
    }

    private fun configureHandler(handler: LayoutHandler) {
        // Hands over the current first-row manager. Passing null leaves the handler to create its
        // own horizontal manager during inflation.
        handler.updateLayoutManager(firstLayoutManager)
        // A manager serves one view only, so the next handler gets a new one.
        if (firstLayoutManager != null) {
            firstLayoutManager = activityRef.get()?.let { LinearLayoutManager(it, LinearLayoutManager.HORIZONTAL, false) }
        }
        // Every handler gets the same width, listener and a null decorator, whichever mode is
        // chosen.
        handler.updateColumns(itemWidth)
        handler.updateListener(clickListener)
        handler.setDecorator(null)
    }

    /**
     * Call this after items, width, listener and managers are set, because the handler reads them
     * when it is created. Calling it again builds a new handler.
     */
    fun applyRowMode() {
        selectHandler(rowMode)
    }

    fun setItemWidth(width: Int) {
        itemWidth = width
    }

    fun setFirstLayoutManager(layoutManager: RecyclerView.LayoutManager?) {
        firstLayoutManager = layoutManager
    }

    fun setSecondLayoutManager(layoutManager: RecyclerView.LayoutManager?) {
        secondLayoutManager = layoutManager
    }
}
