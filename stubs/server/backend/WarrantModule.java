/*
 * Builds warrants and CBBCs from CSV rows at registration and registers each one in the shared
 * quote book as a derived security. Each is priced from its underlying's current book price by a
 * simple intrinsic-plus-time-value formula. Lists, counts, terms and the CBBC outstanding chart
 * are all computed on every call from those prices.
 */
package backend;

import backend.BackendServer.Call;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import stub.quote.QuoteBook;

/**
 * Stands in for the quote server's warrant and CBBC service: the warrants and CBBCs of
 * stubs/data/warrants.csv on the stock table's HK underlyings, issued by the houses of
 * warrant_issuers.csv, priced from their underlying's price in the quote book's walk (a warrant at
 * its intrinsic value plus a time value, a CBBC at its intrinsic value; a CBBC whose underlying
 * reaches its call price is called and leaves the list). The list is filtered, sorted and paged as
 * asked; the CBBC outstanding chart groups the live CBBCs of an underlying by call price.
 */
public class WarrantModule implements BackendServer.Module {
    private static final ZoneId HK = ZoneId.of("Asia/Hong_Kong");
    private static final double VOLATILITY = 0.3;

    private final LocalDate startDay = LocalDate.now(HK);
    private final List<Warrant> warrants = new ArrayList<>();
    private final Map<Integer, String> issuers = new LinkedHashMap<>();
    private BackendServer server;

    @Override
    public void register(BackendServer server) throws Exception {
        this.server = server;
        for (String[] cells : rows("warrant_issuers.csv")) {
            issuers.put(Integer.parseInt(cells[0]), cells[1]);
        }
        QuoteBook book = QuoteModule.bookOf(server);
        for (String[] cells : rows("warrants.csv")) {
            Warrant w = new Warrant(cells);
            warrants.add(w);
            // The quote server quotes each one as it quotes stocks, by the same pricing as the list.
            QuoteBook.Security u = book.find(w.underlying);
            book.derive("hk", w.code, w.name, w.type >= 3 ? 4 : 3, u,
                    round3(Math.max(0.001, w.value(u.pclose, daysLeft(w) + 1))),
                    price -> w.value(price, daysLeft(w)), Map.of("last_trade_date", lastTradeDate(w)));
        }
        server.post("/quote-api/v1/warrant-list", this::warrantList);
        server.get("/quote-api/v1/warrant-issuers", call -> issuerList());
        server.get("/quote-api/v1/warrant-top", this::warrantTop);
        server.get("/quote-api/v1/cbbc-outstanding-range", this::outstandingRange);
        server.get("/quote-api/v1/cbbc-outstanding", this::outstanding);
        server.get("/quote-api/v1/warrant-terms", this::terms);
    }

    /** The terms of one live warrant or CBBC, with its price now. */
    private Object terms(Call call) {
        for (Warrant w : warrants) {
            if (w.code.equals(call.query.get("code")) && "hk".equals(call.query.get("market"))) {
                Map<String, Object> row = priced(w.underlying).stream()
                        .filter(r -> w.code.equals(r.get("code"))).findFirst().orElse(null);
                return row != null ? row : BackendServer.Reply.error(400, "called");
            }
        }
        return BackendServer.Reply.error(400, "unknown warrant");
    }

    /** The last trading day (yyyyMMdd): the fourth weekday before expiry, as HK warrants trade. */
    private int lastTradeDate(Warrant w) {
        LocalDate day = startDay.plusDays(w.expiryDays);
        for (int weekdays = 0; weekdays < 4; ) {
            day = day.minusDays(1);
            if (day.getDayOfWeek() != DayOfWeek.SATURDAY && day.getDayOfWeek() != DayOfWeek.SUNDAY) {
                weekdays++;
            }
        }
        return Integer.parseInt(day.format(DateTimeFormatter.BASIC_ISO_DATE));
    }

