package backend;

import backend.BackendServer.Account;
import backend.BackendServer.Call;
import backend.BackendServer.Reply;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import stub.quote.QuoteBook;

/**
 * The trade server's accounts: each signed-in user may open one trade account with a trade
 * password; it holds cash and, from the opening, one lot of each market's first stock of the stock
 * table, taken in at its previous close. Logging in with the trade password authorises the user to
 * trade. The account server sends these states with the user (see {@link #userFields}). The assets
 * are valued at the quote server's latest prices, in the currency asked for (fixed rates).
 */
public class TradeModule implements BackendServer.Module {
    static final int TOKEN_INVALID = 300101;
    static final int BAD_INPUT = 300102;
    static final int WRONG_TRADE_PASSWORD = 300703;
    static final int NO_TRADE_ACCOUNT = 300704;
    static final int ALREADY_OPENED = 300705;
    static final double OPENING_CASH = 1_000_000;
    static final long OPENING_LOT = 100;
    /** HKD per unit of each currency; the cash is kept in HKD. */
    static final Map<String, Double> HKD_RATES = Map.of("HKD", 1.0, "USD", 7.8, "CNY", 1.08);

    private static final Map<BackendServer, TradeModule> MODULES = new ConcurrentHashMap<>();

    private final AtomicLong nextFundAccount = new AtomicLong(80000000);
    /** Trade accounts by user uuid. */
    private final Map<Long, TradeAccount> accounts = new ConcurrentHashMap<>();
    private BackendServer server;

    static final class TradeAccount {
        String fundAccount;
        String password;
        boolean authorised;
        double cash;
        /** Quantity and average cost of each held stock, by stock id ("hk00700"). */
        final Map<String, double[]> holdings = new LinkedHashMap<>();
    }

    @Override
    public void register(BackendServer server) {
        this.server = server;
        MODULES.put(server, this);
        server.post("/trade/api/open-account", this::openAccount);
        server.post("/trade/api/trade-login", this::tradeLogin);
        server.get("/trade/api/get-assets", this::assets);
        server.get("/user/api/get-trade-status", this::tradeStatus);
    }

    /** The trade states of the user that the account server sends with it. */
    static Map<String, Object> userFields(BackendServer server, Account account) {
        Map<String, Object> fields = new LinkedHashMap<>();
        TradeModule module = MODULES.get(server);
        TradeAccount trade = module == null ? null : module.accounts.get(account.uuid);
        fields.put("hasBindFundAccount", trade != null);
        fields.put("openedAccount", trade != null);
        fields.put("tradePassword", trade != null);
        fields.put("fundAccount", trade == null ? null : trade.fundAccount);
        fields.put("authStatus", trade != null && trade.authorised);
        if (trade != null) {
            // The user's trade account: a cash account of the plain business type, with the margin
            // account beside it.
            Map<String, Object> entry = new LinkedHashMap<>();
            entry.put("fundAccount", trade.fundAccount);
            entry.put("assetProp", "C");
            entry.put("accountBusinessType", "100");
            entry.put("crypto", false);
            entry.put("authStatus", trade.authorised);
            entry.put("fundAccountStatus", "N");
            List<Map<String, Object>> list = new ArrayList<>();
            list.add(entry);
            Map<String, Object> margin = FundAllocateModule.marginEntry(server, trade);
            if (margin != null) {
                list.add(margin);
            }
            fields.put("accountStatusInfoList", list);
        } else {
            fields.put("accountStatusInfoList", List.of());
        }
        return fields;
    }

    private Object openAccount(Call call) throws Exception {
        Account account = call.user();
        if (account == null) {
            return Reply.error(TOKEN_INVALID, "Please sign in again");
        }
        String password = server.decrypt(call.string("password"));
        if (!password.matches("[0-9]{6}")) {
            return Reply.error(BAD_INPUT, "The trade password is 6 digits");
        }
        TradeAccount trade = new TradeAccount();
        trade.fundAccount = String.valueOf(nextFundAccount.incrementAndGet());
        trade.password = password;
        trade.cash = OPENING_CASH;
        Set<String> markets = new HashSet<>();
        for (QuoteBook.Security s : QuoteModule.bookOf(server).all()) {
            if (s.type1 == 1 && markets.add(s.market)) {
                trade.holdings.put(s.id(), new double[]{OPENING_LOT, s.pclose});
            }
        }
        if (accounts.putIfAbsent(account.uuid, trade) != null) {
            return Reply.error(ALREADY_OPENED, "The trade account is already open");
        }
        server.log("trade account " + trade.fundAccount + " opened for " + account.uuid);
        return Map.of("fundAccount", trade.fundAccount);
    }

    private Object tradeLogin(Call call) throws Exception {
        Account account = call.user();
        if (account == null) {
            return Reply.error(TOKEN_INVALID, "Please sign in again");
        }
        TradeAccount trade = accounts.get(account.uuid);
        if (trade == null) {
            return Reply.error(NO_TRADE_ACCOUNT, "No trade account");
        }
        if (!trade.password.equals(server.decrypt(call.string("password")))) {
            return Reply.error(WRONG_TRADE_PASSWORD, "Wrong trade password");
        }
        trade.authorised = true;
        return Map.of("status", 1);
    }

    /** Status 1 while the user's trade account is logged in with its trade password, else 0. */
    private Object tradeStatus(Call call) {
        Account account = call.user();
        if (account == null) {
            return Reply.error(TOKEN_INVALID, "Please sign in again");
        }
        TradeAccount trade = accounts.get(account.uuid);
        return Map.of("status", trade != null && trade.authorised ? 1 : 0);
    }

