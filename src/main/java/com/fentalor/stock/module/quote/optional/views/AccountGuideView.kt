package com.fentalor.stock.module.quote.optional.views

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView

/** A note to the user who has no trade account yet, that one is needed to trade. */
class AccountGuideView(context: Context, attrs: AttributeSet?) : AppCompatTextView(context, attrs)
