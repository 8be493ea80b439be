/*
 * Request body for saving push switches. It holds one setting type (1 industry, 2 range, 4
 * channel) and its identifier and status pairs. The nested bean has only setters because it is
 * only sent, never read back.
 */
package com.fentalor.stock.module.quote.monitor.api.request;

import androidx.annotation.Keep;

import java.util.List;

/**
 * Push switches of one setting type to save.
 */
@Keep
public class MonitorPushSettingRequestBody {
    private int type;
    private List<PushSettingListBean> list;

    public MonitorPushSettingRequestBody(int type, List<PushSettingListBean> list) {
        this.type = type;
        this.list = list;
    }

    @Keep
    public static class PushSettingListBean {
        /**
         * The same identifier the push-setting list returns for this switch; status 1 means on.
         */
        private String identifier;
        private int status;

        public void setIdentifier(String identifier) {
            this.identifier = identifier;
        }

        public void setStatus(int status) {
            this.status = status;
        }
    }
}
