/*
 * Push-setting response: one entry per setting type, each holding identifier and status pairs.
 */
package com.fentalor.stock.module.quote.monitor.api.response;

import androidx.annotation.Keep;

import java.util.List;

/**
 * The user's push switches by setting type (1 industry, 2 range, 4 channel).
 */
@Keep
public class PushSettingListResponse {
    /**
     * One ListBean per setting type. Callers find a type by scanning, since the list is not keyed.
     */
    private List<ListBean> list;

    public List<ListBean> getList() {
        return list;
    }

    @Keep
    public static class ListBean {
        /**
         * 1 industry, 2 range, 4 channel, matching the type sent back in
         * MonitorPushSettingRequestBody.
         */
        private int type;
        private List<ListSubBean> list;

        public int getType() {
            return type;
        }

        public List<ListSubBean> getList() {
            return list;
        }

        @Keep
        public static class ListSubBean {
            /**
             * Matches the identifier of a PushItem and of a PushSettingListBean when switches are
             * saved.
             */
            private String identifier;
            private int status;

            public String getIdentifier() {
                return identifier;
            }

            public int getStatus() {
                return status;
            }
        }
    }
}
