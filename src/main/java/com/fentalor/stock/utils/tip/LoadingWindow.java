/*
 * Shows one modal loading dialog at a time, built on MaterialDialog from a layout with a spinning
 * image and a message. The static instance holds the window last shown: show dismisses it before
 * creating and showing a new one, and dismissCurrent dismisses it and clears it. After show,
 * postTimeout or setTimeoutPolicy queues timeoutRunnable on the shared UI handler. When that
 * runnable fires, it dismisses the current window and runs the stored action. The dialog's dismiss
 * listener removes any pending timeout, drops the action and cancels the animation.
 */
package com.fentalor.stock.utils.tip;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.fentalor.stock.R;
import com.yx.basic.common.SingleManager;
import com.yx.basic.utils.UIUtil;
import com.yx.basic.utils.log.YXLog;

public class LoadingWindow {

  private MaterialDialog dialog;

  private ValueAnimator animator;
  /**
   * Read and written in the synchronized static methods, so the class lock guards it there.
   */
  private static LoadingWindow instance;

  public interface TimeoutAction {
    void run();
  }

  public static synchronized void dismissCurrent() {
    if (instance != null) {
      instance.dismiss();
      instance = null;
    }
  }

  /**
   * Action for the queued timeout; onDialogDismissed sets it back to null.
   */
  private TimeoutAction callback;
  public Runnable timeoutRunnable =
      new Runnable() {
        @Override
        public void run() {
          LoadingWindow.dismissCurrent();
          if (callback != null) {
            callback.run();
          }
        }
      };

  public static synchronized LoadingWindow show(
      Activity activity, CharSequence msg, boolean isDismiss) {
    if (instance != null) {
      instance.dismiss();
    }
    instance = new LoadingWindow(activity, msg, isDismiss);
    instance.showInternal();
    return instance;
  }

  public LoadingWindow(Activity mContext, CharSequence msg, boolean isDismiss) {
    View loadingView = null;
    dialog = Tip
        .createMaterialBuilderWithFlag(mContext, isDismiss)
        .customView(R.layout.dialog_loading, false)
        .dismissListener(this::onDialogDismissed)
        .build();
    // A transparent window background leaves only the custom layout visible. The window attributes
    // then get a 100dp width and wrap-content height.
    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0x00000000));
    WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
    params.width = UIUtil.dip2px(100f);
    params.height = WindowManager.LayoutParams.WRAP_CONTENT;
    loadingView = dialog.getCustomView();

    // One full turn per second with a linear interpolator, restarting endlessly, so the spin is
    // steady. It is started in showInternal and cancelled on dismiss.
    animator =
        ObjectAnimator.ofFloat(loadingView.findViewById(R.id.loading_iv), "rotation", 0f, 360f);
    animator.setDuration(1000);
    animator.setInterpolator(new LinearInterpolator());
    animator.setRepeatMode(ObjectAnimator.RESTART);
    animator.setRepeatCount(ObjectAnimator.INFINITE);
    TextView msgTv = (TextView) loadingView.findViewById(R.id.loading_tv);
    msgTv.setText(msg);
  }

  private void onDialogDismissed(DialogInterface dialogInterface) {
    SingleManager.getHandlerTools().mUiHandler.removeCallbacks(timeoutRunnable);
    callback = null;
    if (animator != null) {
      animator.cancel();
    }
  }

  /**
   * Keeps only one timeout queued: when an earlier action exists, its runnable is removed before
   * the new one is posted. Returns this so it can be chained after show.
   */
  public LoadingWindow postTimeout(long timeInMs, TimeoutAction callback) {
    if (this.callback != null) {
      SingleManager.getHandlerTools().mUiHandler.removeCallbacks(timeoutRunnable);
    }
    this.callback = callback;
    SingleManager.getHandlerTools().mUiHandler.postDelayed(timeoutRunnable, timeInMs);
    return this;
  }

  /**
   * Does nothing unless the dialog is showing, and exceptions from dismissing are logged, not
   * thrown.
   */
  void dismiss() {
    if (dialog.isShowing()) {
      try {
        if (animator != null) {
          animator.cancel();
        }
        dialog.dismiss();
      } catch (Exception e) {
        YXLog.e("LoadingWindow", e);
      }
    }
  }

  public LoadingWindow setTimeoutPolicy(TimeoutPolicy policy) {
    return this.postTimeout(policy.getTimeoutMillis(), policy.getTimeoutAction());
  }

  /**
   * Starts the animator before showing; nothing happens if the dialog is already showing, and a
   * failure to show is logged.
   */
  void showInternal() {
    if (!dialog.isShowing()) {
      try {
        if (animator != null) {
          animator.start();
        }
        dialog.show();
      } catch (Exception e) {
        YXLog.e("LoadingWindow", e);
      }
    }
  }

  public interface TimeoutPolicy {
    long getTimeoutMillis();

    TimeoutAction getTimeoutAction();

    void setActivity(Activity mContext);
  }

  public static class DefaultTimeoutPolicy implements TimeoutPolicy {

    /**
     * 15000 ms, so the default policy fires after 15 seconds.
     */
    private long timeoutMillis = 15000;

    private Activity activity;

    @Override
    public long getTimeoutMillis() {
      return timeoutMillis;
    }

    @Override
    public TimeoutAction getTimeoutAction() {
      // The action is a static method reference, so it does not use the stored activity.
      return DefaultTimeoutPolicy::showTimeoutToast;
    }

    private static void showTimeoutToast() {
      Tip.showErrorMessage("请求超时，请稍后重试!");
    }

    @Override
    public void setActivity(Activity activity) {
      this.activity = activity;
    }
  }
}
