/*
 * Draws letter headers for a RecyclerView of industries, grouping consecutive rows by the
 * upper-cased first character of pinyinFirst. getItemOffsets opens a gap above each group's first
 * row, and onDrawOver paints the header into that gap. The first child always gets a header pinned
 * at the top. Positions beyond the industries list get neither gap nor header.
 */
package com.fentalor.stock.module.quote.stockpicker

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.fentalor.stock.module.quote.monitor.api.bean.Industry

/**
 * Writes the first letter of the industries' names above the first row of each letter, keeping
 * the current letter stuck to the top of the list.
 */
class IndustryHeaderDecoration(context: Context?, private val industries: List<Industry>) : RecyclerView.ItemDecoration() {
    private val density = context?.resources?.displayMetrics?.density ?: 1f
    private val height = (24 * density).toInt()
    private val backgroundPaint = Paint().apply { color = Color.rgb(0xF2, 0xF3, 0xF5) }
    private val textPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.DKGRAY
        textSize = 13 * density
    }

    /**
     * Out-of-range positions and a null pinyinFirst give an empty letter, which still counts as a
     * letter when comparing neighbours.
     */
    private fun letterAt(position: Int): String = industries.getOrNull(position)?.pinyinFirst?.take(1)?.uppercase() ?: ""

    private fun startsGroup(position: Int) = position == 0 || letterAt(position) != letterAt(position - 1)

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val position = parent.getChildAdapterPosition(view)
        if (position != RecyclerView.NO_POSITION && position < industries.size && startsGroup(position)) {
            outRect.top = height
        }
    }

    override fun onDrawOver(canvas: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        for (i in 0 until parent.childCount) {
            val child = parent.getChildAt(i)
            val position = parent.getChildAdapterPosition(child)
            if (position == RecyclerView.NO_POSITION || position >= industries.size) continue
            // The first visible row's letter stays at the top until the next group pushes it up.
            if (i == 0 || startsGroup(position)) {
                // Pinned at the top (bottom = height) once the row has scrolled above it,
                // otherwise drawn in the row's own gap.
                var bottom = maxOf(height, child.top)
                // When the next row starts a new group, the header rides up with this row's
                // bottom. With a height of 48 px and child.bottom at 20, the header spans -28 to
                // 20.
                if (i == 0 && position + 1 < industries.size && startsGroup(position + 1)) {
                    bottom = minOf(bottom, child.bottom)
                }
                canvas.drawRect(0f, (bottom - height).toFloat(), parent.width.toFloat(), bottom.toFloat(), backgroundPaint)
                // The baseline roughly centres the text in the band, lifted a further 2 dp.
                canvas.drawText(letterAt(position), 16 * density, bottom - (height - textPaint.textSize) / 2 - 2 * density, textPaint)
            }
        }
    }
}