    private static List<String[]> rows(String file) throws Exception {
        List<String[]> rows = new ArrayList<>();
        for (String line : Files.readAllLines(Paths.get("stubs", "data", file), StandardCharsets.UTF_8)) {
            if (!line.isBlank() && !line.startsWith("#")) {
                rows.add(line.split(",", -1));
            }
        }
        return rows;
    }

    private Object issuerList() {
        List<Object> list = new ArrayList<>();
        issuers.forEach((id, name) -> list.add(Map.of("id", id, "name", name)));
        return Map.of("list", list);
    }

    /** The live warrants and CBBCs with their prices now, of one underlying or of all. */
    private List<Map<String, Object>> priced(String underlying) {
        QuoteBook book = QuoteModule.bookOf(server);
        List<Map<String, Object>> list = new ArrayList<>();
        for (Warrant w : warrants) {
            if (underlying != null && !underlying.equals(w.underlying)) {
                continue;
            }
            QuoteBook.Security s = book.find(w.underlying);
            Map<String, Object> row = w.price(book.quote(s).now, s.pclose, daysLeft(w));
            if (row != null) {
                list.add(row);
            }
        }
        return list;
    }

    private long daysLeft(Warrant w) {
        return Math.max(0, w.expiryDays - ChronoUnit.DAYS.between(startDay, LocalDate.now(HK)));
    }

    private Object warrantList(Call call) {
        JsonObject body = call.body;
        String code = call.string("security_code");
        String market = call.string("market");
        List<Map<String, Object>> list = priced(code == null ? null : (market == null ? "hk" : market) + code);
        JsonObject filter = body.has("filter") && body.get("filter").isJsonObject() ? body.getAsJsonObject("filter") : new JsonObject();
        list.removeIf(row -> !matches(row, filter));
        String key = SORT_KEYS.getOrDefault(body.has("sort_type") ? body.get("sort_type").getAsInt() : 3, "code");
        Comparator<Comparable> values = Comparator.naturalOrder();
        if (body.has("sort_direction") && body.get("sort_direction").getAsInt() == 0) {
            values = values.reversed();
        }
        // Rows without the sorted field (a warrant's call price, a CBBC's volatility) come last.
        list.sort(Comparator.comparing(row -> (Comparable) row.get(key), Comparator.nullsLast(values)));
        int from = Math.max(0, body.has("from") ? body.get("from").getAsInt() : 0);
        int count = body.has("count") ? body.get("count").getAsInt() : 30;
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("total", list.size());
        data.put("warrants", list.subList(Math.min(from, list.size()), Math.min(from + count, list.size())));
        return data;
    }

    /** The sort types of the list's columns and the field each sorts by. */
    private static final Map<Integer, String> SORT_KEYS = Map.ofEntries(
            Map.entry(1, "price"), Map.entry(2, "roc"), Map.entry(3, "code"), Map.entry(4, "volume"),
            Map.entry(5, "strike"), Map.entry(6, "callPrice"), Map.entry(7, "expiryDate"),
            Map.entry(8, "conversionRatio"), Map.entry(9, "leverage"), Map.entry(10, "premium"),
            Map.entry(11, "outstandingRatio"), Map.entry(12, "impliedVolatility"));

