/*
 * Answers the account server's user calls from memory. A six-digit code is drawn for each address
 * and code type, written to the server log, and removed by the first check that matches it within
 * ten minutes. Trade-password calls read and set the TradeModule trade account of the signed-in
 * user.
 */
package backend;

import backend.BackendServer.Account;
import backend.BackendServer.Call;
import backend.BackendServer.Reply;

import com.google.gson.JsonObject;

import java.security.SecureRandom;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * What UserUtil asks of the account server: the trade password and trade login of the user's trade
 * account (kept by {@link TradeModule}), codes sent to the signed-in user's phone or to an e-mail address, the account's settings, its clients (this
 * server issues none), a guest's quote quota, the caller's address and quote coupons (none issued).
 */
public class UserUtilModule implements BackendServer.Module {
    static final int TOKEN_INVALID = 300101;
    static final int BAD_INPUT = 300102;
    static final int CAPTCHA_TOO_SOON = 300302;

    private static final Map<BackendServer, UserUtilModule> MODULES = new ConcurrentHashMap<>();

    private final SecureRandom random = new SecureRandom();
    /** The code each address and code type expects, with the time it was sent. */
    private final Map<String, long[]> captchas = new ConcurrentHashMap<>();
    private BackendServer server;

    @Override
    public void register(BackendServer server) {
        this.server = server;
        MODULES.put(server, this);
        server.post("/user/api/get-captcha-with-token", this::captchaToPhone);
        server.post("/user/api/get-email-captcha", this::captchaToEmail);
        server.post("/user/api/get-selected-email-captcha", this::captchaToEmail);
        server.post("/user/api/modify-user-config", this::modifyConfig);
        server.post("/user/api/switch-client-id", call -> call.user() == null
                ? signIn() : Reply.error(BAD_INPUT, "Unknown client"));
        server.post("/user/api/set-trade-pwd-2fa", this::setTradePassword);
        server.post("/user/api/verify-trade-password", call -> checkTradePassword(call, false));
        server.post("/user/api/trade-login", call -> checkTradePassword(call, true));
        server.post("/user/api/trade-login-2fa", call -> checkTradePassword(call, true));
        server.post("/user/api/get-trade-token", call -> checkTradePassword(call, true));
        server.post("/user/api/verify-fund-account-with-psw", call -> checkTradePassword(call, false));
        server.post("/user/api/trade-logout", this::tradeLogout);
        // A fresh random UUID is returned on every call; no quota is tracked.
        server.get("/user/api/query-bmp-quote-token", call -> Map.of("userQuotaInfo", UUID.randomUUID().toString()));
        server.get("/user/api/query-public-ip", call -> Map.of("ip",
                server.httpServer().getAddress().getAddress().getHostAddress()));
        // The count is fixed at 0 whatever the account.
        server.post("/user/api/get-unused-quote-coupon", call -> Map.of("unusedCount", 0));
    }

    private Object captchaToPhone(Call call) {
        Account account = call.user();
        if (account == null) {
            return signIn();
        }
        return send("+" + account.areaCode + " " + account.phoneNumber, call.string("type"), "SMS");
    }

    /**
     * Takes the code of the given type last sent to the signed-in user's phone; true when it
     * matches and was sent within ten minutes.
     */
    static boolean takePhoneCaptcha(BackendServer server, Account account, String type, String code) {
        return takeCaptcha(server, "+" + account.areaCode + " " + account.phoneNumber, type, code);
    }

    /** Takes the code of the given type last sent to the address (a phone or an e-mail address). */
    static boolean takeCaptcha(BackendServer server, String address, String type, String code) {
        UserUtilModule module = MODULES.get(server);
        if (module == null || code == null) {
            return false;
        }
        String key = address + " " + type;
        long[] sent = module.captchas.get(key);
        if (sent == null || System.currentTimeMillis() - sent[1] > 600_000
                || !code.equals(String.valueOf(sent[0]))) {
            return false;
        }
        module.captchas.remove(key);
        return true;
    }

    private Object captchaToEmail(Call call) {
        String email = call.string("email");
        if (email == null || !email.matches("[^@\\s]+@[^@\\s]+")) {
            return Reply.error(BAD_INPUT, "Invalid e-mail address");
        }
        return send(email, call.string("type"), "E-mail");
    }

    private Object send(String address, String type, String channel) {
        String key = address + " " + type;
        long[] sent = captchas.get(key);
        long now = System.currentTimeMillis();
        if (sent != null && now - sent[1] < 60_000) {
            return Reply.error(CAPTCHA_TOO_SOON, "A code was sent less than a minute ago");
        }
        int code = 100000 + random.nextInt(900000);
        captchas.put(key, new long[]{code, now});
        // The code only goes to the server log: no SMS or e-mail is delivered, so a client has to
        // read the code from the log.
        server.log(channel + " to " + address + ": " + code);
        return new JsonObject();
    }

    private Object modifyConfig(Call call) {
        Account account = call.user();
        if (account == null) {
            return signIn();
        }
        if (call.body.has("languageHk")) {
            account.languageHk = call.body.get("languageHk").getAsInt();
        }
        if (call.body.has("lineColorHk")) {
            account.lineColorHk = call.body.get("lineColorHk").getAsInt();
        }
        if (call.body.has("quoteChartHk")) {
            account.quoteChartHk = call.body.get("quoteChartHk").getAsInt();
        }
        return new JsonObject();
    }

    private Object setTradePassword(Call call) throws Exception {
        Account account = call.user();
        if (account == null) {
            return signIn();
        }
        TradeModule.TradeAccount trade = TradeModule.accountOf(server, account.uuid);
        if (trade == null) {
            return Reply.error(TradeModule.NO_TRADE_ACCOUNT, "No trade account");
        }
        String password = server.decrypt(call.string("appTraderPwd"));
        if (!password.matches("[0-9]{6}")) {
            return Reply.error(BAD_INPUT, "The trade password is 6 digits");
        }
        trade.password = password;
        return new JsonObject();
    }

    /**
     * Checks the trade password of the user's trade account; a login also authorises it to trade.
     */
    private Object checkTradePassword(Call call, boolean login) throws Exception {
        Account account = call.user();
        if (account == null) {
            return signIn();
        }
        TradeModule.TradeAccount trade = TradeModule.accountOf(server, account.uuid);
        if (trade == null) {
            return Reply.error(TradeModule.NO_TRADE_ACCOUNT, "No trade account");
        }
        String fundAccount = call.string("fundAccount");
        if (fundAccount != null && !fundAccount.equals(trade.fundAccount)
                && !FundAllocateModule.isMarginAccount(server, trade, fundAccount)) {
            return Reply.error(BAD_INPUT, "Unknown fund account");
        }
        if (!trade.password.equals(server.decrypt(call.string("password")))) {
            return Reply.error(TradeModule.WRONG_TRADE_PASSWORD, "Wrong trade password");
        }
        if (login) {
            trade.authorised = true;
        }
        return true;
    }

    private Object tradeLogout(Call call) {
        Account account = call.user();
        TradeModule.TradeAccount trade = account == null ? null : TradeModule.accountOf(server, account.uuid);
        if (trade == null || !trade.authorised) {
            return 0;
        }
        trade.authorised = false;
        return 1;
    }

    private static Reply signIn() {
        return Reply.error(TOKEN_INVALID, "Please sign in again");
    }
}
