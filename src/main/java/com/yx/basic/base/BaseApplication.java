/*
 * Keeps a process-wide instance and an ordered list of live activities, maintained by its own
 * lifecycle callbacks. A count of started activities turns its 0-to-1 and 1-to-0 edges into
 * foreground and background events on the RxBus. A default-network callback sends network changes
 * through postToUi into onNetStateChanged. That method drops repeats, posts an event, and walks
 * every activity and its nested fragments that implement INetStateable. initSDK is guarded so
 * crash reporting starts once, and only after privacy consent.
 */
package com.yx.basic.base;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.tencent.bugly.crashreport.CrashReport;
import com.yx.basic.base.feature.INetStateable;
import com.yx.basic.bean.AppLifecycleStatusEvent;
import com.yx.basic.bean.NetStateChangedEvent;
import com.yx.basic.bean.UploadLogEvent;
import com.yx.basic.common.Global;
import com.yx.basic.common.SingleManager;
import com.yx.basic.utils.NetUtil;
import com.yx.basic.utils.SharedPrefsUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's Application: the one context that everything without an activity uses, and the
 * list of live activities, the newest last. It posts AppLifecycleStatusEvent when the app comes
 * to the foreground or goes to the background (then also UploadLogEvent), and
 * NetStateChangedEvent when the network comes or goes, which it also tells every live
 * INetStateable activity and fragment.
 */
public class BaseApplication extends Application implements Application.ActivityLifecycleCallbacks {
    /**
     * Set in onCreate; get() returns null before that.
     */
    private static BaseApplication instance;

    /**
     * Added on create and removed on destroy; each resume moves the activity to the end.
     */
    private final List<Activity> liveActivityList = new ArrayList<>();
    /**
     * Started activities not yet stopped.
     */
    private int startedCount;
    private boolean sdkInitialized;
    private boolean tokenIllegal;
    /**
     * Null when there is no ConnectivityManager, so onNetStateChanged then treats any first report
     * as a change.
     */
    private Boolean netAvailable;

    public static BaseApplication get() {
        return instance;
    }

    public static Activity getTopActivity() {
        // The last resumed activity, or null with no instance or no live activity.
        List<Activity> list = instance == null ? null : instance.liveActivityList;
        return list == null || list.isEmpty() ? null : list.get(list.size() - 1);
    }

    public List<Activity> getLiveActivityList() {
        // The live list itself, not a copy.
        return liveActivityList;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        Global.init(this);
        registerActivityLifecycleCallbacks(this);
        watchNetwork();
        // Without a stored consent, crash reporting waits for a later initSDK call.
        if (SharedPrefsUtils.getTools().getBoolean("key_user_privacy_agreement_agree")) {
            initSDK();
        }
    }

    /** Starts what may run only once the user has agreed to the privacy terms. */
    public synchronized void initSDK() {
        // The flag, read and set under the method's lock, makes repeated calls start crash
        // reporting once.
        if (sdkInitialized) {
            return;
        }
        sdkInitialized = true;
        CrashReport.initCrashReport(getApplicationContext());
    }

    /** Whether the servers have rejected the saved login token. */
    public boolean isTokenIllegal() {
        return tokenIllegal;
    }

    private void watchNetwork() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return;
        }
        // Seeds the current state so the callback's first onAvailable for an already-connected
        // network is dropped as a repeat.
        netAvailable = NetUtil.isNetWorkConnected(this);
        cm.registerDefaultNetworkCallback(new ConnectivityManager.NetworkCallback() {
            @Override
            public void onAvailable(Network network) {
                // Network callbacks come from ConnectivityManager's own thread; the work is handed
                // to postToUi before state and the activity list are touched.
                SingleManager.getHandlerTools().postToUi(() -> onNetStateChanged(true));
            }

            @Override
            public void onLost(Network network) {
                SingleManager.getHandlerTools().postToUi(() -> onNetStateChanged(false));
            }
        });
    }

    private void onNetStateChanged(boolean available) {
        // A report matching the last known state is ignored.
        if (netAvailable != null && netAvailable == available) {
            return;
        }
        netAvailable = available;
        SingleManager.getRxBus().post(new NetStateChangedEvent(available));
        // Iterates a copy, so listeners that create or destroy activities do not modify the list
        // being walked.
        for (Activity activity : new ArrayList<>(liveActivityList)) {
            if (activity instanceof INetStateable) {
                ((INetStateable) activity).onNetStateChanged(available);
            }
            if (activity instanceof FragmentActivity) {
                tellFragments(((FragmentActivity) activity).getSupportFragmentManager(), available);
            }
        }
    }

    private static void tellFragments(FragmentManager manager, boolean available) {
        for (Fragment fragment : manager.getFragments()) {
            if (fragment instanceof INetStateable) {
                ((INetStateable) fragment).onNetStateChanged(available);
            }
            // Descends into child fragments only for added fragments.
            if (fragment.isAdded()) {
                tellFragments(fragment.getChildFragmentManager(), available);
            }
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        liveActivityList.add(activity);
    }

    @Override
    public void onActivityStarted(Activity activity) {
        // Post-increment: only the step from 0 to 1 posts the foreground event.
        if (startedCount++ == 0) {
            SingleManager.getRxBus().post(new AppLifecycleStatusEvent(true));
        }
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
        // Pre-decrement: only the step back to 0 posts the background event, followed by the log
        // upload request.
        if (--startedCount == 0) {
            SingleManager.getRxBus().post(new AppLifecycleStatusEvent(false));
            SingleManager.getRxBus().post(new UploadLogEvent());
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // Ends the activity's place in the list, including as top activity.
        liveActivityList.remove(activity);
    }
}
