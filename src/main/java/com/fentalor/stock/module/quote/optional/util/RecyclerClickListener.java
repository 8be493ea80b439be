/*
 * Gives a RecyclerView row callbacks from one GestureDetector fed by onInterceptTouchEvent: a tap
 * on a stock row calls onItemClick, a long press onItemSelected then onItemLongPress, and a tap
 * outside the rows dismisses a popup and reports an empty-area click. Button rows are wired as
 * they attach and left out of the gesture callbacks. While the list is in a window it relays sort
 * changes from OptStockManager, and it reports changes of the adapter's row count, so the adapter
 * must be set before this is built.
 */
package com.fentalor.stock.module.quote.optional.util;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.fentalor.stock.R;

import optstock.OptStockManager;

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
        // the empty holdings row and the watchlist's search entries answer only through their buttons
        recyclerView.addOnChildAttachStateChangeListener(new RecyclerView.OnChildAttachStateChangeListener() {
            @Override
            public void onChildViewAttachedToWindow(@NonNull View child) {
                // Rows are recycled, so wiring runs on every attach; add and order are wired only
                // when the row has both.
                View add = child.findViewById(R.id.btn_add_stock);
                View order = child.findViewById(R.id.btn_order);
                if (add != null && order != null) {
                    add.setOnClickListener(v -> callback.onAddStockClick());
                    order.setOnClickListener(v -> callback.onOrderClick());
                }
                View search = child.findViewById(R.id.btn_search);
                if (search != null) {
                    search.setOnClickListener(v -> callback.onSearchClick());
                    // A row with a search button must also have the picture search button, or
                    // findViewById returns null here.
                    child.findViewById(R.id.btn_picture_search).setOnClickListener(v -> callback.onPictureSearchClick());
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
                // A view under the touch may still have no adapter position, e.g. while being
                // removed; that counts as outside the rows.
                int position = child == null ? RecyclerView.NO_POSITION : recyclerView.getChildAdapterPosition(child);
                if (position == RecyclerView.NO_POSITION) {
                    callback.onPopupDismissed();
                    callback.onEmptyAreaClick();
                } else if (!isEntryRow(child)) {
                    callback.onItemClick(child, position);
                }
                // True consumes the tap only in the detector; the list still handles it, since
                // onInterceptTouchEvent returns false.
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                View child = recyclerView.findChildViewUnder(e.getX(), e.getY());
                int position = child == null ? RecyclerView.NO_POSITION : recyclerView.getChildAdapterPosition(child);
                if (position != RecyclerView.NO_POSITION && !isEntryRow(child)) {
                    callback.onItemSelected(child, position);
                    callback.onItemLongPress(child, position);
                }
            }
        });
        // the sort header's changes reach the list while it is on screen
        OptStockManager.OptStockListener sortListener = new OptStockManager.OptStockListener() {
            @Override
            public void onListModeChanged(int mode) {
            }

            @Override
            public void onSortChanged(int sortType, int sortOrder, int sortKey) {
                callback.onSortChanged();
            }
        };
        recyclerView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                // Adding on attach and removing on detach means the manager holds this listener
                // only while the list is in a window.
                OptStockManager.getInstance().addListener(sortListener);
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                OptStockManager.getInstance().removeListener(sortListener);
            }
        });
        // rows added or taken away; a redraw of the same rows is no change of the data
        recyclerView.getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            // Row count at registration; later counts are compared with it.
            private int count = recyclerView.getAdapter().getItemCount();

            @Override
            public void onChanged() {
                int now = recyclerView.getAdapter().getItemCount();
                if (now != count) {
                    count = now;
                    callback.onListDataChanged();
                }
            }
        });
    }

    /** A row of buttons (the empty holdings row, the search entries) rather than a stock. */
    private static boolean isEntryRow(View child) {
        // btn_order marks the empty holdings row, btn_search the search entries.
        return child.findViewById(R.id.btn_order) != null || child.findViewById(R.id.btn_search) != null;
    }

    @Override
    public boolean onInterceptTouchEvent(@NonNull RecyclerView rv, @NonNull MotionEvent e) {
        detector.onTouchEvent(e);
        // The detector sees every event, but false lets the list scroll and its children take
        // touches; onTouchEvent is never called.
        return false;
    }

    @Override
    public void onTouchEvent(@NonNull RecyclerView rv, @NonNull MotionEvent e) {
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }
}
