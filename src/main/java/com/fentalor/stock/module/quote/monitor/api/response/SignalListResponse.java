/*
 * One page of signal notifications. The last row's seqNum and unixTime form the cursor for the
 * next SignalListRequestBody.
 */
package com.fentalor.stock.module.quote.monitor.api.response;

import androidx.annotation.Keep;

import com.fentalor.stock.module.quote.monitor.api.bean.SignalNotification;

import java.util.List;

/**
 * A page of signals, newest first.
 */
@Keep
public class SignalListResponse {
    private List<SignalNotification> list;

    public List<SignalNotification> getList() {
        return list;
    }
}
