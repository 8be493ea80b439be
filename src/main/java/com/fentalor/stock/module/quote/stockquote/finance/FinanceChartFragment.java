/*
 * Draws a two-axis chart from the report shared through an activity-scoped ViewModel. Each time a
 * report arrives, it scales all values by one unit, labels that unit with a currency, and builds
 * the x, left and right axis entries. An empty or missing report clears both the chart and the
 * unit label.
 */
package com.fentalor.stock.module.quote.stockquote.finance;

import android.view.View;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProvider;

import com.fentalor.stock.R;
import com.fentalor.stock.module.quote.stockquote.api.bean.CurrencyTypeUtil;
import com.fentalor.stock.module.quote.stockquote.api.bean.IndicatorValue;
import com.fentalor.stock.module.quote.stockquote.api.response.FinanceReportResponse;
import com.fentalor.stock.module.quote.view.finance.EntryItem;
import com.fentalor.stock.module.quote.view.finance.FinanceChartView;
import com.fentalor.stock.module.quote.view.finance.IndicatorChartData;
import com.fentalor.stock.module.quote.view.finance.IndicatorEntries;
import com.fentalor.stock.module.quote.view.finance.IndicatorSeries;
import com.fentalor.stock.utils.ResUtils;
import com.yx.basic.base.BaseFragment;
import com.yx.basic.utils.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import format.ValueUtil;

/**
 * The finance tab's chart page: revenue (bars) and net profit (line) of the newest report's quarter,
 * oldest year first, in the unit of the largest revenue.
 */
public class FinanceChartFragment extends BaseFragment {
    private FinanceChartView chartView;
    private TextView unitView;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_finance_chart;
    }

    @Override
    protected void initBaseView(View view) {
        super.initBaseView(view);
        chartView = view.findViewById(R.id.report_chart);
        unitView = view.findViewById(R.id.tv_report_unit);
        // Scoping the ViewModel to the activity gives this page the same report LiveData as the
        // list page. Observing with the view's lifecycle owner stops updates once the view is
        // destroyed.
        new ViewModelProvider(requireActivity()).get(StockFinanceSubViewModel.class)
                .getReport().observe(getViewLifecycleOwner(), this::showReport);
    }

    private void showReport(FinanceReportResponse report) {
        if (report == null || report.list == null || report.list.isEmpty()) {
            unitView.setText(R.string.empty_default);
            chartView.setData(null);
            return;
        }
        // Copying before the reverse leaves the shared list in newest-first order for the list
        // page.
        List<FinanceReportResponse.ReportBean> years = new ArrayList<>(report.list);
        Collections.reverse(years);
        IndicatorValue unit = null;
        // Keeps the value with the largest size. For example, if one year gives a million and
        // another a billion, the billion wins and every value below is divided by it.
        for (FinanceReportResponse.ReportBean bean : years) {
            IndicatorValue value = ValueUtil.parseValue("0", String.valueOf(bean.revenue));
            if (unit == null || value.getValue() > unit.getValue()) {
                unit = value;
            }
        }
        // The unit is non-null here because the list was checked non-empty. The currency comes
        // from years.get(0), which after the reverse is the oldest year.
        unit.setCurrency(CurrencyTypeUtil.getCurrencyName(years.get(0).currType));
        unitView.setText(ResUtils.getTopFormattedString(R.string.unit_str, unit.getText()));
        IndicatorSeries revenue = new IndicatorSeries();
        revenue.setName(ResUtils.getTopString(R.string.finance_revenue));
        revenue.setColor(ResUtils.getColor(mActivity, R.color.finance_indicator_1));
        IndicatorSeries profit = new IndicatorSeries();
        profit.setName(ResUtils.getTopString(R.string.finance_net_profit));
        profit.setColor(ResUtils.getColor(mActivity, R.color.finance_indicator_2));
        IndicatorEntries xEntries = new IndicatorEntries();
        for (FinanceReportResponse.ReportBean bean : years) {
            // The x entries carry only the year as a label; their value 0.0 is not used for
            // position here.
            xEntries.add(new EntryItem(0.0, String.valueOf(bean.year)));
            // Revenue and profit are divided by the same unit, so a revenue of 2.5e9 with a
            // billion unit plots as 2.5.
            revenue.addValue(bean.revenue / unit.getValue());
            profit.addValue(bean.netIncome / unit.getValue());
        }
        IndicatorChartData data = new IndicatorChartData();
        data.addLeftSeries(revenue);
        data.addRightSeries(profit);
        IndicatorEntries left = new IndicatorEntries();
        // Each axis gets one entry at its series' maximum, labelled with two decimals.
        left.add(new EntryItem(data.getLeftMax(), Utils.reBuildNum(2, data.getLeftMax())));
        IndicatorEntries right = new IndicatorEntries();
        right.add(new EntryItem(data.getRightMax(), Utils.reBuildNum(2, data.getRightMax())));
        data.addEntries(xEntries);
        data.addEntries(left);
        data.addEntries(right);
        chartView.setData(data);
    }
}
