/*
 * Shows a single-choice list in a dropdown popup, backed by a RecyclerView whose adapter reads the
 * outer class's item list and remembers one selected position. A row tap stores the position,
 * tells the listener with isUserClick true and redraws the rows; setSelectedIndex changes the
 * position without calling the listener. Subclasses give each item's label through getItemText and
 * handle closing in onDismiss. A dimmed mask behind the list dismisses the window when tapped.
 */
package com.fentalor.stock.module.quote.warrant.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fentalor.stock.R;

import java.util.List;

/**
 * 描述 单选列表筛选弹窗
 */
public abstract class SimpleFilterPop extends PopupWindow implements PopupWindow.OnDismissListener {

    private Context context;
    private FrameLayout container;
    private OnItemSelectListener listener;
    private MaxHRecyclerView recyclerView;
    /**
     * A raw list shared by reference with the adapter through getItems; replacing it takes effect
     * on the next refresh.
     */
    private List items;

    public SimpleFilterPop(Context context, List items, OnItemSelectListener listener) {
        super(context);
        this.context = context;
        this.items = items;
        this.listener = listener;
        initView();
        initWindow();
    }

    private void initRecyclerView() {
        recyclerView = container.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.setAdapter(new SimpleAdapter(context, listener));
    }

    private void initView() {
        container = (FrameLayout) LayoutInflater.from(context).inflate(R.layout.layout_simple_filter_pop, null);

        View mask = new View(context);
        mask.setBackgroundResource(R.color.half_transparent_dark);
        // The mask sits at index 0 behind the list, so taps that miss the list land on it and
        // close the window.
        mask.setOnClickListener(this::onMaskClick);

        ViewGroup.MarginLayoutParams params = new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        container.addView(mask, 0, params);

        initRecyclerView();

        setContentView(container);

        setOnDismissListener(this);
    }

    private void onMaskClick(View view) {
        dismiss();
    }


    private void initWindow() {
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setOutsideTouchable(true);
        setFocusable(true);
        setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(context, R.color.half_transparent_dark)));
    }

    /**
     * Indexes items by the adapter's position, which starts at 0; List.get throws when the list is
     * empty or the position is past its end.
     */
    public Object getSelectedItem() {
        return items.get(((SimpleAdapter) recyclerView.getAdapter()).selectedPosition);
    }

    /**
     * Rebinds the rows on every show, so a list swapped by setItems or a selection changed while
     * hidden becomes visible.
     */
    @Override
    public void showAsDropDown(View view) {
        super.showAsDropDown(view);
        if (recyclerView != null) {
            recyclerView.getAdapter().notifyDataSetChanged();
        }
    }


    /**
     * 设置选中的位置
     *
     * @param position
     */
    public void setSelectedIndex(int position) {
        ((SimpleAdapter) recyclerView.getAdapter()).setSelectedPosition(position);
    }

    /**
     * Only swaps the reference; the rows refresh on the next notify, such as the one in
     * showAsDropDown.
     */
    public void setItems(List items) {
        this.items = items;
    }

    public interface OnItemSelectListener {
        void onItemSelected(int index, SimpleFilterPop popWindow, boolean isUserClick);
    }


    public static class SimpleHolder extends RecyclerView.ViewHolder {
        public TextView textView;
        private View statusView;

        public SimpleHolder(View itemView) {
            super(itemView);
            textView = itemView.findViewById(R.id.tv_name);
            statusView = itemView.findViewById(R.id.iv_status);
        }
    }

    public class SimpleAdapter extends RecyclerView.Adapter<SimpleHolder> {
        private LayoutInflater inflater;
        private Context context;
        private OnItemSelectListener listener;
        /**
         * Defaults to 0, so the first row shows as selected until it is changed.
         */
        private int selectedPosition;

        public SimpleAdapter(Context context, OnItemSelectListener listener) {
            this.context = context;
            this.listener = listener;
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getItemCount() {
            return getItems() == null ? 0 : getItems().size();
        }

        @Override
        public SimpleHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new SimpleHolder(inflater.inflate(R.layout.item_simple_option, parent, false));
        }

        /**
         * The click lambda captures position from this bind, and the full refresh after each click
         * keeps it current. Without a listener, a tap only redraws the rows and the selection
         * stays.
         */
        @Override
        public void onBindViewHolder(SimpleHolder holder, int position) {
            holder.textView.setText(getItemText(getItems().get(position)));
            holder.textView.setSelected(position == selectedPosition);
            holder.statusView.setVisibility(position != selectedPosition ? View.GONE : View.VISIBLE);
            holder.itemView.setOnClickListener((v) -> {
                if (listener != null) {
                    this.selectedPosition = position;
                    listener.onItemSelected(position, SimpleFilterPop.this, true);
                }
                notifyDataSetChanged();
            });
        }

        public void setSelectedPosition(int index) {
            this.selectedPosition = index;
            notifyDataSetChanged();
        }
    }

    private List getItems() {
        return items;
    }

    public abstract String getItemText(Object target);
}
