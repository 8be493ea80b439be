/*
 * When circle is on, onDraw clips the canvas to a circle before the image draws, centred in the
 * view with a radius of half the smaller side. When it is off, the image draws unclipped.
 */
package com.fentalor.stock.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * A picture that is drawn clipped to a circle when set so.
 */
public class YLCircleImageView extends AppCompatImageView {
    private final Path clip = new Path();
    private boolean circle;

    public YLCircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCircle(boolean circle) {
        this.circle = circle;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (circle) {
            clip.reset();
            // The path is reset and rebuilt on each draw, so size changes are picked up. For a
            // 200×100 view the circle is centred at (100, 50) with radius 50, so both side areas
            // are cut away.
            clip.addCircle(getWidth() / 2f, getHeight() / 2f, Math.min(getWidth(), getHeight()) / 2f, Path.Direction.CW);
            canvas.clipPath(clip);
        }
        super.onDraw(canvas);
    }
}
