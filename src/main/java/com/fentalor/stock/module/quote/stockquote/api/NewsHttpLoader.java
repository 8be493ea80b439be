package com.fentalor.stock.module.quote.stockquote.api;

import com.fentalor.stock.module.quote.api.response.GGTHoldChangeResponse;
import com.fentalor.stock.module.quote.api.response.GGTHoldRatioResponse;
import com.fentalor.stock.module.quote.api.response.SellingRatioResponse;
import com.fentalor.stock.module.quote.stockquote.api.response.BrokerReleaseListResponse;
import com.fentalor.stock.module.quote.stockquote.api.response.FinanceIndicatorChartResponse;
import com.fentalor.stock.module.quote.stockquote.api.response.FinanceLatestQuarterResponse;
import com.fentalor.stock.module.quote.stockquote.api.response.FinanceReportResponse;
import com.fentalor.stock.module.quote.stockquote.api.response.MainbusinessResponse;
import com.fentalor.stock.module.quote.stockquote.api.response.EconomicHistoryResponse;
import com.fentalor.stock.module.quote.stockquote.api.response.EconomicListResponse;
import com.fentalor.stock.module.quote.stockquote.api.response.ProfileDetailResponse;
import com.fentalor.stock.module.quote.stockquote.api.response.StockNoticeResponse;
import com.fentalor.stock.module.quote.stockquote.api.response.StockProfileResponse;
import com.fentalor.stock.module.quote.stockquote.api.response.ValuationResponse;
import com.yx.basic.common.HttpDomainPath;
import com.yx.basic.model.http.engine.HttpEngine;
import com.yx.basic.model.http.engine.base.BaseResponse;
import com.yx.basic.model.http.engine.base.RxSchedulers;

import io.reactivex.rxjava3.core.Observable;
import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * The quote and news server's requests. Answers arrive on the main thread.
 */
public class NewsHttpLoader {
    interface Api {
        @GET("news/api/get-broker-list")
        Observable<BaseResponse<BrokerReleaseListResponse>> getBrokerList(@Query("version") int version);

        @GET("news/api/get-stock-profile")
        Observable<BaseResponse<StockProfileResponse>> getStockProfile(@Query("stock_id") String stockId);

        @GET("news/api/get-profile-detail")
        Observable<BaseResponse<ProfileDetailResponse>> getProfileDetail(@Query("stock_id") String stockId);

        @GET("news/api/get-stock-notice")
        Observable<BaseResponse<StockNoticeResponse>> getStockNotice(@Query("stock_id") String stockId,
                @Query("page") int page, @Query("min_id") int minId, @Query("size") int size);

        @GET("news/api/get-finance-latest-quarter")
        Observable<BaseResponse<FinanceLatestQuarterResponse>> getLatestQuarter(@Query("stock_id") String stockId);

        @GET("news/api/get-finance-indicator")
        Observable<BaseResponse<FinanceIndicatorChartResponse>> getFinanceIndicator(@Query("stock_id") String stockId,
                @Query("fiscal_quarter") String fiscalQuarter);

        @GET("news/api/get-finance-report")
        Observable<BaseResponse<FinanceReportResponse>> getFinanceReport(@Query("stock_id") String stockId,
                @Query("fiscal_quarter") String fiscalQuarter);

        @GET("news/api/get-main-business")
        Observable<BaseResponse<MainbusinessResponse>> queryMainBusiness(@Query("stock_id") String stockId);

        @GET("news/api/get-selling-ratio")
        Observable<BaseResponse<SellingRatioResponse>> getSellingRatio(@Query("market") String market,
                @Query("code") String code, @Query("next_page_ref") String nextPageRef, @Query("type") String type);

        @GET("news/api/get-us-selling-ratio")
        Observable<BaseResponse<SellingRatioResponse>> getUsSellingRatio(@Query("market") String market,
                @Query("code") String code, @Query("next_page_ref") String nextPageRef, @Query("type") String type);

        @GET("news/api/get-ggt-hold-ratio")
        Observable<BaseResponse<GGTHoldRatioResponse>> getGGTHoldRatio(@Query("market") String market,
                @Query("code") String code, @Query("next_page_ref") String nextPageRef, @Query("type") String type);

        @GET("news/api/get-ggt-ratio-change")
        Observable<BaseResponse<GGTHoldChangeResponse>> getGGTRatioChange(@Query("market") String market,
                @Query("code") String code);

        @GET("news/api/get-valuation")
        Observable<BaseResponse<ValuationResponse>> getValuationData(@Query("market") String market,
                @Query("code") String code, @Query("type") String type);

        @GET("news/api/get-broker-hold-list")
        Observable<BaseResponse<EconomicListResponse>> getEconomicList(@Query("market") String market,
                @Query("code") String code, @Query("type") int type);

