/*
 * Binds split and consolidation rows, changing the layout by market. setMarket must come before
 * binding.
 */
package com.fentalor.stock.module.quote.stockquote.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;

import com.fentalor.stock.module.quote.stockquote.api.response.ProfileDetailResponse;
import com.yx.basic.utils.DateUtil;

/**
 * Split and consolidation rows: ratio, announcement date, effective date. US rows have no
 * announcement date, like the section's header.
 */
public class SplitJoinAdapter extends BaseProfileAdapter<ProfileDetailResponse.SplitShareBean> {
    /**
     * Compared exactly with "us". A null or any other value gives the non-US layout.
     */
    private String market;

    public SplitJoinAdapter(Context context, int limit) {
        super(context, limit);
    }

    public void setMarket(String market) {
        this.market = market;
    }

    @Override
    public void bindItemView(ViewHolder holder, int position) {
        ProfileDetailResponse.SplitShareBean bean = dataList.get(position);
        boolean us = TextUtils.equals("us", market);
        holder.col1.setText(bean.getRatio());
        // Both branches set visibility and gravity, because recycled rows may carry the other
        // market's layout.
        holder.col2.setVisibility(us ? View.GONE : View.VISIBLE);
        // The date is filled in even while hidden, so nothing stale is left when the column shows
        // again.
        holder.col2.setText(DateUtil.formatDateStringYmd(bean.getAnnounceDate()));
        holder.col3.setGravity(us ? Gravity.START : Gravity.END);
        holder.col3.setText(DateUtil.formatDateStringYmd(bean.getEffectiveDate()));
    }
}
