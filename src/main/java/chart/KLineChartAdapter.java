package chart;

import com.fentalor.stock.R;
import com.fentalor.stock.module.quote.stockquote.api.response.EconomicHistoryResponse;
import com.fentalor.stock.module.quote.view.economic.EconomicCrossData;
import com.fentalor.stock.module.quote.view.economic.EconomicView;
import com.fentalor.stock.utils.ResUtils;
import com.yx.basic.utils.DateUtil;

import formatter.QuoteFormatter;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Feeds a broker's holding chart: the day's change of the holding as bars under the line of the
 * holding's share of the issued shares.
 */
public class KLineChartAdapter {
    private final EconomicView chart;

    public KLineChartAdapter(EconomicView chart) {
        this.chart = chart;
    }

    /** Adds the page's days before those the chart holds. */
    public void setData(EconomicHistoryResponse response) {
        if (response == null || response.getList() == null) {
            return;
        }
        List<EconomicCrossData> days = new ArrayList<>();
        for (EconomicHistoryResponse.HoldBean bean : response.getList()) {
            days.add(0, new EconomicCrossData(DateUtil.formatDateStringYmd(String.valueOf(bean.getDate())),
                    bean.getChangeVolume(), bean.getHoldRatio())
                    .add(ResUtils.getTopString(R.string.hold_volume), QuoteFormatter.formatNumber(bean.getHoldVolume()))
                    .add(ResUtils.getTopString(R.string.hold_ratio), String.format(Locale.US, "%.2f%%", bean.getHoldRatio()))
                    .add(ResUtils.getTopString(R.string.hold_change), QuoteFormatter.formatNumber(bean.getChangeVolume())));
        }
        chart.addHistory(days);
    }
}
