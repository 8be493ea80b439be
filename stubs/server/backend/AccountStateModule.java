package backend;

import backend.BackendServer.Account;
import backend.BackendServer.Call;
import backend.BackendServer.Reply;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The account states asked for by Tip's dialogs and the message badge: the grey-market risk
 * consent (bit 0x20 of the user's extendStatus), switching to one of the user's trade accounts (the
 * cash account or the margin account beside it; the user's fundAccount is the one switched to),
 * the invitation code that brought the user, and the count of the user's unread messages (this
 * server sends no messages, so none is ever unread), the quote server's permission reset, and
 * the signed US quote statement (bit 0x02).
 */
public class AccountStateModule implements BackendServer.Module {
    static final int TOKEN_INVALID = 300101;
    static final int BAD_INPUT = 300102;
    static final int GREY_RISK_CONSENT = 0x20;
    /** The US quote statement signed (bit 0x02 of extendStatus). */
    static final int US_QUOTE_STATEMENT = 0x02;

    private static final Map<BackendServer, AccountStateModule> MODULES = new ConcurrentHashMap<>();

    /** extendStatus bits by user uuid. */
    private final Map<Long, Integer> extendStatus = new ConcurrentHashMap<>();
    /** The fund account each user switched to last, by uuid; the cash account until a switch. */
    private final Map<Long, String> currentAccounts = new ConcurrentHashMap<>();
    /** The invitation code each user bound, by uuid. */
    private final Map<Long, String> invitationCodes = new ConcurrentHashMap<>();
    private BackendServer server;

    @Override
    public void register(BackendServer server) {
        this.server = server;
        MODULES.put(server, this);
        server.get("/user/api/get-message-latest-list", this::latestMessages);
        server.post("/user/api/update-grey-risk-status", this::greyRiskConsent);
        server.post("/user/api/update-us-quote-statement", call -> setStatus(call, US_QUOTE_STATEMENT));
        server.post("/user/api/switch-trade-account", this::switchTradeAccount);
        server.post("/user/api/switch-cryptos-account", this::switchCryptosAccount);
        server.post("/user/api/binding-invite-relation", this::bindInvitation);
        // The quote server serves every caller real-time quotes (level 1), so a reset takes up
        // that one level again.
        server.post("/quote-api/v1/reset-quote-auth", call -> Map.of("level", 1));
    }

    /** The states of the user that the account server sends with it. */
    static Map<String, Object> userFields(BackendServer server, Account account) {
        Map<String, Object> fields = new LinkedHashMap<>();
        AccountStateModule module = MODULES.get(server);
        fields.put("extendStatus", module == null ? 0 : module.extendStatus.getOrDefault(account.uuid, 0));
        String current = module == null ? null : module.currentAccounts.get(account.uuid);
        if (current != null) {
            fields.put("fundAccount", current);
        }
        return fields;
    }

    /** The fund account the user switched to last, or null before any switch. */
    static String currentAccount(BackendServer server, Account account) {
        AccountStateModule module = MODULES.get(server);
        return module == null ? null : module.currentAccounts.get(account.uuid);
    }

    static boolean signedUsQuoteStatement(BackendServer server, Account account) {
        AccountStateModule module = MODULES.get(server);
        return module != null && (module.extendStatus.getOrDefault(account.uuid, 0) & US_QUOTE_STATEMENT) != 0;
    }

    private Object latestMessages(Call call) {
        Account account = call.user();
        if (account == null) {
            return signIn();
        }
        return Map.of("unreadCount", 0);
    }

    private Object greyRiskConsent(Call call) {
        return setStatus(call, GREY_RISK_CONSENT);
    }

    private Object setStatus(Call call, int bit) {
        Account account = call.user();
        if (account == null) {
            return signIn();
        }
        extendStatus.merge(account.uuid, bit, (a, b) -> a | b);
        return Map.of("extendStatus", extendStatus.get(account.uuid));
    }

    /**
     * Switches to the named trade account of the user. An account not yet authorised needs its
     * trade password; an authorised one switches with an empty password.
     */
    private Object switchTradeAccount(Call call) throws Exception {
        Account account = call.user();
        if (account == null) {
            return signIn();
        }
        TradeModule.TradeAccount trade = TradeModule.accountOf(server, account.uuid);
        String fundAccount = call.string("fundAccount");
        if (trade == null || fundAccount == null || !(fundAccount.equals(trade.fundAccount)
                || FundAllocateModule.isMarginAccount(server, trade, fundAccount))) {
            return Reply.error(BAD_INPUT, "Unknown fund account");
        }
        String password = call.string("password");
        if (password == null || password.isEmpty()) {
            if (!trade.authorised) {
                return Reply.error(TradeModule.WRONG_TRADE_PASSWORD, "Enter the trade password");
            }
        } else if (!trade.password.equals(server.decrypt(password))) {
            return Reply.error(TradeModule.WRONG_TRADE_PASSWORD, "Wrong trade password");
        } else {
            trade.authorised = true;
        }
        currentAccounts.put(account.uuid, fundAccount);
        return UserModule.userData(server, account);
    }

    /** This server opens no crypto accounts, so there is none to switch to. */
    private Object switchCryptosAccount(Call call) {
        return call.user() == null ? signIn() : Reply.error(BAD_INPUT, "Unknown fund account");
    }

    private Object bindInvitation(Call call) {
        Account account = call.user();
        if (account == null) {
            return signIn();
        }
        String code = call.string("invitationCode");
        if (code == null || !code.matches("[0-9A-Za-z]{4,16}")) {
            return Reply.error(BAD_INPUT, "Invalid invitation code");
        }
        if (invitationCodes.putIfAbsent(account.uuid, code) != null) {
            return Reply.error(BAD_INPUT, "An invitation code is already bound");
        }
        return Map.of("invitationCode", code);
    }

    private static Reply signIn() {
        return Reply.error(TOKEN_INVALID, "Please sign in again");
    }
}
