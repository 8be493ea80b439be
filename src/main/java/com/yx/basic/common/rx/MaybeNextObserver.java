package com.yx.basic.common.rx;

import com.yx.basic.utils.log.YXLog;

import io.reactivex.rxjava3.core.MaybeObserver;
import io.reactivex.rxjava3.disposables.Disposable;

/**
 * A MaybeObserver whose callbacks all have a default, so subclasses override only what they need.
 */
public class MaybeNextObserver<T> implements MaybeObserver<T> {
    @Override
    public void onSubscribe(Disposable d) {
    }

    @Override
    public void onSuccess(T t) {
    }

    @Override
    public void onError(Throwable e) {
        YXLog.e("MaybeNextObserver", e);
    }

    @Override
    public void onComplete() {
    }
}
