/*
 * Drives BaseActivity subclasses through Robolectric lifecycle states and checks what
 * BaseApplication tracks. It covers the top activity, the live activity list, the foreground and
 * background events and log-upload event posted on the RxBus, and network loss. Network loss is
 * reported both as a bus event and to activities that implement INetStateable. TestObservers
 * subscribe to the bus before the step they watch, so only events from that step are counted, in
 * the order they were posted.
 */
package com.yx.basic.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.yx.basic.base.feature.INetStateable;
import com.yx.basic.bean.AppLifecycleStatusEvent;
import com.yx.basic.bean.NetStateChangedEvent;
import com.yx.basic.bean.UploadLogEvent;
import com.yx.basic.common.SingleManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.rxjava3.observers.TestObserver;

@RunWith(RobolectricTestRunner.class)
public class BaseApplicationTest {

    /**
     * Keeps every network state it is told about, so a test can compare the whole sequence and not
     * just the last value.
     */
    public static class Page extends BaseActivity implements INetStateable {
        final List<Boolean> netStates = new ArrayList<>();

        @Override
        public void onNetStateChanged(boolean isAvailable) {
            netStates.add(isAvailable);
        }
    }

    /**
     * A second activity class with no network listener, so the front activity can change between
     * two different classes.
     */
    public static class OtherPage extends BaseActivity {
    }

    @Test
    public void topActivityFollowsWhatIsInFront() {
        ActivityController<Page> first = Robolectric.buildActivity(Page.class).setup();
        ActivityController<OtherPage> second = Robolectric.buildActivity(OtherPage.class).setup();
        assertSame(second.get(), BaseApplication.getTopActivity());

        // Destroying the front activity and resuming the first must move the top back, and the
        // list check shows the destroyed one has left the live list.
        second.pause().stop().destroy();
        first.resume();

        assertSame(first.get(), BaseApplication.getTopActivity());
        assertEquals(List.of(first.get()), BaseApplication.get().getLiveActivityList());
    }

    @Test
    public void leavingTheAppPostsBackgroundAndLogUpload() {
        TestObserver<AppLifecycleStatusEvent> lifecycle =
                SingleManager.getRxBus().toObservable(AppLifecycleStatusEvent.class).test();
        TestObserver<UploadLogEvent> upload = SingleManager.getRxBus().toObservable(UploadLogEvent.class).test();

        ActivityController<Page> page = Robolectric.buildActivity(Page.class).setup();
        ActivityController<OtherPage> other = Robolectric.buildActivity(OtherPage.class).setup();
        // The other page is still started here, so the app is not yet in the background and no
        // upload event may have been posted.
        page.pause().stop();
        upload.assertNoValues();
        other.pause().stop();

        // Two lifecycle events: foreground when the first page started, then background once the
        // last started page stopped.
        lifecycle.assertValueCount(2);
        assertEquals(true, lifecycle.values().get(0).mIsForeground);
        assertEquals(false, lifecycle.values().get(1).mIsForeground);
        upload.assertValueCount(1);
    }

    @Test
    public void lostNetworkIsPostedAndToldToLiveActivities() {
        Page page = Robolectric.buildActivity(Page.class).setup().get();
        // Subscribing after setup means only the loss triggered below is counted.
        TestObserver<NetStateChangedEvent> net =
                SingleManager.getRxBus().toObservable(NetStateChangedEvent.class).test();
        ConnectivityManager cm = (ConnectivityManager) page.getSystemService(Context.CONNECTIVITY_SERVICE);

        // Robolectric's shadow exposes the callbacks registered with ConnectivityManager; calling
        // onLost on each one simulates the network dropping.
        for (ConnectivityManager.NetworkCallback callback : shadowOf(cm).getNetworkCallbacks()) {
            callback.onLost(null);
        }
        // Runs whatever was posted to the main thread, so delivery has finished before the
        // assertions.
        shadowOf(Looper.getMainLooper()).idle();

        net.assertValueCount(1);
        assertEquals(false, net.values().get(0).isAvailable());
        assertEquals(List.of(false), page.netStates);
    }
}
