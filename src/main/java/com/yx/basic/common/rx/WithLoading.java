package com.yx.basic.common.rx;

import android.app.Activity;

import com.fentalor.stock.utils.tip.Tip;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.ObservableSource;
import io.reactivex.rxjava3.core.ObservableTransformer;

/**
 * Shows the loading window over the activity while the request runs, and closes it when the
 * request ends, fails or is disposed. Subscribe on the main thread (the loaders answer there).
 */
public class WithLoading<T> implements ObservableTransformer<T, T> {
    private final Activity activity;
    private final String message;

    public WithLoading(Activity activity) {
        this(activity, null);
    }

    /**
     * message null shows the default waiting text.
     */
    public WithLoading(Activity activity, String message) {
        this.activity = activity;
        this.message = message;
    }

    @Override
    public ObservableSource<T> apply(Observable<T> upstream) {
        return upstream.doOnSubscribe(disposable -> showLoading()).doFinally(Tip::dismissLoading);
    }

    private void showLoading() {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        if (message == null) {
            Tip.createLoadingDialog(activity, false);
        } else {
            Tip.showLoadingDialog(activity, message, null);
        }
    }
}
