package com.fentalor.stock.module.quote.optional.util;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.fentalor.stock.R;

/**
 * Turns taps and long presses on a list's rows into row callbacks; a tap beside the rows closes
 * any open row popup.
 */
public class RecyclerClickListener implements RecyclerView.OnItemTouchListener {

    /** The watchlist pages and the holdings page each answer their own set of these. */
    public interface ItemClickCallback {
        default void onSearchClick() {
        }

        default void onPictureSearchClick() {
        }

        default void onItemLongPress(View view, int position) {
        }

        default void onPopupDismissed() {
        }

        default void onListDataChanged() {
        }

        void onItemClick(View view, int position);

        default void onAddStockClick() {
        }

        default void onEmptyAreaClick() {
        }

        default void onOrderClick() {
        }

        default void onSortChanged() {
        }

        default void onItemSelected(View view, int position) {
        }
    }

    private final GestureDetector detector;

    public RecyclerClickListener(Context context, RecyclerView recyclerView, ItemClickCallback callback) {
        // the empty holdings row answers only through its buttons
        recyclerView.addOnChildAttachStateChangeListener(new RecyclerView.OnChildAttachStateChangeListener() {
            @Override
            public void onChildViewAttachedToWindow(@NonNull View child) {
                View add = child.findViewById(R.id.btn_add_stock);
                View order = child.findViewById(R.id.btn_order);
                if (add != null && order != null) {
                    add.setOnClickListener(v -> callback.onAddStockClick());
                    order.setOnClickListener(v -> callback.onOrderClick());
                }
            }

            @Override
            public void onChildViewDetachedFromWindow(@NonNull View child) {
            }
        });
        detector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                View child = recyclerView.findChildViewUnder(e.getX(), e.getY());
                int position = child == null ? RecyclerView.NO_POSITION : recyclerView.getChildAdapterPosition(child);
                if (position == RecyclerView.NO_POSITION) {
                    callback.onPopupDismissed();
                    callback.onEmptyAreaClick();
                } else if (child.findViewById(R.id.btn_order) == null) {
                    callback.onItemClick(child, position);
                }
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                View child = recyclerView.findChildViewUnder(e.getX(), e.getY());
                int position = child == null ? RecyclerView.NO_POSITION : recyclerView.getChildAdapterPosition(child);
                if (position != RecyclerView.NO_POSITION) {
                    callback.onItemLongPress(child, position);
                }
            }
        });
    }

    @Override
    public boolean onInterceptTouchEvent(@NonNull RecyclerView rv, @NonNull MotionEvent e) {
        detector.onTouchEvent(e);
        return false;
    }

    @Override
    public void onTouchEvent(@NonNull RecyclerView rv, @NonNull MotionEvent e) {
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }
}
