/*
 * Tests BaseBindActivity through a minimal Page activity. Page's binding type is declared one
 * generic class down, on GenericPage. The first test checks that the binding is still found,
 * inflated and set as content before initBaseView runs. The second checks that SkinChangedEvent
 * posts on SingleManager's RxBus reach onSkinChanged until the activity is destroyed. The third
 * checks that startActivityForResult with a listener delivers the result to that listener.
 */
package com.yx.basic.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.viewbinding.ViewBinding;

import com.yx.basic.bean.SkinChangedEvent;
import com.yx.basic.common.SingleManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BaseActivityTest {

    /**
     * This ViewBinding's static inflate has the same parameters as generated bindings' inflate. It
     * ignores parent and attach and wraps a new FrameLayout, so the tests can compare the root by
     * identity.
     */
    public static class PageBinding implements ViewBinding {
        final FrameLayout root;

        PageBinding(FrameLayout root) {
            this.root = root;
        }

        public static PageBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attach) {
            return new PageBinding(new FrameLayout(inflater.getContext()));
        }

        @Override
        public View getRoot() {
            return root;
        }
    }

    /** Like the app's BaseEmailActivity: the binding type is named one class further down. */
    public abstract static class GenericPage<T extends ViewBinding> extends BaseBindActivity<T> {
    }

    /**
     * initBaseView records the binding's root to show it was ready at that point. onSkinChanged
     * logs each night-mode flag it receives, in order.
     */
    public static class Page extends GenericPage<PageBinding> {
        View boundAtInit;
        final List<Boolean> skinChanges = new ArrayList<>();

        @Override
        protected void initBaseView() {
            boundAtInit = mViewBinding.getRoot();
        }

        @Override
        protected void onSkinChanged(boolean isNightMode) {
            skinChanges.add(isNightMode);
        }
    }

    @Test
    public void bindActivityShowsItsBindingBeforeInitBaseView() {
        // setup() drives the activity through create and resume, so initBaseView has already run.
        Page page = Robolectric.buildActivity(Page.class).setup().get();

        assertNotNull(page.boundAtInit);
        ViewGroup content = page.findViewById(android.R.id.content);
        // The same root is expected as the first child of android.R.id.content and as
        // mRootContentView.
        assertSame(page.boundAtInit, content.getChildAt(0));
        assertSame(page.boundAtInit, page.mRootContentView);
    }

    @Test
    public void skinChangeReachesTheActivityUntilItIsDestroyed() {
        ActivityController<Page> controller = Robolectric.buildActivity(Page.class).setup();
        Page page = controller.get();

        // The final assertion expects event 0 to arrive as night mode true and event 1 as false.
        SingleManager.getRxBus().post(new SkinChangedEvent(0));
        SingleManager.getRxBus().post(new SkinChangedEvent(1));
        // idle() runs anything the bus queued on the main looper before the activity is torn down.
        shadowOf(Looper.getMainLooper()).idle();
        // The activity goes through pause, stop and destroy. The event posted after that must not
        // add a third entry.
        controller.pause().stop().destroy();
        SingleManager.getRxBus().post(new SkinChangedEvent(0));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(List.of(true, false), page.skinChanges);
    }

    @Test
    public void resultOfStartedActivityGoesToItsListener() {
        Page page = Robolectric.buildActivity(Page.class).setup().get();
        List<Object> got = new ArrayList<>();
        Intent data = new Intent().putExtra("k", "v");

        // The cast gives the lambda its target type, OnActivityResultListener<Page>. The lambda
        // then receives the activity, request code, result code and intent.
        page.startActivityForResult(new Intent(page, Page.class),
                (OnActivityResultListener<Page>) (activity, requestCode, resultCode, intent) -> {
                    got.add(activity);
                    got.add(resultCode);
                    got.add(intent.getStringExtra("k"));
                });
        ShadowActivity shadow = shadowOf(page);
        Intent started = shadow.getNextStartedActivityForResult().intent;
        // receiveResult hands RESULT_OK and data back for the intent started for result. The
        // listener should then see the page itself, the code and the extra v, in that order.
        shadow.receiveResult(started, Activity.RESULT_OK, data);

        assertEquals(List.of(page, Activity.RESULT_OK, "v"), got);
    }
}
