/*
 * Reads the category array once at registration, then rebuilds every category from the quote
 * book's current quotes on each request, so the picks follow price moves between calls. Type 1
 * takes the market's securities whose type1 is 1, sorted by absolute rate of change and cut to the
 * category's count; any other type is treated as strategies.
 */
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
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import stub.quote.QuoteBook;

/**
 * The hot picks of a first sign-in: the categories of stubs/data/hot_stocks.json filled from the
 * quote book. A stock category lists its market's stocks with the largest moves of the moment (the
 * largest one starts selected); a strategy category lists its baskets with their return, the mean
 * change of their stocks as a fraction.
 */
public class HotStockModule implements BackendServer.Module {
    private BackendServer server;
    private JsonArray categories;

    @Override
    public void register(BackendServer server) throws Exception {
        this.server = server;
        categories = JsonParser.parseString(Files.readString(Paths.get("stubs", "data", "hot_stocks.json"),
                StandardCharsets.UTF_8)).getAsJsonArray();
        server.get("/quote-api/v1/hot-stock", this::hotStock);
    }

    private Object hotStock(Call call) {
        QuoteBook book = QuoteModule.bookOf(server);
        List<Object> list = new ArrayList<>();
        for (JsonElement element : categories) {
            JsonObject category = element.getAsJsonObject();
            int type = category.get("type").getAsInt();
            List<Object> content = new ArrayList<>();
            if (type == 1) {
                String market = category.get("market").getAsString();
                List<QuoteBook.Security> movers = new ArrayList<>();
                for (QuoteBook.Security s : book.all()) {
                    if (s.market.equals(market) && s.type1 == 1) {
                        movers.add(s);
                    }
                }
                movers.sort(Comparator.comparingDouble(s -> -Math.abs(book.quote(s).roc)));
                for (QuoteBook.Security s : movers.subList(0, Math.min(movers.size(), category.get("count").getAsInt()))) {
                    content.add(item(s.id(), s.name, null, null, content.isEmpty()));
                }
            } else {
                for (JsonElement e : category.getAsJsonArray("strategies")) {
                    JsonObject strategy = e.getAsJsonObject();
                    double sum = 0;
                    JsonArray stocks = strategy.getAsJsonArray("stocks");
                    for (JsonElement id : stocks) {
                        sum += book.quote(book.find(id.getAsString())).roc / 100;
                    }
                    Map<String, Object> item = item(strategy.get("code").getAsString(), strategy.get("name").getAsString(),
                            strategy.get("version").getAsInt(), String.format(java.util.Locale.ROOT, "%.4f", sum / stocks.size()), false);
                    content.add(item);
                }
            }
            Map<String, Object> row = new LinkedHashMap<>();
            row.put("category_title", category.get("title").getAsString());
            row.put("category_subtitle", category.get("subtitle").getAsString());
            row.put("category_type", type);
            row.put("content_list", content);
            list.add(row);
        }
        return Map.of("self_stock_category_list", list);
    }

    private static Map<String, Object> item(String code, String name, Integer version, String annualReturn, boolean selected) {
        Map<String, Object> item = new LinkedHashMap<>();
        item.put("code", code);
        item.put("name", name);
        item.put("version", version);
        item.put("annual_return", annualReturn);
        item.put("selected", selected ? 1 : 0);
        return item;
    }
}
