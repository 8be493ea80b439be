package backend;

import backend.BackendServer.Call;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import stub.quote.QuoteBook;

/**
 * Stands in for the quote server's deal statistics: the deals of a security are the steps of its
 * time-share line in the quote book (price and volume of each step). A deal that raised the price
 * counts as a buy, one that lowered it as a sell, the others as neutral. By price: the volume at
 * each price, highest price first. By exchange: each deal goes to one of the market's exchanges,
 * picked by its time.
 */
public class DealStaticsModule implements BackendServer.Module {
    private static final Map<String, String[]> EXCHANGES = Map.of(
            "hk", new String[]{"HKEX"},
            "us", new String[]{"NASDAQ", "NYSE", "NYSE Arca", "IEX"},
            "sh", new String[]{"SSE"},
            "sz", new String[]{"SZSE"});
    private BackendServer server;

    @Override
    public void register(BackendServer server) {
        this.server = server;
        server.get("/quote-api/v1/deal-statics", this::byPrice);
        server.get("/quote-api/v1/deal-statics-exchange", this::byExchange);
    }

    private Object byPrice(Call call) {
        Map<Double, Map<String, Object>> rows = new TreeMap<>((a, b) -> Double.compare(b, a));
        List<QuoteBook.Point> line = line(call);
        for (int i = 1; i < line.size(); i++) {
            QuoteBook.Point point = line.get(i);
            Map<String, Object> row = rows.computeIfAbsent(point.price, price -> {
                Map<String, Object> r = new LinkedHashMap<>();
                r.put("price", price);
                r.put("volume", 0L);
                r.put("buyVolume", 0L);
                r.put("sellVolume", 0L);
                r.put("neutralVolume", 0L);
                return r;
            });
            add(row, "volume", point.volume);
            add(row, side(line.get(i - 1), point), point.volume);
        }
        return Map.of("priceList", new ArrayList<>(rows.values()));
    }

    private Object byExchange(Call call) {
        String[] names = EXCHANGES.getOrDefault(call.string("market"), new String[]{"--"});
        List<Map<String, Object>> rows = new ArrayList<>();
        for (String name : names) {
            Map<String, Object> row = new LinkedHashMap<>();
            row.put("name", name);
            row.put("volume", 0L);
            row.put("amount", 0.0);
            row.put("buyVolume", 0L);
            row.put("sellVolume", 0L);
            row.put("neutralVolume", 0L);
            row.put("tradeCount", 0L);
            rows.add(row);
        }
        List<QuoteBook.Point> line = line(call);
        long total = 0;
        for (int i = 1; i < line.size(); i++) {
            QuoteBook.Point point = line.get(i);
            Map<String, Object> row = rows.get((int) Math.floorMod(point.time / 1000 * 31, (long) names.length));
            add(row, "volume", point.volume);
            row.put("amount", (double) row.get("amount") + point.volume * point.price);
            add(row, side(line.get(i - 1), point), point.volume);
            add(row, "tradeCount", 1);
            total += point.volume;
        }
        for (Map<String, Object> row : rows) {
            row.put("volumeRatio", total == 0 ? 0 : Math.round((long) row.get("volume") * 10000.0 / total) / 100.0);
        }
        return Map.of("list", rows);
    }

    private List<QuoteBook.Point> line(Call call) {
        QuoteBook book = QuoteModule.bookOf(server);
        QuoteBook.Security s = book.find(call.string("market") + call.string("symbol"));
        if (s == null) {
            throw new IllegalArgumentException("unknown security");
        }
        return book.line(s);
    }

    private static String side(QuoteBook.Point before, QuoteBook.Point point) {
        return point.price > before.price ? "buyVolume" : point.price < before.price ? "sellVolume" : "neutralVolume";
    }

    private static void add(Map<String, Object> row, String key, long value) {
        row.put(key, (long) row.get(key) + value);
    }
}
