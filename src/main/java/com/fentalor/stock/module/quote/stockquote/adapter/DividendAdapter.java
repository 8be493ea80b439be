package com.fentalor.stock.module.quote.stockquote.adapter;

import android.content.Context;

import com.fentalor.stock.module.quote.stockquote.api.response.ProfileDetailResponse;
import com.yx.basic.utils.DateUtil;

/**
 * Dividend rows: announcement date, plan, ex-dividend date.
 */
public class DividendAdapter extends BaseProfileAdapter<ProfileDetailResponse.DividendBean> {

    public DividendAdapter(Context context, int limit) {
        super(context, limit);
    }

    /** The A-share profile's form: 3 rows while collapsed. */
    public DividendAdapter(Context context) {
        this(context, 3);
    }

    public void bindItem(ViewHolder holder, int position) {
        bindItemView(holder, position);
    }

    /** The display mode under the A-share profile's name: 1 collapsed, 2 all rows. */
    public int getShowMode() {
        return getDisplayMode();
    }

    public void setShowMode(int showMode) {
        setDisplayMode(showMode);
    }

    @Override
    public void bindItemView(ViewHolder holder, int position) {
        ProfileDetailResponse.DividendBean bean = dataList.get(position);
        holder.col1.setText(DateUtil.formatDateStringYmd(bean.getAnnounceDate()));
        holder.col2.setText(bean.getPlan());
        holder.col3.setText(DateUtil.formatDateStringYmd(bean.getExDate()));
    }
}
