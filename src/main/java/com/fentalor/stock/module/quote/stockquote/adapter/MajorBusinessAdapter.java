/*
 * Binds main-business rows and scales each income into a unit before showing it. getMode and
 * setMode are the base display mode under other names, and they do not refresh the list either.
 */
package com.fentalor.stock.module.quote.stockquote.adapter;

import android.content.Context;

import com.fentalor.stock.module.quote.stockquote.api.response.MainbusinessResponse.ListBean.LstMainbusinessBean.PartBean;
import com.fentalor.stock.module.quote.stockquote.api.bean.IndicatorValue;
import com.yx.basic.utils.Utils;

import format.ValueUtil;

/**
 * Main-business rows: the part, its income (in thousands, millions or billions) and its share of the
 * report's income.
 */
public class MajorBusinessAdapter extends BaseProfileAdapter<PartBean> {

    public MajorBusinessAdapter(Context context, int limit) {
        super(context, limit);
    }

    public int getMode() {
        return getDisplayMode();
    }

    public void setMode(int mode) {
        setDisplayMode(mode);
    }

    public void bindItem(ViewHolder holder, int position) {
        bindItemView(holder, position);
    }

    @Override
    public void bindItemView(ViewHolder holder, int position) {
        PartBean bean = dataList.get(position);
        holder.col1.setText(bean.mainbusiness);
        // ValueUtil picks a unit for this income. Its value is the divisor, and its text is the
        // suffix appended below.
        IndicatorValue unit = ValueUtil.parseValue("0", String.valueOf(bean.income));
        // The income is divided by the unit and shown to two places with the unit text after it.
        holder.col2.setText(Utils.reBuildNum(2, bean.income / unit.getValue()) + unit.getText());
        // The rate is shown to two places with a percent sign appended.
        holder.col3.setText(Utils.reBuildNum(2, bean.rate) + "%");
    }
}
