/*
 * Turns a single tap on a RecyclerView into the adapter position of the card under the finger. A
 * GestureDetector whose onSingleTapUp returns true flags the up event of a tap.
 * onInterceptTouchEvent then finds the child under that point and passes its position to the
 * callback. attach must run first, because it stores the list that the lookup uses and registers
 * the listener.
 */
package com.fentalor.stock.module.quote.market.listener;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.yx.basic.common.callback.OnCommonCallback;

/**
 * Hands the position of a tapped card of a horizontal list to the callback.
 */
public class IndexItemClickListener extends RecyclerView.SimpleOnItemTouchListener {
    private final GestureDetector detector;
    private final OnCommonCallback<Integer> callback;
    private RecyclerView recyclerView;

    /**
     * The constructor only builds the detector; no touch is heard until attach is called.
     */
    public IndexItemClickListener(Context context, OnCommonCallback<Integer> callback) {
        this.callback = callback;
        detector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                return true;
            }
        });
    }

    public void attach(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        recyclerView.addOnItemTouchListener(this);
    }

    @Override
    public boolean onInterceptTouchEvent(@NonNull RecyclerView rv, @NonNull MotionEvent e) {
        if (detector.onTouchEvent(e)) {
            View child = recyclerView.findChildViewUnder(e.getX(), e.getY());
            int position = child == null ? RecyclerView.NO_POSITION : recyclerView.getChildAdapterPosition(child);
            if (position != RecyclerView.NO_POSITION) {
                callback.onCalled(position);
            }
        }
        // Returning false never takes the gesture over, so the cards still get their touches and
        // the list still scrolls.
        return false;
    }
}
