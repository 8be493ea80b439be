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

    /**
     * One of the user's trade accounts as the server lists it.
     */
    @Keep
    public static class FundAccount {
        private String fundAccount;
        /** "M" for a margin account; anything else is a cash account. */
        private String assetProp;
        /** The account's business types, comma separated: "302" US options, "600" US short selling, "700" day margin. */
        private String accountBusinessType;
        private boolean crypto;
        private boolean authStatus;
        /** "D" while the account is dormant. */
        private String fundAccountStatus;

        public String getFundAccount() {
            return fundAccount;
        }

        public void setFundAccount(String fundAccount) {
            this.fundAccount = fundAccount;
        }

        public void setAssetProp(String assetProp) {
            this.assetProp = assetProp;
        }

        public void setAccountBusinessType(String accountBusinessType) {
            this.accountBusinessType = accountBusinessType;
        }

        public boolean containBusinessType(String type) {
            if (accountBusinessType == null) {
                return false;
            }
            for (String t : accountBusinessType.split(",")) {
                if (t.trim().equals(type)) {
                    return true;
                }
            }
            return false;
        }

        public boolean isMargin() {
            return "M".equalsIgnoreCase(assetProp);
        }

        public boolean isOption() {
            return containBusinessType("302");
        }

        /** This server lists no futures business type, so no account is a futures account. */
        public boolean isFuture() {
            return false;
        }

        public boolean isDailyMargin() {
            return containBusinessType("700");
        }

        public boolean isCrypto() {
            return crypto;
        }

        public boolean isAuthStatus() {
            return authStatus;
        }

        public String getFundAccountStatus() {
            return fundAccountStatus;
        }
    }
}
