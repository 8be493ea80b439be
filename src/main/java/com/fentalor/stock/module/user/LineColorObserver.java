/*
 * Handles the server reply to a quote line color change. On success it stores the color in the
 * shared user info, redraws the settings row through SettingsActivity.refreshLineColor, and posts
 * a LineColorChangeEvent. On failure it only shows the server message and changes nothing.
 */
package com.fentalor.stock.module.user;

import com.fentalor.stock.utils.tip.Tip;
import com.yx.basic.common.SingleManager;
import com.yx.basic.model.http.engine.base.BaseResponse;

import event.LineColorChangeEvent;

import observer.ResponseObserver;

class LineColorObserver extends ResponseObserver<BaseResponse> {
    final SettingsActivity activity;
    final int lineColor;

    LineColorObserver(SettingsActivity activity, int lineColor) {
        this.activity = activity;
        this.lineColor = lineColor;
    }

    @Override
    public void onNext(BaseResponse baseResponse) {
        if (baseResponse.isSuccess()) {

            SingleManager.getUserInfo().setLineColorHk(lineColor);
            SettingsActivity.refreshLineColor(activity);

            SingleManager.getRxBus().post(new LineColorChangeEvent(SingleManager.getUserInfo().getLineColorHk()));
        } else {
            Tip.showShortToast(baseResponse.getMsg());
        }
    }
}
