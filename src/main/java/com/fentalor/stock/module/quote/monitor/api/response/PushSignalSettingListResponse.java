/*
 * Signal-setting response nested as list, then groups, then signals. The only setters are
 * setGroupId and setDefult. A signal's group and switch can therefore be changed in place on the
 * parsed objects, while its id and name stay as received.
 */
package com.fentalor.stock.module.quote.monitor.api.response;

import androidx.annotation.Keep;

import java.util.List;

/**
 * The signal groups with each signal's switch ("defult" 1: open).
 */
@Keep
public class PushSignalSettingListResponse {
    /**
     * Named list because that is the JSON key, though it holds a single object with the groups.
     */
    private SignalSettingBean list;

    public SignalSettingBean getList() {
        return list;
    }

    @Keep
    public static class SignalSettingBean {
        private List<GroupBean> group;

        public List<GroupBean> getGroup() {
            return group;
        }

        @Keep
        public static class GroupBean {
            private int groupId;
            /**
             * The signals of this group, each with its own switch.
             */
            private List<SignalBean> signal;

            public int getGroupId() {
                return groupId;
            }

            public List<SignalBean> getSignal() {
                return signal;
            }

            @Keep
            public static class SignalBean {
                /**
                 * A signal's own groupId can be set in code, for example copied from its enclosing
                 * GroupBean, because it has no getter here.
                 */
                private int groupId;
                private int signalId;
                private String signalName;
                /**
                 * Spelled as the JSON key it is read from, so renaming it would stop the parser
                 * filling it.
                 */
                private int defult;

                public void setGroupId(int groupId) {
                    this.groupId = groupId;
                }

                public int getSignalId() {
                    return signalId;
                }

                public String getSignalName() {
                    return signalName;
                }

                public int getDefult() {
                    return defult;
                }

                /**
                 * Changes the switch on the parsed object itself; nothing is sent until a signal
                 * setting is posted.
                 */
                public void setDefult(int defult) {
                    this.defult = defult;
                }
            }
        }
    }
}
