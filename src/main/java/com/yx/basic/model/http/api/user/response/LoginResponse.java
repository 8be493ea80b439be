package com.yx.basic.model.http.api.user.response;

import androidx.annotation.Keep;

import java.util.List;

/**
 * A signed-in session: the user's account plus the token and the user's clients.
 */
@Keep
public class LoginResponse extends UserInfoResponse {
    protected String token;
    protected long expiration;
    protected String clientId;
    protected String loginInputAccount;
    protected List<Client> userClientInfolist;
    protected int loginMode;

    public String getToken() {
        return token;
    }

    public long getExpiration() {
        return expiration;
    }

    public String getClientId() {
        return clientId;
    }

    public String getLoginInputAccount() {
        return loginInputAccount;
    }

    public List<Client> getUserClientInfolist() {
        return userClientInfolist;
    }

    public int getLoginMode() {
        return loginMode;
    }

    public void setLoginMode(int loginMode) {
        this.loginMode = loginMode;
    }

    @Keep
    public static class Client {
        private String clientId;
        private String clientName;
        private boolean select;

        public String getClientId() {
            return clientId;
        }

        public String getClientName() {
            return clientName;
        }

        public boolean isSelect() {
            return select;
        }

        public void setSelect(boolean select) {
            this.select = select;
        }
    }
}
