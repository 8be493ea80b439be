/*
 * Shows IPO center comment cards, each with a title, subtitle, description and an inner list of
 * comments that scrolls by itself. The outer adapter binds CommentData items. Attaching a holder
 * to the window starts its timer and detaching stops it. The timer runs on the UI handler: every 3
 * seconds it animates the inner list up by 30dp over one second. StockCommentItemAdapter appends a
 * copy of the first comment at the end of the list, so after the last real comment the list can
 * jump back to position 0 and look the same.
 */
package com.fentalor.stock.module.quote.market.adapter

import android.animation.ValueAnimator
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import comment.CommentSelection
import com.fentalor.stock.R
import com.fentalor.stock.databinding.ItemIpocenterCommentsStockBinding
import com.fentalor.stock.module.quote.market.viewmodel.IPOCenterViewModel
import com.yx.basic.common.SingleManager
import com.yx.basic.utils.UIUtil

open class StockCommentAdapter : IPOCenterBaseAdapter() {

    override fun onBindViewHolder(
        holder: RecyclerView.ViewHolder,
        position: Int
    ) {
        // A position out of range, or an item that is not CommentData, binds nothing and leaves
        // the holder's previous content.
        val data = dataList()?.getOrNull(position) as? IPOCenterViewModel.CommentData ?: return
        (holder as StockCommentViewHolder).bind(data, commentSelection())
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_ipocenter_comments_stock, parent, false)
        return StockCommentViewHolder(view)
    }

    /**
     * Scrolling is tied to window attachment, so cards that are not attached do not keep posting
     * the task.
     */
    override fun onViewAttachedToWindow(holder: RecyclerView.ViewHolder) {
        super.onViewAttachedToWindow(holder)
        if (holder is StockCommentViewHolder) {
            holder.startAutoScroll()
        }
    }

    override fun onViewDetachedFromWindow(holder: RecyclerView.ViewHolder) {
        super.onViewDetachedFromWindow(holder)
        if (holder is StockCommentViewHolder) {
            holder.stopAutoScroll()
        }
    }

    class StockCommentViewHolder(itemView: View) : IPOCenterBaseViewHolder<ItemIpocenterCommentsStockBinding, IPOCenterViewModel.CommentData>(itemView) {

        /**
         * Created once per holder and set on rvComments at construction. If binding() returns
         * null, it is not set on any view.
         */
        private val layoutManager = LinearLayoutManager(itemView.context).also {
            binding()?.rvComments?.layoutManager = it
        }
        private val itemAdapter = StockCommentItemAdapter().also {
            binding()?.rvComments?.adapter = it
        }
        /**
         * Pixel length of one scroll step, 30dp converted for the current screen density.
         */
        private val scrollDistance = UIUtil.dip2px(30f).toInt()
        private val intervalDelay = 3000L
        /**
         * The animation takes 1 second, shorter than the 3-second interval, so each step finishes
         * before the next one starts.
         */
        private val animationDuration = 1000L

        private val autoScrollTask = object : Runnable {
            override fun run() {
                // With 0 or 1 items, the task returns without posting itself again, so the loop
                // stays stopped until it is started again.
                if (layoutManager.itemCount <= 1) {
                    return
                }
                val firstVisiblePosition = layoutManager.findFirstVisibleItemPosition()
                // itemCount - 2 is the last real comment, because the final item is the copy of
                // the first. For example, 3 comments give 4 items, and isEnd is true when position
                // 2 is at the top.
                val isEnd = firstVisiblePosition == (layoutManager.itemCount - 2)

                val animator = ValueAnimator.ofInt(0, scrollDistance)
                animator.addUpdateListener { valueAnimator ->
                    val value = valueAnimator.animatedValue as Int
                    // A negative offset moves the first visible item up by value pixels, sliding
                    // it from 0 to 30dp across the animation.
                    layoutManager.scrollToPositionWithOffset(firstVisiblePosition, -value)
                    // After the last real item, jump back to the start
                    if (value == scrollDistance) {
                        // Once the step reaches its end with the copied first comment at the top,
                        // jumping to position 0 shows the same text, so the wrap is not visible.
                        if (isEnd)
                            layoutManager.scrollToPosition(0)
                    }
                }
                animator.duration = animationDuration
                animator.start()
                // The task posts itself again right after starting the animation, so each tick
                // comes 3 seconds after the previous one began.
                SingleManager.getHandlerTools().postDelayToUi(this, intervalDelay)
            }
        }

        /**
         * Rebinding calls removeCallbacksFromUi before anything else and posts the task again only
         * when there are at least 2 comments and the view is already attached. Otherwise the
         * attach callback starts the task, and the task's own item-count check stops it for short
         * lists.
         */
        override fun bind(bean: IPOCenterViewModel.CommentData, commentSelection: CommentSelection?) {
            super.bind(bean, commentSelection)
            SingleManager.getHandlerTools().removeCallbacksFromUi(autoScrollTask)
            if (binding() == null)
                return

            binding()!!.tvTitle.text = bean.title
            binding()!!.tvSubtitle.text = bean.subtitle
            binding()!!.tvDescription.text = bean.description
            itemAdapter.updateData(bean.comments)
            // The selection is set on the inner adapter after its data is replaced, so it applies
            // to the new list.
            itemAdapter.setCommentSelection(commentSelection)
            if ((bean.comments?.size ?: 0) > 1 && itemView.isAttachedToWindow) {
                SingleManager.getHandlerTools().postDelayToUi(autoScrollTask, intervalDelay)

            }
        }

        fun startAutoScroll() {
            SingleManager.getHandlerTools().removeCallbacksFromUi(autoScrollTask)
            SingleManager.getHandlerTools().postDelayToUi(autoScrollTask, intervalDelay)
        }

        fun stopAutoScroll() {
            SingleManager.getHandlerTools().removeCallbacksFromUi(autoScrollTask)
        }
    }
}
