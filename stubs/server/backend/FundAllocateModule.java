package backend;

import backend.BackendServer.Account;
import backend.BackendServer.Call;
import backend.BackendServer.Reply;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Transfers between the user's fund accounts: beside the cash account of {@link TradeModule} each
 * trade account has a margin account (its number with a trailing "1"), empty at first. Money moves
 * between the two in HKD, USD or CNY at TradeModule's fixed rates; an account gives at most what
 * it holds.
 */
public class FundAllocateModule implements BackendServer.Module {
    static final int NOT_ENOUGH = 300801;

    private static final Map<BackendServer, FundAllocateModule> MODULES = new ConcurrentHashMap<>();

    /** The margin account's cash in HKD, by user uuid. */
    private final Map<Long, double[]> marginCash = new ConcurrentHashMap<>();
    private BackendServer server;

    @Override
    public void register(BackendServer server) {
        this.server = server;
        MODULES.put(server, this);
        server.get("/trade/api/get-fund-allocate-info", this::info);
        server.post("/trade/api/apply-fund-allocate", this::apply);
    }

    /** Whether the number is the margin account beside the user's trade account. */
    static boolean isMarginAccount(BackendServer server, TradeModule.TradeAccount trade, String fundAccount) {
        return MODULES.containsKey(server) && marginNumber(trade).equals(fundAccount);
    }

    /** The margin account as the account server lists it after the cash account; null without this module. */
    static Map<String, Object> marginEntry(BackendServer server, TradeModule.TradeAccount trade) {
        if (!MODULES.containsKey(server)) {
            return null;
        }
        Map<String, Object> entry = new LinkedHashMap<>();
        entry.put("fundAccount", marginNumber(trade));
        entry.put("assetProp", "M");
        entry.put("accountBusinessType", "100");
        entry.put("crypto", false);
        entry.put("authStatus", trade.authorised);
        entry.put("fundAccountStatus", "N");
        return entry;
    }

    /** The margin account's cash in HKD; 0 without this module. */
    static double marginCash(BackendServer server, long uuid) {
        FundAllocateModule module = MODULES.get(server);
        return module == null ? 0 : module.marginOf(uuid)[0];
    }

    private static String marginNumber(TradeModule.TradeAccount trade) {
        return trade.fundAccount + "1";
    }

    private Object info(Call call) {
        Account account = call.user();
        if (account == null) {
            return Reply.error(TradeModule.TOKEN_INVALID, "Please sign in again");
        }
        TradeModule.TradeAccount trade = TradeModule.accountOf(server, account.uuid);
        if (trade == null) {
            return Reply.error(TradeModule.NO_TRADE_ACCOUNT, "No trade account");
        }
        double rate = rate(call.query.get("currency"));
        if (rate == 0) {
            return Reply.error(TradeModule.BAD_INPUT, "Unknown currency");
        }
        double[] margin = marginOf(account.uuid);
        List<Map<String, Object>> list = new ArrayList<>();
        synchronized (trade) {
            list.add(entry(trade.fundAccount, "C", trade.cash / rate));
            list.add(entry(marginNumber(trade), "M", margin[0] / rate));
        }
        return Map.of("list", list);
    }

    private Object apply(Call call) {
        Account account = call.user();
        if (account == null) {
            return Reply.error(TradeModule.TOKEN_INVALID, "Please sign in again");
        }
        TradeModule.TradeAccount trade = TradeModule.accountOf(server, account.uuid);
        if (trade == null) {
            return Reply.error(TradeModule.NO_TRADE_ACCOUNT, "No trade account");
        }
        String currency = call.string("currencyLocal");
        double rate = rate(currency);
        double amount;
        try {
            amount = Double.parseDouble(call.string("amount"));
        } catch (RuntimeException e) {
            amount = 0;
        }
        String out = call.string("outAccountNo");
        String in = call.string("inAccountNo");
        boolean fromCash = trade.fundAccount.equals(out) && marginNumber(trade).equals(in);
        boolean fromMargin = marginNumber(trade).equals(out) && trade.fundAccount.equals(in);
        if (rate == 0 || !(amount > 0) || !(fromCash || fromMargin)) {
            return Reply.error(TradeModule.BAD_INPUT, "Invalid transfer");
        }
        double hkd = amount * rate;
        double[] margin = marginOf(account.uuid);
        synchronized (trade) {
            double available = fromCash ? trade.cash : margin[0];
            // a cent of rounding in the shown balance is not a shortfall
            if (hkd > available + 0.005 * rate) {
                return Reply.error(NOT_ENOUGH, "Not enough to transfer");
            }
            hkd = Math.min(hkd, available);
            trade.cash += fromCash ? -hkd : hkd;
            margin[0] += fromCash ? hkd : -hkd;
        }
        server.log("fund allocate " + money(amount) + " " + currency + " " + out + " -> " + in);
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("amount", money(amount));
        data.put("currency", currency.toUpperCase(Locale.ROOT));
        data.put("outAccountNo", out);
        data.put("inAccountNo", in);
        return data;
    }

    private double[] marginOf(long uuid) {
        return marginCash.computeIfAbsent(uuid, k -> new double[1]);
    }

    /** HKD per unit of the currency, or 0 for an unknown one. */
    private static double rate(String currency) {
        Double rate = currency == null ? null : TradeModule.HKD_RATES.get(currency.toUpperCase(Locale.ROOT));
        return rate == null ? 0 : rate;
    }

    private static Map<String, Object> entry(String fundAccount, String assetProp, double balance) {
        Map<String, Object> entry = new LinkedHashMap<>();
        entry.put("fundAccount", fundAccount);
        entry.put("assetProp", assetProp);
        entry.put("withdrawBalance", money(Math.floor(balance * 100) / 100));
        entry.put("crypto", false);
        return entry;
    }

    private static String money(double value) {
        return String.format(Locale.ROOT, "%.2f", value);
    }
}
