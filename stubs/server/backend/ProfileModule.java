package backend;

import backend.BackendServer.Account;
import backend.BackendServer.Call;
import backend.BackendServer.Reply;

import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The signed-in user's profile, login and trade passwords, phone number, e-mail address and login
 * records.
 */
public class ProfileModule implements BackendServer.Module {
    static final int NICKNAME_TOO_LONG = 300104;
    static final int NICKNAME_BAD_FORMAT = 300105;
    /** A nickname's length limit, a CJK character counting 2. */
    static final int NICKNAME_MAX = 20;
    static final int WRONG_CAPTCHA = 300305;
    static final int NOT_VERIFIED = 300202;
    static final int PHONE_TAKEN = 300700;
    static final int WRONG_OLD_TRADE_PASSWORD = 301003;
    /** How long a phone change stays open after the user proved himself. */
    static final long VERIFIED_FOR = 600_000;

    /** Each account's logins, oldest first. */
    private static final Map<Long, List<Map<String, Object>>> LOGINS = new ConcurrentHashMap<>();
    /** The device of each session, by token: its id, name, what it is and when it logged in. */
    private static final Map<String, Map<String, Object>> DEVICES = new ConcurrentHashMap<>();
    static final int MAX_LOGIN_DEVICES = 5;

    /** When each account last proved itself for a phone change. */
    private final Map<Long, Long> replaceVerifiedAt = new ConcurrentHashMap<>();
    private BackendServer server;

    @Override
    public void register(BackendServer server) {
        this.server = server;
        server.post("/user/api/update-base-user-info", this::updateBaseUserInfo);
        server.post("/user/api/update-login-pwd", this::updateLoginPwd);
        server.post("/user/api/verify-replace-phone", this::verifyReplacePhone);
        server.post("/user/api/replace-phone", this::replacePhone);
        server.post("/user/api/check-trade-pwd-2fa", call -> changeTradePassword(call, false));
        server.post("/user/api/update-trade-pwd-2fa", call -> changeTradePassword(call, true));
        server.post("/user/api/change-email", this::changeEmail);
        server.post("/user/api/list-login-log", this::listLoginLog);
        server.post("/user/api/unregister", this::unRegister);
        server.get("/user/api/get-all-login-device", this::allLoginDevices);
        server.post("/user/api/kickout-token", this::kickoutToken);
        server.post("/user/api/modify-device-name", this::modifyDeviceName);
    }

    /** The code sent to the current phone (type 202) and the login password open a phone change. */
    private Object verifyReplacePhone(Call call) throws Exception {
        Account account = call.user();
        if (account == null) {
            return Reply.error(UserModule.TOKEN_INVALID, "Please sign in again");
        }
        String password = server.decrypt(call.string("password"));
        if (!password.equals(account.password)) {
            return Reply.error(UserModule.WRONG_PASSWORD, "Wrong password");
        }
        if (!UserUtilModule.takePhoneCaptcha(server, account, "202", call.string("captcha"))) {
            return Reply.error(WRONG_CAPTCHA, "Wrong or expired verification code");
        }
        replaceVerifiedAt.put(account.uuid, System.currentTimeMillis());
        return new JsonObject();
    }

    /** Moves the account to the new phone, proven by the code sent to it (type 103). */
    private Object replacePhone(Call call) throws Exception {
        Account account = call.user();
        if (account == null) {
            return Reply.error(UserModule.TOKEN_INVALID, "Please sign in again");
        }
        Long verifiedAt = replaceVerifiedAt.get(account.uuid);
        if (verifiedAt == null || System.currentTimeMillis() - verifiedAt > VERIFIED_FOR) {
            return Reply.error(NOT_VERIFIED, "Please verify your current phone again");
        }
        String areaCode = call.string("areaCode");
        String phone = server.decrypt(call.string("phoneNumber"));
        // The account server's own check of a code sent to a phone.
        JsonObject check = new JsonObject();
        check.addProperty("areaCode", areaCode);
        check.addProperty("phoneNumber", call.string("phoneNumber"));
        check.addProperty("type", "103");
        check.addProperty("captcha", call.string("captcha"));
        Object checked = server.route("POST", "/user/api/verify-captcha-with-phone")
                .handle(server.new Call(call.path, check, Map.of(), call.token));
        if (checked instanceof Reply) {
            return checked;
        }
        String key = areaCode + " " + phone;
        if (server.accounts.containsKey(key)) {
            return Reply.error(PHONE_TAKEN, "This phone number is already registered");
        }
        server.accounts.remove(account.areaCode + " " + account.phoneNumber);
        account.areaCode = areaCode;
        account.phoneNumber = phone;
        server.accounts.put(key, account);
        replaceVerifiedAt.remove(account.uuid);
        server.log("phone of " + account.uuid + " is now +" + areaCode + " " + phone);
        return new JsonObject();
    }

