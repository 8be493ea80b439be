package com.fentalor.stock.module.quote.market.view

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import android.widget.TextView
import com.fentalor.stock.R
import com.fentalor.stock.module.quote.api.response.AssetWarrantResponse
import com.yx.basic.utils.UIUtil

/**
 * The underlyings of the derivative page, the chosen one first.
 */
class UnderlyingDerivativeView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    LinearLayout(context, attrs) {

    private var listener: UnderlyingItemView.UnderlyingListener? = null
    private val items = LinearLayout(context).apply { orientation = VERTICAL }

    init {
        orientation = VERTICAL
        val padding = UIUtil.dip2px(8f)
        addView(TextView(context).apply {
            setText(R.string.derivative_underlyings)
            setPadding(padding, padding, padding, 0)
        })
        addView(items)
    }

    fun setUnderlyingView(listener: UnderlyingItemView.UnderlyingListener) {
        this.listener = listener
    }

    /** cbbc 1 for CBBCs (bulls and bears), 0 for warrants (calls and puts). */
    fun updateUnderlyingDerivative(response: AssetWarrantResponse, cbbc: Int) {
        items.removeAllViews()
        for (item in response.list) {
            items.addView(UnderlyingItemView(context).apply { bind(item, cbbc, listener) })
        }
    }
}
