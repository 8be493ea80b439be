/*
 * Handles the server response to the grey-market risk confirmation sent from Tip. On success it
 * sets one bit in the cached user's extend status, closes the dialog and runs the callback. On
 * failure it shows the server message and leaves the dialog open.
 */
package com.fentalor.stock.utils.tip;

import com.fentalor.stock.views.dialog.YXDialog;
import com.yx.basic.common.SingleManager;
import com.yx.basic.common.UserInfo;
import com.yx.basic.model.http.engine.base.BaseResponse;

import callback.InvokeCallback;
import observer.ResponseObserver;

class ExtendStatusObserver extends ResponseObserver<BaseResponse> {
    final YXDialog dialog;
    final InvokeCallback callback;

    ExtendStatusObserver(YXDialog dialog, InvokeCallback callback) {
        this.dialog = dialog;
        this.callback = callback;
    }

    @Override
    public void onNext(BaseResponse baseResponse) {

        if (baseResponse.isSuccess()) {
            UserInfo info = SingleManager.getUserInfo();
            // The bitwise OR adds only bit 0x0020 and keeps every other flag as it is.
            info.setExtendStatus(info.getExtendStatus() | 0x0020);
            dialog.dismiss();
            callback.invoke();
        } else {
            Tip.showShortToast(baseResponse.getMsg());
        }

    }
}
