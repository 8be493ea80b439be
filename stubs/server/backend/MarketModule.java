package backend;

import backend.BackendServer.Call;

import com.google.gson.JsonElement;

import java.time.DayOfWeek;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.time.format.TextStyle;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import stub.quote.QuoteBook;
import stub.quote.QuoteHandlers;

/**
 * The market pages' requests besides quotes: the Stock Connect quota and capital flows of the day
 * and of past trade days, the connect stocks ranked by net buy and by turnover, the trade days,
 * and the daily margin stocks. The net buy of a connect stock on a day is that day's turnover
 * times its change (rising stocks count as bought, falling ones as sold), today from the quote
 * book and on past days from the stand-in's daily bars; a channel's is the sum of its stocks'.
 */
public class MarketModule implements BackendServer.Module {
    /** Daily quota of one northbound channel (Shanghai or Shenzhen connect), in yuan. */
    private static final double NORTH_DAILY_QUOTA = 52_000_000_000d;
    /** Daily quota of the southbound channels together, in yuan. */
    private static final double SOUTH_DAILY_QUOTA = 42_000_000_000d;
    /** Trade days of capital-flow history the stand-in keeps. */
    private static final int HISTORY_DAYS = 120;
    private static final DateTimeFormatter DAY = DateTimeFormatter.BASIC_ISO_DATE;
    /** Amounts of the ranks are sent scaled by 10^PRICE_BASE. */
    private static final int PRICE_BASE = 2;

    private BackendServer server;

    @Override
    public void register(BackendServer server) {
        this.server = server;
        server.get("/quote-api/v1/scm-finance-info", this::scmFinanceInfo);
        server.get("/quote-api/v1/scm-capital-flow", this::scmCapitalFlow);
        server.post("/quote-api/v1/capital-flow-kline", this::capitalFlowKline);
        server.post("/quote-api/v1/trade-day", this::tradeDay);
        server.post("/quote-api/v1/flow-rank", this::rankByFlows);
        server.post("/quote-api/v1/turnover-rank", this::rankByTurnOver);
        server.get("/quote-api/v1/daily-margin-stocks", this::dailyMarginStocks);
    }

