/*
 * Holds the shared state for a share-button panel: the item list, the click listener, the column
 * width, the layout manager and the views that a subclass inflates through inflateLayout or
 * inflateDoubleLayout. The item list is created lazily, and the adapter is then created lazily
 * over that same list. Callers add items to datas with addShareItems and then call
 * refreshAdapter(adapter) to show them. Each bound row takes its container width from columns and
 * passes clicks to whichever listener is current when the click happens.
 */
package com.fentalor.stock.module.share

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.share.ShareClickListener
import app.share.ShareFooter
import app.share.ShareItem
import com.fentalor.stock.R

abstract class LayoutHandler {

    /**
     * 分享按钮图标点击监听
     */
    protected var listener: ShareClickListener? = null
        /**
         * Written only through updateListener. The adapter's click handlers read this property on
         * every click, so a listener set after binding still receives clicks.
         */
        private set

    fun updateListener(listener: ShareClickListener?) {
        this.listener = listener
    }

    /**
     * 分享按钮布局内容视图
     */
    protected var rootView: View? = null


    /**
     * 分享按钮数据集合
     */
    protected val datas: MutableList<ShareItem> by lazy(LazyThreadSafetyMode.NONE) {
        ArrayList<ShareItem>()
    }

    /**
     *  根据数据创建内容适配器
     */
    open fun createAdapter(datas: List<ShareItem>): RecyclerView.Adapter<*> {
        // Captures the datas parameter, so rows show later changes to that list once the adapter
        // is notified.
        return object : ShareAdapter(datas) {
            override fun onBindViewHolder(viewHolder: ShareViewHolder, position: Int) {
                val item = datas[position]

                viewHolder.container.run {
                    // Applies the current columns value as the container width. With the default
                    // WRAP_CONTENT (-2), the width becomes wrap content and the height is left
                    // unchanged.
                    setLayoutSize(this@LayoutHandler.columns)
                }
                viewHolder.iconView.setImageResource(item.iconRes())
                viewHolder.nameView.text = item.title()
                viewHolder.itemView.setOnClickListener {
                    listener?.onItemClick(item)
                }

                footer?.run {
                }
            }
        }
    }

    /**
     *  对外提供的分享按钮布局内容视图
     */
    open val contentView: View? get() = rootView
    /**
     * 分享按钮主条目布局数据适配器
     */
    val adapter: RecyclerView.Adapter<*> by lazy(LazyThreadSafetyMode.NONE) {
        createAdapter(datas)
    }

    //分享按钮包装层布局管理器
    protected var layoutManager: RecyclerView.LayoutManager? = null

    fun updateLayoutManager(layoutManager: RecyclerView.LayoutManager?) {
        this.layoutManager = layoutManager
    }

    //底部附加内容，默认为空
    protected val footer: ShareFooter? get() = null
    //分享按钮主体布局内容视图
    protected var recyclerView: RecyclerView? = null

    /**
     * 分享按钮条目宽度
     */
    protected var columns: Int = WindowManager.LayoutParams.WRAP_CONTENT
        private set

    fun updateColumns(columns: Int) {
        this.columns = columns
    }

    protected val spanCount: Int get() = 0

    /**
     * 刷新分享按钮内容适配器
     */
    fun refreshAdapter(adapter: RecyclerView.Adapter<*>) {
        adapter.notifyDataSetChanged()
    }

    /**
     * 添加分享数据
     */
    fun addShareItems(datas: MutableList<ShareItem>, shareItems: Collection<ShareItem>) {
        if (shareItems.isNotEmpty()) {
            datas.addAll(shareItems)
        }
    }

    /**
     * Int.MIN_VALUE marks a dimension as not given. Returns early when there are no layout params,
     * or when both values are below WRAP_CONTENT; otherwise each given value is copied. For
     * example, setLayoutSize(300) sets the width to 300 and keeps the height, and reassigning
     * layoutParams makes the view lay out again.
     */
    protected fun View.setLayoutSize(
        width: Int = Int.MIN_VALUE, height: Int = Int
            .MIN_VALUE
    ) {
        val layoutParams = this.layoutParams ?: return
        if (width < WindowManager.LayoutParams.WRAP_CONTENT
            && height < WindowManager.LayoutParams.WRAP_CONTENT
        ) {
            return
        }
        if (width != Int.MIN_VALUE) {
            layoutParams.width = width
        }
        if (height != Int.MIN_VALUE) {
            layoutParams.height = height
        }
        this.layoutParams = layoutParams
    }

    fun setDecorator(decorator: ShareFooter?) {

    }

    // Each handler inflates its own layout through one of these.
    open fun inflateLayout() {}

    open fun inflateDoubleLayout() {}

    /**
     *  分享按钮内容默认数据适配器
     */
    open class ShareAdapter(private val datas: List<ShareItem>) :
        RecyclerView.Adapter<ShareAdapter.ShareViewHolder>() {

        override fun onCreateViewHolder(parent: ViewGroup, position: Int): ShareViewHolder {
            // Inflating with a null parent means the XML root's own layout_ attributes are not
            // applied to the row.
            val view: View = LayoutInflater.from(parent.context).inflate(
                R.layout.common_item_share, null, false
            )
            return ShareViewHolder(view)
        }

        override fun onBindViewHolder(viewHolder: ShareViewHolder, position: Int) {}

        override fun getItemCount(): Int {
            return datas.size
        }

        /**
         * Every id looked up here must exist in common_item_share, because each result is stored
         * in a non-null property.
         */
        class ShareViewHolder(itemView: View) :
            RecyclerView.ViewHolder(itemView) {
            //最外层容器
            val container: FrameLayout = itemView.findViewById(R.id.container)
            private val tieContainer: LinearLayout = itemView.findViewById(R.id.tie_container)


            private val othersContainer: FrameLayout = itemView.findViewById(R.id.others_fl)
            //图标
            val iconView: ImageView = itemView.findViewById(R.id.icon)
            //名称
            val nameView: TextView = itemView.findViewById(R.id.name)
        }
    }
}
