package com.fentalor.stock.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * A cell that flashes when its value changes.
 */
public class ChangeAnimLayout extends FrameLayout {

    public ChangeAnimLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Flashes the cell for a change of the given size; no change, no flash. */
    public void start(double delta) {
        if (delta == 0) {
            return;
        }
        animate().cancel();
        setAlpha(0.5f);
        animate().alpha(1f).setDuration(300).start();
    }
}
