/*
 * Draws a grey rounded border around an EditText's bounds and writes a unit text right-aligned
 * inside its right edge. The text uses the EditText's text size, read once at construction. Alpha
 * and colour filter are passed to both paints.
 */
package com.fentalor.stock.module.quote.stockpicker

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.RectF
import android.graphics.drawable.Drawable
import android.widget.EditText

/** Background of a range input: a rounded border with the value's unit written at its right end. */
class PickerEditBgDrawable(private val editText: EditText, private val unit: String) : Drawable() {
    private val density = editText.resources.displayMetrics.density
    private val borderPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeWidth = density
        color = Color.LTGRAY
    }
    private val textPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.GRAY
        textSize = editText.textSize
        textAlign = Paint.Align.RIGHT
    }

    override fun draw(canvas: Canvas) {
        // Inset by half the stroke width so the one-dp border falls fully inside the bounds.
        val rect = RectF(bounds).apply { inset(density / 2, density / 2) }
        canvas.drawRoundRect(rect, 4 * density, 4 * density, borderPaint)
        // Centres the text vertically: with an ascent of -20 and a descent of 5, the baseline lies
        // 7.5 px below the centre.
        val baseline = rect.centerY() - (textPaint.descent() + textPaint.ascent()) / 2
        canvas.drawText(unit, rect.right - 8 * density, baseline, textPaint)
    }

    override fun setAlpha(alpha: Int) {
        borderPaint.alpha = alpha
        textPaint.alpha = alpha
    }

    override fun setColorFilter(colorFilter: ColorFilter?) {
        borderPaint.colorFilter = colorFilter
        textPaint.colorFilter = colorFilter
    }

    @Deprecated("Deprecated in Java")
    override fun getOpacity(): Int = PixelFormat.TRANSLUCENT
}
