package backend;

import backend.BackendServer.Account;
import backend.BackendServer.Call;
import backend.BackendServer.Reply;

import com.google.gson.JsonObject;

import java.security.SecureRandom;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Accounts and sessions: SMS codes, sign-in (which registers a new phone), the account, the token
 * and sign-out.
 */
public class UserModule implements BackendServer.Module {
    static final int TOKEN_INVALID = 300101;
    static final int BIOMETRIC_KEY_INVALID = 600030;
    static final int BAD_INPUT = 300102;
    static final int WRONG_CAPTCHA = 300301;
    static final int CAPTCHA_TOO_SOON = 300302;
    static final int NOT_REGISTERED = 300701;
    static final int WRONG_PASSWORD = 300702;
    static final long TOKEN_LIFE_MS = 7L * 24 * 3600 * 1000;

    private final AtomicLong nextUuid = new AtomicLong(100000);
    private final SecureRandom random = new SecureRandom();
    /** The code each phone and code type expects, with the time it was sent. */
    private final Map<String, long[]> captchas = new ConcurrentHashMap<>();
    /** Biometric login keys and the accounts they sign in. */
    private final Map<String, Account> biometricKeys = new ConcurrentHashMap<>();
    private BackendServer server;

    @Override
    public void register(BackendServer server) {
        this.server = server;
        server.post("/user/api/get-captcha", this::sendCaptcha);
        server.post("/user/api/get-captcha-with-ticket", this::sendCaptcha);
        server.post("/user/api/phone-password-login-aggregation", this::passwordLogin);
        server.post("/user/api/captcha-register-login-aggregation", call -> captchaLogin(call, true));
        server.post("/user/api/phone-captcha-login-aggregation", call -> captchaLogin(call, false));
        server.get("/user/api/get-user-info-aggregation", this::userInfo);
        server.post("/user/api/refresh-token", this::refreshToken);
        server.post("/user/api/logout", this::logout);
        server.post("/user/api/guest-login", call -> Map.of("uuid", nextUuid.incrementAndGet()));
        server.post("/user/api/verify-captcha-with-phone", this::verifyCaptcha);
        server.post("/user/api/reset-login-pwd", this::resetPassword);
        server.post("/user/api/set-login-pwd", this::setPassword);
        server.post("/user/api/check-invite-code", this::checkInviteCode);
        server.post("/user/api/enable-biometric-login", this::enableBiometricLogin);
        server.post("/user/api/biometric-login", this::biometricLogin);
    }

    /** Issues the signed-in user a biometric login key, which signs the account in later without a password. */
    private Object enableBiometricLogin(Call call) {
        Account account = call.user();
        if (account == null) {
            return Reply.error(TOKEN_INVALID, "Please sign in again");
        }
        String key = UUID.randomUUID().toString();
        biometricKeys.values().removeIf(owner -> owner == account);
        biometricKeys.put(key, account);
        return Map.of("biometricKey", key);
    }

    /** A new session for the holder of a biometric login key of a registered account. */
    private Object biometricLogin(Call call) {
        Account account = biometricKeys.get(String.valueOf(call.string("biometricKey")));
        if (account == null || !server.accounts.containsValue(account)) {
            return Reply.error(BIOMETRIC_KEY_INVALID, "Face / Touch ID login has expired. Please log in with your password");
        }
        return session(call, account);
    }

    private Object sendCaptcha(Call call) throws Exception {
        String areaCode = call.string("areaCode");
        String phone = server.decrypt(call.string("phoneNumber"));
        if (!isPhone(phone)) {
            return Reply.error(BAD_INPUT, "Invalid phone number");
        }
        String key = areaCode + " " + phone + " " + call.string("type");
        long[] sent = captchas.get(key);
        long now = System.currentTimeMillis();
        if (sent != null && now - sent[1] < 60_000) {
            return Reply.error(CAPTCHA_TOO_SOON, "A code was sent less than a minute ago");
        }
        int code = 100000 + random.nextInt(900000);
        captchas.put(key, new long[]{code, now});
        server.log("SMS to +" + areaCode + " " + phone + ": " + code);
        return new JsonObject();
    }

    private Object captchaLogin(Call call, boolean register) throws Exception {
        String areaCode = call.string("areaCode");
        String phone = server.decrypt(call.string("phoneNumber"));
        long[] sent = captchas.get(areaCode + " " + phone + " " + call.string("captchaType"));
        if (sent == null || !String.valueOf(sent[0]).equals(call.string("captcha"))) {
            return Reply.error(WRONG_CAPTCHA, "Wrong or expired verification code");
        }
        captchas.remove(areaCode + " " + phone + " " + call.string("captchaType"));
        Account account = server.accounts.get(areaCode + " " + phone);
        if (account == null) {
            if (!register) {
                return Reply.error(NOT_REGISTERED, "This phone number is not registered");
            }
            account = newAccount(call, areaCode, phone, null);
        }
        return session(call, account);
    }

    private Object passwordLogin(Call call) throws Exception {
        String areaCode = call.string("areaCode");
        String phone = server.decrypt(call.string("phoneNumber"));
        String password = server.decrypt(call.string("password"));
        if (!isPhone(phone)) {
            return Reply.error(BAD_INPUT, "Invalid phone number");
        }
        Account account = server.accounts.get(areaCode + " " + phone);
        if (account == null) {
            if (!isPassword(password)) {
                return Reply.error(BAD_INPUT,
                        "The password needs 8 or more characters, not all digits, letters of one case or symbols");
            }
            account = newAccount(call, areaCode, phone, password);
        } else if (!password.equals(account.password)) {
            return Reply.error(WRONG_PASSWORD, "Wrong password");
        }
        return session(call, account);
    }