    /**
     * Checks the trade account's password (password, or traderPwd with a change) and, with a
     * change, sets the new 6-digit one (newTraderPwd).
     */
    private Object changeTradePassword(Call call, boolean change) throws Exception {
        Account account = call.user();
        if (account == null) {
            return Reply.error(UserModule.TOKEN_INVALID, "Please sign in again");
        }
        TradeModule.TradeAccount trade = TradeModule.accountOf(server, account.uuid);
        if (trade == null) {
            return Reply.error(TradeModule.NO_TRADE_ACCOUNT, "No trade account");
        }
        String old = server.decrypt(call.string(change ? "traderPwd" : "password"));
        if (!old.equals(trade.password)) {
            return Reply.error(WRONG_OLD_TRADE_PASSWORD, "Wrong trade password");
        }
        if (change) {
            String password = server.decrypt(call.string("newTraderPwd"));
            if (!password.matches("[0-9]{6}")) {
                return Reply.error(UserModule.BAD_INPUT, "The trade password is 6 digits");
            }
            trade.password = password;
        }
        return new JsonObject();
    }

    /** Binds the e-mail address that got the bind (3) or change (4) code, given the login password. */
    private Object changeEmail(Call call) throws Exception {
        Account account = call.user();
        if (account == null) {
            return Reply.error(UserModule.TOKEN_INVALID, "Please sign in again");
        }
        if (!server.decrypt(call.string("password")).equals(account.password)) {
            return Reply.error(UserModule.WRONG_PASSWORD, "Wrong password");
        }
        String email = call.string("email");
        String captcha = call.string("captcha");
        if (email == null || !(UserUtilModule.takeCaptcha(server, email, "3", captcha)
                || UserUtilModule.takeCaptcha(server, email, "4", captcha))) {
            return Reply.error(WRONG_CAPTCHA, "Wrong or expired verification code");
        }
        account.email = email;
        return new JsonObject();
    }

