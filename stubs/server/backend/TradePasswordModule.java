package backend;

import backend.BackendServer.Account;
import backend.BackendServer.Call;
import backend.BackendServer.Reply;

import com.google.gson.JsonObject;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The trade password reset of the signed-in user's trade account: the identity document check, the
 * SMS code check (scene 201) and the new password. The document kind is a mainland ID card; the
 * first well-formed number given is bound to the account and later checks must match it.
 */
public class TradePasswordModule implements BackendServer.Module {
    static final int BAD_INPUT = 300102;
    /** The identity or SMS check is missing or older than ten minutes. */
    static final int VERIFY_AGAIN = 300202;
    static final int MAINLAND_ID_CARD = 1;
    private static final long VERIFIED_FOR = 600_000;

    /** Per user: the bound document number and when the identity and the code were checked. */
    private static final class Identity {
        String identifyId;
        long identityVerifiedAt;
        long captchaVerifiedAt;
    }

    private final Map<Long, Identity> identities = new ConcurrentHashMap<>();
    private BackendServer server;

    @Override
    public void register(BackendServer server) {
        this.server = server;
        server.get("/user/api/get-identify-type", this::identifyType);
        server.post("/user/api/verify-identify-id", this::verifyIdentifyId);
        server.post("/user/api/verify-captcha", this::verifyCaptcha);
        server.post("/user/api/reset-trade-pwd", this::resetTradePassword);
    }

    private Object identifyType(Call call) {
        Account account = call.user();
        if (account == null) {
            return signIn();
        }
        if (TradeModule.accountOf(server, account.uuid) == null) {
            return Reply.error(TradeModule.NO_TRADE_ACCOUNT, "No trade account");
        }
        return Map.of("identifyType", MAINLAND_ID_CARD);
    }

    private Object verifyIdentifyId(Call call) {
        Account account = call.user();
        if (account == null) {
            return signIn();
        }
        if (TradeModule.accountOf(server, account.uuid) == null) {
            return Reply.error(TradeModule.NO_TRADE_ACCOUNT, "No trade account");
        }
        String id = call.string("identifyId");
        if (!isMainlandIdCard(id)) {
            return Reply.error(BAD_INPUT, "Invalid ID card number");
        }
        Identity identity = identities.computeIfAbsent(account.uuid, uuid -> new Identity());
        synchronized (identity) {
            if (identity.identifyId == null) {
                identity.identifyId = id.toUpperCase();
            } else if (!identity.identifyId.equalsIgnoreCase(id)) {
                return Reply.error(BAD_INPUT, "The ID card number does not match the account");
            }
            identity.identityVerifiedAt = System.currentTimeMillis();
        }
        return new JsonObject();
    }

    private Object verifyCaptcha(Call call) {
        Account account = call.user();
        if (account == null) {
            return signIn();
        }
        String type = call.string("type");
        if (!UserUtilModule.takePhoneCaptcha(server, account, type, call.string("captcha"))) {
            return Reply.error(BAD_INPUT, "Wrong or expired code");
        }
        if ("201".equals(type)) {
            identities.computeIfAbsent(account.uuid, uuid -> new Identity()).captchaVerifiedAt = System.currentTimeMillis();
        }
        return new JsonObject();
    }

    private Object resetTradePassword(Call call) throws Exception {
        Account account = call.user();
        if (account == null) {
            return signIn();
        }
        TradeModule.TradeAccount trade = TradeModule.accountOf(server, account.uuid);
        if (trade == null) {
            return Reply.error(TradeModule.NO_TRADE_ACCOUNT, "No trade account");
        }
        Identity identity = identities.get(account.uuid);
        long now = System.currentTimeMillis();
        if (identity == null || now - identity.identityVerifiedAt > VERIFIED_FOR
                || now - identity.captchaVerifiedAt > VERIFIED_FOR) {
            return Reply.error(VERIFY_AGAIN, "Verification expired, please verify again");
        }
        String password = server.decrypt(call.string("newTraderPwd"));
        if (!password.matches("[0-9]{6}")) {
            return Reply.error(BAD_INPUT, "The trade password is 6 digits");
        }
        trade.password = password;
        trade.authorised = false;
        identity.identityVerifiedAt = 0;
        identity.captchaVerifiedAt = 0;
        server.log("trade password reset for " + account.uuid);
        return new JsonObject();
    }

    /** 17 digits and a check character (ISO 7064 MOD 11-2, X for 10). */
    static boolean isMainlandIdCard(String id) {
        if (id == null || !id.matches("[0-9]{17}[0-9Xx]")) {
            return false;
        }
        int[] weights = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (id.charAt(i) - '0') * weights[i];
        }
        char check = "10X98765432".charAt(sum % 11);
        return Character.toUpperCase(id.charAt(17)) == check;
    }

    private static Reply signIn() {
        return Reply.error(UserUtilModule.TOKEN_INVALID, "Please sign in again");
    }
}
