/*
 * Retry policy for RxJava's retryWhen. onRetry maps each upstream error either to a timer that
 * signals a resubscription after delayMillis, or to the error itself, which ends the retrying. The
 * counter lives in the instance and is never reset.
 */
package com.fentalor.stock.utils;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.ObservableSource;
import io.reactivex.rxjava3.functions.Function;

import java.util.concurrent.TimeUnit;

/**
 * 描述：rxjava重试机制
 */
public class RetryWithDelay implements Function<Observable<Throwable>, ObservableSource<?>> {

    private final int maxRetries;
    private final int delayMillis;
    private int retryCount;

    public RetryWithDelay(int maxRetries, int delayMillis) {
        this.maxRetries = maxRetries;
        this.delayMillis = delayMillis;
    }

    @Override
    public ObservableSource<?> apply(Observable<Throwable> observable) {
        return withRetry(observable);
    }

    public Observable<?> withRetry(Observable<Throwable> observable) {
        return observable.flatMap((Function<Throwable, ObservableSource<?>>) throwable -> onRetry(throwable));
    }

    private ObservableSource<?> onRetry(Throwable throwable) {
        // With maxRetries 3, errors one to three each wait and then retry, and the fourth error is
        // re-emitted.
        if (++retryCount <= maxRetries) {
            return Observable.timer(delayMillis, TimeUnit.MILLISECONDS);
        }
        return Observable.error(throwable);
    }
}
