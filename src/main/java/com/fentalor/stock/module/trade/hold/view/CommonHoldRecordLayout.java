package com.fentalor.stock.module.trade.hold.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.fentalor.stock.databinding.LayoutHoldRecordBinding;
import com.fentalor.stock.module.trade.api.response.HoldInfo;
import com.fentalor.stock.views.hvscroll.HVSRecyclerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A holdings table: a title row whose columns sort the rows, and the rows. Subclasses supply the
 * row adapter and the sorting. The columns are, by index: value (0), price (1), today's profit
 * (2), holding profit (3), name (4).
 */
public abstract class CommonHoldRecordLayout extends FrameLayout {
    protected final LayoutHoldRecordBinding viewBinding;
    /** The holdings in the server's order. */
    protected final List<HoldInfo> datas = new ArrayList<>();
    /** The holdings as shown. */
    protected final List<HoldInfo> sortDatas = new ArrayList<>();
    /** 0 unsorted, 1 descending, 2 ascending. */
    protected int currentSort;
    /** The sort key the subclass picked for the sorted column. */
    protected int sortType;
    private boolean sortEnable;
    private boolean hide;
    private int sortIndex = -1;

    public CommonHoldRecordLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        viewBinding = LayoutHoldRecordBinding.inflate(LayoutInflater.from(context), this, true);
        viewBinding.rvHold.setLayoutManager(new LinearLayoutManager(context));
        viewBinding.rvHold.setNestedScrollingEnabled(false);
        viewBinding.rvHold.setAdapter(getHVSAdapter());
        TextView[] titles = {viewBinding.layoutTitle.tvValueTitle, viewBinding.layoutTitle.tvPriceTitle,
                viewBinding.layoutTitle.tvTodayProfit, viewBinding.layoutTitle.tvHoldProfitTitle,
                viewBinding.layoutTitle.tvNameTitle};
        for (int i = 0; i < titles.length; i++) {
            int index = i;
            titles[i].setOnClickListener(v -> onTitleClicked(index));
        }
    }

    public List<HoldInfo> getDatas() {
        return datas;
    }

    public void setSortEnable(boolean sortEnable) {
        this.sortEnable = sortEnable;
    }

    /** Whether the amounts are masked. */
    public void setHide(boolean hide) {
        this.hide = hide;
    }

    public boolean isHide() {
        return hide;
    }

    /** The adapter of the rows; it shows sortDatas. Called once, from the constructor. */
    protected abstract HVSRecyclerAdapter<Object> getHVSAdapter();

    /** The column at index is now sorted by sort (0 unsorted, 1 descending, 2 ascending). */
    protected abstract void onStateChanged(int index, int sort);

    /** A tap on a column title: the next state of that column, a new column starts descending. */
    private void onTitleClicked(int index) {
        if (!sortEnable) {
            return;
        }
        int sort = index == sortIndex ? (currentSort + 1) % 3 : 1;
        sortIndex = index;
        onStateChanged(index, sort);
    }
}