    /** type 2 is the northbound direction (Hong Kong into Shanghai and Shenzhen), the one the app asks. */
    private Object scmFinanceInfo(Call call) {
        String type = call.query.getOrDefault("type", "");
        if (!"2".equals(type)) {
            return BackendServer.Reply.error(400, "unknown direction " + type);
        }
        List<Object> list = new ArrayList<>();
        for (String market : new String[]{"sh", "sz"}) {
            double netBuy = netBuy(plate(market), 0);
            Map<String, Object> item = new LinkedHashMap<>();
            item.put("market", market);
            item.put("dailyQuota", NORTH_DAILY_QUOTA);
            item.put("netBuy", netBuy);
            item.put("balance", NORTH_DAILY_QUOTA - netBuy);
            list.add(item);
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("type", type);
        data.put("list", list);
        return data;
    }

    /** The day's net buy of the channels of one direction, and the share of each channel's quota used. */
    private Object scmCapitalFlow(Call call) {
        boolean north = !"false".equals(call.query.get("north"));
        String first = north ? "sh" : "hk";
        double sh = netBuy(plate(first), 0);
        double sz = north ? netBuy(plate("sz"), 0) : 0;
        double quota = north ? NORTH_DAILY_QUOTA : SOUTH_DAILY_QUOTA;
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("time", LocalDate.now(ZoneOffset.UTC).format(DAY) + "150000000");
        data.put("totalAmount", sh + sz);
        data.put("shAmount", sh);
        data.put("szAmount", sz);
        data.put("shRatio", sh / quota * 100);
        data.put("szRatio", sz / quota * 100);
        return data;
    }

    /**
     * Daily series, newest first, of the given codes: HKSCHS (northbound), HKSCSH and HKSCSZ (its
     * channels) give the net buy, an index code its close. A page starts at offset (a yyyyMMdd day,
     * 0 for today) and nextReqDay is the trade day before its oldest point.
     */
    private Object capitalFlowKline(Call call) {
        List<LocalDate> days = tradeDays(HISTORY_DAYS);
        long offset = call.body.has("offset") ? call.body.get("offset").getAsLong() : 0;
        int count = call.body.has("count") ? call.body.get("count").getAsInt() : 60;
        int from = 0;
        while (offset > 0 && from < days.size() && Long.parseLong(days.get(from).format(DAY)) > offset) {
            from++;
        }
        List<LocalDate> page = days.subList(from, Math.min(days.size(), from + count));
        List<Object> series = new ArrayList<>();
        for (JsonElement code : call.body.getAsJsonArray("codeList")) {
            List<Object> points = new ArrayList<>();
            for (LocalDate day : page) {
                Map<String, Object> point = new LinkedHashMap<>();
                point.put("day", Long.parseLong(day.format(DAY)));
                point.put("value", seriesValue(code.getAsString(), days.indexOf(day)));
                points.add(point);
            }
            Map<String, Object> item = new LinkedHashMap<>();
            item.put("code", code.getAsString());
            item.put("nextReqDay", from + count < days.size() ? Long.parseLong(days.get(from + count).format(DAY)) : 0);
            item.put("klineList", points);
            series.add(item);
        }
        return Map.of("codeKlineList", series);
    }

    private double seriesValue(String code, int daysBack) {
        switch (code) {
            case "HKSCHS":
                return netBuy(plate("sh"), daysBack) + netBuy(plate("sz"), daysBack);
            case "HKSCSH":
                return netBuy(plate("sh"), daysBack);
            case "HKSCSZ":
                return netBuy(plate("sz"), daysBack);
            default:
                QuoteBook book = QuoteModule.bookOf(server);
                QuoteBook.Security index = book.find(("000001".equals(code) ? "sh" : "sz") + code);
                return index == null ? 0 : dayBar(index, tradeDays(daysBack + 1).get(daysBack))[2];
        }
    }

    /** The latest trade days, newest first; delay 2 (Hong Kong's settlement) adds two more days. */
    private Object tradeDay(Call call) {
        int delay = call.body.has("type") ? call.body.get("type").getAsInt() : 0;
        List<Object> raw = new ArrayList<>();
        List<Object> infos = new ArrayList<>();
        for (LocalDate day : tradeDays(30 + delay)) {
            raw.add(day.format(DAY));
            Map<String, Object> info = new LinkedHashMap<>();
            info.put("rawDate", day.toString());
            info.put("displayDate", day.format(DateTimeFormatter.ofPattern("MM-dd")));
            info.put("weekday", day.getDayOfWeek().getDisplayName(TextStyle.SHORT, Locale.ENGLISH));
            infos.add(info);
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("tradeDataList", raw);
        data.put("dateInfo", infos);
        return data;
    }

    /**
     * The connect stocks of the market on the day (date 0: the latest), ranked by sortField
     * (0 net buy in shares, 1 net buy amount, 2 net buy as a share of the day's volume).
     */
    private Object rankByFlows(Call call) {
        int daysBack = daysBack(call.body.get("date").getAsLong());
        int field = call.body.get("sortField").getAsInt();
        List<Map<String, Object>> rows = new ArrayList<>();
        for (QuoteBook.Security s : plate(call.body.get("market").getAsString())) {
            double[] bar = dayBar(s, day(daysBack));
            double amount = netBuy(bar);
            long volume = Math.round(amount / bar[2]);
            Map<String, Object> row = stockRow(s);
            row.put("volume", volume * 100L);
            row.put("amount", Math.round(amount * 100));
            row.put("ratio", bar[0] == 0 ? 0 : Math.round(volume / bar[0] * 10000));
            rows.add(row);
        }
        String key = field == 0 ? "volume" : field == 2 ? "ratio" : "amount";
        Comparator<Map<String, Object>> order = Comparator.comparingLong(r -> (Long) r.get(key));
        return page(rows, call.body.get("desc").getAsBoolean() ? order.reversed() : order, call);
    }

    /** The connect stocks of the market on the day, by connect turnover: buys and sells split by the change. */
    private Object rankByTurnOver(Call call) {
        int daysBack = daysBack(call.body.get("time").getAsLong());
        List<Map<String, Object>> rows = new ArrayList<>();
        for (QuoteBook.Security s : plate(call.body.get("market").getAsString())) {
            double[] bar = dayBar(s, day(daysBack));
            double total = bar[1] / 10;
            double buy = total * (0.5 + Math.max(-0.5, Math.min(0.5, bar[3] / 20)));
            Map<String, Object> row = stockRow(s);
            row.put("bid", Math.round(buy * 100));
            row.put("ask", Math.round((total - buy) * 100));
            row.put("total", Math.round(total * 100));
            row.put("netFlow", Math.round((2 * buy - total) * 100));
            rows.add(row);
        }
        return page(rows, Comparator.<Map<String, Object>>comparingLong(r -> (Long) r.get("total")).reversed(), call);
    }

    /**
     * The stocks of the market that may be bought on daily margin today: the table's stocks
     * (not funds or indexes) that have not moved more than 5% from the previous close.
     */
    private Object dailyMarginStocks(Call call) {
        String market = call.query.getOrDefault("market", "hk");
        QuoteBook book = QuoteModule.bookOf(server);
        List<Object> list = new ArrayList<>();
        for (QuoteBook.Security s : book.all()) {
            QuoteBook.Quote q = book.quote(s);
            if (s.market.equals(market) && s.type1 == 1 && Math.abs(q.roc) <= 5) {
                Map<String, Object> row = stockRow(s);
                row.put("marginRatio", Math.abs(q.roc) <= 2 ? 25 : 50);
                list.add(row);
            }
        }
        return Map.of("list", list);
    }

    private Object page(List<Map<String, Object>> rows, Comparator<Map<String, Object>> order, Call call) {
        rows.sort(order);
        int offset = Math.max(0, call.body.get("offset").getAsInt());
        int count = Math.max(0, call.body.get("count").getAsInt());
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("priceBase", PRICE_BASE);
        data.put("records", rows.subList(Math.min(offset, rows.size()), Math.min(rows.size(), offset + count)));
        return data;
    }

    private static Map<String, Object> stockRow(QuoteBook.Security s) {
        Map<String, Object> row = new LinkedHashMap<>();
        row.put("market", s.market);
        row.put("code", s.code);
        row.put("name", s.name);
        return row;
    }

    /** The connect stocks of a market: hs both northbound channels, sh/sz one, hk the southbound. */
    private List<QuoteBook.Security> plate(String market) {
        String plate = switch (market) {
            case "sh" -> "SHHK_ALL";
            case "sz" -> "SZHK_ALL";
            case "hk" -> "HKCONNECT_ALL";
            default -> "CONNECT_ALL";
        };
        List<QuoteBook.Security> list = new ArrayList<>();
        for (QuoteBook.Security s : QuoteModule.bookOf(server).all()) {
            if (s.plates.contains(plate)) {
                list.add(s);
            }
        }
        return list;
    }

    private double netBuy(List<QuoteBook.Security> stocks, int daysBack) {
        double netBuy = 0;
        for (QuoteBook.Security s : stocks) {
            netBuy += netBuy(dayBar(s, day(daysBack)));
        }
        return netBuy;
    }

    /** A connect stock's net buy on a day of its bar: the turnover times the change in percent / 100. */
    private static double netBuy(double[] bar) {
        return bar[1] * bar[3] / 100;
    }

    /** Volume, amount, close and change in percent of the security on the day: today live, else its daily bar. */
    private double[] dayBar(QuoteBook.Security s, LocalDate day) {
        QuoteBook book = QuoteModule.bookOf(server);
        LocalDate today = LocalDate.now(ZoneOffset.UTC);
        if (!day.isBefore(today)) {
            QuoteBook.Quote q = book.quote(s);
            return new double[]{q.volume, q.amount, q.now, q.roc};
        }
        int back = (int) (today.toEpochDay() - day.toEpochDay());
        Map<String, String> query = Map.of("market", s.market, "symbol", s.code, "count", String.valueOf(back + 1));
        @SuppressWarnings("unchecked")
        List<Map<String, Object>> bars = (List<Map<String, Object>>) ((Map<String, Object>) QuoteHandlers.kline(book, query)).get("list");
        Map<String, Object> bar = bars.get(0);
        return new double[]{(Long) bar.get("volume"), (Long) bar.get("amount") / 1000.0,
                (Long) bar.get("close") / 1000.0, (Long) bar.get("pctchng") / 100.0};
    }

    private LocalDate day(int daysBack) {
        return tradeDays(daysBack + 1).get(daysBack);
    }

    /** How many trade days before the latest the given day (millis; 0 the latest) lies. */
    private int daysBack(long millis) {
        if (millis <= 0) {
            return 0;
        }
        LocalDate day = Instant.ofEpochMilli(millis).atZone(ZoneId.systemDefault()).toLocalDate();
        int back = tradeDays(HISTORY_DAYS).indexOf(day);
        return Math.max(0, back);
    }

    /** The latest trade days (Monday to Friday), newest first. */
    static List<LocalDate> tradeDays(int count) {
        List<LocalDate> days = new ArrayList<>();
        LocalDate day = LocalDate.now(ZoneOffset.UTC);
        while (days.size() < count) {
            if (day.getDayOfWeek() != DayOfWeek.SATURDAY && day.getDayOfWeek() != DayOfWeek.SUNDAY) {
                days.add(day);
            }
            day = day.minusDays(1);
        }
        return days;
    }
}
