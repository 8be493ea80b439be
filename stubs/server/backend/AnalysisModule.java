package backend;

import backend.BackendServer.Call;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import stub.quote.QuoteBook;
import stub.quote.QuoteHandlers;

/**
 * Stands in for the news server's analysis data of the stock detail page, from
 * stubs/data/analysis.json (by stock id; each series newest day first) and the quote book's daily
 * bars (today's bar live): the daily short selling (its share of the day's volume from the file,
 * the volume and close from the bars), the southbound holding (percent of the issued shares) and
 * its change, the PE/PB/PS by day (close over the per-share figure) with mean and band, and the
 * brokers' holdings (CCASS), ranked and by day. A stock the file does not cover has empty lists.
 */
public class AnalysisModule implements BackendServer.Module {
    private static final int PAGE = 20;
    private static final int VALUATION_DAYS = 60;
    private static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("yyyyMMdd");
    private final Map<String, JsonObject> stocks = new LinkedHashMap<>();
    private BackendServer server;

    @Override
    public void register(BackendServer server) throws Exception {
        this.server = server;
        JsonObject all = JsonParser.parseString(Files.readString(
                Paths.get("stubs", "data", "analysis.json"), StandardCharsets.UTF_8)).getAsJsonObject();
        for (Map.Entry<String, JsonElement> entry : all.entrySet()) {
            stocks.put(entry.getKey(), entry.getValue().getAsJsonObject());
        }
        server.get("/news/api/get-selling-ratio", call -> sellingRatio(call, "hk"));
        server.get("/news/api/get-us-selling-ratio", call -> sellingRatio(call, "us"));
        server.get("/news/api/get-ggt-hold-ratio", this::ggtHoldRatio);
        server.get("/news/api/get-ggt-ratio-change", this::ggtRatioChange);
        server.get("/news/api/get-valuation", this::valuation);
        server.get("/news/api/get-broker-hold-list", this::brokerList);
        server.get("/news/api/get-broker-hold-history", this::brokerHistory);
    }

    /** The stock's entry of the file, or null. */
    private JsonObject entry(Call call) {
        return stocks.get(call.string("market") + call.string("code"));
    }

    private static double[] series(JsonObject entry, String name) {
        JsonArray array = entry == null || !entry.has(name) ? new JsonArray() : entry.getAsJsonArray(name);
        double[] values = new double[array.size()];
        for (int i = 0; i < values.length; i++) {
            values[i] = array.get(i).getAsDouble();
        }
        return values;
    }

    /** The stock's daily bars, newest first: {yyyyMMdd, volume, close}; today's from the live quote. */
    @SuppressWarnings("unchecked")
    private List<double[]> bars(Call call, int count) {
        QuoteBook book = QuoteModule.bookOf(server);
        Map<String, Object> kline = (Map<String, Object>) QuoteHandlers.kline(book, Map.of("market",
                call.string("market"), "symbol", call.string("code"), "count", String.valueOf(Math.max(1, count))));
        List<double[]> bars = new ArrayList<>();
        for (Map<String, Object> bar : (List<Map<String, Object>>) kline.get("list")) {
            String day = Instant.ofEpochSecond((Long) bar.get("latestTime")).atZone(ZoneOffset.UTC).format(DAY);
            bars.add(0, new double[]{Integer.parseInt(day), (Long) bar.get("volume"), (Long) bar.get("close") / 1000.0});
        }
        return bars;
    }

    /** The page's first index: next_page_ref, or 0 for the newest page. */
    private static int offset(Call call) {
        String ref = call.string("next_page_ref");
        return ref == null || !ref.matches("[0-9]+") ? 0 : Integer.parseInt(ref);
    }

    private static Map<String, Object> page(List<Map<String, Object>> rows, int offset, int total) {
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("list", rows);
        data.put("hasMore", offset + PAGE < total);
        data.put("nextPageRef", offset + PAGE);
        return data;
    }

    private Object sellingRatio(Call call, String market) {
        JsonObject entry = market.equals(call.string("market")) ? entry(call) : null;
        double[] ratios = series(entry, "short_ratio");
        int offset = offset(call);
        List<Map<String, Object>> rows = new ArrayList<>();
        if (offset < ratios.length) {
            List<double[]> bars = bars(call, ratios.length);
            for (int i = offset; i < Math.min(ratios.length, offset + PAGE); i++) {
                long shortVolume = Math.round(bars.get(i)[1] * ratios[i] / 100);
                Map<String, Object> row = new LinkedHashMap<>();
                row.put("date", (int) bars.get(i)[0]);
                row.put("short_volume", shortVolume);
                row.put("short_amount", Math.round(shortVolume * bars.get(i)[2] * 100) / 100.0);
                row.put("short_ratio", ratios[i]);
                row.put("volume", (long) bars.get(i)[1]);
                rows.add(row);
            }
        }
        return page(rows, offset, ratios.length);
    }

    private Object ggtHoldRatio(Call call) {
        JsonObject entry = entry(call);
        double[] ratios = series(entry, "southbound_ratio");
        int offset = offset(call);
        List<Map<String, Object>> rows = new ArrayList<>();
        if (offset < ratios.length) {
            List<double[]> bars = bars(call, ratios.length);
            long issued = entry.get("issued").getAsLong();
            for (int i = offset; i < Math.min(ratios.length, offset + PAGE); i++) {
                Map<String, Object> row = new LinkedHashMap<>();
                row.put("date", (int) bars.get(i)[0]);
                row.put("hold_volume", Math.round(issued * ratios[i] / 100));
                row.put("hold_ratio", ratios[i]);
                row.put("close", bars.get(i)[2]);
                rows.add(row);
            }
        }
        return page(rows, offset, ratios.length);
    }

