/*
 * Loads a stock's newest fiscal quarter, then that quarter's statements, and publishes both
 * through LiveData. The finance pages watch these values through an activity-scoped instance.
 * setStock must be called before loadLatestQuarter. Any failed response or error sets the values
 * to null, which the pages show as empty.
 */
package com.fentalor.stock.module.quote.stockquote.finance;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.fentalor.stock.module.quote.stockquote.api.NewsHttpLoader;
import com.fentalor.stock.module.quote.stockquote.api.response.FinanceLatestQuarterResponse;
import com.fentalor.stock.module.quote.stockquote.api.response.FinanceReportResponse;
import com.yx.basic.model.http.engine.base.BaseResponse;
import com.yx.quote.domainmodel.model.Stock;

import io.reactivex.rxjava3.disposables.CompositeDisposable;

/**
 * What the finance tab and its chart and list pages share: the stock, the fiscal quarter of its
 * newest report (null when the server has none) and that quarter's statements.
 */
public class StockFinanceSubViewModel extends ViewModel {
    /**
     * Owns the loader, and the disposables collect every request so onCleared can stop them.
     */
    private final NewsHttpLoader loader = new NewsHttpLoader();
    private final CompositeDisposable disposables = new CompositeDisposable();
    private final MutableLiveData<FinanceLatestQuarterResponse> latestQuarter = new MutableLiveData<>();
    private final MutableLiveData<FinanceReportResponse> report = new MutableLiveData<>();
    private Stock stock;

    public void setStock(Stock stock) {
        this.stock = stock;
    }

    public MutableLiveData<FinanceLatestQuarterResponse> getLatestQuarter() {
        return latestQuarter;
    }

    public MutableLiveData<FinanceReportResponse> getReport() {
        return report;
    }

    /** Asks for the newest quarter, then loads its statements. */
    public void loadLatestQuarter() {
        // Without a stock, nothing is loaded and both LiveData keep their current values.
        if (stock == null) {
            return;
        }
        String stockId = stock.getId();
        disposables.add(loader.getLatestQuarter(stockId).subscribe(response -> {
            // A response that is not a success is treated like a missing quarter.
            FinanceLatestQuarterResponse data = response.isSuccess() ? response.getData() : null;
            // The quarter is published before its statements load, so observers can see the
            // quarter while the report is still pending.
            latestQuarter.setValue(data);
            if (data != null) {
                loadReport(stockId, data.getFiscal_quarter());
            } else {
                // Setting the report to null makes both pages show their empty state.
                report.setValue(null);
            }
        }, e -> {
            // After a network or parse error, both values are cleared, so the pages do not keep
            // the previous stock's data.
            latestQuarter.setValue(null);
            report.setValue(null);
        }));
    }

    /**
     * Only called from loadLatestQuarter with a quarter the server returned.
     */
    private void loadReport(String stockId, String quarter) {
        disposables.add(loader.getFinanceReport(stockId, quarter).subscribe(
                (BaseResponse<FinanceReportResponse> response) -> report.setValue(response.isSuccess() ? response.getData() : null),
                e -> report.setValue(null)));
    }

    @Override
    protected void onCleared() {
        // Disposes requests still in flight when the ViewModel is cleared, so no callback sets
        // values on it afterwards.
        disposables.clear();
    }
}
