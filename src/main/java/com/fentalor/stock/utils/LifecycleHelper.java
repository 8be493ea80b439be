package com.fentalor.stock.utils;

import android.app.Activity;

/**
 * Told when the main screen resumes and when it is destroyed. No file of the project says what it
 * keeps of the screen's life or who would read it, so it keeps nothing.
 */
public final class LifecycleHelper {
    private LifecycleHelper() {
    }

    public static void attach(Activity activity) {
    }

    public static void release() {
    }
}
