package backend;

import backend.BackendServer.Account;
import backend.BackendServer.Call;
import backend.BackendServer.Reply;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import stub.quote.QuoteBook;

/**
 * The stock monitor: signals of the quote book's securities, the industries of each market (data
 * file stubs/data/industries.json) and each user's push and signal settings.
 *
 * <p>A signal is written when a security's change of the day first reaches another whole percent
 * on its side (up 1%, up 2%, ... or down 1%, down 2%, ...), or else when its price makes a new high
 * of the day above the previous close or a new low below it, read from its time-share line as the
 * walk goes on. Signals are listed newest first and paged by the cursor (seqNum, unixTime) of the
 * last row the app shows.
 */
public class MonitorModule implements BackendServer.Module {
    /** Industries a user may have push on for at once. */
    private static final int INDUSTRY_PUSH_LIMIT = 5;
    private static final int CODE_INDUSTRY_LIMIT = 808018;
    private static final String[] MARKETS = {"hs", "hk", "us"};
    /** Signal groups of the push settings: group id, then signal id and name pairs. */
    private static final Object[][] SIGNAL_GROUPS = {
            {1, 1, "Up a further whole percent", 2, "Down a further whole percent"},
            {2, 3, "New high of the day", 4, "New low of the day"},
    };

    private BackendServer server;
    private JsonObject industries;
    private final List<Signal> signals = new ArrayList<>();
    private final Map<String, Walk> walks = new HashMap<>();
    /** Push settings of each user by uuid: type, then identifier, then status. */
    private final Map<Long, Map<Integer, Map<String, Integer>>> pushSettings = new ConcurrentHashMap<>();
    /** Closed signals of each user by uuid, as "groupId:signalId". */
    private final Map<Long, Set<String>> closedSignals = new ConcurrentHashMap<>();

    @Override
    public void register(BackendServer server) throws Exception {
        this.server = server;
        industries = JsonParser.parseString(Files.readString(Paths.get("stubs", "data", "industries.json"),
                StandardCharsets.UTF_8)).getAsJsonObject();
        server.post("/quotes-monitor/api/v1/signal-list", this::signalList);
        server.get("/quotes-monitor/api/v1/industry-list", this::industryList);
        server.get("/quotes-monitor/api/v1/push-setting-list", this::pushSettingList);
        server.post("/quotes-monitor/api/v1/push-setting", this::postPushSetting);
        server.get("/quotes-monitor/api/v1/signal-setting-list", this::signalSettingList);
        server.post("/quotes-monitor/api/v1/signal-setting", this::postSignalSetting);
    }

    /** One security's walk as far as signals were read: last point time and the levels reached. */
    private static final class Walk {
        long lastTime;
        int maxUp;
        int maxDown;
        double high;
        double low;
    }

    private static final class Signal {
        long seqNum;
        long unixTime;
        String market;
        String code;
        String name;
        String signalName;
        double price;
        double roc;
        transient QuoteBook.Security security;
    }

    /** Reads the new points of every line and writes their signals. */
    private synchronized void update() {
        QuoteBook book = QuoteModule.bookOf(server);
        List<QuoteBook.Security> all = book.all();
        for (int i = 0; i < all.size(); i++) {
            QuoteBook.Security s = all.get(i);
            Walk walk = walks.computeIfAbsent(s.id(), id -> {
                Walk w = new Walk();
                w.high = s.pclose;
                w.low = s.pclose;
                return w;
            });
            for (QuoteBook.Point point : book.line(s)) {
                if (point.time <= walk.lastTime) {
                    continue;
                }
                walk.lastTime = point.time;
                double roc = (point.price - s.pclose) / s.pclose * 100;
                int level = (int) roc;
                String name = null;
                if (level > walk.maxUp) {
                    walk.maxUp = level;
                    name = "Up " + level + "%";
                } else if (level < walk.maxDown) {
                    walk.maxDown = level;
                    name = "Down " + (-level) + "%";
                } else if (point.price > walk.high) {
                    name = "New high";
                } else if (point.price < walk.low) {
                    name = "New low";
                }
                walk.high = Math.max(walk.high, point.price);
                walk.low = Math.min(walk.low, point.price);
                if (name != null) {
                    Signal signal = new Signal();
                    signal.seqNum = point.time / 1000 * 100 + i;
                    signal.unixTime = point.time;
                    signal.market = s.market;
                    signal.code = s.code;
                    signal.name = s.name;
                    signal.signalName = name;
                    signal.price = point.price;
                    signal.roc = Math.round(roc * 100) / 100.0;
                    signal.security = s;
                    signals.add(signal);
                }
            }
        }
    }

