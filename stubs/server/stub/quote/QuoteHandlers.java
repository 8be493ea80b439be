/*
 * Mounts five paths on a JDK HttpServer, and each request runs the same way: answer parses the raw
 * query into a map, the path's handler builds its data from the QuoteBook, and Gson writes the
 * result as the JSON body. An IllegalArgumentException, whether from a bad integer parameter or
 * from kline's unknown security, becomes code 400 in a reply that is still HTTP 200. The ranks
 * read each quote's figures, and those in turn call kline, so a rank also builds 365 daily bars
 * for every security it quotes.
 */
package stub.quote;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Function;

/**
 * Stands in for the quote server's HTTP API (the paths of the app's QuoteApi): realtime quotes,
 * time-share lines, ranks, search and K-lines, all computed from a QuoteBook. Answers are {code, msg, data};
 * code 0 is success.
 */
public final class QuoteHandlers {
    private static final Gson GSON = new Gson();
    /** The sort types beyond 1-8, each the field of a quote's data that it ranks by (22-29: the newly listed stocks'). */
    private static final Map<Integer, String> FIELDS = Map.ofEntries(Map.entry(10, "netInflow"),
            Map.entry(11, "change20Day"), Map.entry(12, "pclose"), Map.entry(14, "volumeRatio"),
            Map.entry(15, "avgPrice"), Map.entry(16, "lastVolume"), Map.entry(20, "change5Day"),
            Map.entry(21, "high52Week"), Map.entry(40, "change60Day"), Map.entry(61, "low52Week"),
            Map.entry(62, "change5Min"), Map.entry(22, "roc"), Map.entry(23, "firstDayRoc"), Map.entry(24, "listDate"),
            Map.entry(25, "totalRoc"), Map.entry(26, "winningRate"), Map.entry(27, "issuePrice"),
            Map.entry(28, "winningLots"), Map.entry(29, "greyRoc"));

    private QuoteHandlers() {
    }

    public static void register(HttpServer server, QuoteBook book) {
        server.createContext("/quote-api/v1/realtime", ex -> answer(ex, q -> realtime(book, q)));
        server.createContext("/quote-api/v1/timeline", ex -> answer(ex, q -> timeline(book, q)));
        server.createContext("/quote-api/v1/rank", ex -> answer(ex, q -> rank(book, q)));
        server.createContext("/quote-api/v1/search", ex -> answer(ex, q -> search(book, q)));
        server.createContext("/quote-api/v1/kline", ex -> answer(ex, q -> kline(book, q)));
    }

    @SuppressWarnings("unchecked")
    public static Object realtime(QuoteBook book, Map<String, String> q) {
        List<Object> list = new ArrayList<>();
        for (String id : split(q.get("ids"))) {
            QuoteBook.Security s = book.find(id);
            if (s != null) {
                Map<String, Object> info = quoteInfo(book, book.quote(s));
                if (s.underlying() != null) {
                    // A derivative's quote carries its figures and its underlying's quote.
                    Map<String, Object> warrant = new LinkedHashMap<>(s.figures());
                    warrant.put("relative_stock_data", quoteInfo(book, book.quote(s.underlying())));
                    ((Map<String, Object>) info.get("quote_data")).put("warrantData", warrant);
                }
                list.add(info);
            }
        }
        return Map.of("list", list);
    }

    /** Time-share lines by id; unknown ids are left out. */
    public static Object timeline(QuoteBook book, Map<String, String> q) {
        Map<String, Object> lines = new LinkedHashMap<>();
        for (String id : split(q.get("ids"))) {
            QuoteBook.Security s = book.find(id);
            if (s != null) {
                lines.put(id, book.line(s));
            }
        }
        return lines;
    }

