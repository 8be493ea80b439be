package com.fentalor.stock.utils;

import android.app.Activity;

/**
 * MainActivity's background work, started when the main screen is created and stopped when it is
 * destroyed. No file of the project says which work that is, so it runs none.
 */
public class BackgroundTask {
    public BackgroundTask(Activity activity) {
    }

    public void start() {
    }

    public void stop() {
    }
}
