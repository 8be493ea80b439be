/*
 * Builds a horizontal header of five text buttons in code and turns each tap into a call on the
 * MenuCallback set by setMenuCallback; taps made before a callback is set do nothing. The edit
 * button has weight 1 and zero width, so it fills the free width and pushes the other four buttons
 * to the end. setSortLike stores the sort key and rewrites the sort and key labels. The key
 * button's tap works out the other key from that stored value, so the owner must call setSortLike
 * after each change for the next toggle to be right.
 */
package com.fentalor.stock.module.quote.optional.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.fentalor.stock.R;
import com.yx.basic.utils.UIUtil;

/**
 * The header of a watchlist list: edit, refresh and landscape buttons, the quote column shown
 * (change rate or change) and the sort of that column.
 */
public class OptStockMenu extends LinearLayout {

    public interface MenuCallback {
        void onRefresh();

        void onSortTypeClick();

        void onSortKeyChanged(int sortKey);

        void onSortOrderChanged(int sortOrder);

        void onLandscapeClick();

        void onEditClick();

        void onRefreshStocks();
    }

    private final TextView sortView;
    private final TextView keyView;
    private MenuCallback callback;
    private int sortOrder;
    private int sortKey;
    private int groupId;
    private int listMode;

    public OptStockMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        addItem(R.id.opt_menu_edit, R.string.opt_menu_edit_list, 1).setOnClickListener(v -> {
            if (callback != null) {
                callback.onEditClick();
            }
        });
        addItem(R.id.opt_menu_refresh, R.string.opt_menu_refresh, 0).setOnClickListener(v -> {
            if (callback != null) {
                callback.onRefreshStocks();
            }
        });
        addItem(R.id.opt_menu_land, R.string.opt_menu_landscape, 0).setOnClickListener(v -> {
            if (callback != null) {
                callback.onLandscapeClick();
            }
        });
        sortView = addItem(R.id.opt_menu_sort, R.string.opt_menu_sort, 0);
        sortView.setOnClickListener(v -> {
            if (callback != null) {
                callback.onSortTypeClick();
            }
        });
        keyView = addItem(R.id.opt_menu_key, R.string.opt_menu_roc, 0);
        keyView.setOnClickListener(v -> {
            if (callback != null) {
                // Proposes the other key: a stored key of 0 asks for 1, and any other value asks
                // for 0. The labels do not change until the owner calls setSortLike.
                callback.onSortKeyChanged(sortKey == 0 ? 1 : 0);
            }
        });
    }

    private TextView addItem(int id, int text, float weight) {
        TextView item = new TextView(getContext());
        item.setId(id);
        item.setText(text);
        item.setTextColor(ContextCompat.getColor(getContext(), R.color.opt_menu_text));
        int padding = UIUtil.dip2px(8f);
        item.setPadding(padding, padding, padding, padding);
        // A weight of 0 gives a wrap-content item. Any other weight uses a zero width so the item
        // takes its share of the leftover width, as LinearLayout needs for weighted sizing.
        addView(item, new LayoutParams(weight == 0 ? LayoutParams.WRAP_CONTENT : 0, LayoutParams.WRAP_CONTENT, weight));
        return item;
    }

    public void setMenuCallback(MenuCallback callback) {
        this.callback = callback;
    }

    /** Shows the sort: order 0 none, 1 ascending, 2 descending; key 0 change rate, 1 change. */
    public void setSortLike(int sortType, int sortOrder, int sortKey) {
        this.sortOrder = sortOrder;
        this.sortKey = sortKey;
        // Order 1 appends an up arrow, 2 a down arrow and any other value nothing. The arrow fills
        // the format argument of the sort label's string, and the key label picks change for key 1
        // and change rate otherwise.
        String arrow = sortOrder == 1 ? " \u2191" : sortOrder == 2 ? " \u2193" : "";
        sortView.setText(getContext().getString(R.string.opt_menu_sort_order, arrow));
        keyView.setText(sortKey == 1 ? R.string.opt_menu_change : R.string.opt_menu_roc);
    }

    public void setMGroupId(int groupId) {
        this.groupId = groupId;
    }

    public void updateListMode(int listMode) {
        this.listMode = listMode;
    }
}
