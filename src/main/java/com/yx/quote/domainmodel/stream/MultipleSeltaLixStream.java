/*
 * Fetches the time-share lines of all the given ids in a single timeline request, with the ids
 * joined by StockID.join. It stores whatever accept makes of the response as a map from a string
 * key to that security's points.
 */
package com.yx.quote.domainmodel.stream;

import com.yx.quote.conduct.http.api.QuoteApi;
import com.yx.quote.conduct.http.api.StockID;
import com.yx.quote.domainmodel.base.SubscribableStream;
import com.yx.quote.domainmodel.model.quote.data.SeltaLixData;

import java.util.List;
import java.util.Map;

import io.reactivex.rxjava3.core.Completable;

/**
 * The intraday time-share lines of several securities, by id.
 */
public class MultipleSeltaLixStream extends SubscribableStream<MultipleSeltaLixStream> {
    private final List<StockID> ids;
    private Map<String, List<SeltaLixData>> dataInfos;

    public MultipleSeltaLixStream(List<StockID> ids) {
        this.ids = ids;
    }

    @Override
    public Completable load(QuoteApi api) {
        // dataInfos stays null until the call succeeds.
        return api.timeline(StockID.join(ids)).doOnSuccess(response -> dataInfos = accept(response)).ignoreElement();
    }

    public Map<String, List<SeltaLixData>> getDataInfos() {
        return dataInfos;
    }
}
