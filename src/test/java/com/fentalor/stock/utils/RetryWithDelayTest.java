/*
 * Tests RetryWithDelay as a retryWhen handler over a deferred Observable that counts its
 * subscriptions. With 3 retries, a source that fails twice and then succeeds yields ok after 3
 * calls. With 2 retries, a source that always fails is called 3 times, the first try plus 2
 * retries, and its IOException reaches blockingFirst.
 */
package com.fentalor.stock.utils;

import static org.junit.Assert.assertEquals;

import io.reactivex.rxjava3.core.Observable;

import org.junit.Test;

import java.io.IOException;
import java.util.concurrent.atomic.AtomicInteger;

public class RetryWithDelayTest {

    @Test
    public void retriesUntilTheSourceSucceeds() {
        AtomicInteger calls = new AtomicInteger();
        // defer runs the lambda again on every resubscription, so calls counts attempts: attempts
        // 1 and 2 give errors, and attempt 3 gives ok.
        Observable<String> source = Observable.defer(() -> calls.incrementAndGet() < 3
                ? Observable.error(new IOException("down"))
                : Observable.just("ok"));
        assertEquals("ok", source.retryWhen(new RetryWithDelay(3, 1)).blockingFirst());
        assertEquals(3, calls.get());
    }

    @Test
    public void theErrorAfterTheLastRetryIsPassedOn() {
        AtomicInteger calls = new AtomicInteger();
        Observable<String> source = Observable.defer(() -> {
            calls.incrementAndGet();
            return Observable.error(new IOException("down"));
        });
        try {
            source.retryWhen(new RetryWithDelay(2, 1)).blockingFirst();
            throw new AssertionError("expected the error");
        } catch (RuntimeException e) {
            // blockingFirst wraps the checked IOException in a RuntimeException, so the original
            // message is read from getCause.
            assertEquals("down", e.getCause().getMessage());
        }
        // 3 calls: the first subscription and then 2 retries before the error is passed on.
        assertEquals(3, calls.get());
    }
}
