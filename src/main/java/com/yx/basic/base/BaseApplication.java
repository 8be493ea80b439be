package com.yx.basic.base;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's Application: the one context that everything without an activity uses, and the
 * list of live activities, the newest last.
 */
public class BaseApplication extends Application implements Application.ActivityLifecycleCallbacks {
    private static BaseApplication instance;

    private final List<Activity> liveActivityList = new ArrayList<>();

    public static BaseApplication get() {
        return instance;
    }

    public static Activity getTopActivity() {
        List<Activity> list = instance == null ? null : instance.liveActivityList;
        return list == null || list.isEmpty() ? null : list.get(list.size() - 1);
    }

    public List<Activity> getLiveActivityList() {
        return liveActivityList;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        registerActivityLifecycleCallbacks(this);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        liveActivityList.add(activity);
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
        // the resumed activity is the top one
        liveActivityList.remove(activity);
        liveActivityList.add(activity);
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        liveActivityList.remove(activity);
    }
}
