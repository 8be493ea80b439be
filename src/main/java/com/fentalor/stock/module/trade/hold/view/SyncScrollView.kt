/*
 * Keeps several horizontal scroll views at the same horizontal offset. Each view joins its
 * ScrollSyncGroup when attached to a window and leaves it when detached, so setSyncScrollObserver
 * has to be called before attachment for the view to take part. Each scroll change goes through
 * propagateScroll to the other members, and a view that joins jumps to the last shared position.
 * The group holds its views only through weak references.
 */
package com.fentalor.stock.module.trade.hold.view

import android.content.Context
import android.util.AttributeSet
import android.widget.HorizontalScrollView
import java.lang.ref.WeakReference

class SyncScrollView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : HorizontalScrollView(context, attrs) {


    private var syncSync: ScrollSyncGroup? = null

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        syncSync?.addView(this)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        syncSync?.removeView(this)
    }

    override fun onScrollChanged(l: Int, t: Int, oldl: Int, oldt: Int) {
        super.onScrollChanged(l, t, oldl, oldt)
        syncSync?.propagateScroll(this,l)
    }

    fun setSyncScrollObserver(syncSync: ScrollSyncGroup) {
        this.syncSync = syncSync
    }

    class ScrollSyncGroup {

        var scrollPosition: Int = 0
            private set

        private val views = mutableSetOf<WeakReference<SyncScrollView>>()

        fun propagateScroll(source: SyncScrollView, scrollX: Int) {
            // Setting scrollX on the other views fires their onScrollChanged with the same value,
            // and this guard ends that echo right away.
            if (scrollPosition == scrollX) return
            scrollPosition = scrollX
            views.forEach {
                val view = it.get()
                if (view != source) {
                    view?.scrollX = scrollX
                }
            }
        }

        fun addView(view: SyncScrollView) {
            // Clears out references whose views have been garbage-collected before adding the new
            // one.
            views.removeAll { it.get() == null }
            views.add(WeakReference(view))
            // A newly attached view adopts the group's last recorded offset.
            view.scrollX = scrollPosition
        }

        fun removeView(view: SyncScrollView) {
            // Also clears dead references while removing the detaching view.
            views.removeAll { it.get() == view || it.get() == null }
        }
    }
}
