package com.fentalor.stock.module.quote.stockquote.views.core

import android.content.Context
import android.widget.LinearLayout

/**
 * One row of an indicator's settings: it edits a value of type T of the config C and tells
 * whether what was typed can be saved.
 */
abstract class BaseTechSettingView<C, T>(context: Context, protected val config: C) : LinearLayout(context) {

    abstract fun getValue(): T

    abstract fun isSettingCorrect(): Boolean
}
