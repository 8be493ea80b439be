/*
 * A view that draws the 26 letters in equal rows down its height. It maps the vertical position of
 * a touch to the letter in that row and reports it on each down and move event.
 */
package com.fentalor.stock.views

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View

/** A column of the letters A to Z; touching or dragging over it tells the listener the letter under the finger. */
class IndexBar @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {

    fun interface OnSelectIndexItemListener {
        fun onSelectIndexItem(letter: String)
    }

    private val letters = ('A'..'Z').map { it.toString() }
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.GRAY
        textAlign = Paint.Align.CENTER
        textSize = 11 * resources.displayMetrics.density
    }
    private var listener: OnSelectIndexItemListener? = null

    fun setOnSelectIndexItemListener(listener: OnSelectIndexItemListener) {
        this.listener = listener
    }

    override fun onDraw(canvas: Canvas) {
        val rowHeight = height.toFloat() / letters.size
        // Ascent is negative, so subtracting half of descent plus ascent moves the baseline down
        // until each letter sits centred in its row.
        letters.forEachIndexed { index, letter ->
            val y = rowHeight * index + rowHeight / 2 - (paint.descent() + paint.ascent()) / 2
            canvas.drawText(letter, width / 2f, y, paint)
        }
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (event.action == MotionEvent.ACTION_DOWN || event.action == MotionEvent.ACTION_MOVE) {
            // For a 520-pixel bar, a touch at y 150 gives 150 / 520 * 26 = 7.5, which truncates to
            // 7, the letter H; drags above or below the bar clamp to A or Z.
            val index = (event.y / height * letters.size).toInt().coerceIn(0, letters.size - 1)
            listener?.onSelectIndexItem(letters[index])
        }
        // Returning true keeps the rest of the gesture's move events coming to this view.
        return true
    }
}
