/*
 * Wraps one Handler bound to the main looper, so posted runnables run on the UI thread in posting
 * order; removeCallbacksFromUi drops pending posts of the same Runnable instance.
 */
package com.yx.basic.common;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs work on the main thread.
 */
public class HandlerTools {
    public final Handler mUiHandler = new Handler(Looper.getMainLooper());

    public void postToUi(Runnable runnable) {
        mUiHandler.post(runnable);
    }

    public void postDelayToUi(Runnable runnable, long delayMillis) {
        mUiHandler.postDelayed(runnable, delayMillis);
    }

    public void removeCallbacksFromUi(Runnable runnable) {
        mUiHandler.removeCallbacks(runnable);
    }
}
