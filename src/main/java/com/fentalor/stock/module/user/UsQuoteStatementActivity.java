/*
 * Shows the US quote statement with a sign button that works only while the agree box is checked.
 * A tap sends the signature through UserLoader, with a loading indicator and bound to the screen's
 * lifecycle. A successful reply ORs bit 0x02 into the stored user's extend status and closes the
 * screen with RESULT_OK. A failed reply shows the server message as a toast and leaves the screen
 * open for another try.
 */
package com.fentalor.stock.module.user;

import android.app.Activity;
import android.content.Intent;
import android.widget.Button;
import android.widget.CheckBox;

import com.fentalor.stock.R;
import com.fentalor.stock.utils.tip.Tip;
import com.yx.basic.base.BaseActivity;
import com.yx.basic.base.OnActivityResultListener;
import com.yx.basic.common.SingleManager;
import com.yx.basic.common.rx.WithLoading;
import com.yx.basic.model.http.api.user.UserLoader;
import com.yx.basic.model.http.engine.base.BaseResponse;

import observer.ResponseObserver;

/**
 * The US quote statement: the user reads it and signs it, which sets bit 0x02 of the user's
 * extend status (the pages of US index and option quotes check that bit).
 */
public class UsQuoteStatementActivity extends BaseActivity {

    private CheckBox agreeBox;
    private Button signButton;

    public static void start(Activity activity) {
        activity.startActivity(new Intent(activity, UsQuoteStatementActivity.class));
    }

    /** Opens the statement; the listener hears how it ended (RESULT_OK once signed). */
    public static void start(Activity activity, OnActivityResultListener<BaseActivity> listener) {
        Intent intent = new Intent(activity, UsQuoteStatementActivity.class);
        // Only a BaseActivity can deliver the result to the listener. From any other activity the
        // statement still opens, but the listener is never called.
        if (activity instanceof BaseActivity) {
            ((BaseActivity) activity).startActivityForResult(intent, listener);
        } else {
            activity.startActivity(intent);
        }
    }

    public static void startForResult(Activity activity, OnActivityResultListener<BaseActivity> listener) {
        // Passes straight to start(activity, listener), so both names behave the same.
        start(activity, listener);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_us_quote_statement;
    }

    @Override
    protected void initBaseView() {
        agreeBox = findViewById(R.id.cb_agree);
        signButton = findViewById(R.id.btn_sign);
        // The button starts disabled so nothing can be signed before the box is ticked. The
        // listener below then keeps the button's state equal to the box's, so unticking disables
        // it again.
        signButton.setEnabled(false);
        agreeBox.setOnCheckedChangeListener((v, checked) -> signButton.setEnabled(checked));
        signButton.setOnClickListener(v -> sign());
    }

    private void sign() {
        new UserLoader().updateUsQuoteStatement()
                .compose(new WithLoading<>(this))
                .compose(bindToLifecycle())
                .subscribe(new ResponseObserver<BaseResponse<Object>>() {
                    @Override
                    public void onNext(BaseResponse<Object> response) {
                        if (response.isSuccess()) {
                            // Updates the device's copy of the user at once, so pages that test
                            // bit 0x02 see the signature without another fetch. OR keeps the other
                            // bits: status 0x01 becomes 0x03, and 0x02 stays 0x02.
                            SingleManager.getUserInfo().setExtendStatus(SingleManager.getUserInfo().getExtendStatus() | 0x02);
                            setResult(RESULT_OK);
                            finish();
                        } else {
                            Tip.showShortToast(response.getMsg());
                        }
                    }
                });
    }
}
