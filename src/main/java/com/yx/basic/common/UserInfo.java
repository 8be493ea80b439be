/*
 * Extends the server's login response with local session state: login and trade-login flags,
 * statement consents, an invitation code and quota text. Account and quote-permission queries read
 * the inherited response fields, either matching the fund account in use against the account
 * status list or looking up a market in the permission maps. saveUserInfo and login fill the
 * fields through copyFrom, which copies field values from a response object into this one by
 * reflection. saveUserInfo, clearUserInfo and notifyChange then call SingleManager's UserManager
 * to save; login is package-private and does not save.
 */
package com.yx.basic.common;

import android.text.TextUtils;

import androidx.annotation.Keep;

import com.yx.basic.model.http.api.user.response.LoginResponse;
import com.yx.basic.model.http.api.user.response.UserInfoResponse;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * One user of this device: the account the server last sent and the session's token. The
 * current one is {@link SingleManager#getUserInfo()}; UserManager keeps them all.
 */
@Keep
public class UserInfo extends LoginResponse {
    /**
     * These fields are declared here, so copyFrom on the response classes never overwrites them.
     */
    private boolean login;
    private boolean tradeLogin;
    private boolean confirmGrey;
    private boolean nightStatementAgreed;
    private boolean usOddLotStatementAgreed;
    private String parentInvitationCode;
    private String userQuotaInfo;
    /**
     * Set while a switch request runs with this user's token.
     */
    public transient boolean notCheckToken;

    public boolean isLogin() {
        // Needs both the flag and a non-empty token, so a stored user whose token is gone counts
        // as a visitor.
        return login && !TextUtils.isEmpty(token);
    }

    public boolean isVisitor() {
        return !isLogin();
    }

    public boolean isOrg() {
        // Only userType 1 counts; any other value, including the default 0, does not.
        return userType == 1;
    }

    public long getXUid() {
        return uuid;
    }

    public void setUuid(long uuid) {
        this.uuid = uuid;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setExpiration(long expiration) {
        this.expiration = expiration;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    /**
     * The phone number with its middle digits hidden.
     */
    public String getEncryptPhoneNumber() {
        String phone = phoneNumber;
        // null and strings shorter than seven characters come back unchanged; otherwise the first
        // three and last four stay, so 1234567 gives 123****4567.
        if (phone == null || phone.length() < 7) {
            return phone;
        }
        return phone.substring(0, 3) + "****" + phone.substring(phone.length() - 4);
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    /**
     * The e-mail address with its name part hidden after the first character.
     */
    public String getEncryptEmail() {
        if (email == null || email.indexOf('@') < 1) {
            return email;
        }
        return email.charAt(0) + "****" + email.substring(email.indexOf('@'));
    }

    public String getNickname() {
        return nickname;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setParentInvitationCode(String parentInvitationCode) {
        this.parentInvitationCode = parentInvitationCode;
    }

    public boolean isOpenedAccount() {
        return openedAccount;
    }

    public boolean isHasBindFundAccount() {
        return hasBindFundAccount;
    }

    public boolean isOpenedCryptosAccount() {
        return openedCryptosAccount;
    }

    public boolean isOpenedHKDailyMarginAccount() {
        return openedHKDailyMarginAccount;
    }

    /** Whether the user may trade the market on daily margin (Hong Kong: the opened day margin account). */
    public boolean isIntradayAccount(String market) {
        // Only the exact lower-case "hk" uses the stored flag; any other market, including "HK",
        // is judged by the account in use.
        return "hk".equals(market) ? openedHKDailyMarginAccount : currentIsDailyMarginAccount();
    }

    public boolean isBCANStatementAgreed() {
        return bcanStatementAgreed;
    }

    public String getFundAccount() {
        return fundAccount;
    }

    public String getCryptoFundAccount() {
        return cryptoFundAccount;
    }

    public List<LoginResponse.FundAccount> getAccountStatusInfoList() {
        return accountStatusInfoList;
    }

    /**
     * The trade accounts the user can switch to, crypto accounts left out.
     */
    public List<LoginResponse.FundAccount> getAvailableFundAccountList() {
        List<LoginResponse.FundAccount> list = new ArrayList<>();
        // A missing status list gives an empty list, never null; each call builds a new list, so
        // changing it leaves the stored one alone.
        if (accountStatusInfoList != null) {
            for (LoginResponse.FundAccount account : accountStatusInfoList) {
                if (!account.isCrypto()) {
                    list.add(account);
                }
            }
        }
        return list;
    }

    public List<LoginResponse.FundAccount> getAvailableCryptosFundAccountList() {
        List<LoginResponse.FundAccount> list = new ArrayList<>();
        if (accountStatusInfoList != null) {
            for (LoginResponse.FundAccount account : accountStatusInfoList) {
                // Together with getAvailableFundAccountList this splits the status list, and each
                // entry goes into exactly one of the two.
                if (account.isCrypto()) {
                    list.add(account);
                }
            }
        }
        return list;
    }

    /**
     * The entry of the account in use, or null.
     */
    public LoginResponse.FundAccount currentFundAccount() {
        // Returns the first entry whose number equals fundAccount; a null list, a null number or
        // no match gives null, and each currentIs check below then reports false.
        if (accountStatusInfoList != null && fundAccount != null) {
            for (LoginResponse.FundAccount account : accountStatusInfoList) {
                if (fundAccount.equals(account.getFundAccount())) {
                    return account;
                }
            }
        }
        return null;
    }

    public boolean currentIsUSOptionAccount() {
        LoginResponse.FundAccount account = currentFundAccount();
        // True only when the account in use lists business type "302".
        return account != null && account.containBusinessType("302");
    }

    public boolean currentIsUSShortAccount() {
        LoginResponse.FundAccount account = currentFundAccount();
        return account != null && account.containBusinessType("600");
    }

    public boolean currentIsDailyMarginAccount() {
        LoginResponse.FundAccount account = currentFundAccount();
        return account != null && account.isDailyMargin();
    }

    /**
     * Day margin accounts are opened for the HK market.
     */
    public boolean currentIsHKDailyMarginAccount() {
        LoginResponse.FundAccount account = currentFundAccount();
        // Runs the same test as currentIsDailyMarginAccount: the daily margin flag of the account
        // in use, with no market check here.
        return account != null && account.isDailyMargin();
    }

    public boolean isTradeLogin() {
        return tradeLogin;
    }

    public void setTradeLogin(boolean tradeLogin) {
        this.tradeLogin = tradeLogin;
    }

    /** Whether the user has confirmed the grey-market risk disclosure. */
    public boolean isConfirmGrey() {
        return confirmGrey;
    }

    public void setConfirmGrey(boolean confirmGrey) {
        this.confirmGrey = confirmGrey;
    }

    /** Whether the user has agreed to the night-session trading statement. */
    public boolean isNightStatementAgreed() {
        return nightStatementAgreed;
    }

    public void setNightStatementAgreed(boolean nightStatementAgreed) {
        this.nightStatementAgreed = nightStatementAgreed;
    }

    /** Whether the user has agreed to the US odd-lot (fractional share) statement. */
    public boolean isUSOddLotStatementAgreed() {
        return usOddLotStatementAgreed;
    }

    public void setUSOddLotStatementAgreed(boolean usOddLotStatementAgreed) {
        this.usOddLotStatementAgreed = usOddLotStatementAgreed;
    }

    public boolean isTradePassword() {
        return tradePassword;
    }

    public void setTradePassword(boolean tradePassword) {
        this.tradePassword = tradePassword;
    }

    public boolean isSetLoginPwd() {
        return setLoginPwd;
    }

    public boolean isAuthStatus() {
        return authStatus;
    }

    public String getAuthMode() {
        return authMode;
    }

    public boolean isBindPhone() {
        return bindPhone;
    }

    public boolean isBindWeChat() {
        return bindWeChat;
    }

    public boolean isFirstLoginDevice() {
        return firstLoginDevice;
    }

    public boolean isJumpOpenAccount() {
        return jumpOpenAccount;
    }

    public boolean isProUser() {
        return proUser;
    }

    public int getLineColorHk() {
        return lineColorHk;
    }

    public void setLineColorHk(int lineColorHk) {
        this.lineColorHk = lineColorHk;
    }

    public void setLanguageHk(int languageHk) {
        this.languageHk = languageHk;
    }

    public int getChartType() {
        return quoteChartHk;
    }

    public int getExtendStatus() {
        return extendStatus;
    }

    public void setExtendStatus(int extendStatus) {
        this.extendStatus = extendStatus;
    }

    public int getTradeUnlockTime() {
        return tradeUnlockTime;
    }

    public void setTradeUnlockTime(int tradeUnlockTime) {
        this.tradeUnlockTime = tradeUnlockTime;
    }

    public int getQuotePermission(String market) {
        // The market key is looked up exactly as given, such as "hk", "us" or "usoption"; level
        // supplies the default.
        return level(quotePermission, market);
    }

    public int getHighestQuotePermission(String market) {
        return level(highestQuotePermission, market);
    }

    public int getHKQuotePermission() {
        return getQuotePermission("hk");
    }

    /** Whether the user may reach the full US (national, level 5) quotes. */
    public boolean isAllUSQuoteAccess() {
        // Reads the highest level the account holds, not the level active on this device, so it
        // stays true after another device took the quotes.
        return getHighestQuotePermission("us") >= 5;
    }

    public boolean hasUsNationPermission() {
        return getUSQuotePermission() >= 5;
    }

    public boolean hasUsNasdaqPermission() {
        // Level 2 or higher passes; level 5 passes both this check and hasUsNationPermission.
        return getUSQuotePermission() >= 2;
    }

    public int getHSQuotePermission() {
        return getQuotePermission("hs");
    }

    public int getUSQuotePermission() {
        return getQuotePermission("us");
    }

    public int getUSOQuotePermission() {
        return getQuotePermission("usoption");
    }

    public int getUSIndexQuotePermission() {
        return getQuotePermission("usindex");
    }

    public int getHighestUSIndexQuotePermission() {
        return getHighestQuotePermission("usindex");
    }

    /**
     * True when another device took this market's quotes down from the user's highest level.
     */
    public boolean isPermissionKickOut(String market) {
        // Example: active 1 and highest 5 gives true, while a market missing from both maps
        // compares 0 with 0 and gives false.
        return getQuotePermission(market) < getHighestQuotePermission(market);
    }

    public String getUserQuotaInfo() {
        return userQuotaInfo;
    }

    public void setUserQuotaInfo(String userQuotaInfo) {
        this.userQuotaInfo = userQuotaInfo;
    }

    private static int level(Map<String, Integer> levels, String market) {
        // A null map, a null market or an absent key all give level 0, so a user without
        // permission data has no quote level anywhere.
        Integer level = levels == null || market == null ? null : levels.get(market);
        return level == null ? 0 : level;
    }

    /**
     * True when this device's display settings are those the account carries.
     */
    public boolean compareSetting(LoginResponse response) {
        // Compares the same three display settings that login can carry over from another user.
        return languageHk == response.getLanguageHk() && lineColorHk == response.getLineColorHk()
                && quoteChartHk == response.getQuoteChartHk();
    }

    public void saveUserInfo(UserInfoResponse response) {
        saveUserInfo(response, false);
    }

    /**
     * Takes the account as the server sent it and stores it; needNotice tells the app the user
     * changed.
     */
    public void saveUserInfo(UserInfoResponse response, boolean needNotice) {
        // A null response changes nothing and saves nothing.
        if (response == null) {
            return;
        }
        // Copies only the fields UserInfoResponse itself declares, so the local flags declared
        // here, such as login, keep their values.
        copyFrom(response, UserInfoResponse.class);
        SingleManager.getUserManager().save(needNotice);
    }

    /**
     * Ends this user's session on the device; the user stays in the list of known users.
     */
    public void clearUserInfo() {
        // The account fields stay filled, so only the session is reset and the user can be picked
        // again.
        login = false;
        tradeLogin = false;
        token = null;
        expiration = 0;
        // Unlike notifyChange, which passes false, this save passes true.
        SingleManager.getUserManager().save(true);
    }

    public void notifyChange() {
        SingleManager.getUserManager().save(false);
    }

    /**
     * Starts this user's session; settingsFrom, when given, keeps that user's display settings.
     */
    void login(LoginResponse response, UserInfo settingsFrom) {
        // copyFrom reads only the fields one class declares, so each response class that holds
        // data needs its own call.
        copyFrom(response, LoginResponse.class);
        copyFrom(response, UserInfoResponse.class);
        // Runs after both copies, so the other user's language, line colour and chart type replace
        // the values from the response.
        if (settingsFrom != null) {
            languageHk = settingsFrom.languageHk;
            lineColorHk = settingsFrom.lineColorHk;
            quoteChartHk = settingsFrom.quoteChartHk;
        }
        // Set last, after the token has been copied in; isLogin still needs that token to be
        // non-empty.
        login = true;
    }

    private void copyFrom(Object source, Class<?> type) {
        try {
            // getDeclaredFields includes private and transient fields but no inherited ones, and
            // each field is made accessible before copying.
            for (Field field : type.getDeclaredFields()) {
                if (!Modifier.isStatic(field.getModifiers())) {
                    field.setAccessible(true);
                    // Object values are copied by reference, so lists and maps end up shared with
                    // the source.
                    field.set(this, field.get(source));
                }
            }
        } catch (IllegalAccessException e) {
            // Only IllegalAccessException is wrapped; a source that is not an instance of type
            // makes Field.get throw IllegalArgumentException straight to the caller.
            throw new IllegalStateException(e);
        }
    }
}
