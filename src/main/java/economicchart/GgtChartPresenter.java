/*
 * Turns one page of southbound holding records into chart points and hands them to the
 * EconomicView it was built with. Each record supplies its formatted date, hold volume and hold
 * ratio as the point's values. It also adds three labelled texts: the volume, the ratio with two
 * decimals and a percent sign, and the close with three decimals.
 */
package economicchart;

import com.fentalor.stock.R;
import com.fentalor.stock.module.quote.api.response.GGTHoldRatioResponse;
import com.fentalor.stock.module.quote.view.economic.EconomicCrossData;
import com.fentalor.stock.module.quote.view.economic.EconomicView;
import com.fentalor.stock.utils.ResUtils;
import com.yx.basic.utils.DateUtil;

import formatter.QuoteFormatter;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Feeds the southbound holding chart: the shares held as bars under the line of their share of the
 * issued shares.
 */
public class GgtChartPresenter {
    private final EconomicView chart;

    public GgtChartPresenter(EconomicView chart) {
        this.chart = chart;
    }

    /** Adds the page's days before those the chart holds. */
    public void setData(GGTHoldRatioResponse response) {
        // A null response or null list is ignored, so the chart keeps what it already holds.
        if (response == null || response.getList() == null) {
            return;
        }
        List<EconomicCrossData> days = new ArrayList<>();
        for (GGTHoldRatioResponse.ListBean bean : response.getList()) {
            // Inserting at index 0 reverses the page, so records [d1, d2, d3] end up as [d3, d2,
            // d1]. Locale.US keeps the decimal point a dot on every device.
            days.add(0, new EconomicCrossData(DateUtil.formatDateStringYmd(String.valueOf(bean.getDate())),
                    bean.getHoldVolume(), bean.getHoldRatio())
                    .add(ResUtils.getTopString(R.string.hold_volume), QuoteFormatter.formatNumber(bean.getHoldVolume()))
                    .add(ResUtils.getTopString(R.string.hold_ratio), String.format(Locale.US, "%.2f%%", bean.getHoldRatio()))
                    .add(ResUtils.getTopString(R.string.close_price), String.format(Locale.US, "%.3f", bean.getClose())));
        }
        chart.addHistory(days);
    }
}
