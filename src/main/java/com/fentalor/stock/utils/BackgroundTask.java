package com.fentalor.stock.utils;

import android.app.Activity;

/**
 * MainActivity's background work, started when the main screen is created and stopped when it is
 * destroyed. No file of the project says which work that is, so it runs none: it only keeps the
 * start and stop of the main screen's life.
 */
public class BackgroundTask {
    private Activity activity;

    public BackgroundTask(Activity activity) {
        this.activity = activity;
    }

    public void start() {
    }

    public void stop() {
        activity = null;
    }
}
