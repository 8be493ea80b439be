/*
 * Forwards an incoming link to the right screen and then closes itself. Links with the push scheme
 * and host start LauncherActivity. Other links start MainActivity if an instance already exists,
 * or LauncherActivity otherwise. The original data URI and extras are copied onto the forwarded
 * intent.
 */
package com.fentalor.stock.enter;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.yx.basic.base.BaseActivity;
import com.yx.basic.utils.log.YXLog;

public class SchemeActivity extends BaseActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent requestIntent = getIntent();
        Intent intent;

        if (requestIntent != null
                && requestIntent.getData() != null
                && TextUtils.equals(requestIntent.getData().getScheme(), "yxpush")
                && TextUtils.equals(requestIntent.getData().getHost(), "yx.usmart.push")) {
            //被Push拉起时，启动LauncherActivity
            intent = new Intent(SchemeActivity.this, LauncherActivity.class);
        } else {
            // A positive MainActivity instance count is taken to mean the app is already running,
            // so the launcher flow is skipped.
            if (MainActivity.getInstanceCount() > 0) {
                //App已经启动了，直接启动MainActivity
                YXLog.i(TAG, "App已经启动了，直接启动MainActivity");
                intent = new Intent(SchemeActivity.this, MainActivity.class);
            } else {
                //App还没有启动，启动LauncherActivity
                YXLog.i(TAG, "App还没有启动，启动LauncherActivity");
                intent = new Intent(SchemeActivity.this, LauncherActivity.class);
            }
        }

        // Copying data and extras lets the target screen handle the original link; without it the
        // link payload would be dropped.
        if (requestIntent != null) {
            intent.setData(requestIntent.getData());
            Bundle extras = requestIntent.getExtras();
            if (extras != null) {
                intent.putExtras(extras);
            }
        }
        startActivity(intent);
        // Finishing right after startActivity keeps this pass-through screen out of the back
        // stack.
        finish();
    }

    @Override
    protected boolean isImmersiveStatusBar() {
        return false;
    }
}
