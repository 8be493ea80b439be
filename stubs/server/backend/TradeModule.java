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
 *
 * <p>Orders: one is accepted in whole lots with the free cash (buy) or shares (sell) for it; it fills
 * whole when the quote book's walking price reaches its limit (a market order at once), moving cash
 * and holdings. A condition order first waits for its trigger. Pending orders may be modified or
 * cancelled; today's orders list each with its state and filled quantity.
 */
public class TradeModule implements BackendServer.Module {
    static final int TOKEN_INVALID = 300101;
    static final int BAD_INPUT = 300102;
    static final int WRONG_TRADE_PASSWORD = 300703;
    static final int NO_TRADE_ACCOUNT = 300704;
    static final int ALREADY_OPENED = 300705;
    static final int NOT_ENOUGH = 300801;
    static final int ORDER_CLOSED = 300802;
    static final double OPENING_CASH = 1_000_000;
    static final long OPENING_LOT = 100;
    /** HKD per unit of each currency; the cash is kept in HKD. */
    static final Map<String, Double> HKD_RATES = Map.of("HKD", 1.0, "USD", 7.8, "CNY", 1.08);

    private static final Map<BackendServer, TradeModule> MODULES = new ConcurrentHashMap<>();

    private final AtomicLong nextFundAccount = new AtomicLong(80000000);
    private final AtomicLong nextOrderId = new AtomicLong(System.currentTimeMillis());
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
        /** Every order placed, oldest first. */
        final List<Order> orders = new ArrayList<>();
    }

    /** Order states, numbered as the app's order filters name them. */
    static final int FILLED = 0;
    static final int PENDING = 2;
    static final int PART_FILLED = 3;
    static final int CANCELLED = 6;
    static final int PART_CANCELLED = 7;

    /** The market state the app reads as trading. */
    static final int TRADING = 2;

    /** One order of a trade account. Side "B" buys, "S" sells; order type is the app's entrustProp. */
    static final class Order {
        long id;
        String market;
        String code;
        String name;
        String side;
        String orderType;
        double price;
        double quantity;
        double filledQuantity;
        int status = PENDING;
        long createTime;
        String validity;
        /** A condition order's type and trigger; it waits (not triggered) until the trigger is met. */
        String conditionType;
        double conditionPrice;
        double stopSurplusPrice;
        double stopLossPrice;
        /** A smart order's strategy (the app's smart price type); it waits for the price to cross its trigger. */
        String smartType;
        boolean risingTrigger;
        boolean triggered;

        boolean isBuy() {
            return "B".equals(side);
        }

        boolean isActive() {
            return status == PENDING || status == PART_FILLED;
        }
    }

    @Override
    public void register(BackendServer server) {
        this.server = server;
        MODULES.put(server, this);
        server.post("/trade/api/open-account", this::openAccount);
        server.post("/trade/api/trade-login", this::tradeLogin);
        server.get("/trade/api/get-assets", this::assets);
        server.get("/user/api/get-trade-status", this::tradeStatus);
        server.post("/trade/api/entrust-order", this::entrustOrder);
        server.post("/trade/api/order-records", this::orderRecords);
        server.post("/trade/api/modify-order", this::modifyOrder);
        server.post("/trade/api/modify-condition-order", this::modifyConditionOrder);
        server.post("/trade/api/cancel-order", this::cancelOrder);
        server.get("/trade/api/today-order", this::todayOrders);
        server.get("/trade/api/trade-quantity", this::tradeQuantity);
        server.get("/trade/api/stock-trade-info", this::stockTradeInfo);
        server.get("/trade/api/modify-range", this::modifyRange);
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
        // A trade account's holder sees Hong Kong's order book (level 2) on the order screen and
        // real-time A-share quotes (level 2), which the stock screener's results need; US option
        // quotes (level 2) come with the signed US quote statement, as the exchanges ask.
        Map<String, Integer> levels = new LinkedHashMap<>();
        if (trade != null) {
            levels.put("hk", 2);
            levels.put("hs", 2);
        }
        if (AccountStateModule.signedUsQuoteStatement(server, account)) {
            levels.put("usoption", 2);
        }
        if (!levels.isEmpty()) {
            fields.put("quotePermission", levels);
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
        // the fund account the user works in: the margin account holds only the cash moved there,
        // as orders book on the cash account
        boolean margin = FundAllocateModule.isMarginAccount(server, trade, AccountStateModule.currentAccount(server, account));
        double cashHkd;
        synchronized (trade) {
            match(trade, book);
            cashHkd = margin ? FundAllocateModule.marginCash(server, account.uuid) : trade.cash;
        }
        double cash = cashHkd / rate;
        Map<String, Double> stockByCurrency = new LinkedHashMap<>();
        Map<String, List<Map<String, Object>>> holdsByMarket = new LinkedHashMap<>();
        synchronized (trade) {
            for (Map.Entry<String, double[]> holding : (margin ? Map.<String, double[]>of() : trade.holdings).entrySet()) {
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
            Map<String, Object> c = card(Integer.parseInt(card[1]), card[0], holdsByMarket.getOrDefault(card[0], List.of()),
                    card[0].equals("hk") ? cashHkd : 0);
            if (!margin) {
                c.put("todayOrders", ofToday(trade, card[0]).stream().map(TradeModule::todayRow).toList());
                c.put("conditionOrders", waiting(trade, card[0], false));
                c.put("smartOrders", waiting(trade, card[0], true));
            }
            cards.add(c);
        }
        data.put("holdAssetRespVOS", cards);
        return data;
    }

    /** The market's condition orders (or smart orders) still waiting for their trigger, newest first. */
    private static List<Map<String, Object>> waiting(TradeAccount trade, String market, boolean smart) {
        List<Map<String, Object>> list = new ArrayList<>();
        synchronized (trade) {
            for (Order o : trade.orders) {
                if (o.isActive() && !o.triggered && cardMarket(o.market).equals(market) && (o.smartType != null) == smart) {
                    Map<String, Object> row = new LinkedHashMap<>();
                    row.put(smart ? "id" : "orderId", String.valueOf(o.id));
                    row.put("stockCode", o.code);
                    row.put("stockName", o.name);
                    row.put("triggerPrice", money(o.conditionPrice > 0 ? o.conditionPrice
                            : o.stopSurplusPrice > 0 ? o.stopSurplusPrice : o.stopLossPrice));
                    row.put("entrustQty", String.valueOf((long) o.quantity));
                    row.put("statusName", "Waiting for trigger");
                    if (smart) {
                        row.put("strategyName", o.smartType);
                    } else {
                        row.put("entrustSide", o.isBuy() ? 1 : 2);
                        row.put("entrustPrice", money(o.price));
                    }
                    list.add(0, row);
                }
            }
        }
        return list;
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

    /** The signed-in user's trade account, once logged in with the trade password. */
    private TradeAccount authorised(Call call) {
        Account account = call.user();
        TradeAccount trade = account == null ? null : accounts.get(account.uuid);
        return trade != null && trade.authorised ? trade : null;
    }

    /** Shares of one lot: a board lot of 100 in Hong Kong and China, single shares in the US. */
    static long lotOf(String market) {
        return "us".equals(market) ? 1 : 100;
    }

    private static double num(com.google.gson.JsonObject body, String name) {
        com.google.gson.JsonElement e = body.get(name);
        if (e == null || e.isJsonNull() || e.getAsString().isEmpty()) {
            return 0;
        }
        return Double.parseDouble(e.getAsString());
    }

    /** Cash in HKD not yet promised to pending buys. */
    private static double freeCash(TradeAccount trade) {
        double cash = trade.cash;
        for (Order o : trade.orders) {
            if (o.isActive() && o.isBuy()) {
                cash -= (o.quantity - o.filledQuantity) * o.price * HKD_RATES.get(currencyOf(o.market));
            }
        }
        return cash;
    }

    /** Shares of a stock held and not yet promised to pending sells. */
    private static double freeShares(TradeAccount trade, String id) {
        double[] held = trade.holdings.get(id);
        double shares = held == null ? 0 : held[0];
        for (Order o : trade.orders) {
            if (o.isActive() && !o.isBuy() && id.equals(o.market + o.code)) {
                shares -= o.quantity - o.filledQuantity;
            }
        }
        return shares;
    }

    /** Places an order: a whole number of lots, with the cash (buy) or the shares (sell) for it. */
    private Object entrustOrder(Call call) {
        TradeAccount trade = authorised(call);
        if (trade == null) {
            return Reply.error(TOKEN_INVALID, "Please log in to the trade account");
        }
        QuoteBook book = QuoteModule.bookOf(server);
        String market = call.body.has("market") ? call.string("market").toLowerCase(Locale.ROOT) : "";
        QuoteBook.Security s = book.find(market + call.string("symbol"));
        if (s == null) {
            return Reply.error(BAD_INPUT, "Unknown stock");
        }
        Order order = new Order();
        order.market = s.market;
        order.code = s.code;
        order.name = s.name;
        order.side = "S".equals(call.string("entrustSide")) ? "S" : "B";
        order.orderType = call.body.has("entrustProp") ? call.string("entrustProp") : "LMT";
        order.quantity = num(call.body, "entrustQty");
        order.validity = call.body.has("orderValidity") ? call.string("orderValidity") : "DAY";
        order.createTime = System.currentTimeMillis();
        boolean atMarket = order.orderType.startsWith("MKT") || order.orderType.equals("AMO");
        order.price = atMarket ? book.quote(s).now : num(call.body, "entrustPrice");
        if (call.body.has("conditionType")) {
            order.conditionType = call.string("conditionType");
            order.conditionPrice = num(call.body, "conditionPrice");
            order.stopSurplusPrice = num(call.body, "stopSurplusPrice");
            order.stopLossPrice = num(call.body, "stopLossPrice");
        } else if (call.body.has("smartTriggerPrice")) {
            // The trigger: the price given (type 2) or a share of the price of the moment (type 1).
            double value = num(call.body, "smartTriggerPrice");
            double now = book.quote(s).now;
            order.conditionPrice = num(call.body, "conditionPrice") > 0 ? num(call.body, "conditionPrice")
                    : num(call.body, "smartTriggerPriceType") == 2 ? value : now * (1 + value);
            order.risingTrigger = order.conditionPrice >= now;
            order.smartType = call.body.has("smartEntrustPriceType") ? call.string("smartEntrustPriceType") : order.orderType;
        } else {
            order.triggered = true;
        }
        synchronized (trade) {
            Object refused = check(trade, order, 0);
            if (refused != null) {
                return refused;
            }
            order.id = nextOrderId.incrementAndGet();
            trade.orders.add(order);
            match(trade, book);
        }
        server.log("order " + order.id + " " + order.side + " " + order.quantity + " " + s.id() + " @" + order.price);
        return Map.of("orderId", order.id);
    }

    /** Why an order (already holding `kept` of its quantity) can't stand, or null when it can. */
    private static Object check(TradeAccount trade, Order order, double kept) {
        long lot = lotOf(order.market);
        if (order.quantity <= 0 || order.quantity % lot != 0) {
            return Reply.error(BAD_INPUT, "The quantity must be a whole number of lots (" + lot + ")");
        }
        if (order.price <= 0) {
            return Reply.error(BAD_INPUT, "The price must be above zero");
        }
        double more = order.quantity - order.filledQuantity - kept;
        if (order.isBuy() && more * order.price * HKD_RATES.get(currencyOf(order.market)) > freeCash(trade) + 1e-6) {
            return Reply.error(NOT_ENOUGH, "Not enough cash");
        }
        if (!order.isBuy() && more > freeShares(trade, order.market + order.code)) {
            return Reply.error(NOT_ENOUGH, "Not enough shares");
        }
        return null;
    }

    /**
     * Triggers the condition orders whose trigger the latest price has met, then fills the active
     * orders that the latest price reaches: a buy at or under its limit, a sell at or over it.
     */
    static void match(TradeAccount trade, QuoteBook book) {
        for (Order o : trade.orders) {
            if (!o.isActive()) {
                continue;
            }
            double now = book.quote(book.find(o.market + o.code)).now;
            if (!o.triggered) {
                o.triggered = triggerMet(o, now);
                if (!o.triggered) {
                    continue;
                }
            }
            boolean reached = o.isBuy() ? now <= o.price : now >= o.price;
            if (!reached) {
                continue;
            }
            double qty = o.quantity - o.filledQuantity;
            double value = qty * o.price * HKD_RATES.get(currencyOf(o.market));
            String id = o.market + o.code;
            double[] held = trade.holdings.get(id);
            if (o.isBuy()) {
                trade.cash -= value;
                if (held == null) {
                    trade.holdings.put(id, new double[]{qty, o.price});
                } else {
                    held[1] = (held[0] * held[1] + qty * o.price) / (held[0] + qty);
                    held[0] += qty;
                }
            } else {
                trade.cash += value;
                held[0] -= qty;
                if (held[0] <= 0) {
                    trade.holdings.remove(id);
                }
            }
            o.filledQuantity = o.quantity;
            o.status = FILLED;
        }
    }

    /** A stop-loss waits for the price to fall to its trigger, any other condition for it to rise to it. */
    private static boolean triggerMet(Order o, double now) {
        if (o.smartType != null) {
            return o.risingTrigger ? now >= o.conditionPrice : now <= o.conditionPrice;
        }
        if (o.stopSurplusPrice > 0 || o.stopLossPrice > 0) {
            return (o.stopSurplusPrice > 0 && now >= o.stopSurplusPrice) || (o.stopLossPrice > 0 && now <= o.stopLossPrice);
        }
        boolean falling = o.conditionType != null && o.conditionType.toUpperCase(Locale.ROOT).contains("LOSS");
        return falling ? now <= o.conditionPrice : now >= o.conditionPrice;
    }

    private static Order find(TradeAccount trade, Call call) {
        double id = num(call.body, "orderId");
        for (Order o : trade.orders) {
            if (o.id == (long) id) {
                return o;
            }
        }
        return null;
    }

    /** Changes a pending order's price and quantity; the new quantity may not be under what has filled. */
    private Object modifyOrder(Call call) {
        TradeAccount trade = authorised(call);
        if (trade == null) {
            return Reply.error(TOKEN_INVALID, "Please log in to the trade account");
        }
        synchronized (trade) {
            Order order = find(trade, call);
            if (order == null || !order.isActive()) {
                return Reply.error(ORDER_CLOSED, "The order can no longer be changed");
            }
            double oldPrice = order.price;
            double oldQty = order.quantity;
            double kept = oldQty - order.filledQuantity;
            if (call.body.has("entrustPrice")) {
                order.price = num(call.body, "entrustPrice");
            }
            order.quantity = num(call.body, "entrustQty");
            // What the old terms promised is freed while the new ones are checked.
            order.status = CANCELLED;
            Object refused = order.quantity <= order.filledQuantity
                    ? Reply.error(BAD_INPUT, "The quantity is not above the filled quantity") : check(trade, order, 0);
            order.status = order.filledQuantity > 0 ? PART_FILLED : PENDING;
            if (refused != null) {
                order.price = oldPrice;
                order.quantity = oldQty;
                return refused;
            }
            match(trade, QuoteModule.bookOf(server));
            return Map.of("orderId", order.id);
        }
    }

    /** Changes a waiting condition order's trigger and quantity. */
    private Object modifyConditionOrder(Call call) {
        TradeAccount trade = authorised(call);
        if (trade == null) {
            return Reply.error(TOKEN_INVALID, "Please log in to the trade account");
        }
        synchronized (trade) {
            Order order = find(trade, call);
            if (order == null || order.triggered || !order.isActive()) {
                return Reply.error(ORDER_CLOSED, "The order can no longer be changed");
            }
            double oldQty = order.quantity;
            order.quantity = num(call.body, "entrustQty");
            order.status = CANCELLED;
            Object refused = check(trade, order, 0);
            order.status = PENDING;
            if (refused != null) {
                order.quantity = oldQty;
                return refused;
            }
            order.conditionPrice = num(call.body, "conditionPrice");
            return Map.of("orderId", order.id);
        }
    }

    /** Cancels what of a pending order has not filled. */
    private Object cancelOrder(Call call) {
        TradeAccount trade = authorised(call);
        if (trade == null) {
            return Reply.error(TOKEN_INVALID, "Please log in to the trade account");
        }
        synchronized (trade) {
            match(trade, QuoteModule.bookOf(server));
            Order order = find(trade, call);
            if (order == null || !order.isActive()) {
                return Reply.error(ORDER_CLOSED, "The order can no longer be cancelled");
            }
            order.status = order.filledQuantity > 0 ? PART_CANCELLED : CANCELLED;
            return Map.of("orderId", order.id);
        }
    }

    /** The orders placed today in the market asked for (all markets when none), newest first. */
    private Object todayOrders(Call call) {
        TradeAccount trade = authorised(call);
        if (trade == null) {
            return Reply.error(TOKEN_INVALID, "Please log in to the trade account");
        }
        String market = call.query.getOrDefault("market", "").toLowerCase(Locale.ROOT);
        List<Map<String, Object>> list = new ArrayList<>();
        synchronized (trade) {
            match(trade, QuoteModule.bookOf(server));
            for (Order o : ofToday(trade, market)) {
                list.add(orderRow(o));
            }
        }
        return list;
    }

    /** The orders placed today in the market (all markets when empty), newest first. */
    private static List<Order> ofToday(TradeAccount trade, String market) {
        long dayStart = java.time.LocalDate.now().atStartOfDay(java.time.ZoneId.systemDefault()).toInstant().toEpochMilli();
        List<Order> list = new ArrayList<>();
        synchronized (trade) {
            for (Order o : trade.orders) {
                if (o.createTime >= dayStart && (market.isEmpty() || cardMarket(o.market).equals(market))) {
                    list.add(0, o);
                }
            }
        }
        return list;
    }

    /** A card's row of one order of the day, its state named as the today's orders name it. */
    private static Map<String, Object> todayRow(Order o) {
        Map<String, Object> row = new LinkedHashMap<>();
        row.put("stockCode", o.code);
        row.put("stockName", o.name);
        row.put("entrustSide", o.isBuy() ? 1 : 2);
        row.put("entrustPrice", money(o.price));
        row.put("entrustQty", String.valueOf((long) o.quantity));
        row.put("status", o.status);
        row.put("statusName", o.status == FILLED ? "Filled" : o.status == PART_FILLED ? "Partly filled"
                : o.status == CANCELLED ? "Cancelled" : o.status == PART_CANCELLED ? "Partly cancelled"
                : !o.triggered ? "Waiting for trigger" : "Pending");
        return row;
    }

    /**
     * A page of the account's orders in the market, newest first, kept by the request's dates (a
     * preset range by dateFlag 0-5 or startDate..endDate with 6), status and stock code.
     */
    private Object orderRecords(Call call) {
        TradeAccount trade = authorised(call);
        if (trade == null) {
            return Reply.error(TOKEN_INVALID, "Please log in to the trade account");
        }
        java.time.format.DateTimeFormatter day = java.time.format.DateTimeFormatter.BASIC_ISO_DATE;
        java.time.LocalDate today = java.time.LocalDate.now();
        String market = text(call, "market").toLowerCase(Locale.ROOT);
        String status = text(call, "status");
        String code = text(call, "stockCode");
        int flag = text(call, "dateFlag").isEmpty() ? 1 : Integer.parseInt(text(call, "dateFlag"));
        java.time.LocalDate from;
        java.time.LocalDate to = today;
        if (flag == 6) {
            from = java.time.LocalDate.parse(text(call, "startDate"), day);
            to = java.time.LocalDate.parse(text(call, "endDate"), day);
            if (from.isAfter(to)) {
                return Reply.error(BAD_INPUT, "The start date is after the end date");
            }
        } else {
            java.time.LocalDate[] starts = {today, today.minusWeeks(1), today.minusMonths(1), today.minusMonths(3),
                    today.minusMonths(6), today.minusYears(1)};
            from = starts[Math.max(0, Math.min(flag, 5))];
        }
        int pageNum = Math.max(1, call.body.get("pageNum").getAsInt());
        int pageSize = Math.max(1, call.body.get("pageSize").getAsInt());
        List<Map<String, Object>> kept = new ArrayList<>();
        synchronized (trade) {
            match(trade, QuoteModule.bookOf(server));
            for (Order o : trade.orders) {
                java.time.LocalDate on = java.time.Instant.ofEpochMilli(o.createTime)
                        .atZone(java.time.ZoneId.systemDefault()).toLocalDate();
                if (!on.isBefore(from) && !on.isAfter(to)
                        && (market.isEmpty() || cardMarket(o.market).equals(market))
                        && (status.isEmpty() || status.equals(String.valueOf(o.status)))
                        && (code.isEmpty() || code.equalsIgnoreCase(o.code))) {
                    Map<String, Object> row = orderRow(o);
                    row.put("createDate", on.format(day));
                    row.put("cancelFlag", o.isActive() ? 1 : 0);
                    row.put("modifyFlag", o.isActive() ? 1 : 0);
                    kept.add(0, row);
                }
            }
        }
        Map<String, Object> data = new LinkedHashMap<>();
        int first = Math.min(kept.size(), (pageNum - 1) * pageSize);
        data.put("list", kept.subList(first, Math.min(kept.size(), first + pageSize)));
        data.put("nowDate", today.format(day));
        data.put("pageNum", pageNum);
        data.put("pages", Math.max(1, (kept.size() + pageSize - 1) / pageSize));
        return data;
    }

    /** A text field of the request body; empty when absent or null. */
    private static String text(Call call, String name) {
        com.google.gson.JsonElement e = call.body == null ? null : call.body.get(name);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    /** One order as the app's order lists read it; a smart order's strategy stands as its condition type. */
    static Map<String, Object> orderRow(Order o) {
        Map<String, Object> row = new LinkedHashMap<>();
        row.put("orderId", o.id);
        row.put("market", o.market);
        row.put("symbol", o.code);
        row.put("symbolName", o.name);
        row.put("entrustSide", o.side);
        row.put("entrustProp", o.orderType);
        row.put("entrustPrice", money(o.price));
        row.put("entrustQty", o.quantity);
        row.put("businessQty", o.filledQuantity);
        row.put("status", o.status);
        row.put("createTime", o.createTime);
        row.put("orderValidity", o.validity);
        row.put("conditionType", o.smartType != null ? o.orderType : o.conditionType);
        row.put("conditionPrice", o.conditionPrice);
        row.put("triggered", o.triggered);
        return row;
    }

    /** What the account may buy at the price and sell of the stock, in shares. */
    private Object tradeQuantity(Call call) {
        TradeAccount trade = authorised(call);
        if (trade == null) {
            return Reply.error(TOKEN_INVALID, "Please log in to the trade account");
        }
        String market = call.query.getOrDefault("market", "").toLowerCase(Locale.ROOT);
        String id = market + call.query.getOrDefault("symbol", "");
        QuoteBook book = QuoteModule.bookOf(server);
        QuoteBook.Security s = book.find(id);
        if (s == null) {
            return Reply.error(BAD_INPUT, "Unknown stock");
        }
        double price = Double.parseDouble(call.query.getOrDefault("price", "0"));
        if (price <= 0) {
            price = book.quote(s).now;
        }
        long lot = lotOf(s.market);
        Map<String, Object> data = new LinkedHashMap<>();
        synchronized (trade) {
            match(trade, book);
            double cash = freeCash(trade) / HKD_RATES.get(currencyOf(s.market));
            double[] held = trade.holdings.get(id);
            data.put("maxBuyQty", Math.floor(cash / price / lot) * lot);
            data.put("maxSellQty", Math.max(0, freeShares(trade, id)));
            data.put("holdQty", held == null ? 0 : held[0]);
            data.put("purchasePower", money(cash));
            data.put("requestPrice", price);
        }
        return data;
    }

    /**
     * How a stock trades here: whole lots only, in its market's currency, at any hour (the quote
     * book's walk and the order matching never stop), with no night session.
     */
    private Object stockTradeInfo(Call call) {
        String market = call.query.getOrDefault("market", "").toLowerCase(Locale.ROOT);
        QuoteBook.Security s = QuoteModule.bookOf(server).find(market + call.query.getOrDefault("symbol", ""));
        if (s == null) {
            return Reply.error(BAD_INPUT, "Unknown stock");
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("supportAllowFractionalShares", false);
        data.put("supportNightSession", false);
        data.put("tradingUnit", lotOf(s.market));
        data.put("currency", "hk".equals(s.market) ? 1 : "us".equals(s.market) ? 2 : 3);
        data.put("marketStatus", TRADING);
        data.put("multiplier", 1);
        return data;
    }

    /**
     * The quantities a pending order may be changed to: above what has filled by a lot, up to what
     * the free cash (buy) or free shares (sell) and the order's own share allow, in whole lots.
     */
    private Object modifyRange(Call call) {
        TradeAccount trade = authorised(call);
        if (trade == null) {
            return Reply.error(TOKEN_INVALID, "Please log in to the trade account");
        }
        long orderId = Long.parseLong(call.query.getOrDefault("orderId", "0"));
        Map<String, Object> data = new LinkedHashMap<>();
        synchronized (trade) {
            match(trade, QuoteModule.bookOf(server));
            Order order = null;
            for (Order o : trade.orders) {
                if (o.id == orderId) {
                    order = o;
                }
            }
            if (order == null || !order.isActive()) {
                return Reply.error(ORDER_CLOSED, "The order can no longer be changed");
            }
            long lot = lotOf(order.market);
            double upper = order.isBuy()
                    ? order.quantity + freeCash(trade) / (order.price * HKD_RATES.get(currencyOf(order.market)))
                    : order.quantity + freeShares(trade, order.market + order.code);
            data.put("entrustQty", order.quantity);
            data.put("businessQty", order.filledQuantity);
            data.put("modifiedLowerQty", (Math.floor(order.filledQuantity / lot) + 1) * lot);
            data.put("modifiedUpperQty", Math.floor(upper / lot) * lot);
        }
        return data;
    }

    /** The user's trade account, or null (for UserUtilModule's trade password requests). */
    static TradeAccount accountOf(BackendServer server, long uuid) {
        TradeModule module = MODULES.get(server);
        return module == null ? null : module.accounts.get(uuid);
    }
}
