package com.yx.quote.conduct.http;

import com.yx.basic.model.setting.api.entity.GlobalSetting;
import com.yx.quote.conduct.http.api.QuoteApi;
import com.yx.quote.conduct.http.api.response.KLineResponse;
import com.yx.quote.conduct.http.api.response.OptionDateResponse;
import com.yx.quote.domainmodel.model.quote.data.DealStaticsData;
import com.yx.quote.domainmodel.model.quote.data.DealStaticsExchangeData;
import com.yx.quote.conduct.http.api.response.QuoteHttpResponse;
import com.yx.quote.domainmodel.model.secu.SecuID;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.schedulers.Schedulers;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava3.RxJava3CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Talks to the quote server named by the setting's quote-info-center address.
 */
public class QuoteHttpLoader {
    private String baseUrl;
    private QuoteApi api;

    /** The API at the current setting's address, made again when the address changed. */
    public synchronized QuoteApi getApi() {
        GlobalSetting setting = new GlobalSetting();
        setting.readDefaultSetting();
        String url = setting.getServerUrls().getQuoteInfoCenter().getUrl();
        if (!url.endsWith("/")) {
            url = url + "/";
        }
        if (api == null || !url.equals(baseUrl)) {
            api = new Retrofit.Builder()
                    .baseUrl(url)
                    .addConverterFactory(GsonConverterFactory.create())
                    .addCallAdapterFactory(RxJava3CallAdapterFactory.createWithScheduler(Schedulers.io()))
                    .build()
                    .create(QuoteApi.class);
            baseUrl = url;
        }
        return api;
    }

    /**
     * K-line bars of one security: type is the bar period, start the time to read from (0 for
     * the latest), direction the way to read, count the number of bars. The server has one quote
     * level, so level is not sent.
     */
    public Observable<QuoteHttpResponse<KLineResponse>> queryKLineDatas(SecuID secuID, String type, String start,
                                                                       String direction, String count, int level) {
        return getApi().kline(secuID.getMarket(), secuID.getCode(), type, start, direction, count);
    }

    /** The day's deals of the security by price. */
    public Observable<QuoteHttpResponse<DealStaticsData>> queryDealStatics(SecuID secuID) {
        return getApi().dealStatics(secuID.getMarket(), secuID.getCode());
    }

    /** The day's deals of the security by exchange. */
    public Observable<QuoteHttpResponse<DealStaticsExchangeData>> queryDealStaticsExchange(SecuID secuID) {
        return getApi().dealStaticsExchange(secuID.getMarket(), secuID.getCode());
    }

    /**
     * Asks the quote server to take up the user's quote permissions again, after they changed.
     */
    /** The maturity dates of an underlying's options, answered on the main thread. */
    public Observable<QuoteHttpResponse<OptionDateResponse>> queryOptionDate(String market, String code) {
        return getApi().optionDates(market, code).observeOn(AndroidSchedulers.mainThread());
    }

    public Observable<QuoteHttpResponse<Object>> resetQuoteAuth() {
        return getApi().resetQuoteAuth();
    }
}
