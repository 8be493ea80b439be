package com.fentalor.stock.module.quote.stockquote.port

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout

/** The box that floats over the portrait chart while its cross line is shown. */
class CrossSuspendPortLayout(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs)
