/*
 * Checks that hiding and showing a fragment through the host's fragment manager updates
 * BaseFragment's visibility state and callbacks, including a fragment nested in its child fragment
 * manager. Host provides a container view with a generated id. Page records each visibility change
 * and counts how often initBaseView runs.
 */
package com.yx.basic.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BaseFragmentTest {

    public static class Host extends BaseActivity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Fragment transactions add into a container by view id, so the root gets a generated
            // id that the test reads back as the first child of android.R.id.content.
            FrameLayout root = new FrameLayout(this);
            root.setId(View.generateViewId());
            setContentView(root);
        }
    }

    public static class Page extends BaseFragment {
        final List<Boolean> visibility = new ArrayList<>();
        int initCount;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle state) {
            FrameLayout view = new FrameLayout(inflater.getContext());
            // The fragment's own view needs an id too, because the nested child fragment is added
            // into it.
            view.setId(View.generateViewId());
            return view;
        }

        @Override
        protected void initBaseView(View view) {
            // The count lets the test prove the view is initialised once, even though the fragment
            // is hidden and shown again.
            initCount++;
        }

        @Override
        protected void onVisibleChange(boolean isVisible) {
            visibility.add(isVisible);
        }
    }

    @Test
    public void hidingAndShowingATabTellsItAndItsChildren() {
        Host host = Robolectric.buildActivity(Host.class).setup().get();
        int container = ((ViewGroup) host.findViewById(android.R.id.content)).getChildAt(0).getId();
        Page tab = new Page();
        host.getSupportFragmentManager().beginTransaction().add(container, tab).commitNow();
        Page child = new Page();
        tab.getChildFragmentManager().beginTransaction().add(tab.getView().getId(), child).commitNow();

        // commitNow applies each transaction synchronously, so isShowing can be asserted straight
        // after.
        host.getSupportFragmentManager().beginTransaction().hide(tab).commitNow();
        assertFalse(tab.isShowing());
        assertFalse(child.isShowing());
        host.getSupportFragmentManager().beginTransaction().show(tab).commitNow();

        assertTrue(tab.isShowing());
        assertTrue(child.isShowing());
        // The sequence is visible when added, hidden, then shown again; the child gets the same
        // sequence even though only its parent was hidden.
        assertEquals(List.of(true, false, true), tab.visibility);
        assertEquals(List.of(true, false, true), child.visibility);
        assertEquals(1, tab.initCount);
    }
}
