package com.fentalor.stock.module.quote.stockquote.views

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.widget.NestedScrollView

/** The scrolling part of the quote page. */
class ObservableScrollView(context: Context, attrs: AttributeSet?) : NestedScrollView(context, attrs)

/** A note over the order book: where a US stock's order book comes from. */
class StallGuideView(context: Context, attrs: AttributeSet?) : AppCompatTextView(context, attrs)

