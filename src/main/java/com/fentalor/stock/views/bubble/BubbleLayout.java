/*
 * A FrameLayout that paints itself as a rounded rectangle joined to a triangular arrow, with a
 * shadow layer around the shape. updatePadding reserves shadowSize on every side plus arrowHeight
 * on the arrow's side, and onDraw computes the bubble body from the same values, so children sit
 * inside the body. Each setter that affects that geometry calls updatePadding before invalidate.
 * Padding set from outside is replaced the next time updatePadding runs.
 */
package com.fentalor.stock.views.bubble;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.widget.FrameLayout;

import com.yx.basic.utils.UIUtil;

/**
 * A frame drawn as a rounded bubble with a small arrow and a soft shadow around it. The children
 * sit inside the bubble: the padding leaves room for the shadow and the arrow.
 */
public class BubbleLayout extends FrameLayout {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private final RectF rect = new RectF();
    private final int arrowWidth = UIUtil.dip2px(12f);
    private final int arrowHeight = UIUtil.dip2px(6f);
    private final int radius = UIUtil.dip2px(4f);
    private BubbleArrow arrowDirection = BubbleArrow.TOP_CENTER;
    private float arrowPosition;
    private int bubbleColor = Color.WHITE;
    private int shadowColor = Color.parseColor("#33000000");
    private int shadowSize = UIUtil.dip2px(3f);

    public BubbleLayout(Context context) {
        super(context);
        // A ViewGroup skips onDraw by default; without this call the bubble would never be
        // painted.
        setWillNotDraw(false);
        // the shadow layer is drawn in software
        setLayerType(LAYER_TYPE_SOFTWARE, null);
        updatePadding();
    }

    public void setArrowDirection(BubbleArrow direction) {
        arrowDirection = direction;
        updatePadding();
        invalidate();
    }

    /**
     * The arrow's centre from the left edge, used by {@link BubbleArrow#TOP}.
     */
    public void setArrowPosition(float position) {
        arrowPosition = position;
        invalidate();
    }

    public void setBubbleColor(int color) {
        bubbleColor = color;
        invalidate();
    }

    public void setShadowColor(int color) {
        shadowColor = color;
        invalidate();
    }

    public int getShadowSize() {
        return shadowSize;
    }

    public void setShadowSize(int size) {
        shadowSize = size;
        updatePadding();
        invalidate();
    }

    private boolean arrowOnTop() {
        return arrowDirection != BubbleArrow.BOTTOM_CENTER;
    }

    private void updatePadding() {
        // With shadowSize 3dp and the arrow on top, the padding is 9dp at the top, 3dp at the
        // bottom and 3dp on each side.
        int top = shadowSize + (arrowOnTop() ? arrowHeight : 0);
        int bottom = shadowSize + (arrowOnTop() ? 0 : arrowHeight);
        setPadding(shadowSize, top, shadowSize, bottom);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float left = shadowSize;
        float right = getWidth() - shadowSize;
        float top = shadowSize + (arrowOnTop() ? arrowHeight : 0);
        float bottom = getHeight() - shadowSize - (arrowOnTop() ? 0 : arrowHeight);
        rect.set(left, top, right, bottom);
        // For TOP the position is counted from the body's left edge, after the shadow inset. The
        // centred directions ignore arrowPosition.
        float center = arrowDirection == BubbleArrow.TOP ? left + arrowPosition : getWidth() / 2f;
        // Keeps the arrow's base on the straight part of the edge. For example, with left 9, right
        // 291, radius 12 and arrowWidth 36, the centre is held between 39 and 261, so a position
        // of 0 draws at 39.
        center = Math.max(left + radius + arrowWidth / 2f, Math.min(right - radius - arrowWidth / 2f, center));

        path.reset();
        path.addRoundRect(rect, radius, radius, Path.Direction.CW);
        Path arrow = new Path();
        if (arrowOnTop()) {
            // The base sits 1 px inside the body so the two shapes overlap rather than touch along
            // a line, and the union leaves no seam.
            arrow.moveTo(center - arrowWidth / 2f, top + 1);
            arrow.lineTo(center, top - arrowHeight);
            arrow.lineTo(center + arrowWidth / 2f, top + 1);
        } else {
            arrow.moveTo(center - arrowWidth / 2f, bottom - 1);
            arrow.lineTo(center, bottom + arrowHeight);
            arrow.lineTo(center + arrowWidth / 2f, bottom - 1);
        }
        arrow.close();
        // The union makes a single outline, so the shadow is cast once around the whole shape.
        path.op(arrow, Path.Op.UNION);

        paint.setColor(bubbleColor);
        // The blur radius is shadowSize and the offset is zero, so the shadow spreads evenly on
        // all sides; this matches the shadowSize padding on each edge.
        paint.setShadowLayer(shadowSize, 0, 0, shadowColor);
        canvas.drawPath(path, paint);
        // FrameLayout draws its children after onDraw, so they appear on top of the bubble.
        super.onDraw(canvas);
    }
}
