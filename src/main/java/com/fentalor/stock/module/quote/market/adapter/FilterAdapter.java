/*
 * Backs a grid of eight rank-type cells and tracks the selected one. setCustomRankType swaps in
 * the last cell's type, and getRankType returns the type of the selected cell.
 */
package com.fentalor.stock.module.quote.market.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fentalor.stock.R;

import rankutil.RankCalcUtil;

/**
 * The whole-market sort grid: seven fixed rank types, then a cell whose type the user picks from
 * the rank index popup.
 */
public class FilterAdapter extends BaseAdapter {
    /**
     * This is the index of the replaceable last cell, the eighth entry of rankTypes.
     */
    private static final int CUSTOM_POSITION = 7;
    /**
     * The table is not constant: setCustomRankType overwrites entry 7, which starts as LOW.
     */
    private final int[] rankTypes = {RankCalcUtil.ROC, RankCalcUtil.CHANGE, RankCalcUtil.PRICE, RankCalcUtil.VOLUME,
            RankCalcUtil.AMOUNT, RankCalcUtil.AMPLITUDE, RankCalcUtil.HIGH, RankCalcUtil.LOW};
    private final Context context;
    /**
     * Starts at 0, so the first cell, ROC, is selected until a caller changes it. A value outside
     * 0 to 7 makes getRankType throw.
     */
    private int selectedPosition;

    public FilterAdapter(Context context) {
        this.context = context;
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
        notifyDataSetChanged();
    }

    public void setCustomRankType(int rankType) {
        rankTypes[CUSTOM_POSITION] = rankType;
        notifyDataSetChanged();
    }

    /** The rank type of the selected cell. */
    public int getRankType() {
        return rankTypes[selectedPosition];
    }

    @Override
    public int getCount() {
        return rankTypes.length;
    }

    @Override
    public Object getItem(int position) {
        return rankTypes[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled cell is reused as it is, so its text, selected state and color are all reset
        // for every position to keep an old selection from showing.
        TextView view = (TextView) (convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.item_market_filter, parent, false));
        view.setText(RankCalcUtil.getName(rankTypes[position]));
        view.setSelected(position == selectedPosition);
        view.setTextColor(position == selectedPosition ? context.getColor(R.color.market_selected) : context.getColor(R.color.flat));
        return view;
    }
}
