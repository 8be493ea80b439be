/*
 * Builds the number pad in code: a vertical layout with an empty extension row on top, then a
 * four-column grid of TextViews, one per label in KEYS. Each key reports its own label to the
 * listener when tapped, and KeyboardController tells the special keys apart by comparing these
 * label strings.
 */
package com.fentalor.stock.views.keyboard;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.GridLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The number pad of a price or quantity input: an extension row the screen fills (price types or
 * quotes), over the keys 0-9, ".", delete, next and done.
 */
public class KeyboardView extends LinearLayout {
    static final String DELETE = "⌫";
    static final String NEXT = "Next";
    static final String DONE = "Done";
    /**
     * 15 labels in 4 columns give the rows 1 2 3 delete, 4 5 6 next, 7 8 9 done, and . 0 00 with
     * the last cell empty.
     */
    private static final String[] KEYS = {"1", "2", "3", DELETE, "4", "5", "6", NEXT, "7", "8", "9", DONE, ".", "0", "00"};

    /** Told the key tapped. */
    interface OnKeyListener {
        void onKey(String key);
    }

    private final LinearLayout extendLayout;

    KeyboardView(Context context, OnKeyListener listener) {
        super(context);
        setOrientation(VERTICAL);
        setBackgroundColor(Color.rgb(0xEE, 0xEE, 0xEE));
        extendLayout = new LinearLayout(context);
        extendLayout.setOrientation(VERTICAL);
        addView(extendLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        GridLayout keys = new GridLayout(context);
        keys.setColumnCount(4);
        for (String key : KEYS) {
            TextView view = new TextView(context);
            view.setText(key);
            view.setTextColor(Color.BLACK);
            view.setTextSize(18);
            view.setGravity(Gravity.CENTER);
            view.setPadding(0, 24, 0, 24);
            // The label itself is passed on, so DELETE, NEXT and DONE must match the controller's
            // cases.
            view.setOnClickListener(v -> listener.onKey(key));
            GridLayout.LayoutParams params = new GridLayout.LayoutParams(
                    GridLayout.spec(GridLayout.UNDEFINED), GridLayout.spec(GridLayout.UNDEFINED, 1f));
            params.width = 0;
            keys.addView(view, params);
        }
        addView(keys, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    /** The row above the keys that the screen fills. */
    public ViewGroup getExtendLayout() {
        return extendLayout;
    }
}
