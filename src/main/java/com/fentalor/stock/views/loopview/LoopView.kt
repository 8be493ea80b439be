/*
 * Draws a five-row text wheel and turns it by drag or tap. setItems, setCurrentPosition, and touch
 * input all change selectedItem, and onDraw paints the rows around it. Every touch path goes
 * through turnTo, which clamps the target to the item range. A drag is measured from the
 * ACTION_DOWN position, so a gesture turns relative to where it began.
 */
package com.fentalor.stock.views.loopview

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import kotlin.math.roundToInt

/**
 * A wheel of texts: five rows, the middle one chosen. Dragging turns the wheel a row per row
 * height; tapping a row above or below the middle turns it to that row.
 */
class LoopView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {
    private val density = resources.displayMetrics.density
    /**
     * Row height in pixels; at density 2 a row is 80 px and the wheel asks for 400 px.
     */
    private val rowHeight = 40 * density
    private var items: List<String> = emptyList()
    private var centerTextColor = Color.BLACK
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        textSize = 16 * density
        textAlign = Paint.Align.CENTER
    }
    private var downY = 0f
    private var downPosition = 0

    /** The index of the row in the middle. */
    var selectedItem = 0
        private set

    fun setItems(items: List<String>) {
        this.items = items
        // Keeps the selection inside the new list; an empty list gives 0.
        selectedItem = selectedItem.coerceIn(0, maxOf(0, items.size - 1))
        invalidate()
    }

    fun setCenterTextColor(color: Int) {
        centerTextColor = color
        invalidate()
    }

    /** Turns the wheel to the row; a position outside the items is ignored. */
    fun setCurrentPosition(position: Int) {
        if (position in items.indices) {
            selectedItem = position
            invalidate()
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Asks for five rows of height, but an exact or smaller parent limit wins through
        // resolveSize.
        setMeasuredDimension(
            getDefaultSize(suggestedMinimumWidth, widthMeasureSpec),
            resolveSize((rowHeight * 5).toInt(), heightMeasureSpec)
        )
    }

    override fun onDraw(canvas: Canvas) {
        val middle = height / 2f
        for (offset in -2..2) {
            val text = items.getOrNull(selectedItem + offset) ?: continue
            paint.color = if (offset == 0) centerTextColor else Color.GRAY
            // Ascent is negative, so subtracting half of descent plus ascent moves the baseline
            // down and centres the glyphs on the row's centre line.
            val y = middle + offset * rowHeight - (paint.descent() + paint.ascent()) / 2
            canvas.drawText(text, width / 2f, y, paint)
        }
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                downY = event.y
                downPosition = selectedItem
            }
            // Rows dragged since the press, rounded; dragging down lowers the index. At 80 px
            // rows, 130 px down gives 1.625, rounded to 2, so the wheel turns two rows up.
            MotionEvent.ACTION_MOVE -> turnTo(downPosition - ((event.y - downY) / rowHeight).roundToInt())
            MotionEvent.ACTION_UP -> {
                // Under a quarter row of travel counts as a tap; the tapped row is its rounded
                // distance from the middle. With height 400, a tap at y 330 gives (330-200)/80 =
                // 1.625, so two rows down.
                if (kotlin.math.abs(event.y - downY) < rowHeight / 4) {
                    turnTo(selectedItem + ((event.y - height / 2f) / rowHeight).roundToInt())
                    performClick()
                }
            }
        }
        // Claiming every event keeps the MOVE and UP events coming to this view.
        return true
    }

    override fun performClick(): Boolean = super.performClick()

    private fun turnTo(position: Int) {
        // Clamps to the items and repaints only on a real change.
        val target = position.coerceIn(0, maxOf(0, items.size - 1))
        if (target != selectedItem) {
            selectedItem = target
            invalidate()
        }
    }
}
