package com.yx.basic.base;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.trello.rxlifecycle4.components.support.RxFragment;
import com.yx.basic.bean.SkinChangedEvent;
import com.yx.basic.common.SingleManager;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;

/**
 * Base of the app's fragments: inflates getLayoutId() and runs initBaseView(View) once per view
 * (or once in all, with keepContentView()); tells the subclass when it becomes visible or hidden
 * and when the skin changes.
 */
public class BaseFragment extends RxFragment {
    protected final String TAG = getClass().getSimpleName();

    public FragmentActivity mActivity;

    private View contentView;
    private boolean viewInitialized;
    private boolean showing;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mActivity = (FragmentActivity) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getBundleData();
        SingleManager.getRxBus().toAutoLifecycleObservable(this, SkinChangedEvent.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(event -> onSkinChanged(event.skinType == 0));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (contentView != null && keepContentView()) {
            ViewGroup parent = (ViewGroup) contentView.getParent();
            if (parent != null) {
                parent.removeView(contentView);
            }
            return contentView;
        }
        contentView = createContentView(inflater, container);
        viewInitialized = false;
        if (contentView == null) {
            // A fragment without a layout id builds its content and runs initBaseView itself.
            contentView = initContentView(inflater, container);
            viewInitialized = contentView != null;
        }
        return contentView;
    }

    /** Inflates the content; BaseBindFragment inflates its view binding instead. */
    View createContentView(LayoutInflater inflater, ViewGroup container) {
        int layoutId = getLayoutId();
        return layoutId == 0 ? null : inflater.inflate(layoutId, container, false);
    }

    /** Builds the content of a fragment without a layout id, and runs initBaseView on it. */
    protected View initContentView(LayoutInflater inflater, ViewGroup container) {
        return null;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (!viewInitialized) {
            viewInitialized = true;
            initBaseView(view);
        }
    }

    protected int getLayoutId() {
        return 0;
    }

    /** Sets the arguments and returns this fragment, for chained creation. */
    public BaseFragment initialization(Bundle args) {
        setArguments(args);
        return this;
    }

    /** Reads the arguments; runs in onCreate. */
    protected void getBundleData() {
    }

    protected void initBaseView(View view) {
    }

    /** Whether the inflated view is kept and reused when the fragment's view is created again. */
    protected boolean keepContentView() {
        return false;
    }

    /** Called when the page becomes visible to the user or stops being visible. */
    protected void onVisibleChange(boolean isVisible) {
    }

    /** Called after a skin package has loaded. */
    protected void onSkinChanged(boolean isNightMode) {
    }

    /** Hands a jump target (the "jump_tag" argument) to a fragment that already exists. */
    public void jumpTag(String jumpTag) {
    }

    /** Whether the page is visible to the user: resumed, not hidden, and its parent showing. */
    public boolean isShowing() {
        return showing;
    }

    @Override
    public void onResume() {
        super.onResume();
        updateShowing();
    }

    @Override
    public void onPause() {
        super.onPause();
        updateShowing();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        updateShowing();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        updateShowing();
    }

    private void updateShowing() {
        Fragment parent = getParentFragment();
        boolean parentShowing = !(parent instanceof BaseFragment) || ((BaseFragment) parent).isShowing();
        boolean now = isResumed() && !isHidden() && getUserVisibleHint() && parentShowing;
        if (now == showing) {
            return;
        }
        showing = now;
        onVisibleChange(now);
        if (isAdded()) {
            for (Fragment child : getChildFragmentManager().getFragments()) {
                if (child instanceof BaseFragment) {
                    ((BaseFragment) child).updateShowing();
                }
            }
        }
    }
}