    /** Records a new session of the account, from the caller's address and device. */
    static void recordLogin(Account account, Call call, String token) {
        String deviceId = call.deviceId == null ? "" : call.deviceId;
        Map<String, Object> record = new LinkedHashMap<>();
        record.put("createTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        record.put("deviceID", deviceId);
        record.put("ipDetails", call.remote);
        Map<String, Object> device = new LinkedHashMap<>(record);
        device.put("deviceName", call.deviceName == null ? "" : call.deviceName);
        device.put("deviceInfo", call.deviceName == null ? "" : call.deviceName);
        DEVICES.put(token, device);
        List<Map<String, Object>> records = LOGINS.computeIfAbsent(account.uuid, uuid -> new ArrayList<>());
        synchronized (records) {
            records.add(record);
        }
    }

    /** The signed-in user's login records, all or those of one device. */
    private Object listLoginLog(Call call) {
        Account account = call.user();
        if (account == null) {
            return Reply.error(UserModule.TOKEN_INVALID, "Please sign in again");
        }
        String deviceId = call.string("deviceID");
        List<Map<String, Object>> list = new ArrayList<>();
        List<Map<String, Object>> records = LOGINS.getOrDefault(account.uuid, List.of());
        synchronized (records) {
            for (Map<String, Object> record : records) {
                if (deviceId == null || deviceId.isEmpty() || deviceId.equals(record.get("deviceID"))) {
                    list.add(record);
                }
            }
        }
        return Map.of("list", list);
    }

    private Object updateBaseUserInfo(Call call) {
        Account account = call.user();
        if (account == null) {
            return Reply.error(UserModule.TOKEN_INVALID, "Please sign in again");
        }
        String nickname = call.string("nickname");
        if (nickname == null || nickname.trim().isEmpty() || nickname.chars().anyMatch(Character::isISOControl)) {
            return Reply.error(NICKNAME_BAD_FORMAT, "Invalid nickname");
        }
        int length = 0;
        for (char c : nickname.toCharArray()) {
            length += c >= 0x4e00 && c < 0x9fa5 ? 2 : 1;
        }
        if (length > NICKNAME_MAX) {
            return Reply.error(NICKNAME_TOO_LONG, "The nickname is too long");
        }
        account.nickname = nickname;
        return new JsonObject();
    }

    /** A new password given the old one; the account's sessions end. */
    private Object updateLoginPwd(Call call) throws Exception {
        Account account = call.user();
        if (account == null) {
            return Reply.error(UserModule.TOKEN_INVALID, "Please sign in again");
        }
        String oldPassword = server.decrypt(call.string("oldPassword"));
        String password = server.decrypt(call.string("password"));
        if (!oldPassword.equals(account.password)) {
            return Reply.error(UserModule.WRONG_PASSWORD, "Wrong password");
        }
        if (!UserModule.isPassword(password)) {
            return Reply.error(UserModule.BAD_INPUT,
                    "The password needs 8 or more characters, not all digits, letters of one case or symbols");
        }
        account.password = password;
        server.sessions.values().removeIf(signedIn -> signedIn == account);
        server.log("login password changed for " + account.uuid);
        return new JsonObject();
    }

    /** Deregisters the signed-in user: the phone is free again and every session of the account ends. */
    private Object unRegister(Call call) {
        Account account = call.user();
        if (account == null) {
            return Reply.error(UserModule.TOKEN_INVALID, "Please sign in again");
        }
        server.accounts.values().remove(account);
        server.sessions.values().removeIf(signedIn -> signedIn == account);
        LOGINS.remove(account.uuid);
        return new JsonObject();
    }

    /** The signed-in user's live sessions, one device each. */
    private Object allLoginDevices(Call call) {
        Account account = call.user();
        if (account == null) {
            return Reply.error(UserModule.TOKEN_INVALID, "Please sign in again");
        }
        List<Map<String, Object>> devices = new ArrayList<>();
        for (Map.Entry<String, Account> session : server.sessions.entrySet()) {
            Map<String, Object> device = DEVICES.get(session.getKey());
            if (session.getValue() == account && device != null) {
                devices.add(device);
            }
        }
        return Map.of("maxLoginCount", MAX_LOGIN_DEVICES, "tokenRespVOList", devices);
    }

    /** Ends the sessions of the signed-in user's account on the device. */
    private Object kickoutToken(Call call) {
        Account account = call.user();
        if (account == null) {
            return Reply.error(UserModule.TOKEN_INVALID, "Please sign in again");
        }
        String deviceId = String.valueOf(call.string("deviceID"));
        server.sessions.entrySet().removeIf(session -> session.getValue() == account
                && DEVICES.containsKey(session.getKey())
                && deviceId.equals(DEVICES.get(session.getKey()).get("deviceID")));
        return new JsonObject();
    }

    /** Renames the device in the signed-in user's device list. */
    private Object modifyDeviceName(Call call) {
        Account account = call.user();
        if (account == null) {
            return Reply.error(UserModule.TOKEN_INVALID, "Please sign in again");
        }
        String deviceId = String.valueOf(call.string("deviceID"));
        String name = call.string("deviceName");
        if (name == null || name.trim().isEmpty()) {
            return Reply.error(UserModule.BAD_INPUT, "Enter a device name");
        }
        for (Map.Entry<String, Account> session : server.sessions.entrySet()) {
            Map<String, Object> device = DEVICES.get(session.getKey());
            if (session.getValue() == account && device != null && deviceId.equals(device.get("deviceID"))) {
                device.put("deviceName", name.trim());
            }
        }
        return new JsonObject();
    }
}
