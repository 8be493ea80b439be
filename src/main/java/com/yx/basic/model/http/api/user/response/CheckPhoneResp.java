package com.yx.basic.model.http.api.user.response;

import androidx.annotation.Keep;

import java.util.List;

/**
 * The answer to a phone check: for the phone, whether it is registered and as which user type.
 */
@Keep
public class CheckPhoneResp {
    private List<CheckPhoneBean> list;

    public List<CheckPhoneBean> getList() {
        return list;
    }

    @Keep
    public static class CheckPhoneBean {
        private boolean registered;
        private int userType;

        public boolean isRegistered() {
            return registered;
        }

        public int getUserType() {
            return userType;
        }
    }
}
