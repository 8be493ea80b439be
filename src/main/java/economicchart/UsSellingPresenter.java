package economicchart;

import com.fentalor.stock.R;
import com.fentalor.stock.module.quote.api.response.SellingRatioResponse;
import com.fentalor.stock.module.quote.view.economic.EconomicCrossData;
import com.fentalor.stock.module.quote.view.economic.UsSellingEconomicView;
import com.fentalor.stock.utils.ResUtils;

import formatter.QuoteFormatter;

/**
 * Feeds the US short-selling chart: as the HK one, with the day's whole volume beside the short
 * volume.
 */
public class UsSellingPresenter extends SellingRatioPresenter {

    public UsSellingPresenter(UsSellingEconomicView chart) {
        super(chart);
    }

    @Override
    protected EconomicCrossData toCross(SellingRatioResponse.ListBean bean) {
        return super.toCross(bean).add(ResUtils.getTopString(R.string.day_volume), QuoteFormatter.formatNumber(bean.getVolume()));
    }
}