    /** Whether the code sent to the phone for the code type is this one; the code stays valid. */
    private boolean captchaMatches(String areaCode, String phone, String type, String captcha) {
        long[] sent = captchas.get(areaCode + " " + phone + " " + type);
        return sent != null && String.valueOf(sent[0]).equals(captcha);
    }

    private Object verifyCaptcha(Call call) throws Exception {
        String phone = server.decrypt(call.string("phoneNumber"));
        if (!captchaMatches(call.string("areaCode"), phone, call.string("type"), call.string("captcha"))) {
            return Reply.error(WRONG_CAPTCHA, "Wrong or expired verification code");
        }
        return new JsonObject();
    }

    /** A new password for a registered phone, proven by its reset code (type 102); its sessions end. */
    private Object resetPassword(Call call) throws Exception {
        String areaCode = call.string("areaCode");
        String phone = server.decrypt(call.string("phoneNumber"));
        String password = server.decrypt(call.string("password"));
        Account account = server.accounts.get(areaCode + " " + phone);
        if (account == null) {
            return Reply.error(NOT_REGISTERED, "This phone number is not registered");
        }
        if (!captchaMatches(areaCode, phone, "102", call.string("phoneCaptcha"))) {
            return Reply.error(WRONG_CAPTCHA, "Wrong or expired verification code");
        }
        if (!isPassword(password)) {
            return Reply.error(BAD_INPUT,
                    "The password needs 8 or more characters, not all digits, letters of one case or symbols");
        }
        captchas.remove(areaCode + " " + phone + " 102");
        account.password = password;
        server.sessions.values().removeIf(signedIn -> signedIn == account);
        server.log("password reset for " + account.uuid);
        return new JsonObject();
    }

    /** The signed-in user's login password. */
    private Object setPassword(Call call) throws Exception {
        Account account = call.user();
        if (account == null) {
            return Reply.error(TOKEN_INVALID, "Please sign in again");
        }
        String password = server.decrypt(call.string("password"));
        if (!isPassword(password)) {
            return Reply.error(BAD_INPUT,
                    "The password needs 8 or more characters, not all digits, letters of one case or symbols");
        }
        account.password = password;
        return new JsonObject();
    }

    /** An invitation code is the uuid of a registered user. */
    private Object checkInviteCode(Call call) {
        String code = call.string("inviterCode");
        for (Account account : server.accounts.values()) {
            if (String.valueOf(account.uuid).equals(code)) {
                return new JsonObject();
            }
        }
        return Reply.error(BAD_INPUT, "Invalid invitation code");
    }

    private Object userInfo(Call call) {
        Account account = call.user();
        return account == null ? Reply.error(TOKEN_INVALID, "Please sign in again") : userData(server, account);
    }

    private Object refreshToken(Call call) {
        Account account = call.user();
        if (account == null) {
            return Reply.error(TOKEN_INVALID, "Please sign in again");
        }
        server.sessions.remove(call.token);
        return session(call, account);
    }

    private Object logout(Call call) {
        return call.token != null && server.sessions.remove(call.token) != null ? 1 : 0;
    }

    private Account newAccount(Call call, String areaCode, String phone, String password) {
        Account account = new Account();
        account.uuid = nextUuid.incrementAndGet();
        account.areaCode = areaCode;
        account.phoneNumber = phone;
        account.password = password;
        account.nickname = "user" + account.uuid;
        account.languageHk = call.body.has("languageHk") ? call.body.get("languageHk").getAsInt() : 0;
        account.lineColorHk = call.body.has("lineColorHk") ? call.body.get("lineColorHk").getAsInt() : 0;
        account.quoteChartHk = call.body.has("quoteChartHk") ? call.body.get("quoteChartHk").getAsInt() : 0;
        server.accounts.put(areaCode + " " + phone, account);
        server.log("registered +" + areaCode + " " + phone + " as " + account.uuid);
        return account;
    }

    private Map<String, Object> session(Call call, Account account) {
        String token = UUID.randomUUID().toString();
        server.sessions.put(token, account);
        ProfileModule.recordLogin(account, call, token);
        Map<String, Object> data = userData(server, account);
        data.put("token", token);
        data.put("expiration", System.currentTimeMillis() + TOKEN_LIFE_MS);
        data.put("loginInputAccount", account.phoneNumber);
        data.put("userClientInfolist", List.of());
        return data;
    }

    /** The account as the app reads it, with the states other modules keep for it. */
    static Map<String, Object> userData(BackendServer server, Account account) {
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("uuid", account.uuid);
        data.put("nickname", account.nickname);
        data.put("areaCode", account.areaCode);
        data.put("phoneNumber", account.phoneNumber);
        data.put("email", account.email);
        data.put("languageHk", account.languageHk);
        data.put("lineColorHk", account.lineColorHk);
        data.put("quoteChartHk", account.quoteChartHk);
        data.put("setLoginPwd", account.password != null);
        data.put("bindPhone", true);
        data.putAll(TradeModule.userFields(server, account));
        data.putAll(AccountStateModule.userFields(server, account));
        return data;
    }

    private static boolean isPhone(String phone) {
        return phone.matches("[0-9]{5,15}");
    }

    /**
     * 8 or more characters, not all of one kind.
     */
    static boolean isPassword(String password) {
        return password.length() >= 8 && !password.matches("[0-9]+|[a-z]+|[A-Z]+|[^0-9a-zA-Z]+");
    }
}