    /** The change of the southbound holding over the last 1, 5 and 20 days that the series covers. */
    private Object ggtRatioChange(Call call) {
        JsonObject entry = entry(call);
        double[] ratios = series(entry, "southbound_ratio");
        List<Map<String, Object>> rows = new ArrayList<>();
        if (ratios.length > 1) {
            long issued = entry.get("issued").getAsLong();
            double price = bars(call, 1).get(0)[2];
            for (int days : new int[]{1, 5, 20}) {
                if (days >= ratios.length) {
                    break;
                }
                long change = Math.round(issued * ratios[0] / 100) - Math.round(issued * ratios[days] / 100);
                Map<String, Object> row = new LinkedHashMap<>();
                row.put("days", days);
                row.put("change_volume", change);
                row.put("change_ratio", Math.round((ratios[0] - ratios[days]) * 100) / 100.0);
                row.put("change_amount", Math.round(change * price));
                rows.add(row);
            }
        }
        return Map.of("list", rows);
    }

    /** PE, PB or PS by day over the last 60 days: the close over earnings, book value or sales per share. */
    private Object valuation(Call call) {
        JsonObject entry = entry(call);
        String figure = Map.of("pe", "eps", "pb", "bps", "ps", "sps").get(call.string("type"));
        if (figure == null) {
            return BackendServer.Reply.error(400001, "unknown valuation type");
        }
        List<Map<String, Object>> rows = new ArrayList<>();
        if (entry != null && entry.has(figure) && entry.get(figure).getAsDouble() > 0) {
            double perShare = entry.get(figure).getAsDouble();
            List<double[]> bars = bars(call, VALUATION_DAYS);
            double sum = 0;
            double squares = 0;
            for (double[] bar : bars) {
                sum += bar[2] / perShare;
                squares += (bar[2] / perShare) * (bar[2] / perShare);
            }
            double mean = sum / bars.size();
            double std = Math.sqrt(Math.max(0, squares / bars.size() - mean * mean));
            for (double[] bar : bars) {
                Map<String, Object> row = new LinkedHashMap<>();
                row.put("date", (int) bar[0]);
                row.put("value", round2(bar[2] / perShare));
                row.put("mean", round2(mean));
                row.put("std_up", round2(mean + std));
                row.put("std_down", round2(mean - std));
                rows.add(row);
            }
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("list", rows);
        data.put("update_time", Long.parseLong(new SimpleDateFormat("yyyyMMddHHmmssSSS").format(new Date())));
        return data;
    }

    private static double round2(double value) {
        return Math.round(value * 100) / 100.0;
    }

    /** The brokers' holdings of the latest day: type 0 by the day's change (largest buy first), 1 by holding. */
    private Object brokerList(Call call) {
        JsonObject entry = entry(call);
        List<Map<String, Object>> rows = new ArrayList<>();
        if (entry != null && entry.has("brokers")) {
            long issued = entry.get("issued").getAsLong();
            for (Map.Entry<String, JsonElement> broker : entry.getAsJsonObject("brokers").entrySet()) {
                double[] held = series(entry.getAsJsonObject("brokers"), broker.getKey());
                Map<String, Object> row = new LinkedHashMap<>();
                row.put("broker_code", broker.getKey());
                row.put("hold_volume", (long) held[0]);
                row.put("hold_ratio", round2(held[0] * 100 / issued));
                row.put("change_volume", (long) (held.length > 1 ? held[0] - held[1] : 0));
                rows.add(row);
            }
            String key = "1".equals(call.string("type")) ? "hold_volume" : "change_volume";
            rows.sort((a, b) -> Long.compare((Long) b.get(key), (Long) a.get(key)));
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("list", rows);
        data.put("update_time", Long.parseLong(new SimpleDateFormat("yyyyMMddHHmmssSSS").format(new Date())));
        return data;
    }

    /** A page of a broker's holding by day, the days before last_time (yyyyMMdd; 0 the newest). */
    private Object brokerHistory(Call call) {
        JsonObject entry = entry(call);
        JsonObject brokers = entry == null ? null : entry.getAsJsonObject("brokers");
        String code = call.string("broker_code");
        if (brokers == null || code == null || !brokers.has(code)) {
            return BackendServer.Reply.error(400002, "no holding of this broker");
        }
        double[] held = series(brokers, code);
        long issued = entry.get("issued").getAsLong();
        String last = call.string("last_time");
        long lastTime = last == null || !last.matches("[0-9]+") ? 0 : Long.parseLong(last);
        String size = call.string("size");
        int pageSize = size == null || !size.matches("[0-9]+") ? PAGE : Math.max(1, Integer.parseInt(size));
        List<double[]> bars = bars(call, held.length);
        List<Map<String, Object>> rows = new ArrayList<>();
        boolean more = false;
        for (int i = 0; i < held.length; i++) {
            if (lastTime > 0 && bars.get(i)[0] >= lastTime) {
                continue;
            }
            if (rows.size() == pageSize) {
                more = true;
                break;
            }
            Map<String, Object> row = new LinkedHashMap<>();
            row.put("date", (int) bars.get(i)[0]);
            row.put("hold_volume", (long) held[i]);
            row.put("hold_ratio", round2(held[i] * 100 / issued));
            row.put("change_volume", (long) (i + 1 < held.length ? held[i] - held[i + 1] : 0));
            row.put("close", bars.get(i)[2]);
            rows.add(row);
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("list", rows);
        data.put("hasMore", more);
        data.put("update_time", Long.parseLong(new SimpleDateFormat("yyyyMMddHHmmssSSS").format(new Date())));
        return data;
    }
}
