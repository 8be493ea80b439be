package backend;

import backend.BackendServer.Call;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import stub.quote.QuoteBook;
import stub.quote.QuoteHandlers;

/**
 * Stands in for the quote server's stock screener: the parameter groups of a market (industry,
 * Stock Connect for A-shares; price, change and market value ranges; the change over a period) and
 * the stocks of the stock
 * table that meet the chosen values against the quote book (market value from the shares of
 * stubs/data/stock_shares.csv), counted or listed with their values.
 */
public class StockPickerModule implements BackendServer.Module {
    static final int BAD_QUERY = 400;
    private static final double OPEN = 1E16;
    private static final int EXACT = 0;
    private static final int RANGE = 1;
    private static final int TWO_WHEELS = 2;

    private BackendServer server;
    private JsonObject industries;
    private final Map<String, Double> shares = new HashMap<>();

    @Override
    public void register(BackendServer server) throws Exception {
        this.server = server;
        industries = JsonParser.parseString(Files.readString(Paths.get("stubs", "data", "industries.json"),
                StandardCharsets.UTF_8)).getAsJsonObject();
        for (String line : Files.readAllLines(Paths.get("stubs", "data", "stock_shares.csv"))) {
            if (!line.startsWith("#") && !line.isBlank()) {
                String[] f = line.split(",");
                shares.put(f[0] + f[1], Double.parseDouble(f[2]));
            }
        }
        server.get("/quotes-selector/api/v1/items", this::items);
        server.post("/quotes-selector/api/v1/query", this::query);
    }

    private Object items(Call call) {
        String market = call.string("market");
        if (!industries.has(market)) {
            return BackendServer.Reply.error(BAD_QUERY, "Unknown market");
        }
        List<Object> range = new ArrayList<>();
        range.add(item("industry", "Industry", EXACT, 0, List.of()));
        if (market.equals("hs")) {
            range.add(item("hsschk", "Stock Connect", EXACT, 0,
                    List.of(value("0", "Yes", "1", null, null), value("1", "No", "0", null, null))));
        }
        List<Object> quote = new ArrayList<>();
        quote.add(item("price", "Price", RANGE, 0, List.of(
                value("0", "Below 10", null, 0d, 10d), value("1", "10 to 100", null, 10d, 100d),
                value("2", "100 to 500", null, 100d, 500d), value("3", "Above 500", null, 500d, OPEN),
                value("custom", "Custom", null, 0d, 100000d))));
        quote.add(item("pctchng", "Change %", RANGE, 1, List.of(
                value("0", "Up over 3%", null, 3d, OPEN), value("1", "Up 0 to 3%", null, 0d, 3d),
                value("2", "Down 0 to 3%", null, -3d, 0d), value("3", "Down over 3%", null, -OPEN, -3d),
                value("custom", "Custom", null, -100d, 1000d))));
        quote.add(item("mktcap", "Market value", RANGE, 2, List.of(
                value("0", "Below 10B", null, 0d, 1E10), value("1", "10B to 100B", null, 1E10, 1E11),
                value("2", "100B to 1000B", null, 1E11, 1E12), value("3", "Above 1000B", null, 1E12, OPEN),
                value("custom", "Custom", null, 0d, 1E13))));
        Map<String, Object> trend = item("periodchng", "Period change", TWO_WHEELS, 1, List.of(
                value("5", "5 days", "5", null, null), value("20", "20 days", "20", null, null),
                value("60", "60 days", "60", null, null)));
        trend.put("queryValueList", List.of(((List<?>) trend.get("queryValueList")).get(0), Map.of("list", List.of(
                value("0", "Up over 10%", null, 10d, OPEN), value("1", "Up 0 to 10%", null, 0d, 10d),
                value("2", "Down 0 to 10%", null, -10d, 0d), value("3", "Down over 10%", null, -OPEN, -10d)))));
        quote.add(trend);
        return Map.of("groups", List.of(group("range", "Stock range", range), group("quote", "Quotes", quote)));
    }

