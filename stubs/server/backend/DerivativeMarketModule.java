package backend;

import backend.BackendServer.Call;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import stub.quote.QuoteBook;

/**
 * The warrant and CBBC market page: the underlyings that have warrants (type "warrant": calls and
 * puts) or CBBCs (type "cbbc": bulls and bears) in stubs/data/warrants.csv, with their quotes from
 * the quote book; the count of each side, the outstanding CBBCs, the underlyings' next results
 * (a year after the announcement of stubs/data/stock_profiles.json), the money flowing into or
 * out of an underlying's derivatives (outstanding units times the underlying's change, puts and
 * bears counted against) and the signals of derivatives whose underlying nears the strike or call price.
 */
public class DerivativeMarketModule implements BackendServer.Module {
    private static final int PRICE_BASE = 3;

    private BackendServer server;
    private final List<String[]> warrants = new ArrayList<>();
    private JsonObject profiles;

    @Override
    public void register(BackendServer server) throws Exception {
        this.server = server;
        for (String line : Files.readAllLines(Paths.get("stubs", "data", "warrants.csv"), StandardCharsets.UTF_8)) {
            if (!line.isBlank() && !line.startsWith("#")) {
                warrants.add(line.split(",", -1));
            }
        }
        profiles = JsonParser.parseString(Files.readString(Paths.get("stubs", "data", "stock_profiles.json"),
                StandardCharsets.UTF_8)).getAsJsonObject();
        server.get("/quote-api/v1/asset-list", this::assetList);
        server.get("/quote-api/v1/asset-top", this::assetTop);
        server.get("/quote-api/v1/cbbc-top", this::cbbcTop);
        server.get("/quote-api/v1/finance-top", this::financeTop);
        server.get("/quote-api/v1/capflow-top", this::capFlowTop);
        server.get("/quote-api/v1/pb-signal-list", this::pbSignalList);
    }

