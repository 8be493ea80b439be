package backend;

import backend.BackendServer.Call;
import backend.BackendServer.Reply;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import stub.quote.QuoteBook;

/**
 * The news server: the recommended feed from the data file stubs/data/news.json, newest first.
 * An item's score is its publish time in seconds; a page after last_score holds the items scored
 * below it. The items are in one language, so the language arguments select nothing.
 * An item's related stocks are the stocks of stubs/data/stocks.csv whose name its title holds,
 * with their change of the moment. Also: the market flash feeds, the news of the caller's
 * watchlist, the newsletter flashes (stubs/data/flash.json) and the course categories
 * (stubs/data/courses.json), and the news on one stock. Also each user's starred items, and the
 * news detail page (/webapp/news/detail.html) that the app shows in a web view.
 */
public class NewsModule implements BackendServer.Module {
    static final int PAGE_SIZE = 10;
    /** The caller is not signed in (the app then asks to add stocks after signing in). */
    static final int NOT_SIGNED_IN = 806906;
    static final int TAB_US = 1002;
    static final int TAB_CN = 1003;

    private final List<JsonObject> news = new ArrayList<>();
    private final List<JsonObject> flashes = new ArrayList<>();
    /** Each user's starred item ids, in the order starred. */
    private final Map<Long, List<String>> stars = new java.util.concurrent.ConcurrentHashMap<>();
    private JsonElement courses;
    private QuoteBook book;
    private BackendServer server;

    @Override
    public void register(BackendServer server) throws Exception {
        this.server = server;
        book = new QuoteBook(Paths.get("stubs", "data", "stocks.csv"), 3000, System::currentTimeMillis);
        for (JsonElement item : read("news.json").getAsJsonArray()) {
            JsonObject bean = item.getAsJsonObject().deepCopy();
            bean.addProperty("score", bean.get("publish_time").getAsLong() / 1000.0);
            bean.addProperty("algorithm", "latest");
            news.add(bean);
        }
        news.sort((a, b) -> Double.compare(b.get("score").getAsDouble(), a.get("score").getAsDouble()));
        for (JsonElement item : read("flash.json").getAsJsonArray()) {
            flashes.add(item.getAsJsonObject());
        }
        flashes.sort((a, b) -> Long.compare(b.get("publish_time").getAsLong(), a.get("publish_time").getAsLong()));
        courses = read("courses.json");
        server.post("/news/api/get-recommend-news-list", this::recommendNews);
        server.post("/news/api/get-recommend-flash-news", this::flashNews);
        server.get("/news/api/get-self-stock-news-list", this::selfStockNews);
        server.get("/news/api/get-newsletter-list", this::newsletters);
        server.get("/news/api/get-course-category", call -> courses);
        server.get("/news/api/get-stock-news-list", this::stockNews);
        server.get("/news/api/get-collection-list", this::starredNews);
        server.post("/news/api/collect-news", this::starNews);
        server.httpServer().createContext("/webapp/news/detail.html", this::detailPage);
    }

