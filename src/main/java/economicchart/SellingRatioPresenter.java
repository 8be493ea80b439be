package economicchart;

import com.fentalor.stock.R;
import com.fentalor.stock.module.quote.api.response.SellingRatioResponse;
import com.fentalor.stock.module.quote.view.economic.EconomicCrossData;
import com.fentalor.stock.module.quote.view.economic.EconomicView;
import com.fentalor.stock.utils.ResUtils;
import com.yx.basic.utils.DateUtil;

import formatter.QuoteFormatter;

import java.util.ArrayList;
import java.util.List;

/**
 * Feeds the HK short-selling chart: each page's days as bars of the short volume under the line of
 * its share of the day's volume.
 */
public class SellingRatioPresenter {
    private final EconomicView chart;

    public SellingRatioPresenter(EconomicView chart) {
        this.chart = chart;
    }

    /** Adds the page's days before those the chart holds. */
    public void setData(SellingRatioResponse response) {
        if (response == null || response.getList() == null) {
            return;
        }
        List<EconomicCrossData> days = new ArrayList<>();
        for (SellingRatioResponse.ListBean bean : response.getList()) {
            days.add(0, toCross(bean));
        }
        chart.addHistory(days);
    }

    protected EconomicCrossData toCross(SellingRatioResponse.ListBean bean) {
        return new EconomicCrossData(DateUtil.formatDateStringYmd(String.valueOf(bean.getDate())),
                bean.getShortVolume(), bean.getShortRatio())
                .add(ResUtils.getTopString(R.string.selling_volume), QuoteFormatter.formatNumber(bean.getShortVolume()))
                .add(ResUtils.getTopString(R.string.selling_amount), QuoteFormatter.formatNumber(bean.getShortAmount()))
                .add(ResUtils.getTopString(R.string.selling_ratio), String.format(java.util.Locale.US, "%.2f%%", bean.getShortRatio()));
    }
}
