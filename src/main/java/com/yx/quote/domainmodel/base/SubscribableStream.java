package com.yx.quote.domainmodel.base;

/**
 * A stream the server could also push. Here the quote server is polled, so the subscription
 * wish is only kept.
 */
public abstract class SubscribableStream<T extends SubscribableStream<T>> extends DomainModelStream {
    private boolean subscribeEnable;

    public void setSubscribeEnable(boolean subscribeEnable) {
        this.subscribeEnable = subscribeEnable;
    }
}
