/*
 * Paints a semi-transparent fill shaped as a trapezoid whose top edge starts half the view height
 * in from the left.
 */
package com.fentalor.stock.views

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.util.AttributeSet
import android.view.View

class KnowMoreBgView @JvmOverloads constructor(context: Context, set: AttributeSet? = null,i:Int = 0):
    View(context,set,i) {
    private val mPaint: Paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val mPath: Path = Path()

    init {
        mPaint.color = Color.parseColor("#400091FF")
    }

    /**
     * The path is a reused field, so it is reset on each draw; for example, a 200 by 40 view gives
     * the corners (20,0), (200,0), (200,40) and (0,40).
     */
    override fun onDraw(canvas: Canvas) {
        val height = measuredHeight.toFloat()
        val width = measuredWidth.toFloat()
        mPath.reset()
        mPath.moveTo(height *1.0f/ 2, 0f)
        mPath.lineTo(width, 0f)
        mPath.lineTo(width, height)
        mPath.lineTo(0f, height)
        mPath.lineTo(height *1.0f/2, 0f)
        canvas.drawPath(mPath, mPaint)
    }
}