    private Object signalList(Call call) {
        JsonObject body = call.body;
        int marketType = intOf(body, "marketType");
        int pageType = intOf(body, "pageType");
        int pageSize = Math.max(1, intOf(body, "pageSize"));
        long splitNumber = body.has("splitNumber") ? body.get("splitNumber").getAsLong() : 0;
        long unixTime = body.has("unixTime") ? body.get("unixTime").getAsLong() : 0;
        String industry = call.string("industry");
        Set<String> ids = new HashSet<>();
        if (body.has("optStockIds") && body.get("optStockIds").isJsonArray()) {
            for (JsonElement id : body.getAsJsonArray("optStockIds")) {
                ids.add(id.getAsString());
            }
        }
        Set<String> industryStocks = pageType == 1 ? industryStocks(industry) : Set.of();
        update();
        List<Signal> page = new ArrayList<>();
        synchronized (this) {
            for (Signal signal : signals) {
                boolean older = splitNumber == 0 && unixTime == 0
                        || signal.unixTime < unixTime || signal.unixTime == unixTime && signal.seqNum < splitNumber;
                if (older && inMarket(signal.security, marketType) && onPage(signal.security, pageType, industryStocks, ids)) {
                    page.add(signal);
                }
            }
        }
        page.sort(Comparator.comparingLong((Signal s) -> s.unixTime).thenComparingLong(s -> s.seqNum).reversed());
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("list", page.subList(0, Math.min(pageSize, page.size())));
        return data;
    }

    private static boolean inMarket(QuoteBook.Security s, int marketType) {
        switch (marketType) {
            case 0:
                return s.market.equals("hk");
            case 1:
                return s.market.equals("us");
            case 2:
                return s.market.equals("sh") || s.market.equals("sz");
            default:
                return true;
        }
    }

    /**
     * Page types: 0 stocks and funds, 1 the stocks of an industry, 2 newly listed stocks (the
     * stock table holds no listing dates, so none), 4 indexes, 5 the stocks named by id.
     */
    private static boolean onPage(QuoteBook.Security s, int pageType, Set<String> industryStocks, Set<String> ids) {
        switch (pageType) {
            case 0:
                return s.type1 != 6;
            case 1:
                return industryStocks.contains(s.id());
            case 4:
                return s.type1 == 6;
            case 5:
                return ids.contains(s.id());
            default:
                return false;
        }
    }

    private Set<String> industryStocks(String code) {
        Set<String> stocks = new HashSet<>();
        for (String market : MARKETS) {
            for (JsonElement element : industries.getAsJsonObject(market).getAsJsonArray("list")) {
                JsonObject item = element.getAsJsonObject();
                if (item.get("code").getAsString().equals(code)) {
                    item.getAsJsonArray("stocks").forEach(id -> stocks.add(id.getAsString()));
                }
            }
        }
        return stocks;
    }

    /**
     * The industries in the three languages; a market's list is sent only where its version is
     * newer than the one the app holds.
     */
    private Object industryList(Call call) {
        Map<String, Object> data = new LinkedHashMap<>();
        for (String lang : new String[]{"cn", "en", "tc"}) {
            Map<String, Object> byMarket = new LinkedHashMap<>();
            for (String market : MARKETS) {
                JsonObject source = industries.getAsJsonObject(market);
                int version = source.get("version").getAsInt();
                int held = Integer.parseInt(call.query.getOrDefault(market + "Version", "0"));
                List<Map<String, Object>> list = new ArrayList<>();
                if (version > held) {
                    for (JsonElement element : source.getAsJsonArray("list")) {
                        JsonObject item = element.getAsJsonObject();
                        Map<String, Object> industry = new LinkedHashMap<>();
                        String name = item.get(lang).getAsString();
                        industry.put("name", name);
                        industry.put("code", item.get("code").getAsString());
                        industry.put("num", item.getAsJsonArray("stocks").size());
                        industry.put("pinyinFirst", lang.equals("en") ? name.substring(0, 1) : item.get("pinyin").getAsString());
                        industry.put("pinyin", industry.get("pinyinFirst"));
                        list.add(industry);
                    }
                    list.sort(Comparator.comparing(m -> (String) m.get("pinyinFirst")));
                }
                Map<String, Object> block = new LinkedHashMap<>();
                block.put("version", version);
                block.put("list", list);
                byMarket.put(market, block);
            }
            data.put(lang, byMarket);
        }
        return data;
    }