    /** The underlyings of the type, by sortType (0 price, 1 change), order 0 descending. */
    private Object assetList(Call call) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (QuoteBook.Security s : underlyings(call.query.get("type"))) {
            list.add(asset(s));
        }
        String key = "0".equals(call.query.get("sortType")) ? "latestPrice" : "pctchng";
        Comparator<Map<String, Object>> order = Comparator.comparingLong(m -> (Long) m.get(key));
        list.sort("0".equals(call.query.get("order")) ? order.reversed() : order);
        return Map.of("list", list);
    }

    /** The chosen underlying first, then the others by their count of derivatives of the type. */
    private Object assetTop(Call call) {
        String type = call.query.get("type");
        String chosen = call.query.getOrDefault("market", "hk").toLowerCase() + call.query.getOrDefault("symbol", "");
        List<Map<String, Object>> list = new ArrayList<>();
        for (QuoteBook.Security s : underlyings(type)) {
            Map<String, Object> item = new LinkedHashMap<>();
            item.put("asset", asset(s));
            item.put("upCount", of(s, type).stream().filter(w -> up(w)).count());
            item.put("downCount", of(s, type).stream().filter(w -> !up(w)).count());
            list.add(s.id().equals(chosen) ? 0 : list.size(), item);
        }
        return Map.of("list", list);
    }

    /** The outstanding bull and bear units of the underlying's CBBCs. */
    private Object cbbcTop(Call call) {
        QuoteBook.Security s = QuoteModule.bookOf(server).find(call.query.get("market") + call.query.get("symbol"));
        double bull = 0;
        double bear = 0;
        for (String[] w : s == null ? List.<String[]>of() : of(s, "cbbc")) {
            if (up(w)) {
                bull += outstanding(w);
            } else {
                bear += outstanding(w);
            }
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("bullOutstanding", bull);
        data.put("bearOutstanding", bear);
        return data;
    }

    /** The underlyings of the type with a results date, soonest first, paged by from and count. */
    private Object financeTop(Call call) {
        String type = call.query.get("type");
        LocalDate today = LocalDate.now(ZoneOffset.UTC);
        List<Map<String, Object>> list = new ArrayList<>();
        for (QuoteBook.Security s : underlyings(type)) {
            JsonObject profile = profiles.has(s.id()) ? profiles.getAsJsonObject(s.id()) : null;
            if (profile == null || !profile.has("dividend_beans") || profile.getAsJsonArray("dividend_beans").isEmpty()) {
                continue;
            }
            JsonElement last = profile.getAsJsonArray("dividend_beans").get(0);
            LocalDate date = LocalDate.parse(last.getAsJsonObject().get("announce_date").getAsString(),
                    java.time.format.DateTimeFormatter.BASIC_ISO_DATE);
            while (date.isBefore(today)) {
                date = date.plusYears(1);
            }
            Map<String, Object> item = new LinkedHashMap<>();
            item.put("asset", asset(s));
            item.put("reportDate", date.toString());
            item.put("count", of(s, type).size());
            list.add(item);
        }
        list.sort(Comparator.comparing(m -> (String) m.get("reportDate")));
        int from = Math.min(list.size(), intOf(call, "from", 0));
        return Map.of("list", list.subList(from, Math.min(list.size(), from + intOf(call, "count", 5))));
    }

    /** The five underlyings with the largest money flowing into (direction in) or out of their derivatives. */
    private Object capFlowTop(Call call) {
        String type = call.query.get("type");
        boolean in = !"out".equals(call.query.get("direction"));
        QuoteBook book = QuoteModule.bookOf(server);
        List<Map<String, Object>> list = new ArrayList<>();
        for (QuoteBook.Security s : underlyings(type)) {
            QuoteBook.Quote q = book.quote(s);
            double flow = 0;
            for (String[] w : of(s, type)) {
                flow += (up(w) ? 1 : -1) * outstanding(w) / Double.parseDouble(w[8]) * q.change;
            }
            if (flow != 0 && flow > 0 == in) {
                Map<String, Object> asset = new LinkedHashMap<>();
                asset.put("market", s.market);
                asset.put("symbol", s.code);
                asset.put("name", s.name);
                asset.put("netInflow", Math.round(flow));
                list.add(Map.of("asset", asset));
            }
        }
        Comparator<Map<String, Object>> order = Comparator.comparingDouble(
                m -> Math.abs(((Number) ((Map<?, ?>) m.get("asset")).get("netInflow")).doubleValue()));
        list.sort(order.reversed());
        return Map.of("list", list.subList(0, Math.min(5, list.size())));
    }

    /** Derivatives of the type whose underlying is within 3% of the strike (warrants) or call price (CBBCs), nearest first. */
    private Object pbSignalList(Call call) {
        String type = call.query.get("type");
        QuoteBook book = QuoteModule.bookOf(server);
        List<Map<String, Object>> list = new ArrayList<>();
        for (String[] w : warrants) {
            QuoteBook.Security s = book.find(w[1].replace(":", ""));
            if (s == null || !ofType(w, type)) {
                continue;
            }
            double level = Double.parseDouble("cbbc".equals(type) ? w[6] : w[5]);
            double distance = (book.quote(s).now - level) / level * 100;
            if (Math.abs(distance) <= 3) {
                Map<String, Object> item = new LinkedHashMap<>();
                item.put("code", w[0]);
                item.put("name", w[2]);
                item.put("assetName", s.name);
                item.put("up", up(w));
                item.put("distance", Math.round(distance * 100) / 100.0);
                list.add(item);
            }
        }
        list.sort(Comparator.comparingDouble(m -> Math.abs((Double) m.get("distance"))));
        return Map.of("list", list.subList(0, Math.min(list.size(), intOf(call, "count", 5))));
    }

    private List<QuoteBook.Security> underlyings(String type) {
        List<QuoteBook.Security> list = new ArrayList<>();
        for (QuoteBook.Security s : QuoteModule.bookOf(server).all()) {
            if (!of(s, type).isEmpty()) {
                list.add(s);
            }
        }
        return list;
    }

    private List<String[]> of(QuoteBook.Security s, String type) {
        List<String[]> list = new ArrayList<>();
        for (String[] w : warrants) {
            if (w[1].equals(s.market + ":" + s.code) && ofType(w, type)) {
                list.add(w);
            }
        }
        return list;
    }

    private static boolean ofType(String[] w, String type) {
        int t = Integer.parseInt(w[4]);
        return "cbbc".equals(type) ? t >= 3 : t <= 2;
    }

    /** Calls and bulls gain as the underlying rises. */
    private static boolean up(String[] w) {
        return w[4].equals("1") || w[4].equals("3");
    }

    private static double outstanding(String[] w) {
        return Double.parseDouble(w[9]) * Double.parseDouble(w[10]) / 100;
    }

    private Map<String, Object> asset(QuoteBook.Security s) {
        QuoteBook.Quote q = QuoteModule.bookOf(server).quote(s);
        Map<String, Object> asset = new LinkedHashMap<>();
        asset.put("market", s.market);
        asset.put("symbol", s.code);
        asset.put("name", s.name);
        asset.put("priceBase", PRICE_BASE);
        asset.put("latestPrice", Math.round(q.now * 1000));
        asset.put("pctchng", Math.round(q.roc * 100));
        return asset;
    }

    private static int intOf(Call call, String key, int def) {
        String value = call.query.get(key);
        return value == null ? def : Integer.parseInt(value);
    }
}