    /**
     * The stocks of the market that meet every chosen parameter: an exact parameter one of its
     * values, a range parameter one of its ranges (both ends included).
     */
    private Object query(Call call) {
        String market = call.string("market");
        if (market == null || !industries.has(market)) {
            return BackendServer.Reply.error(BAD_QUERY, "Unknown market");
        }
        QuoteBook book = QuoteModule.bookOf(server);
        List<Map<String, Object>> list = new ArrayList<>();
        JsonArray groups = call.body.has("groups") && call.body.get("groups").isJsonArray()
                ? call.body.getAsJsonArray("groups") : new JsonArray();
        for (QuoteBook.Security s : book.all()) {
            if (s.type1 != 1 || !(market.equals("hs") ? s.market.equals("sh") || s.market.equals("sz") : s.market.equals(market))) {
                continue;
            }
            Map<String, Double> values = valuesOf(book, s);
            boolean meets = true;
            for (JsonElement group : groups) {
                for (JsonElement element : group.getAsJsonObject().getAsJsonArray("items")) {
                    JsonObject item = element.getAsJsonObject();
                    Boolean ok = meets(market, s, values, item);
                    if (ok == null) {
                        return BackendServer.Reply.error(BAD_QUERY, "Bad value of " + item.get("key").getAsString());
                    }
                    meets &= ok;
                }
            }
            if (meets) {
                Map<String, Object> row = new LinkedHashMap<>();
                row.put("market", s.market);
                row.put("code", s.code);
                row.put("name", s.name);
                row.put("values", values);
                list.add(row);
            }
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("count", list.size());
        if (!(call.body.has("justCount") && call.body.get("justCount").getAsBoolean())) {
            data.put("list", list);
        }
        return data;
    }

    private Map<String, Double> valuesOf(QuoteBook book, QuoteBook.Security s) {
        QuoteBook.Quote quote = book.quote(s);
        Map<String, Double> values = new LinkedHashMap<>();
        values.put("price", quote.now);
        values.put("pctchng", quote.roc);
        if (shares.containsKey(s.id())) {
            values.put("mktcap", shares.get(s.id()) * quote.now);
        }
        return values;
    }

    /** Whether the stock meets one of the item's chosen values; null for a value that cannot be read. */
    private Boolean meets(String market, QuoteBook.Security s, Map<String, Double> values, JsonObject item) {
        String key = item.get("key").getAsString();
        if (item.has("queryType") && item.get("queryType").getAsInt() == TWO_WHEELS) {
            return meetsPeriodChange(s, values, item);
        }
        List<JsonObject> chosen = new ArrayList<>();
        if (item.has("queryValueList") && item.get("queryValueList").isJsonArray()) {
            for (JsonElement list : item.getAsJsonArray("queryValueList")) {
                for (JsonElement v : list.getAsJsonObject().getAsJsonArray("list")) {
                    chosen.add(v.getAsJsonObject());
                }
            }
        }
        if (chosen.isEmpty()) {
            return null;
        }
        for (JsonObject v : chosen) {
            if (key.equals("industry") || key.equals("hsschk")) {
                if (!v.has("value")) {
                    return null;
                }
                String value = v.get("value").getAsString();
                if (key.equals("industry") ? industryStocks(market, value).contains(s.id())
                        : value.equals("1") == s.plates.contains("CONNECT_ALL")) {
                    return true;
                }
            } else {
                if (!v.has("min") || !v.has("max") || v.get("min").getAsDouble() > v.get("max").getAsDouble()) {
                    return null;
                }
                Double actual = values.get(key);
                if (actual != null && actual >= v.get("min").getAsDouble() && actual <= v.get("max").getAsDouble()) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * A period change: the first wheel's number of days, the second's range of the change (%) of
     * the price since the close that many trade days ago (the quote stand-in's daily bars).
     */
    private Boolean meetsPeriodChange(QuoteBook.Security s, Map<String, Double> values, JsonObject item) {
        JsonArray wheels = item.has("queryValueList") && item.get("queryValueList").isJsonArray()
                ? item.getAsJsonArray("queryValueList") : new JsonArray();
        if (wheels.size() != 2) {
            return null;
        }
        JsonObject period = wheels.get(0).getAsJsonObject().getAsJsonArray("list").get(0).getAsJsonObject();
        JsonObject range = wheels.get(1).getAsJsonObject().getAsJsonArray("list").get(0).getAsJsonObject();
        if (!period.has("value") || !range.has("min") || !range.has("max")) {
            return null;
        }
        int days = Integer.parseInt(period.get("value").getAsString());
        if (days < 1 || days > 250) {
            return null;
        }
        @SuppressWarnings("unchecked")
        List<Map<String, Object>> bars = (List<Map<String, Object>>) ((Map<String, Object>) QuoteHandlers.kline(
                QuoteModule.bookOf(server), Map.of("market", s.market, "symbol", s.code,
                        "count", String.valueOf(days + 1)))).get("list");
        double then = ((Number) bars.get(0).get("close")).doubleValue();
        double now = ((Number) bars.get(bars.size() - 1).get("close")).doubleValue();
        double change = Math.round((now / then - 1) * 10000) / 100.0;
        values.put("periodchng_" + days, change);
        return change >= range.get("min").getAsDouble() && change <= range.get("max").getAsDouble();
    }

    private Set<String> industryStocks(String market, String code) {
        Set<String> stocks = new HashSet<>();
        for (JsonElement element : industries.getAsJsonObject(market).getAsJsonArray("list")) {
            JsonObject industry = element.getAsJsonObject();
            if (industry.get("code").getAsString().equals(code)) {
                industry.getAsJsonArray("stocks").forEach(id -> stocks.add(id.getAsString()));
            }
        }
        return stocks;
    }

    private static Map<String, Object> group(String key, String name, List<Object> items) {
        Map<String, Object> group = new LinkedHashMap<>();
        group.put("key", key);
        group.put("name", name);
        group.put("items", items);
        return group;
    }

    private static Map<String, Object> item(String key, String name, int queryType, int unitType, List<Object> values) {
        Map<String, Object> item = new LinkedHashMap<>();
        item.put("key", key);
        item.put("name", name);
        item.put("queryType", queryType);
        item.put("unitType", unitType);
        item.put("queryValueList", List.of(Map.of("list", values)));
        return item;
    }

    private static Map<String, Object> value(String key, String name, String value, Double min, Double max) {
        Map<String, Object> v = new LinkedHashMap<>();
        v.put("key", key);
        v.put("name", name);
        if (value != null) {
            v.put("value", value);
        }
        if (min != null) {
            v.put("min", min);
            v.put("max", max);
        }
        return v;
    }
}
