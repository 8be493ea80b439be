/*
 * Handles the identify-type lookup started from ModifyTradePwdActivity's forget-password link. On
 * success it opens TradePwdIdentifyActivity with the returned type under "key_identify_type";
 * otherwise it toasts the server message.
 */
package com.fentalor.stock.module.user;

import android.app.Activity;
import android.content.Intent;

import com.fentalor.stock.utils.tip.Tip;
import com.yx.basic.model.http.api.user.response.IdentifyTypeResponse;
import com.yx.basic.model.http.engine.base.BaseResponse;

import observer.ResponseObserver;

class IdentifyTypeObserver extends ResponseObserver<BaseResponse> {

    final ModifyTradePwdActivity activity;

    IdentifyTypeObserver(ModifyTradePwdActivity act) {
        activity = act;
    }

    @Override
    public void onNext(BaseResponse t) {
        if (t.isSuccess()) {
            Intent intent = new Intent(activity, TradePwdIdentifyActivity.class);
            intent.putExtra("key_identify_type",
                    ((IdentifyTypeResponse) t.getData()).getIdentifyType());
            // If identification ends with RESULT_OK, the owning activity passes that result on to
            // its own caller and closes, so the whole modify flow ends.
            activity.startActivityForResult(intent, (activity, requestCode, resultCode, data) -> {
                if (resultCode == Activity.RESULT_OK) {
                    activity.setResult(resultCode);
                    activity.finish();
                }
            });
        } else {
            Tip.showShortToast(t.getMsg());
        }
    }
}
