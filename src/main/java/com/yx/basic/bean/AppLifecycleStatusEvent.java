package com.yx.basic.bean;

/**
 * Posted when the app comes to the foreground or goes to the background.
 */
public class AppLifecycleStatusEvent {
    public final boolean mIsForeground;

    public AppLifecycleStatusEvent(boolean isForeground) {
        mIsForeground = isForeground;
    }
}
