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
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import stub.quote.QuoteBook;

/**
 * The search over everything: the stocks of the stock table whose code or name holds the keyword
 * (any case), the news of stubs/data/news.json whose title holds it and the strategies of
 * stubs/data/hot_stocks.json whose name holds it (their brief names their stocks).
 */
public class SearchModule implements BackendServer.Module {
    private BackendServer server;
    private JsonArray news;
    private JsonArray categories;

    @Override
    public void register(BackendServer server) throws Exception {
        this.server = server;
        news = read("news.json");
        categories = read("hot_stocks.json");
        server.get("/search-api/v1/search", this::search);
    }

    private static JsonArray read(String name) throws Exception {
        return JsonParser.parseString(Files.readString(Paths.get("stubs", "data", name), StandardCharsets.UTF_8))
                .getAsJsonArray();
    }

    private static boolean holds(String text, String keyword) {
        return text.toLowerCase(Locale.ROOT).contains(keyword);
    }

    private Object search(Call call) {
        String keyword = call.query.getOrDefault("keyword", "").trim().toLowerCase(Locale.ROOT);
        QuoteBook book = QuoteModule.bookOf(server);
        List<Object> symbols = new ArrayList<>();
        List<Object> items = new ArrayList<>();
        List<Object> strategies = new ArrayList<>();
        if (!keyword.isEmpty()) {
            for (QuoteBook.Security s : book.all()) {
                if (holds(s.code, keyword) || holds(s.name, keyword)) {
                    symbols.add(Map.of("symbol", s.code, "market", s.market, "name", s.name));
                }
            }
            for (JsonElement e : news) {
                if (holds(e.getAsJsonObject().get("title").getAsString(), keyword)) {
                    items.add(e);
                }
            }
            for (JsonElement e : categories) {
                JsonObject category = e.getAsJsonObject();
                if (!category.has("strategies")) {
                    continue;
                }
                for (JsonElement s : category.getAsJsonArray("strategies")) {
                    JsonObject strategy = s.getAsJsonObject();
                    if (holds(strategy.get("name").getAsString(), keyword)) {
                        List<String> names = new ArrayList<>();
                        for (JsonElement id : strategy.getAsJsonArray("stocks")) {
                            names.add(book.find(id.getAsString()).name);
                        }
                        strategies.add(Map.of("name", strategy.get("name").getAsString(), "brief", String.join(", ", names)));
                    }
                }
            }
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("symbol", symbols);
        data.put("strategy", strategies);
        data.put("news", items);
        return data;
    }
}
