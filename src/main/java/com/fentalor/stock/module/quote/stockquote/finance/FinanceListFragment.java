/*
 * Shows a report's statements as plain text rows in a LinearLayout, one row per year in the order
 * the server sent them. Each row holds the year and currency, then one line per item name paired
 * with its value. Subclasses change only the item names, as the A-share page does.
 */
package com.fentalor.stock.module.quote.stockquote.finance;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProvider;

import com.fentalor.stock.R;
import com.fentalor.stock.module.quote.stockquote.api.bean.CurrencyTypeUtil;
import com.fentalor.stock.module.quote.stockquote.api.response.FinanceReportResponse;
import com.fentalor.stock.utils.ResUtils;
import com.yx.basic.base.BaseFragment;
import com.yx.basic.utils.Utils;

/**
 * The finance tab's list page: the newest report quarter's statements of each year, newest first,
 * one row a year (revenue, net profit, total assets, total liabilities, operating cash flow).
 */
public class FinanceListFragment extends BaseFragment {
    private LinearLayout table;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_finance_list;
    }

    /** The names of the statement items, in the order of the row's columns. */
    protected int getItemNames() {
        return R.array.finance_report_items;
    }

    @Override
    protected void initBaseView(View view) {
        super.initBaseView(view);
        table = view.findViewById(R.id.report_table);
        new ViewModelProvider(requireActivity()).get(StockFinanceSubViewModel.class)
                .getReport().observe(getViewLifecycleOwner(), this::showReport);
    }

    private void showReport(FinanceReportResponse report) {
        // Clearing first stops each new report from stacking rows under the old ones.
        table.removeAllViews();
        if (report == null || report.list == null || report.list.isEmpty()) {
            addRow(ResUtils.getTopString(R.string.empty_default));
            return;
        }
        String[] names = ResUtils.getTopStringArray(getItemNames());
        // Reads report.list without copying it; the chart page reverses its own copy, so the order
        // here stays newest first.
        for (FinanceReportResponse.ReportBean bean : report.list) {
            double[] values = {bean.revenue, bean.netIncome, bean.totalAssets, bean.totalLiabilities, bean.opCashFlow};
            StringBuilder row = new StringBuilder().append(bean.year).append("  ")
                    .append(CurrencyTypeUtil.getCurrencyName(bean.currType));
            // Stops at the shorter of the two arrays. A name array longer or shorter than five
            // neither throws nor shows a value without its name.
            for (int i = 0; i < names.length && i < values.length; i++) {
                row.append('\n').append(names[i]).append(": ").append(Utils.reBuildNum(2, values[i]));
            }
            addRow(row.toString());
        }
    }

    private void addRow(String text) {
        TextView row = new TextView(mActivity);
        row.setText(text);
        // Converts 8 dp to pixels for the bottom gap; at a density of 2.0 that is 16 px.
        row.setPadding(0, 0, 0, (int) (8 * getResources().getDisplayMetrics().density));
        table.addView(row);
    }
}
