package com.yx.quote.domainmodel.base;

import com.yx.quote.conduct.http.api.QuoteApi;
import com.yx.quote.conduct.http.api.response.QuoteHttpResponse;

import io.reactivex.rxjava3.core.Completable;

/**
 * A request to the quote server that keeps its latest answer. QuoteManager runs it once or
 * polls it; each answer (or failure) is kept here and the stream itself is emitted.
 */
public abstract class DomainModelStream {
    private boolean answered;
    private boolean successed;
    private StreamError error;

    /** Sends the request and keeps its data; the server's verdict is read with accept. */
    public abstract Completable load(QuoteApi api);

    /** Keeps the server's verdict and returns the data of a successful answer, else null. */
    protected <T> T accept(QuoteHttpResponse<T> response) {
        answered = true;
        successed = response.isSuccess();
        error = successed ? null : new StreamError(response.code, response.code + " " + response.msg);
        return successed ? response.data : null;
    }

    /** A request that got no answer, e.g. the server could not be reached. */
    public void fail(Throwable e) {
        answered = true;
        successed = false;
        error = new StreamError(e);
    }

    /** The stream carries a server answer or a failure of its request. */
    public boolean isDataSource() {
        return answered;
    }

    /** Every answer comes from a request: quotes are polled over HTTP, not pushed. */
    public boolean isRequestSource() {
        return answered;
    }

    public boolean isPushSource() {
        return false;
    }

    public boolean isSuccessed() {
        return successed;
    }

    public StreamError getError() {
        return error;
    }
}