        @GET("news/api/get-broker-hold-history")
        Observable<BaseResponse<EconomicHistoryResponse>> getEconomicHistory(@Query("market") String market,
                @Query("code") String code, @Query("broker_code") String brokerCode,
                @Query("last_time") long lastTime, @Query("size") int size);
    }

    private final Api api = HttpEngine.create(HttpDomainPath.getHzDomainUrl(), Api.class);

    /**
     * The broker list when the server's release is newer than version; no data otherwise.
     */
    public Observable<BaseResponse<BrokerReleaseListResponse>> getBrokerList(int version) {
        return api.getBrokerList(version).compose(RxSchedulers.io_main());
    }

    /** The company's facts and largest shareholders. */
    public Observable<BaseResponse<StockProfileResponse>> getStockProfile(String stockId) {
        return api.getStockProfile(stockId).compose(RxSchedulers.io_main());
    }

    /** The company's dividends, buybacks and splits. */
    public Observable<BaseResponse<ProfileDetailResponse>> getProfileDetail(String stockId) {
        return api.getProfileDetail(stockId).compose(RxSchedulers.io_main());
    }

    /** A page of the stock's notices, after the minId notices already held. */
    public Observable<BaseResponse<StockNoticeResponse>> getStockNotice(String stockId, int page, int minId, int size) {
        return api.getStockNotice(stockId, page, minId, size).compose(RxSchedulers.io_main());
    }

    /** The fiscal quarter of the stock's newest report. */
    public Observable<BaseResponse<FinanceLatestQuarterResponse>> getLatestQuarter(String stockId) {
        return api.getLatestQuarter(stockId).compose(RxSchedulers.io_main());
    }

    /** The stock's main indicators of that fiscal quarter, a year each, newest first. */
    public Observable<BaseResponse<FinanceIndicatorChartResponse>> getFinanceIndicator(String stockId, String fiscalQuarter) {
        return api.getFinanceIndicator(stockId, fiscalQuarter).compose(RxSchedulers.io_main());
    }

    /** The stock's reported statements of that fiscal quarter, a year each, newest first. */
    public Observable<BaseResponse<FinanceReportResponse>> getFinanceReport(String stockId, String fiscalQuarter) {
        return api.getFinanceReport(stockId, fiscalQuarter).compose(RxSchedulers.io_main());
    }

    /** The company's main business by classification and report. */
    public Observable<BaseResponse<MainbusinessResponse>> queryMainBusiness(String stockId) {
        return api.queryMainBusiness(stockId).compose(RxSchedulers.io_main());
    }

    /** A page of the HK stock's daily short selling; a null nextPageRef asks for the newest page. */
    public Observable<BaseResponse<SellingRatioResponse>> getSellingRatio(String market, String code,
            String nextPageRef, String type) {
        return api.getSellingRatio(market, code, nextPageRef, type).compose(RxSchedulers.io_main());
    }

    /** As getSellingRatio, for a US stock. */
    public Observable<BaseResponse<SellingRatioResponse>> getUsSellingRatio(String market, String code,
            String nextPageRef, String type) {
        return api.getUsSellingRatio(market, code, nextPageRef, type).compose(RxSchedulers.io_main());
    }

    /** A page of the stock's southbound holding by day. */
    public Observable<BaseResponse<GGTHoldRatioResponse>> getGGTHoldRatio(String market, String code,
            String nextPageRef, String type) {
        return api.getGGTHoldRatio(market, code, nextPageRef, type).compose(RxSchedulers.io_main());
    }

    /** The change of the stock's southbound holding over the last days. */
    public Observable<BaseResponse<GGTHoldChangeResponse>> getGGTRatioChange(String market, String code) {
        return api.getGGTRatioChange(market, code).compose(RxSchedulers.io_main());
    }

    /** The stock's valuation series of the type: pe, pb or ps. */
    public Observable<BaseResponse<ValuationResponse>> getValuationData(String market, String code, String type) {
        return api.getValuationData(market, code, type).compose(RxSchedulers.io_main());
    }

    /** The brokers holding the stock: type 0 ranked by the day's change, 1 by their holding. */
    public Observable<BaseResponse<EconomicListResponse>> getEconomicList(String market, String code, int type) {
        return api.getEconomicList(market, code, type).compose(RxSchedulers.io_main());
    }

    /** A page of the broker's holding by day before lastTime (yyyyMMdd; 0 for the newest). */
    public Observable<BaseResponse<EconomicHistoryResponse>> getEconomicHistory(String market, String code,
            String brokerCode, long lastTime, int size) {
        return api.getEconomicHistory(market, code, brokerCode, lastTime, size).compose(RxSchedulers.io_main());
    }
}
