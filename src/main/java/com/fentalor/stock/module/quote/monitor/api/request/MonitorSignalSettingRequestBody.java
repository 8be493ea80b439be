/*
 * Request body for saving signal switches: a list of groups, each with the ids of its open
 * signals.
 */
package com.fentalor.stock.module.quote.monitor.api.request;

import androidx.annotation.Keep;

import java.util.List;

/**
 * The open signals of each group.
 */
@Keep
public class MonitorSignalSettingRequestBody {
    private List<SignalSettingListBean> list;

    public void setList(List<SignalSettingListBean> list) {
        this.list = list;
    }

    @Keep
    public static class SignalSettingListBean {
        private int groupId;
        /**
         * A list despite the singular name, because the field name is the JSON key. It holds the
         * signal ids of this group that are open.
         */
        private List<Integer> signalId;

        public void setGroupId(int groupId) {
            this.groupId = groupId;
        }

        public void setSignalId(List<Integer> signalId) {
            this.signalId = signalId;
        }
    }
}
