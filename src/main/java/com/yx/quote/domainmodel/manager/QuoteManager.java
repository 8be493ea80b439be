package com.yx.quote.domainmodel.manager;

import com.yx.quote.conduct.http.QuoteHttpLoader;
import com.yx.quote.conduct.http.api.StockID;
import com.yx.quote.domainmodel.base.DomainModelStream;
import com.yx.quote.domainmodel.base.SubscribableStream;
import com.yx.quote.domainmodel.model.Stock;
import com.yx.quote.domainmodel.model.secu.SecuID;
import com.yx.quote.domainmodel.stream.MultipleRankStream;
import com.yx.quote.domainmodel.stream.MultipleSeltaLixStream;
import com.yx.quote.domainmodel.stream.OptionChainStream;
import com.yx.quote.domainmodel.stream.RealtimeStream;
import com.yx.quote.domainmodel.stream.StocksStream;
import com.yx.quote.domainmodel.stream.bean.RankInfo;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import io.reactivex.rxjava3.core.Maybe;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.schedulers.Schedulers;

/**
 * Builds the quote streams and runs them against the quote server: once (request) or polled
 * (watch). The quote server has one quote level and no push, so the level, type and
 * subscription arguments of the builders select nothing.
 */
public class QuoteManager {
    /** Seconds between two polls of a watch that names no frequency. */
    private static final int DEFAULT_WATCH_SECONDS = 5;

    private final QuoteHttpLoader loader;

    /** Debug switch: merge quotes whatever their times. */
    private static volatile boolean mergeIgnoreTime;

    public static void mergeQuoteIgnoreTime(boolean ignoreTime) {
        mergeIgnoreTime = ignoreTime;
    }

    public QuoteManager(QuoteHttpLoader loader) {
        this.loader = loader;
    }

    /** stocks holds securities or their ids ("hk00700"); ids that name no security are skipped. */
    public static RealtimeStream buildRealtimeStream(Collection<?> stocks, int type, int level) {
        List<StockID> ids = new ArrayList<>();
        for (Object stock : stocks) {
            SecuID secuID = stock instanceof SecuID ? (SecuID) stock : Stock.newStock(String.valueOf(stock));
            if (secuID != null) {
                ids.add(new StockID(secuID));
            }
        }
        return new RealtimeStream(ids, level);
    }

    public static RealtimeStream buildRealtimeStream(Collection<?> stocks, int type, boolean pullStates, int level) {
        return buildRealtimeStream(stocks, type, level);
    }

    public static RealtimeStream buildRealtimeStream(SecuID stock, int type, int level) {
        return buildRealtimeStream(Collections.singletonList(stock), type, level);
    }

    public static RealtimeStream buildRealtimeStream(SecuID stock, int type, boolean pullStates, int level) {
        return buildRealtimeStream(Collections.singletonList(stock), type, level);
    }

    public static RealtimeStream buildRealtimeStream(StockID stockID, int type, String subType, int level) {
        return new RealtimeStream(Collections.singletonList(stockID));
    }

    public static MultipleSeltaLixStream buildMultipleSeltaLixStream(Collection<? extends SecuID> stocks, int type, int level) {
        List<StockID> ids = new ArrayList<>();
        for (SecuID stock : stocks) {
            ids.add(new StockID(stock));
        }
        return new MultipleSeltaLixStream(ids);
    }

    public static MultipleRankStream buildMultipleRankStream(String market, String code, int sortType, int sortDirection,
                                                             int from, int count, int extra, int level) {
        return new MultipleRankStream(Collections.singletonList(
                new RankInfo(market, code, sortType, sortDirection, from, count, extra, level)));
    }

    /** tag names the caller's set of ranks; the server needs no name. */
    public static MultipleRankStream buildMultipleRankStream(String tag, List<RankInfo> rankInfos) {
        return new MultipleRankStream(rankInfos);
    }

    /** types are type1 codes; absent means any type. */
    public static StocksStream buildStocksStream(String keyword, int from, int size, String[] markets, Object none,
                                                 int[] types) {
        return new StocksStream(keyword, from, size, markets, types);
    }

    /** scope (2 at the one caller) selects nothing the stand-in's table tells apart. */
    public static StocksStream buildStocksStream(String keyword, int from, int size, String[] markets, Object none,
                                                 int[] types, int scope) {
        return new StocksStream(keyword, from, size, markets, types);
    }

    /**
     * The arguments the callers leave null or 0, and the type2 / type3 filters, select nothing
     * that the stand-in's table (type1 only) tells apart.
     */
    public static StocksStream buildStocksStream(String keyword, int from, int size, String[] markets, Object none5,
                                                 int[] types, Object none7, Object none8, int none9, Object none10,
                                                 int[] types2, int[] excludeTypes3) {
        return new StocksStream(keyword, from, size, markets, types);
    }

    /** The quote server keeps one chain per maturity date, so periodType selects nothing. */
    public static OptionChainStream buildOptionChainStream(Stock stock, long maturityDate, double price, int count,
                                                           int mode, int periodType) {
        return new OptionChainStream(stock, maturityDate, price, count, mode);
    }

    /** Polls the stream every DEFAULT_WATCH_SECONDS seconds. */
    public <T extends SubscribableStream<T>> Observable<T> beginWatchStream(SubscribableStream<T> stream) {
        return beginWatchStream(stream, DEFAULT_WATCH_SECONDS);
    }

    /**
     * Polls the stream every intervalSec seconds, the first time at once; 0 or less asks once.
     * A failed poll is emitted with its error and the polling goes on.
     */
    public <T extends SubscribableStream<T>> Observable<T> beginWatchStream(SubscribableStream<T> watched, int intervalSec) {
        return beginWatchStream(watched, intervalSec, 0);
    }

    /** As above, the first poll after delaySec seconds. */
    @SuppressWarnings("unchecked")
    public <T extends SubscribableStream<T>> Observable<T> beginWatchStream(SubscribableStream<T> watched, int intervalSec,
                                                                         int delaySec) {
        T stream = (T) watched;
        Observable<Long> ticks = intervalSec > 0
                ? Observable.interval(Math.max(0, delaySec), intervalSec, TimeUnit.SECONDS, Schedulers.io())
                : delaySec > 0 ? Observable.timer(delaySec, TimeUnit.SECONDS, Schedulers.io()) : Observable.just(0L);
        return ticks.concatMapSingle(tick -> stream.load(loader.getApi())
                .toSingleDefault(stream)
                .onErrorReturn(e -> {
                    stream.fail(e);
                    return stream;
                }));
    }

    /** Asks once; a request that gets no answer ends in onError. */
    public <T extends DomainModelStream> Single<T> requestStream(T stream) {
        return Single.defer(() -> stream.load(loader.getApi()).toSingleDefault(stream))
                .subscribeOn(Schedulers.io());
    }

    public <T extends DomainModelStream> Maybe<T> maybeStream(T stream) {
        return requestStream(stream).toMaybe();
    }
}
