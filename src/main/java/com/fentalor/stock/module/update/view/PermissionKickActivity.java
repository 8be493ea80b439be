/*
 * Dialog-styled activity shown when the user's real-time quote permission has been taken away,
 * displaying the message passed in the launch intent. Either button asks UserUtil to refresh the
 * quote authorization: the real-time button asks for real-time access, and the delay button first
 * posts a QuotePermissionEvent on the RxBus and then asks for delayed access. The activity closes
 * only from the refresh callback, because the back key, outside touches and the exit animation are
 * all suppressed. The static launchers start it only for users who currently hold at least one
 * qualifying quote permission.
 */
package com.fentalor.stock.module.update.view;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.fentalor.stock.R;
import com.fentalor.stock.utils.UserUtil;
import com.yx.basic.base.BaseActivity;
import com.yx.basic.base.BaseApplication;
import com.yx.basic.common.SingleManager;
import com.yx.basic.utils.log.YXLog;

import event.QuotePermissionEvent;

public class PermissionKickActivity extends BaseActivity {

    /**
     * Extra key that both launchPermissionKick and initBaseView use to pass the displayed message.
     */
    public static String messageExtraKey = "EXTRA_MSG";

    @Override
    public void finish() {
        super.finish();
        // Zero animation resources make the dialog disappear without an exit transition.
        overridePendingTransition(0, 0);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_permission_out;
    }

    @Override
    protected void initBaseView() {
        super.initBaseView();
        TextView tvMsg = findViewById(R.id.tv_msg);
        TextView tvRealTime = findViewById(R.id.btn_real_time);
        TextView tvDelay = findViewById(R.id.btn_delay);

        String msg = getIntent().getStringExtra(messageExtraKey);
        tvMsg.setText(msg);
        tvRealTime.setOnClickListener(this::onRealTimeClick);
        tvDelay.setOnClickListener(this::onDelayClick);
    }

    private void onRealTimeClick(View view) {
        refreshQuotePermission(true);
    }


    private void onDelayClick(View view) {
        // The event is posted before the refresh starts, so subscribers are notified whatever the
        // refresh result is.
        SingleManager.getRxBus().post(new QuotePermissionEvent());
        refreshQuotePermission(false);
    }

    /**
     * The body is empty, so the back key does nothing and the dialog can only close through
     * onPermissionRefreshed.
     */
    @Override
    public void onBackPressed() {
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // If locking the orientation fails, the error is logged and creation continues.
        try {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } catch (Throwable e) {
            YXLog.e(TAG, e);
        }
        setupWindow();
    }

    private void setupWindow() {
        // Outside touches do not dismiss the dialog, in line with the ignored back key.
        setFinishOnTouchOutside(false);
        Window w = getWindow();
        WindowManager.LayoutParams lp = w.getAttributes();
        // -1 is MATCH_PARENT, so the window spans the full screen width.
        lp.width = -1;
        w.setAttributes(lp);
        // A transparent window background lets the layout's own shape show.
        w.setBackgroundDrawable(new ColorDrawable(0));
        w.setGravity(Gravity.CENTER);
    }


    @Override
    protected void onResume() {
        super.onResume();
    }

    private void refreshQuotePermission(boolean isTryRealTime) {
        // bindToLifecycle ties the refresh to this activity's lifecycle, and the callback then
        // closes the dialog.
        UserUtil.refreshQuoteAuth(this, isTryRealTime, bindToLifecycle(), this::onPermissionRefreshed);
    }

    public static void launchFromTopActivity(String msg) {
        // The top activity may be null, and launchPermissionKick returns quietly in that case.
        launchPermissionKick(BaseApplication.getTopActivity(), msg);
    }

    public static void launchPermissionKick(Context context, String msg) {
        // only users holding a real-time quote permission can be kicked
        if (
                (SingleManager.getUserInfo().getHighestQuotePermission("us")
                        < 2)
                        && (SingleManager.getUserInfo().getHighestQuotePermission("hk")
                        < 1)
                        && (SingleManager.getUserInfo().getHighestQuotePermission("usoption") != 2)
                        && (SingleManager.getUserInfo().getHighestUSIndexQuotePermission() != 2)) {
            // This is reached only when every check fails. For example, us 1, hk 0, usoption 1 and
            // US index 0 return here, while raising hk to 1 alone lets the launch go ahead.
            return;
        }
        if (context == null) {
            return;
        }
        try {
            Intent i = new Intent(context, PermissionKickActivity.class);
            // REORDER_TO_FRONT brings an existing instance forward instead of stacking a second
            // one, and NEW_TASK lets the launch succeed from a context that is not an Activity.
            i.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            i.putExtra(messageExtraKey, msg);
            context.startActivity(i);
        } catch (Exception e) {
            // Failures to start the activity are logged, not thrown to the caller.
            YXLog.e("PermissionKickActivity", e);
        }
    }

    private void onPermissionRefreshed(Object object) {
        // The dialog closes whatever the refresh result is, because the result object is ignored.
        finish();
    }

}
