package com.yx.quote.domainmodel.stream;

import com.yx.quote.conduct.http.api.QuoteApi;
import com.yx.quote.conduct.http.api.StockID;
import com.yx.quote.conduct.http.api.response.QuoteListResponse;
import com.yx.quote.domainmodel.base.SubscribableStream;
import com.yx.quote.domainmodel.model.quote.QuoteInfo;

import java.util.List;

import io.reactivex.rxjava3.core.Completable;

/**
 * Realtime quotes of a list of securities.
 */
public class RealtimeStream extends SubscribableStream<RealtimeStream> {
    private final List<StockID> ids;
    private List<QuoteInfo> infos;
    private int quoteLevel;

    public RealtimeStream(List<StockID> ids) {
        this.ids = ids;
    }

    public RealtimeStream(List<StockID> ids, int quoteLevel) {
        this.ids = ids;
        this.quoteLevel = quoteLevel;
    }

    /** The quote level the stream was asked at (above 1: real time). */
    public int getQuoteLevel() {
        return quoteLevel;
    }

    @Override
    public Completable load(QuoteApi api) {
        return api.realtime(StockID.join(ids)).doOnSuccess(response -> {
            QuoteListResponse<QuoteInfo> data = accept(response);
            infos = data == null ? null : data.list;
        }).ignoreElement();
    }

    public List<QuoteInfo> getInfos() {
        return infos;
    }

    /** The first quote, or null when there is none. */
    public QuoteInfo getSingleInfo() {
        return infos == null || infos.isEmpty() ? null : infos.get(0);
    }
}
