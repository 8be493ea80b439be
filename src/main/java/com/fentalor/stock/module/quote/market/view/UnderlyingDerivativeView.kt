/*
 * Shows a header with an all button above a list of UnderlyingItemView rows, which each
 * updateUnderlyingDerivative rebuilds. Choices come back through one UnderlyingListener: a tapped
 * row calls it directly, and the all button launches DerivativeStockListActivity, whose result
 * calls it too. The result launcher is registered with the activity's registry when the view is
 * attached and unregistered when it is detached.
 */
package com.fentalor.stock.module.quote.market.view

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.util.AttributeSet
import android.widget.LinearLayout
import android.widget.TextView
import androidx.activity.ComponentActivity
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import com.fentalor.stock.R
import com.fentalor.stock.module.quote.api.response.AssetWarrantResponse
import com.fentalor.stock.module.quote.market.DerivativeStockListActivity
import com.yx.basic.utils.UIUtil

/**
 * The underlyings of the derivative page, the chosen one first; "all" opens the list of every
 * underlying, and the one picked there becomes the page's underlying.
 */
class UnderlyingDerivativeView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    LinearLayout(context, attrs) {

    private var listener: UnderlyingItemView.UnderlyingListener? = null
    private var derivativeType = "warrant"
    private var picker: ActivityResultLauncher<Intent>? = null
    private val items = LinearLayout(context).apply { orientation = VERTICAL }

    init {
        orientation = VERTICAL
        val header = LinearLayout(context)
        val padding = UIUtil.dip2px(8f)
        header.setPadding(padding, padding, padding, 0)
        header.addView(TextView(context).apply { setText(R.string.derivative_underlyings) },
            LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
        header.addView(TextView(context).apply {
            id = R.id.tv_underlying_all
            setText(R.string.derivative_underlying_all)
            setOnClickListener { openPicker() }
        })
        addView(header)
        addView(items)
    }

    /**
     * Rows take the listener when they are bound, so this must be called before
     * updateUnderlyingDerivative; rows built earlier keep a null listener.
     */
    fun setUnderlyingView(listener: UnderlyingItemView.UnderlyingListener) {
        this.listener = listener
    }

    /** cbbc 1 for CBBCs (bulls and bears), 0 for warrants (calls and puts). */
    fun updateUnderlyingDerivative(response: AssetWarrantResponse, cbbc: Int) {
        // The type is kept so the picker opens on the same kind of derivative as the rows shown.
        derivativeType = if (cbbc == 1) "cbbc" else "warrant"
        items.removeAllViews()
        for (item in response.list) {
            items.addView(UnderlyingItemView(context).apply { bind(item, cbbc, listener) })
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Outside a ComponentActivity no launcher is registered, and the all button then does
        // nothing.
        val activity = context as? ComponentActivity ?: return
        picker = activity.activityResultRegistry.register("derivative_underlying_$id",
            ActivityResultContracts.StartActivityForResult()) { result ->
            val data = result.data
            val market = data?.getStringExtra("key_market")
            val symbol = data?.getStringExtra("key_symbol")
            // A result counts only when it is RESULT_OK and carries both key_market and
            // key_symbol, so backing out of the list leaves the underlying unchanged.
            if (result.resultCode == Activity.RESULT_OK && market != null && symbol != null) {
                listener?.onUnderlyingChanged(market, symbol)
            }
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Unregistering frees the registry entry, and the next attach registers a new one.
        picker?.unregister()
        picker = null
    }

    private fun openPicker() {
        picker?.launch(Intent(context, DerivativeStockListActivity::class.java).putExtra("DerivativeType", derivativeType))
    }
}
