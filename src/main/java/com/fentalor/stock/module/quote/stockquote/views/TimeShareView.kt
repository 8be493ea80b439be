package com.fentalor.stock.module.quote.stockquote.views

import android.app.Activity
import android.content.Context
import android.view.Gravity
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import app.quote.view.TimeShareData
import com.fentalor.stock.R

/**
 * A popup over the detail page with the time-share of a past day. A tap on it picks that day
 * (index) and closes it.
 */
class TimeShareView(context: Context) : FrameLayout(context) {
    /** The index of the day shown. */
    var index: Int = 0
        private set

    private val text = TextView(context)
    private var dismissCallback: (() -> Unit)? = null
    private var dateCheckCallback: (() -> Unit)? = null

    init {
        id = R.id.time_share_view
        setBackgroundColor(ContextCompat.getColor(context, R.color.opt_popup_bg))
        text.setTextColor(ContextCompat.getColor(context, R.color.opt_popup_text))
        text.gravity = Gravity.CENTER
        addView(text, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
        setOnClickListener {
            dateCheckCallback?.invoke()
            dismiss()
        }
    }

    fun setDismissCallback(callback: () -> Unit) {
        dismissCallback = callback
    }

    fun setDateCheckCallback(callback: () -> Unit) {
        dateCheckCallback = callback
    }

    /** Shows the popup at the bottom of the activity's content, once. */
    fun attachToActivity(activity: Activity) {
        if (parent != null) return
        val content = activity.findViewById<ViewGroup>(android.R.id.content)
        content.addView(this, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM))
    }

    fun setDate(data: TimeShareData) {
        index = data.index
        text.text = context.getString(R.string.time_share_points, data.stock.getName(), data.datas.size)
    }

    fun dismiss() {
        (parent as? ViewGroup)?.removeView(this)
        dismissCallback?.invoke()
    }
}
