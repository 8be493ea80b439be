/*
 * Loads several ranks through QuoteApi.rank, one request after another, and keeps the answers in
 * request order. concatMapSingle waits for each response before starting the next request, and
 * toList collects every response before anything is stored. If accept yields null for any
 * response, the whole result becomes null rather than a partial list.
 */
package com.yx.quote.domainmodel.stream;

import com.yx.quote.conduct.http.api.QuoteApi;
import com.yx.quote.domainmodel.base.SubscribableStream;
import com.yx.quote.domainmodel.model.quote.QuoteInfo;
import com.yx.quote.domainmodel.stream.bean.RankInfo;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.rxjava3.core.Completable;
import io.reactivex.rxjava3.core.Observable;

/**
 * One or more ranks asked together; answered only when every rank is.
 */
public class MultipleRankStream extends SubscribableStream<MultipleRankStream> {
    private final List<RankInfo> requests;
    private List<RankInfo> rankInfoList;

    public MultipleRankStream(List<RankInfo> requests) {
        this.requests = requests;
    }

    @Override
    public Completable load(QuoteApi api) {
        // A failing request ends the Completable with its error, skips doOnSuccess and leaves
        // rankInfoList as it was.
        return Observable.fromIterable(requests)
                .concatMapSingle(info -> api.rank(info.getMarket(), info.getCode(), info.getSortType(),
                        info.getSortDirection(), info.getFrom(), info.getCount()))
                .toList()
                .doOnSuccess(responses -> {
                    // Answers are collected in a local list and assigned only at the end, so
                    // readers never see a half-filled result.
                    List<RankInfo> answered = new ArrayList<>();
                    for (int i = 0; i < responses.size(); i++) {
                        RankInfo info = accept(responses.get(i));
                        if (info == null) {
                            rankInfoList = null;
                            return;
                        }
                        answered.add(info);
                    }
                    rankInfoList = answered;
                }).ignoreElement();
    }

    public List<RankInfo> getRankInfoList() {
        return rankInfoList;
    }

    /** The answer of the first (for most callers the only) rank. */
    public RankInfo getSingleRank() {
        // A null list and an empty list both give null, so callers need only one check.
        return rankInfoList == null || rankInfoList.isEmpty() ? null : rankInfoList.get(0);
    }

    /** The quotes of the first rank, or null before an answer. */
    public List<QuoteInfo> getSingleRankInfo() {
        RankInfo rank = getSingleRank();
        return rank == null ? null : rank.getDatas();
    }
}