    private static boolean matches(Map<String, Object> row, JsonObject filter) {
        if (!inList(filter, "type", row.get("type")) || !inList(filter, "issuer", row.get("issuerId"))) {
            return false;
        }
        if (filter.has("to_expire_date") && filter.get("to_expire_date").isJsonArray()
                && filter.getAsJsonArray("to_expire_date").size() > 0) {
            // The expiry filter is in months, from the low bound to the upper one (0: no upper bound).
            double months = ((Number) row.get("daysLeft")).doubleValue() / 30;
            boolean any = false;
            for (JsonElement e : filter.getAsJsonArray("to_expire_date")) {
                any |= inRange(e.getAsJsonObject(), months, 1);
            }
            if (!any) {
                return false;
            }
        }
        int moneyness = filter.has("moneyness") ? filter.get("moneyness").getAsInt() : 0;
        double m = (Double) row.get("moneyness");
        if (moneyness == 1 && m <= 10 || moneyness == 2 && (m < 0 || m > 10)
                || moneyness == 3 && (m >= 0 || m < -10) || moneyness == 4 && m >= -10) {
            return false;
        }
        // The ranges come scaled by 10000; premium is a share, the other ratios are percentages.
        String[][] ranges = {{"leverage_ratio", "leverage"}, {"premium", "premiumShare"},
                {"outstanding_ratio", "outstandingRatio"}, {"strike_price", "strike"},
                {"exchange_ratio", "conversionRatio"}, {"call_price", "callPrice"},
                {"implied_volatility", "impliedVolatility"}};
        for (String[] r : ranges) {
            if (filter.has(r[0]) && filter.get(r[0]).isJsonObject()) {
                Object value = row.get(r[1]);
                if (value == null || !inRange(filter.getAsJsonObject(r[0]), ((Number) value).doubleValue(), 10000)) {
                    return false;
                }
            }
        }
        return true;
    }

    private static boolean inList(JsonObject filter, String name, Object value) {
        if (!filter.has(name) || !filter.get(name).isJsonArray() || filter.getAsJsonArray(name).size() == 0) {
            return true;
        }
        for (JsonElement e : filter.getAsJsonArray(name)) {
            if (e.getAsInt() == ((Number) value).intValue()) {
                return true;
            }
        }
        return false;
    }

    /** Whether value lies in [low, up) of a condition scaled by scale; an upper bound of 0 is none. */
    private static boolean inRange(JsonObject condition, double value, double scale) {
        double low = condition.has("low") ? condition.get("low").getAsDouble() / scale : 0;
        double up = condition.has("up") ? condition.get("up").getAsDouble() / scale : 0;
        return value >= low && (up == 0 || value < up);
    }

    /** How many live warrants and CBBCs of each type the underlying has. */
    private Object warrantTop(Call call) {
        Map<String, Object> data = new LinkedHashMap<>();
        String[] names = {"callCount", "putCount", "bullCount", "bearCount"};
        for (String name : names) {
            data.put(name, 0);
        }
        for (Map<String, Object> row : priced(call.query.get("market") + call.query.get("code"))) {
            data.merge(names[(Integer) row.get("type") - 1], 1, (a, b) -> (Integer) a + (Integer) b);
        }
        return data;
    }

    /** Decimals of the underlying's call prices: none for an index, else 2. */
    private static int priceBase(QuoteBook.Security s) {
        return s.type1 == 6 ? 0 : 2;
    }

    /** The cell widths offered (scaled by 10^priceBase) and the last five trading days. */
    private Object outstandingRange(Call call) {
        QuoteBook.Security s = QuoteModule.bookOf(server).find(call.query.get("market") + call.query.get("code"));
        Map<String, Object> data = new LinkedHashMap<>();
        if (s == null || priced(s.id()).stream().noneMatch(row -> (Integer) row.get("type") >= 3)) {
            data.put("range", List.of());
            data.put("date", List.of());
            data.put("priceBase", 0);
            return data;
        }
        int base = priceBase(s);
        double[] steps = {0.01, 0.02, 0.05, 0.1, 0.2, 0.5, 1, 2, 5, 10, 20, 50, 100, 200, 500, 1000};
        List<Long> range = new ArrayList<>();
        for (double share : new double[]{0.005, 0.01, 0.02, 0.05}) {
            double width = steps[0];
            for (double step : steps) {
                if (Math.abs(step - s.pclose * share) < Math.abs(width - s.pclose * share)) {
                    width = step;
                }
            }
            long scaled = Math.round(width * Math.pow(10, base));
            if (scaled > 0 && !range.contains(scaled)) {
                range.add(scaled);
            }
        }
        List<Long> dates = new ArrayList<>();
        for (LocalDate day = LocalDate.now(HK); dates.size() < 5; day = day.minusDays(1)) {
            if (day.getDayOfWeek() != DayOfWeek.SATURDAY && day.getDayOfWeek() != DayOfWeek.SUNDAY) {
                dates.add(Long.parseLong(day.format(DateTimeFormatter.BASIC_ISO_DATE) + "000000"));
            }
        }
        data.put("range", range);
        data.put("date", dates);
        data.put("priceBase", base);
        return data;
    }