    /** Cash and each market's stocks, in the currency asked for (HKD if none), with the totals. */
    private Object assets(Call call) {
        Account account = call.user();
        if (account == null) {
            return Reply.error(TOKEN_INVALID, "Please sign in again");
        }
        TradeAccount trade = accounts.get(account.uuid);
        if (trade == null) {
            return Reply.error(NO_TRADE_ACCOUNT, "No trade account");
        }
        String currency = call.query.getOrDefault("currency", "");
        if (!HKD_RATES.containsKey(currency)) {
            currency = "HKD";
        }
        double rate = HKD_RATES.get(currency);
        QuoteBook book = QuoteModule.bookOf(server);
        double cash = trade.cash / rate;
        Map<String, Double> stockByCurrency = new LinkedHashMap<>();
        Map<String, List<Map<String, Object>>> holdsByMarket = new LinkedHashMap<>();
        synchronized (trade) {
            for (Map.Entry<String, double[]> holding : trade.holdings.entrySet()) {
                QuoteBook.Security s = book.find(holding.getKey());
                String own = currencyOf(s.market);
                double value = holding.getValue()[0] * book.quote(s).now * HKD_RATES.get(own) / rate;
                stockByCurrency.merge(own, value, Double::sum);
                holdsByMarket.computeIfAbsent(cardMarket(s.market), k -> new ArrayList<>())
                        .add(hold(s, holding.getValue(), book.quote(s).now));
            }
        }
        double stock = stockByCurrency.values().stream().mapToDouble(Double::doubleValue).sum();
        double total = cash + stock;
        List<Map<String, Object>> kinds = new ArrayList<>();
        kinds.add(kind("cash", "HKD", cash, total));
        stockByCurrency.forEach((own, value) -> kinds.add(kind("stock", own, value, total)));
        Map<String, Object> totals = new LinkedHashMap<>();
        totals.put("totalAssetLocal", money(total));
        totals.put("cashBalance", money(cash));
        totals.put("totalStockMarketValueLocal", money(stock));
        totals.put("purchasePower", money(cash));
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("currency", currency);
        data.put("totalData", totals);
        data.put("assetKindDetailList", kinds);
        List<Map<String, Object>> cards = new ArrayList<>();
        String[][] cardMarkets = {{"hk", "1"}, {"us", "2"}, {"hs", "3"}};
        for (String[] card : cardMarkets) {
            cards.add(card(Integer.parseInt(card[1]), card[0], holdsByMarket.getOrDefault(card[0], List.of()),
                    card[0].equals("hk") ? trade.cash : 0));
        }
        data.put("holdAssetRespVOS", cards);
        return data;
    }

    /** The card of one market (appCardType 1 HK, 2 US, 3 A-shares) in the market's currency. */
    private static Map<String, Object> card(int appCardType, String market, List<Map<String, Object>> holds,
                                            double cashHkd) {
        String own = currencyOf(market);
        double value = cashHkd / HKD_RATES.get(own);
        double holdingBalance = 0;
        double todayProfit = 0;
        for (Map<String, Object> hold : holds) {
            value += Double.parseDouble((String) hold.get("marketValue"));
            holdingBalance += Double.parseDouble((String) hold.get("holdingBalance"));
            todayProfit += Double.parseDouble((String) hold.get("todayProfitLocal"));
        }
        Map<String, Object> card = new LinkedHashMap<>();
        card.put("appCardType", appCardType);
        card.put("currency", own);
        card.put("assetLocal", money(value));
        card.put("totalHoldingBalanceLocal", money(holdingBalance));
        card.put("totalTodayProfitLocal", money(todayProfit));
        card.put("holdInfos", holds);
        card.put("todayOrders", List.of());
        card.put("conditionOrders", List.of());
        card.put("smartOrders", List.of());
        return card;
    }

    /** One holding valued at the latest price, in its market's currency. */
    private static Map<String, Object> hold(QuoteBook.Security s, double[] holding, double now) {
        double qty = holding[0];
        double cost = holding[1];
        Map<String, Object> hold = new LinkedHashMap<>();
        hold.put("symbol", s.code);
        hold.put("stockMarket", s.market);
        hold.put("symbolName", s.name);
        hold.put("currentAmount", qty);
        hold.put("enableAmount", qty);
        hold.put("lastPrice", money(now));
        hold.put("costPrice", money(cost));
        hold.put("marketValue", money(qty * now));
        hold.put("absMarketValueLocal", money(Math.abs(qty * now)));
        hold.put("holdingBalance", money(qty * (now - cost)));
        hold.put("holdingBalanceRatio", money(cost > 0 ? (now - cost) * 100 / cost : 0));
        hold.put("todayProfitLocal", money(qty * (now - s.pclose)));
        return hold;
    }

    private static String cardMarket(String market) {
        return market.equals("us") || market.equals("hk") ? market : "hs";
    }

    private static Map<String, Object> kind(String kind, String currency, double value, double total) {
        Map<String, Object> row = new LinkedHashMap<>();
        row.put("assetKind", kind);
        row.put("currency", currency);
        row.put("assetLocal", money(value));
        row.put("assetPercentLocal", String.format(Locale.ROOT, "%.2f", total > 0 ? value * 100 / total : 0));
        return row;
    }

    private static String currencyOf(String market) {
        return market.equals("us") ? "USD" : market.equals("hk") ? "HKD" : "CNY";
    }

    private static String money(double value) {
        return String.format(Locale.ROOT, "%.2f", value);
    }

    /** The user's trade account, or null (for UserUtilModule's trade password requests). */
    static TradeAccount accountOf(BackendServer server, long uuid) {
        TradeModule module = MODULES.get(server);
        return module == null ? null : module.accounts.get(uuid);
    }
}
