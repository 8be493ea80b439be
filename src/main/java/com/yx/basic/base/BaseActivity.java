package com.yx.basic.base;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.trello.rxlifecycle4.components.support.RxAppCompatActivity;
import com.yx.basic.bean.SkinChangedEvent;
import com.yx.basic.common.SingleManager;
import com.yx.basic.utils.UIUtil;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;

/**
 * Base of the app's activities: sets the content from getLayoutId(), then runs getBundleData(),
 * initBaseView() and initBaseData(); tells subclasses of skin changes; hands results of
 * startActivityForResult(Intent, OnActivityResultListener) to the listener.
 */
public class BaseActivity extends RxAppCompatActivity {
    protected final String TAG = getClass().getSimpleName();

    /** The view set as this activity's content. */
    protected View mRootContentView;

    private final SparseArray<OnActivityResultListener<?>> resultListeners = new SparseArray<>();
    private int nextRequestCode = 0x7f00;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getBundleData();
        initContentView();
        if (isImmersiveStatusBar()) {
            // draw under a transparent status bar; the content keeps clear of it by its padding
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            UIUtil.setStatusBarColor(this, Color.TRANSPARENT);
            if (mRootContentView != null) {
                mRootContentView.setPadding(mRootContentView.getPaddingLeft(), UIUtil.getStatusBarHeight(this),
                        mRootContentView.getPaddingRight(), mRootContentView.getPaddingBottom());
            }
        }
        initBaseView();
        initBaseData();
        SingleManager.getRxBus().toAutoLifecycleObservable(this, SkinChangedEvent.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(event -> onSkinChanged(event.skinType == 0));
    }

    /** Sets the content view; BaseBindActivity sets its view binding's root instead. */
    void initContentView() {
        int layoutId = getLayoutId();
        if (layoutId != 0) {
            setContentView(layoutId);
            mRootContentView = ((ViewGroup) findViewById(android.R.id.content)).getChildAt(0);
        }
    }

    /** Whether the page draws under a transparent status bar. */
    protected boolean isImmersiveStatusBar() {
        return true;
    }

    /** Whether the page offers the uSmart entry; pages that must not show it return false. */
    protected boolean showUSmart() {
        return true;
    }

    /** The content layout, or 0 when the subclass sets its own content. */
    protected int getLayoutId() {
        return 0;
    }

    /** Reads the intent's extras; runs before the content is set. */
    protected void getBundleData() {
    }

    protected void initBaseView() {
    }

    protected void initBaseData() {
    }

    /** Called after a skin package has loaded. */
    protected void onSkinChanged(boolean isNightMode) {
    }

    /** Whether a touch outside the focused text field hides the keyboard. */
    protected boolean isHideKeyboardOnOutEdit() {
        return false;
    }

    protected void hideKeyboard(View view) {
        if (view == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN && isHideKeyboardOnOutEdit()) {
            View focused = getCurrentFocus();
            if (isShouldHideInput(focused, ev)) {
                hideKeyboard(focused);
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    /** Whether a press outside the focused view hides the keyboard: the view is a text field and the press misses it. */
    protected boolean isShouldHideInput(View v, MotionEvent event) {
        return v instanceof EditText && !isTouchInside(v, event);
    }

    private static boolean isTouchInside(View view, MotionEvent ev) {
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        float x = ev.getRawX();
        float y = ev.getRawY();
        return x >= location[0] && x <= location[0] + view.getWidth()
                && y >= location[1] && y <= location[1] + view.getHeight();
    }

    /** Starts the activity; its result goes to the listener with this activity. */
    public <T extends BaseActivity> void startActivityForResult(Intent intent, OnActivityResultListener<T> listener) {
        int requestCode = nextRequestCode++;
        resultListeners.put(requestCode, listener);
        startActivityForResult(intent, requestCode);
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        OnActivityResultListener<BaseActivity> listener =
                (OnActivityResultListener<BaseActivity>) resultListeners.get(requestCode);
        if (listener != null) {
            resultListeners.remove(requestCode);
            listener.onActivityResult(this, requestCode, resultCode, data);
        }
    }
}