    /**
     * The outstanding shares of the underlying's live CBBCs on a day, in cells of call price of
     * the given width: bears above, bulls below, each from the highest price down. A CBBC's
     * outstanding share of its issue grows by 2% of itself for each trading day after the asked one.
     */
    private Object outstanding(Call call) {
        QuoteBook book = QuoteModule.bookOf(server);
        QuoteBook.Security s = book.find(call.query.get("market") + call.query.get("code"));
        if (s == null) {
            return BackendServer.Reply.error(400, "unknown underlying");
        }
        double width = Double.parseDouble(call.query.get("price"));
        LocalDate day = LocalDate.parse(call.query.get("date").substring(0, 8), DateTimeFormatter.BASIC_ISO_DATE);
        long daysBack = Math.max(0, ChronoUnit.DAYS.between(day, LocalDate.now(HK)));
        int base = priceBase(s);
        double scale = Math.pow(10, base);
        Map<Long, Map<String, Object>> bears = new TreeMap<>(Comparator.reverseOrder());
        Map<Long, Map<String, Object>> bulls = new TreeMap<>(Comparator.reverseOrder());
        long bullTotal = 0;
        long bearTotal = 0;
        for (Map<String, Object> row : priced(s.id())) {
            int type = (Integer) row.get("type");
            if (type < 3 || width <= 0) {
                continue;
            }
            // There is no stored history: a past day's outstanding shares are today's divided by 1
            // + 0.02 per calendar day back. Five days back divides by 1.1.
            long shares = Math.round((Long) row.get("issueSize") * (Double) row.get("outstandingRatio") / 100
                    / (1 + 0.02 * daysBack));
            long lower = (long) Math.floor((Double) row.get("callPrice") / width);
            Map<String, Object> cell = (type == 3 ? bulls : bears).computeIfAbsent(lower, k -> {
                Map<String, Object> c = new LinkedHashMap<>();
                c.put("callPutFlag", type);
                c.put("prcLower", Math.round(k * width * scale));
                c.put("prcUpper", Math.round((k + 1) * width * scale));
                c.put("outstanding", 0L);
                c.put("count", 0);
                return c;
            });
            cell.merge("outstanding", shares, (a, b) -> (Long) a + (Long) b);
            cell.merge("count", 1, (a, b) -> (Integer) a + (Integer) b);
            if (type == 3) {
                bullTotal += shares;
            } else {
                bearTotal += shares;
            }
        }
        Map<String, Object> max = null;
        List<Map<String, Object>> all = new ArrayList<>(bears.values());
        all.addAll(bulls.values());
        for (Map<String, Object> cell : all) {
            if (max == null || (Long) cell.get("outstanding") > (Long) max.get("outstanding")) {
                max = cell;
            }
        }
        long sum = bullTotal + bearTotal;
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("bearCell", new ArrayList<>(bears.values()));
        data.put("bullCell", new ArrayList<>(bulls.values()));
        data.put("bullRatio", sum == 0 ? 0 : Math.round(bullTotal * 10000.0 / sum) / 100.0);
        data.put("bearRatio", sum == 0 ? 0 : Math.round(bearTotal * 10000.0 / sum) / 100.0);
        data.put("priceBase", base);
        data.put("maxCellBean", max);
        data.put("close", String.format("%." + base + "f", book.quote(s).now));
        data.put("bullAndBearRate", bearTotal == 0 ? "--" : String.format("%.2f", bullTotal / (double) bearTotal));
        return data;
    }