    /**
     * The news detail page of the item newsId in its plainest form: title, source, time and text.
     * Its star control would post to /news/api/collect-news with the reader's token.
     */
    private void detailPage(HttpExchange exchange) throws IOException {
        String query = exchange.getRequestURI().getRawQuery();
        String id = null;
        for (String pair : query == null ? new String[0] : query.split("&")) {
            if (pair.startsWith("newsId=")) {
                id = URLDecoder.decode(pair.substring("newsId=".length()), StandardCharsets.UTF_8);
            }
        }
        JsonObject item = null;
        for (JsonObject bean : news) {
            if (bean.get("news_id").getAsString().equals(id)) {
                item = bean;
            }
        }
        String body = "<p>No such news item</p>";
        if (item != null) {
            String time = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm").withZone(ZoneId.systemDefault())
                    .format(Instant.ofEpochMilli(item.get("publish_time").getAsLong()));
            body = "<h1>" + html(item.get("title").getAsString()) + "</h1><p>" + html(item.get("source").getAsString())
                    + " " + time + "</p><p>" + html(item.get("content").getAsString()) + "</p>";
        }
        byte[] bytes = ("<!DOCTYPE html><html><head><meta charset=\"utf-8\"></head><body>" + body + "</body></html>")
                .getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
        exchange.sendResponseHeaders(item == null ? 404 : 200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static String html(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    /** The signed-in user's starred items, newest star first, limit of them from offset on. */
    private Object starredNews(Call call) {
        BackendServer.Account account = call.user();
        if (account == null) {
            return Reply.error(NOT_SIGNED_IN, "Please sign in");
        }
        List<String> ids = stars.getOrDefault(account.uuid, List.of());
        int offset = call.query.containsKey("offset") ? Integer.parseInt(call.query.get("offset")) : 0;
        int limit = call.query.containsKey("limit") ? Integer.parseInt(call.query.get("limit")) : PAGE_SIZE;
        List<JsonObject> page = new ArrayList<>();
        synchronized (ids) {
            for (int i = ids.size() - 1 - offset; i >= 0 && page.size() < limit; i--) {
                for (JsonObject item : news) {
                    if (item.get("news_id").getAsString().equals(ids.get(i))) {
                        JsonObject star = item.deepCopy();
                        star.addProperty("skip_type", 1);
                        page.add(star);
                    }
                }
            }
        }
        return Map.of("collection_list", page);
    }

    /** Stars or unstars the items of the news table whose ids news_ids joins with "|". */
    private Object starNews(Call call) {
        BackendServer.Account account = call.user();
        if (account == null) {
            return Reply.error(NOT_SIGNED_IN, "Please sign in");
        }
        boolean star = !call.body.has("star") || call.body.get("star").getAsBoolean();
        List<String> ids = stars.computeIfAbsent(account.uuid, uuid -> java.util.Collections.synchronizedList(new ArrayList<>()));
        for (String id : String.valueOf(call.string("news_ids")).split("\\|")) {
            ids.remove(id);
            if (star && news.stream().anyMatch(item -> item.get("news_id").getAsString().equals(id))) {
                ids.add(id);
            }
        }
        return new JsonObject();
    }

    private static JsonElement read(String name) throws Exception {
        return JsonParser.parseString(Files.readString(Paths.get("stubs", "data", name), StandardCharsets.UTF_8));
    }

    /** The item with its related stocks as they stand now. */
    private JsonObject withStocks(JsonObject bean) {
        JsonObject copy = bean.deepCopy();
        JsonArray stocks = new JsonArray();
        String title = bean.get("title").getAsString();
        for (QuoteBook.Security security : book.all()) {
            if (title.contains(security.name)) {
                JsonObject stock = new JsonObject();
                stock.addProperty("stock_id", security.id());
                stock.addProperty("name", security.name);
                stock.addProperty("chg", (int) (book.quote(security).roc * 100));
                stocks.add(stock);
            }
        }
        copy.add("relation_stocks", stocks);
        return copy;
    }

    private static boolean inMarket(JsonObject bean, Set<String> markets) {
        for (JsonElement stock : bean.getAsJsonArray("relation_stocks")) {
            String id = stock.getAsJsonObject().get("stock_id").getAsString();
            for (String market : markets) {
                if (id.startsWith(market)) {
                    return true;
                }
            }
        }
        return false;
    }

    private Object recommendNews(Call call) {
        boolean top = call.body.has("top") && call.body.get("top").getAsBoolean();
        Double lastScore = top || !call.body.has("last_score") || call.body.get("last_score").isJsonNull()
                ? null : call.body.get("last_score").getAsDouble();
        JsonArray page = new JsonArray();
        for (JsonObject bean : news) {
            if (page.size() < PAGE_SIZE && (lastScore == null || bean.get("score").getAsDouble() < lastScore)) {
                page.add(withStocks(bean));
            }
        }
        return Map.of("news_list", page, "last_time", System.currentTimeMillis());
    }

    /**
     * A page of a market's feed (tab 1002 US stocks, 1003 A shares, others all items), after the
     * item news_id published at release_time; the first page when news_id is null.
     */
    private Object flashNews(Call call) {
        int tabId = call.body.has("tab_id") ? call.body.get("tab_id").getAsInt() : 0;
        String lastId = call.string("news_id");
        long releaseTime = call.body.has("release_time") ? call.body.get("release_time").getAsLong() : 0;
        Set<String> markets = tabId == TAB_US ? Set.of("us") : tabId == TAB_CN ? Set.of("sh", "sz") : null;
        List<JsonObject> matching = new ArrayList<>();
        for (JsonObject bean : news) {
            JsonObject item = withStocks(bean);
            if (markets == null || inMarket(item, markets)) {
                matching.add(item);
            }
        }
        JsonArray page = new JsonArray();
        boolean hasMore = false;
        for (JsonObject item : matching) {
            boolean after = lastId == null
                    || item.get("publish_time").getAsLong() < releaseTime
                    || (item.get("publish_time").getAsLong() == releaseTime
                        && item.get("news_id").getAsString().compareTo(lastId) > 0);
            if (after) {
                if (page.size() < PAGE_SIZE) {
                    page.add(item);
                } else {
                    hasMore = true;
                }
            }
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("news_list", page);
        data.put("last_time", System.currentTimeMillis());
        data.put("has_more", hasMore);
        return data;
    }

    /**
     * The items on the stocks of the caller's watchlist group group_id, size at most, after the
     * item last_id.
     */
    private Object selfStockNews(Call call) throws Exception {
        if (call.user() == null) {
            return Reply.error(NOT_SIGNED_IN, "Please sign in");
        }
        Object groups = server.route("GET", "/optstock/api/get-groups").handle(call);
        if (groups instanceof Reply) {
            return groups;
        }
        int groupId = call.query.containsKey("group_id") ? Integer.parseInt(call.query.get("group_id")) : 0;
        Set<String> ids = new HashSet<>();
        for (JsonElement group : server.gson.toJsonTree(groups).getAsJsonArray()) {
            if (group.getAsJsonObject().get("id").getAsInt() == groupId) {
                for (JsonElement stock : group.getAsJsonObject().getAsJsonArray("stocks")) {
                    JsonObject s = stock.getAsJsonObject();
                    ids.add(s.get("market").getAsString() + s.get("symbol").getAsString());
                }
            }
        }
        int size = call.query.containsKey("size") ? Integer.parseInt(call.query.get("size")) : PAGE_SIZE;
        String lastId = call.query.get("last_id");
        boolean past = lastId == null || lastId.isEmpty();
        JsonArray page = new JsonArray();
        for (JsonObject bean : news) {
            if (!past) {
                past = bean.get("news_id").getAsString().equals(lastId);
                continue;
            }
            JsonObject item = withStocks(bean);
            boolean onWatchlist = false;
            for (JsonElement stock : item.getAsJsonArray("relation_stocks")) {
                onWatchlist |= ids.contains(stock.getAsJsonObject().get("stock_id").getAsString());
            }
            if (onWatchlist && page.size() < size) {
                page.add(item);
            }
        }
        return Map.of("news_list", page);
    }

    /** The flashes from offset on, size at most (20 by default), newest first. */
    private Object newsletters(Call call) {
        int offset = call.query.containsKey("offset") ? Integer.parseInt(call.query.get("offset")) : 0;
        int size = call.query.containsKey("size") ? Integer.parseInt(call.query.get("size")) : 20;
        JsonArray page = new JsonArray();
        for (int i = Math.max(offset, 0); i < flashes.size() && page.size() < size; i++) {
            page.add(flashes.get(i));
        }
        return Map.of("newsletter_list", page, "offset", Math.max(offset, 0) + page.size());
    }

    /**
     * The items on stock stock_id published before last_time (all when it is missing), size at
     * most, newest first.
     */
    private Object stockNews(Call call) {
        String stockId = call.query.get("stock_id");
        String lastTime = call.query.get("last_time");
        long before = lastTime == null || lastTime.isEmpty() ? Long.MAX_VALUE : Long.parseLong(lastTime);
        int size = call.query.containsKey("size") ? Integer.parseInt(call.query.get("size")) : PAGE_SIZE;
        JsonArray page = new JsonArray();
        for (JsonObject bean : news) {
            if (page.size() >= size || bean.get("publish_time").getAsLong() >= before) {
                continue;
            }
            JsonObject item = withStocks(bean);
            for (JsonElement stock : item.getAsJsonArray("relation_stocks")) {
                if (stock.getAsJsonObject().get("stock_id").getAsString().equals(stockId)) {
                    page.add(item);
                    break;
                }
            }
        }
        return Map.of("list", page);
    }
}