    /**
     * The plate "<MARKET>_ALL" holds the whole market ("hs" is Shanghai and Shenzhen), "NEW_ALL" its newly
     * listed stocks; another plate holds the securities and plates that the table lists under it. sortType: 1 percent change,
     * 2 price, 3 change, 4 volume, 5 amount, 6 amplitude, 7 high, 8 low, or one of FIELDS; sortDirection
     * 1 is descending.
     */
    public static Object rank(QuoteBook book, Map<String, String> q) {
        String market = q.getOrDefault("market", "");
        String code = q.getOrDefault("code", "");
        List<QuoteBook.Quote> quotes = new ArrayList<>();
        for (QuoteBook.Security s : book.all()) {
            if (inMarket(s, market) && (code.equalsIgnoreCase(market + "_ALL") || s.plates.contains(code)
                    || code.equals("NEW_ALL") && s.ipo() != null)) {
                quotes.add(book.quote(s));
            }
        }
        for (QuoteBook.Security s : book.plates()) {
            if (inMarket(s, market) && s.plates.contains(code)) {
                quotes.add(book.quote(s));
            }
        }
        int sortType = intOf(q, "sortType", 1);
        Map<QuoteBook.Quote, Map<String, Object>> infos = new HashMap<>();
        for (QuoteBook.Quote quote : quotes) {
            infos.put(quote, quoteInfo(book, quote));
        }
        String field = FIELDS.get(sortType);
        Comparator<QuoteBook.Quote> order = switch (sortType) {
            case 2 -> Comparator.comparingDouble(x -> x.now);
            case 3 -> Comparator.comparingDouble(x -> x.change);
            case 4 -> Comparator.comparingLong(x -> x.volume);
            case 5 -> Comparator.comparingDouble(x -> x.amount);
            case 6 -> Comparator.comparingDouble(x -> (x.high - x.low) / x.security.pclose);
            case 7 -> Comparator.comparingDouble(x -> x.high);
            case 8 -> Comparator.comparingDouble(x -> x.low);
            default -> field == null ? Comparator.comparingDouble(x -> x.roc) : Comparator.comparingDouble(
                    x -> ((Number) ((Map<?, ?>) infos.get(x).get("quote_data")).get(field)).doubleValue());
        };
        if (intOf(q, "sortDirection", 1) == 1) {
            order = order.reversed();
        }
        quotes.sort(order.thenComparing(x -> x.security.id()));
        int from = Math.max(0, intOf(q, "from", 0));
        long to = Math.min(quotes.size(), (long) from + Math.max(0, intOf(q, "count", 20)));
        List<Object> list = new ArrayList<>();
        for (int i = from; i < to; i++) {
            list.add(infos.get(quotes.get(i)));
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("market", market);
        data.put("code", code);
        data.put("sortType", sortType);
        data.put("sortDirection", intOf(q, "sortDirection", 1));
        data.put("from", from);
        data.put("count", list.size());
        data.put("total", quotes.size());
        data.put("list", list);
        return data;
    }

    /** Code or name containing the keyword, within the markets and type1 codes given. */
    public static Object search(QuoteBook book, Map<String, String> q) {
        String keyword = q.getOrDefault("keyword", "").toLowerCase(Locale.ROOT);
        List<String> markets = split(q.get("markets"));
        List<String> types = split(q.get("types"));
        boolean onlyConnect = intOf(q, "excludeNotSHSC", 0) == 1;
        List<Object> found = new ArrayList<>();
        for (QuoteBook.Security s : book.all()) {
            if (!keyword.isEmpty() && !s.code.toLowerCase(Locale.ROOT).contains(keyword)
                    && !s.name.toLowerCase(Locale.ROOT).contains(keyword)) {
                continue;
            }
            if (!markets.isEmpty() && markets.stream().noneMatch(m -> inMarket(s, m))) {
                continue;
            }
            if (!types.isEmpty() && !types.contains(String.valueOf(s.type1))) {
                continue;
            }
            if (onlyConnect && inMarket(s, "hs") && !s.plates.contains("CONNECT_ALL")) {
                continue;
            }
            found.add(stock(s));
        }
        int from = Math.min(found.size(), Math.max(0, intOf(q, "from", 0)));
        int to = (int) Math.min(found.size(), (long) from + Math.max(0, intOf(q, "size", 50)));
        return Map.of("list", found.subList(from, to));
    }

    /**
     * Daily bars, oldest first: count - 1 past days walking back from the previous close, then
     * today's bar from the live quote. Prices are scaled by 10^priceBase, percentages by 100.
     */
    public static Object kline(QuoteBook book, Map<String, String> q) {
        QuoteBook.Security s = book.find(q.getOrDefault("market", "") + q.getOrDefault("symbol", ""));
        if (s == null) {
            throw new IllegalArgumentException("unknown security");
        }
        int count = Math.max(1, intOf(q, "count", 100));
        QuoteBook.Quote today = book.quote(s);
        LocalDate day = LocalDate.now(ZoneOffset.UTC);
        List<Map<String, Object>> bars = new ArrayList<>();
        bars.add(bar(day, s.pclose, today.open, today.high, today.low, today.now, today.volume));
        double close = s.pclose;
        for (int i = 1; i < count; i++) {
            day = day.minusDays(1);
            double move = QuoteBook.unit(s.id().hashCode() * 17L, i) * 0.03;
            double pclose = QuoteBook.round3(close / (1 + move));
            double open = QuoteBook.round3(pclose * (1 + move / 3));
            double high = Math.max(Math.max(open, close), QuoteBook.round3(Math.max(open, close) * 1.01));
            double low = Math.min(Math.min(open, close), QuoteBook.round3(Math.min(open, close) * 0.99));
            long volume = 1000L * (10 + Math.floorMod(QuoteBook.mix(s.id().hashCode(), i), 90));
            bars.add(0, bar(day, pclose, open, high, low, close, volume));
            close = pclose;
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("symbol", s.code);
        data.put("market", s.market);
        data.put("type", q.get("type"));
        data.put("priceBase", 3);
        data.put("direction", q.get("direction"));
        data.put("start", q.get("start"));
        data.put("list", bars);
        return data;
    }

    private static Map<String, Object> bar(LocalDate day, double pclose, double open, double high, double low,
                                           double close, long volume) {
        Map<String, Object> bar = new LinkedHashMap<>();
        bar.put("latestTime", day.atStartOfDay(ZoneOffset.UTC).toEpochSecond());
        bar.put("preClose", Math.round(pclose * 1000));
        bar.put("open", Math.round(open * 1000));
        bar.put("high", Math.round(high * 1000));
        bar.put("low", Math.round(low * 1000));
        bar.put("close", Math.round(close * 1000));
        bar.put("avg", Math.round((open + close + high + low) / 4 * 1000));
        bar.put("volume", volume);
        bar.put("amount", Math.round(volume * close * 1000));
        bar.put("netchng", Math.round((close - pclose) * 1000));
        bar.put("pctchng", Math.round((close - pclose) / pclose * 10000));
        return bar;
    }

    private static boolean inMarket(QuoteBook.Security s, String market) {
        return "hs".equalsIgnoreCase(market) ? s.market.equals("sh") || s.market.equals("sz")
                : s.market.equalsIgnoreCase(market);
    }

    private static Map<String, Object> stock(QuoteBook.Security s) {
        Map<String, Object> stock = new LinkedHashMap<>();
        stock.put("market", s.market);
        stock.put("symbol", s.code);
        stock.put("name", s.name);
        stock.put("type1", s.type1);
        return stock;
    }

    private static Map<String, Object> quoteInfo(QuoteBook book, QuoteBook.Quote quote) {
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("latestTime", quote.time);
        data.put("now", quote.now);
        data.put("pclose", quote.security.pclose);
        data.put("close", quote.now);
        data.put("open", quote.open);
        data.put("high", quote.high);
        data.put("low", quote.low);
        data.put("change", quote.change);
        data.put("roc", quote.roc);
        data.put("volume", quote.volume);
        data.put("amount", quote.amount);
        data.putAll(figures(book, quote));
        if (quote.security.ipo() != null) {
            // a newly listed stock: its IPO figures and its change since listing, from its issue price
            data.putAll(quote.security.ipo());
            data.put("totalRoc", percent(quote.now, ((Number) quote.security.ipo().get("issuePrice")).doubleValue()));
        }
        QuoteBook.Quote leading = null;
        for (QuoteBook.Security m : quote.security.members()) {
            QuoteBook.Quote q = book.quote(m);
            if (leading == null || q.roc > leading.roc) {
                leading = q;
            }
        }
        if (leading != null) {
            // A plate's leading stock: the member that gains most.
            data.put("sector_data", Map.of("leading_stock", Map.of("name", leading.security.name, "roc", leading.roc)));
        }
        Map<String, Object> info = new LinkedHashMap<>();
        info.put("stock", stock(quote.security));
        info.put("quote_data", data);
        info.put("position_quote", Map.of("position_list", orderBook(quote)));
        return info;
    }

    /**
     * The quote's figures beyond its price and the day's totals, each of which a rank sorts by (FIELDS): from its
     * time-share line up to the quote (the last step's volume; the change in five minutes, or since the line's
     * oldest point) and its past daily bars (kline).
     */
    @SuppressWarnings("unchecked")
    private static Map<String, Object> figures(QuoteBook book, QuoteBook.Quote quote) {
        List<QuoteBook.Point> line = book.line(quote.security);
        QuoteBook.Point last = line.get(0);
        QuoteBook.Point fiveMinutesAgo = line.get(0);
        for (QuoteBook.Point p : line) {
            last = p.time <= quote.time ? p : last;
            fiveMinutesAgo = p.time <= quote.time - 300_000 ? p : fiveMinutesAgo;
        }
        List<Map<String, Object>> bars = (List<Map<String, Object>>) ((Map<String, Object>) kline(book, Map.of(
                "market", quote.security.market, "symbol", quote.security.code, "count", "365"))).get("list");
        double high = quote.high;
        double low = quote.low;
        double volumes = 0;
        for (int back = 1; back < bars.size(); back++) {
            Map<String, Object> bar = bars.get(bars.size() - 1 - back);
            high = Math.max(high, (Long) bar.get("high") / 1000.0);
            low = Math.min(low, (Long) bar.get("low") / 1000.0);
            volumes += back <= 5 ? (Long) bar.get("volume") : 0;
        }
        Map<String, Object> figures = new LinkedHashMap<>();
        figures.put("netInflow", Math.round(quote.amount * quote.roc / 100));
        figures.put("change20Day", percent(quote.now, (Long) bars.get(bars.size() - 21).get("close") / 1000.0));
        figures.put("volumeRatio", Math.round(quote.volume / (volumes / 5) * 100) / 100.0);
        figures.put("avgPrice", quote.volume > 0 ? QuoteBook.round3(quote.amount / quote.volume) : quote.now);
        figures.put("lastVolume", last.volume);
        figures.put("change5Day", percent(quote.now, (Long) bars.get(bars.size() - 6).get("close") / 1000.0));
        figures.put("high52Week", high);
        figures.put("change60Day", percent(quote.now, (Long) bars.get(bars.size() - 61).get("close") / 1000.0));
        figures.put("low52Week", low);
        figures.put("change5Min", percent(quote.now, fiveMinutesAgo.price));
        return figures;
    }

    /** The change from then to now in percent, to two decimals; 0 from no price. */
    private static double percent(double now, double then) {
        return then > 0 ? Math.round((now / then - 1) * 10000) / 100.0 : 0;
    }

    /** Five levels around the price, one tick apart; sizes change with every step of the walk. */
    private static List<Object> orderBook(QuoteBook.Quote quote) {
        double tick = tick(quote.security.market, quote.now);
        List<Object> levels = new ArrayList<>();
        for (int i = 0; i < 5; i++) {
            Map<String, Object> level = new LinkedHashMap<>();
            level.put("bid_price", QuoteBook.round3(quote.now - (i + 1) * tick));
            level.put("bid_size", 100L * (1 + Math.floorMod(QuoteBook.mix(quote.time, 2 * i), 90)));
            level.put("ask_price", QuoteBook.round3(quote.now + (i + 1) * tick));
            level.put("ask_size", 100L * (1 + Math.floorMod(QuoteBook.mix(quote.time, 2 * i + 1), 90)));
            levels.add(level);
        }
        return levels;
    }

    /** Hong Kong's spread table up to 2000; elsewhere a cent. */
    static double tick(String market, double price) {
        if (!"hk".equals(market)) {
            return 0.01;
        }
        double[] upTo = {0.25, 0.5, 10, 20, 100, 200, 500, 1000, 2000};
        double[] ticks = {0.001, 0.005, 0.01, 0.02, 0.05, 0.1, 0.2, 0.5, 1};
        for (int i = 0; i < upTo.length; i++) {
            if (price <= upTo[i]) {
                return ticks[i];
            }
        }
        // Every price above 2000 gets a tick of 2 here, whereas Hong Kong's spread table moves to
        // a tick of 5 above 5000.
        return 2;
    }

    private static void answer(HttpExchange ex, Function<Map<String, String>, Object> handler) throws IOException {
        Map<String, Object> body = new LinkedHashMap<>();
        try {
            Object data = handler.apply(query(ex.getRequestURI().getRawQuery()));
            body.put("code", 0);
            body.put("msg", "ok");
            body.put("data", data);
        } catch (IllegalArgumentException e) {
            body.put("code", 400);
            body.put("msg", e.getMessage());
        }
        byte[] bytes = GSON.toJson(body).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw == null) {
            return q;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                q.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return q;
    }

    private static List<String> split(String joined) {
        return joined == null || joined.isEmpty() ? List.of() : Arrays.asList(joined.split(","));
    }

    private static int intOf(Map<String, String> q, String key, int def) {
        try {
            return q.containsKey(key) ? Integer.parseInt(q.get(key)) : def;
        } catch (NumberFormatException e) {
            throw new IllegalArgumentException("bad " + key);
        }
    }
}