    /** One line of warrants.csv. */
    private final class Warrant {
        final String code;
        final String underlying;
        final String name;
        final int issuer;
        final int type;
        final double strike;
        final Double callPrice;
        final int expiryDays;
        final double ratio;
        final long issueSize;
        final double outstanding;

        Warrant(String[] cells) {
            code = cells[0];
            underlying = cells[1].replace(":", "");
            name = cells[2];
            issuer = Integer.parseInt(cells[3]);
            type = Integer.parseInt(cells[4]);
            strike = Double.parseDouble(cells[5]);
            callPrice = cells[6].isEmpty() ? null : Double.valueOf(cells[6]);
            expiryDays = Integer.parseInt(cells[7]);
            ratio = Double.parseDouble(cells[8]);
            issueSize = Long.parseLong(cells[9]);
            outstanding = Double.parseDouble(cells[10]);
        }

        boolean bullish() {
            return type == 1 || type == 3;
        }

        /** The price per unit at the underlying price s, or -1 once a CBBC is called. */
        double value(double s, long daysLeft) {
            double intrinsic = bullish() ? s - strike : strike - s;
            if (type >= 3) {
                if (bullish() ? s <= callPrice : s >= callPrice) {
                    return -1;
                }
                return Math.max(0.001, (intrinsic + strike * 0.02 * daysLeft / 365) / ratio);
            }
            double time = s * VOLATILITY * 0.4 * Math.sqrt(daysLeft / 365.0);
            return Math.max(0.001, (Math.max(0, intrinsic) + time) / ratio);
        }

        Map<String, Object> price(double s, double pclose, long daysLeft) {
            double now = round3(value(s, daysLeft));
            if (now < 0) {
                return null;
            }
            double prev = round3(Math.max(0.001, value(pclose, daysLeft + 1)));
            Map<String, Object> row = new LinkedHashMap<>();
            row.put("code", code);
            row.put("name", name);
            row.put("market", "hk");
            row.put("underlying", underlying);
            row.put("type", type);
            row.put("issuerId", issuer);
            row.put("issuer", issuers.get(issuer));
            row.put("price", now);
            row.put("change", round3(now - prev));
            row.put("roc", Math.round((now - prev) / prev * 10000) / 100.0);
            // Volume is made up from the outstanding issue and the underlying's move since the
            // close, not counted from trades. For example, an issue of 10,000,000 that is 10%
            // outstanding, with no move, gives 2,000.
            row.put("volume", Math.round(issueSize * outstanding / 100 / 500 * (1 + Math.abs(s - pclose) / pclose * 20)));
            row.put("strike", strike);
            row.put("callPrice", callPrice);
            row.put("expiryDate", Integer.parseInt(startDay.plusDays(expiryDays).format(DateTimeFormatter.BASIC_ISO_DATE)));
            row.put("daysLeft", daysLeft);
            row.put("conversionRatio", ratio);
            row.put("leverage", Math.round(s / (now * ratio) * 100) / 100.0);
            double premium = bullish() ? (strike + now * ratio - s) / s : (s - strike + now * ratio) / s;
            row.put("premiumShare", premium);
            row.put("premium", Math.round(premium * 10000) / 100.0);
            row.put("outstandingRatio", outstanding);
            row.put("moneyness", Math.round((bullish() ? s - strike : strike - s) / strike * 10000) / 100.0);
            // Implied volatility is not solved from the price. It is 30 plus the code modulo 15,
            // so code 12345 gives 30.0 and 12346 gives 31.0.
            row.put("impliedVolatility", type >= 3 ? null : VOLATILITY * 100 + Integer.parseInt(code) % 15);
            row.put("issueSize", issueSize);
            return row;
        }
    }

    private static double round3(double v) {
        return Math.round(v * 1000) / 1000.0;
    }
}
