package backend;

import backend.BackendServer.Call;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.Map;

/**
 * The banners of the app's places, by position, from stubs/data/banners.json (114: the daily
 * margin list); a position without banners has an empty list.
 */
public class BannerModule implements BackendServer.Module {
    private JsonObject banners;

    @Override
    public void register(BackendServer server) throws Exception {
        banners = JsonParser.parseString(Files.readString(Paths.get("stubs", "data", "banners.json"),
                StandardCharsets.UTF_8)).getAsJsonObject();
        server.get("/ipo-api/v1/banner", this::banner);
    }

    private Object banner(Call call) {
        String position = call.query.getOrDefault("position", "");
        return Map.of("bannerList", banners.has(position) ? banners.get(position) : List.of());
    }
}
