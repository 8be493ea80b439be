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
import java.util.List;
import java.util.Map;

/**
 * The news server: the recommended feed from the data file stubs/data/news.json, newest first.
 * An item's score is its publish time in seconds; a page after last_score holds the items scored
 * below it. The items are in one language, so the language arguments select nothing.
 */
public class NewsModule implements BackendServer.Module {
    static final int PAGE_SIZE = 10;

    private final List<JsonObject> news = new ArrayList<>();

    @Override
    public void register(BackendServer server) throws Exception {
        JsonArray items = JsonParser.parseString(Files.readString(Paths.get("stubs", "data", "news.json"),
                StandardCharsets.UTF_8)).getAsJsonArray();
        for (JsonElement item : items) {
            JsonObject bean = item.getAsJsonObject().deepCopy();
            bean.addProperty("score", bean.get("publish_time").getAsLong() / 1000.0);
            bean.addProperty("algorithm", "latest");
            news.add(bean);
        }
        news.sort((a, b) -> Double.compare(b.get("score").getAsDouble(), a.get("score").getAsDouble()));
        server.post("/news/api/get-recommend-news-list", this::recommendNews);
    }

    private Object recommendNews(Call call) {
        boolean top = call.body.has("top") && call.body.get("top").getAsBoolean();
        Double lastScore = top || !call.body.has("last_score") || call.body.get("last_score").isJsonNull()
                ? null : call.body.get("last_score").getAsDouble();
        JsonArray page = new JsonArray();
        for (JsonObject bean : news) {
            if (page.size() < PAGE_SIZE && (lastScore == null || bean.get("score").getAsDouble() < lastScore)) {
                page.add(bean);
            }
        }
        return Map.of("news_list", page, "last_time", System.currentTimeMillis());
    }
}
