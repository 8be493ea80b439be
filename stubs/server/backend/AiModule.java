package backend;

import backend.BackendServer.Call;
import backend.BackendServer.Reply;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The AI assistant's summaries of the news items of stubs/data/news.json: who reported what, and
 * when (UTC).
 */
public class AiModule implements BackendServer.Module {
    static final int NOT_FOUND = 300404;
    private static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("d MMM yyyy, HH:mm").withZone(ZoneOffset.UTC);

    private final Map<String, JsonObject> news = new LinkedHashMap<>();

    @Override
    public void register(BackendServer server) throws Exception {
        for (JsonElement item : JsonParser.parseString(Files.readString(Paths.get("stubs", "data", "news.json"),
                StandardCharsets.UTF_8)).getAsJsonArray()) {
            JsonObject bean = item.getAsJsonObject();
            news.put(bean.get("news_id").getAsString(), bean);
        }
        server.get("/news/api/get-information-summary", this::summary);
    }

    private Object summary(Call call) {
        JsonObject item = news.get(call.string("id"));
        if (item == null) {
            return Reply.error(NOT_FOUND, "No such news item");
        }
        String when = DAY.format(Instant.ofEpochMilli(item.get("publish_time").getAsLong()));
        String text = item.get("source").getAsString() + " reported on " + when + ": "
                + item.get("title").getAsString() + ".";
        return Map.of("informationSummary", text);
    }
}
