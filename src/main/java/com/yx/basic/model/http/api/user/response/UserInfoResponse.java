package com.yx.basic.model.http.api.user.response;

import androidx.annotation.Keep;

import java.util.List;
import java.util.Map;

/**
 * The user's account as the server keeps it.
 */
@Keep
public class UserInfoResponse {
    protected long uuid;
    protected int userType;
    protected String nickname;
    protected String avatar;
    protected String areaCode;
    protected String phoneNumber;
    protected String email;
    protected int languageHk;
    protected int lineColorHk;
    protected int quoteChartHk;
    protected int extendStatus;
    protected int tradeUnlockTime;
    protected String authMode;
    protected boolean authStatus;
    protected boolean openedAccount;
    protected boolean setLoginPwd;
    protected boolean tradePassword;
    protected boolean bindPhone;
    protected boolean bindWeChat;
    protected boolean firstLoginDevice;
    protected boolean jumpOpenAccount;
    protected boolean proUser;
    protected boolean hasBindFundAccount;
    protected boolean openedCryptosAccount;
    protected boolean openedHKDailyMarginAccount;
    protected boolean bcanStatementAgreed;
    protected String fundAccount;
    protected String cryptoFundAccount;
    /** All of the user's trade accounts with their states. */
    protected List<LoginResponse.FundAccount> accountStatusInfoList;
    /** Quote levels by market ("hk", "hs", "us", "usoption", "usindex") on this device. */
    protected Map<String, Integer> quotePermission;
    /** The highest quote levels the user holds, by market. */
    protected Map<String, Integer> highestQuotePermission;

    public long getUuid() {
        return uuid;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public String getAreaCode() {
        return areaCode;
    }

    public int getLanguageHk() {
        return languageHk;
    }

    public int getLineColorHk() {
        return lineColorHk;
    }

    public int getQuoteChartHk() {
        return quoteChartHk;
    }
}
