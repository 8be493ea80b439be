/*
 * Builds a horizontal row of two text chips, tagged 1 and 3, and keeps one of them marked as
 * selected. setSelectedTag marks the chip whose tag matches and recolours every chip. A tap on a
 * chip that isn't the current one goes through the same call, then reports the tag to the
 * callback.
 */
package com.fentalor.stock.module.quote.stockquote.views

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.fentalor.stock.R

/**
 * A row of language chips (1 Chinese, 3 English); tapping an unselected chip selects it and
 * hands its language to the callback.
 */
class LanguageSelectionView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : LinearLayout(context, attrs) {

    /**
     * This starts at 0, which matches no chip, so no chip is marked until setSelectedTag runs, and
     * a first tap on either chip fires the callback.
     */
    private var selectedTag = 0
    private var callback: ((Int) -> Unit)? = null

    init {
        orientation = HORIZONTAL
        addChip(1, R.string.stock_news_lang_zh)
        addChip(3, R.string.stock_news_lang_en)
    }

    private fun addChip(tag: Int, text: Int) {
        val chip = TextView(context)
        chip.tag = tag
        chip.setText(text)
        chip.gravity = Gravity.CENTER
        val pad = (8 * resources.displayMetrics.density).toInt()
        chip.setPadding(pad, pad / 2, pad, pad / 2)
        chip.setOnClickListener {
            // A tap on the chip already chosen does nothing, so the callback never receives the
            // same tag twice in a row.
            if (tag != selectedTag) {
                setSelectedTag(tag)
                callback?.invoke(tag)
            }
        }
        addView(chip)
    }

    fun setSelectedTag(tag: Int) {
        selectedTag = tag
        for (i in 0 until childCount) {
            val chip = getChildAt(i) as TextView
            // chip.tag is an Any?, so == compares with equals. A tag that no chip has, such as 2,
            // unmarks both chips.
            chip.isSelected = chip.tag == tag
            chip.setTextColor(ContextCompat.getColor(context,
                if (chip.isSelected) R.color.stock_news_lang_selected else R.color.textColorThird))
        }
    }

    fun setSelectedCallback(callback: (Int) -> Unit) {
        this.callback = callback
    }
}
