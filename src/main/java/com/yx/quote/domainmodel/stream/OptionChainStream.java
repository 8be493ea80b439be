package com.yx.quote.domainmodel.stream;

import com.google.gson.annotations.SerializedName;
import com.yx.quote.conduct.http.api.QuoteApi;
import com.yx.quote.domainmodel.base.SubscribableStream;
import com.yx.quote.domainmodel.model.Stock;
import com.yx.quote.domainmodel.model.quote.data.OptionChainData;

import java.util.List;

import io.reactivex.rxjava3.core.Completable;

/**
 * The option chain of an underlying for one maturity date: the calls and the puts, one of each
 * per strike in the same order. mode 2 asks for the count strikes nearest to price; otherwise
 * price and count (when given) ask for the count strikes from price up.
 */
public class OptionChainStream extends SubscribableStream<OptionChainStream> {
    private final Stock stock;
    private final long maturityDate;
    private final double price;
    private final int count;
    private final int mode;
    private List<OptionChainData> call;
    private List<OptionChainData> put;

    public OptionChainStream(Stock stock, long maturityDate, double price, int count, int mode) {
        this.stock = stock;
        this.maturityDate = maturityDate;
        this.price = price;
        this.count = count;
        this.mode = mode;
    }

    @Override
    public Completable load(QuoteApi api) {
        return api.optionChain(stock.getMarket(), stock.getCode(), maturityDate, price, count, mode)
                .doOnSuccess(response -> {
                    Chain data = accept(response);
                    call = data == null ? null : data.call;
                    put = data == null ? null : data.put;
                }).ignoreElement();
    }

    public List<OptionChainData> getCall() {
        return call;
    }

    public List<OptionChainData> getPut() {
        return put;
    }

    public static class Chain {
        @SerializedName("call")
        public List<OptionChainData> call;
        @SerializedName("put")
        public List<OptionChainData> put;
    }
}
