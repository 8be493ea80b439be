package com.fentalor.stock.views.state;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.fentalor.stock.R;

/**
 * FrameLayout that shows either its own content (success) or one of the empty, error, loading and
 * timeout views. A tap on the error or timeout view asks the ReloadListener to load again.
 */
public class StateLayout extends FrameLayout {

    public interface ReloadListener {
        void onReload();
    }

    public enum StateStyle {
        LIGHT
    }

    private View emptyView;
    private final View errorView;
    private final View loadingView;
    private final View timeoutView;
    private ReloadListener reloadListener;

    public StateLayout(Context context) {
        this(context, null);
    }

    public StateLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater inflater = LayoutInflater.from(context);
        emptyView = addStateView(inflater, R.layout.state_empty_view);
        errorView = addStateView(inflater, R.layout.state_error_view);
        loadingView = addStateView(inflater, R.layout.state_loading_view);
        timeoutView = addStateView(inflater, R.layout.state_timeout_view);
        errorView.setOnClickListener(v -> reload());
        timeoutView.setOnClickListener(v -> reload());
    }

    private View addStateView(LayoutInflater inflater, int layout) {
        View view = inflater.inflate(layout, this, false);
        view.setVisibility(GONE);
        addView(view);
        return view;
    }

    private void reload() {
        if (reloadListener != null) {
            reloadListener.onReload();
        }
    }

    private boolean isStateView(View view) {
        return view == emptyView || view == errorView || view == loadingView || view == timeoutView;
    }

    /** Shows the given state view, or the content when shown is null. */
    private void show(View shown) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            boolean visible = isStateView(child) ? child == shown : shown == null;
            child.setVisibility(visible ? VISIBLE : GONE);
        }
    }

    public void showSuccessView() {
        show(null);
    }

    public void showEmptyView() {
        show(emptyView);
    }

    public void showErrorView() {
        show(errorView);
    }

    public void showLoadingView() {
        show(loadingView);
    }

    public void showTimeoutView() {
        show(timeoutView);
    }

    public void setOnReloadListener(ReloadListener listener) {
        this.reloadListener = listener;
    }

    public View getEmptyView() {
        return emptyView;
    }

    public TextView getEmptyTextView() {
        return emptyView.findViewById(R.id.tv_empty);
    }

    public void setEmptyText(int res) {
        getEmptyTextView().setText(res);
    }

    public void setEmptyText(String text) {
        getEmptyTextView().setText(text);
    }

    public void setEmptySrc(int res) {
        ((ImageView) emptyView.findViewById(R.id.iv_empty)).setImageResource(res);
    }

    public void setErrorText(int res) {
        ((TextView) errorView.findViewById(R.id.tv_error)).setText(res);
    }

    /** Puts the picture above the error text. */
    public void setErrorSrc(int res) {
        ((TextView) errorView.findViewById(R.id.tv_error)).setCompoundDrawablesWithIntrinsicBounds(0, res, 0, 0);
    }

    /** Replaces the empty view with the given one. */
    public void setEmptyView(View view) {
        int index = indexOfChild(emptyView);
        boolean shown = emptyView.getVisibility() == VISIBLE;
        removeView(emptyView);
        emptyView = view;
        view.setVisibility(shown ? VISIBLE : GONE);
        addView(view, index, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /** The height in pixels of the empty, error, loading and timeout views; -1 fills the layout. */
    public void setStateHeight(int height) {
        for (View view : new View[]{emptyView, errorView, loadingView, timeoutView}) {
            LayoutParams params = (LayoutParams) view.getLayoutParams();
            params.height = height;
            view.setLayoutParams(params);
        }
    }

    /** The error view's text, which reloads when tapped. */
    public TextView getErrorRefreshView() {
        return errorView.findViewById(R.id.tv_error);
    }

    /** The timeout view's text, which reloads when tapped. */
    public TextView getTimeoutRefreshView() {
        return timeoutView.findViewById(R.id.tv_timeout);
    }

    /** Whether the state views fill the layout (else they wrap their content). */
    public void setFillViewport(boolean fill) {
        setStateHeight(fill ? LayoutParams.MATCH_PARENT : LayoutParams.WRAP_CONTENT);
    }

    public void setTimeoutText(int res) {
        ((TextView) timeoutView.findViewById(R.id.tv_timeout)).setText(res);
    }

    /** LIGHT: state texts in the dark colour used on light backgrounds. */
    public void setStateStyle(StateStyle style) {
        int color = ContextCompat.getColor(getContext(), R.color.state_text_light);
        getEmptyTextView().setTextColor(color);
        ((TextView) errorView.findViewById(R.id.tv_error)).setTextColor(color);
        ((TextView) timeoutView.findViewById(R.id.tv_timeout)).setTextColor(color);
    }
}
