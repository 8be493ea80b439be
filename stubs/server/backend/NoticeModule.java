package backend;

import backend.BackendServer.Call;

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

/**
 * Stands in for the news server's and the A-share server's stock notices: the notices of
 * stubs/data/notices.json (by stock id), newest first, paged by the number already held
 * (min_id) and the page size. A stock without notices has an empty list.
 */
public class NoticeModule implements BackendServer.Module {
    private final Map<String, List<JsonObject>> notices = new LinkedHashMap<>();

    @Override
    public void register(BackendServer server) throws Exception {
        JsonObject all = JsonParser.parseString(Files.readString(
                Paths.get("stubs", "data", "notices.json"), StandardCharsets.UTF_8)).getAsJsonObject();
        for (Map.Entry<String, JsonElement> entry : all.entrySet()) {
            List<JsonObject> list = new ArrayList<>();
            int id = 1;
            for (JsonElement item : entry.getValue().getAsJsonArray()) {
                JsonObject notice = item.getAsJsonObject().deepCopy();
                notice.addProperty("id", entry.getKey() + "-" + id++);
                list.add(notice);
            }
            list.sort(Comparator.comparing((JsonObject n) -> n.get("date").getAsString()).reversed());
            notices.put(entry.getKey(), list);
        }
        server.get("/news/api/get-stock-notice", this::page);
        server.get("/ashare/api/get-stock-notice", this::page);
    }

    private Object page(Call call) {
        List<JsonObject> list = notices.getOrDefault(call.string("stock_id"), List.of());
        int from = Math.min(list.size(), Math.max(0, intOf(call, "min_id", 0)));
        int size = Math.max(1, intOf(call, "size", 30));
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("list", list.subList(from, Math.min(list.size(), from + size)));
        return data;
    }

    private static int intOf(Call call, String name, int otherwise) {
        String value = call.string(name);
        return value == null || value.isEmpty() ? otherwise : Integer.parseInt(value);
    }
}