    /** Types: 1 industries (on ones only), 2 range (1 smart), 4 channel (1 WeChat). */
    private Map<Integer, Map<String, Integer>> settingsOf(Account account) {
        return pushSettings.computeIfAbsent(account.uuid, uuid -> {
            Map<Integer, Map<String, Integer>> settings = new ConcurrentHashMap<>();
            settings.put(1, new LinkedHashMap<>());
            settings.put(2, new LinkedHashMap<>(Map.of("smart", 0)));
            settings.put(4, new LinkedHashMap<>(Map.of("wechat", 0)));
            return settings;
        });
    }

    private Object pushSettingList(Call call) {
        Account account = call.user();
        if (account == null) {
            return Reply.error(401, "Please log in");
        }
        List<Object> list = new ArrayList<>();
        for (Map.Entry<Integer, Map<String, Integer>> type : settingsOf(account).entrySet()) {
            List<Object> items = new ArrayList<>();
            synchronized (type.getValue()) {
                type.getValue().forEach((identifier, status) -> {
                    Map<String, Object> item = new LinkedHashMap<>();
                    item.put("identifier", identifier);
                    item.put("status", status);
                    items.add(item);
                });
            }
            Map<String, Object> group = new LinkedHashMap<>();
            group.put("type", type.getKey());
            group.put("list", items);
            list.add(group);
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("list", list);
        return data;
    }

    private Object postPushSetting(Call call) {
        Account account = call.user();
        if (account == null) {
            return Reply.error(401, "Please log in");
        }
        int type = intOf(call.body, "type");
        Map<String, Integer> settings = settingsOf(account).get(type);
        if (settings == null) {
            return Reply.error(400, "Unknown setting type " + type);
        }
        synchronized (settings) {
            for (JsonElement element : call.body.getAsJsonArray("list")) {
                JsonObject item = element.getAsJsonObject();
                int status = intOf(item, "status");
                if (type == 1) {
                    String identifier = item.get("identifier").getAsString();
                    if (status == 1 && !settings.containsKey(identifier) && settings.size() >= INDUSTRY_PUSH_LIMIT) {
                        return Reply.error(CODE_INDUSTRY_LIMIT, "Push is on for too many industries");
                    }
                    if (status == 1) {
                        settings.put(identifier, 1);
                    } else {
                        settings.remove(identifier);
                    }
                } else {
                    // Range and channel hold one switch each.
                    settings.replaceAll((identifier, old) -> status);
                }
            }
        }
        return null;
    }

    private Object signalSettingList(Call call) {
        Account account = call.user();
        if (account == null) {
            return Reply.error(401, "Please log in");
        }
        Set<String> closed = closedSignals.getOrDefault(account.uuid, Set.of());
        List<Object> groups = new ArrayList<>();
        for (Object[] group : SIGNAL_GROUPS) {
            List<Object> signalList = new ArrayList<>();
            for (int i = 1; i < group.length; i += 2) {
                Map<String, Object> signal = new LinkedHashMap<>();
                signal.put("signalId", group[i]);
                signal.put("signalName", group[i + 1]);
                signal.put("defult", closed.contains(group[0] + ":" + group[i]) ? 0 : 1);
                signalList.add(signal);
            }
            Map<String, Object> g = new LinkedHashMap<>();
            g.put("groupId", group[0]);
            g.put("signal", signalList);
            groups.add(g);
        }
        Map<String, Object> list = new LinkedHashMap<>();
        list.put("group", groups);
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("list", list);
        return data;
    }

    /** The body names the open signals of each group; every other signal is closed. */
    private Object postSignalSetting(Call call) {
        Account account = call.user();
        if (account == null) {
            return Reply.error(401, "Please log in");
        }
        Set<String> open = new HashSet<>();
        JsonArray list = call.body.has("list") ? call.body.getAsJsonArray("list") : new JsonArray();
        for (JsonElement element : list) {
            JsonObject item = element.getAsJsonObject();
            for (JsonElement id : item.getAsJsonArray("signalId")) {
                open.add(item.get("groupId").getAsInt() + ":" + id.getAsInt());
            }
        }
        Set<String> closed = ConcurrentHashMap.newKeySet();
        for (Object[] group : SIGNAL_GROUPS) {
            for (int i = 1; i < group.length; i += 2) {
                String key = group[0] + ":" + group[i];
                if (!open.contains(key)) {
                    closed.add(key);
                }
            }
        }
        closedSignals.put(account.uuid, closed);
        return null;
    }

    private static int intOf(JsonObject body, String name) {
        return body.has(name) && !body.get(name).isJsonNull() ? body.get(name).getAsInt() : 0;
    }
}
