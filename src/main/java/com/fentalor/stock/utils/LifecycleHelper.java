package com.fentalor.stock.utils;

import android.app.Activity;

import java.lang.ref.WeakReference;

/** Keeps the resumed main screen without holding it past its life. */
public final class LifecycleHelper {
    private static WeakReference<Activity> attached;

    private LifecycleHelper() {
    }

    public static void attach(Activity activity) {
        attached = new WeakReference<>(activity);
    }

    public static void release() {
        attached = null;
    }
}
