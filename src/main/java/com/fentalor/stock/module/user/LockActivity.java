/*
 * Starts authentication as soon as the view is set up, and again on each tap of the unlock text.
 * Only a successful check records the foreground time and closes the screen; a failed one leaves
 * it up.
 */
package com.fentalor.stock.module.user;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.fentalor.stock.R;
import com.fentalor.stock.common.secure.SecureManager;
import com.yx.basic.base.BaseActivity;

import kotlin.Unit;

/**
 * Covers the app after the lock time until the user unlocks with fingerprint or face. Back leaves
 * the app rather than the lock.
 */
public class LockActivity extends BaseActivity {

    public static void start(Activity activity) {
        Intent intent = new Intent(activity, LockActivity.class);
        // SINGLE_TOP reuses the lock screen when it is already on top instead of stacking a second
        // one.
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        activity.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_lock;
    }

    @Override
    protected void initBaseView() {
        TextView unlockTv = findViewById(R.id.tv_unlock);
        unlockTv.setOnClickListener(v -> authenticate());
        authenticate();
    }

    private void authenticate() {
        // The failure callback does nothing and returns Unit, as a Java lambda for a Kotlin
        // function type must.
        SecureManager.startAuth(this, 1, 1, this::onUnlocked, (code, msg) -> Unit.INSTANCE);
    }

    private Unit onUnlocked() {
        SecureManager.INSTANCE.recordForegroundTime();
        finish();
        return Unit.INSTANCE;
    }

    @Override
    public void onBackPressed() {
        moveTaskToBack(true);
    }
}
