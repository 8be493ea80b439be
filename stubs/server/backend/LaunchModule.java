package backend;

import backend.BackendServer.Call;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * What the app asks for around its start: the splash advertisement (stubs/server/splash_ad.json;
 * none when the file is missing).
 */
public class LaunchModule implements BackendServer.Module {
    private BackendServer server;

    @Override
    public void register(BackendServer server) {
        this.server = server;
        server.get("/config/api/get-splash-ad", this::splashAd);
    }

    private Object splashAd(Call call) throws Exception {
        Map<String, Object> data = new LinkedHashMap<>();
        Path file = Paths.get("stubs", "server", "splash_ad.json");
        if (Files.exists(file)) {
            JsonObject ad = JsonParser.parseString(new String(Files.readAllBytes(file), StandardCharsets.UTF_8)).getAsJsonObject();
            ad.addProperty("imageUrl", server.url() + ad.remove("imagePath").getAsString());
            data.put("splashAd", ad);
        }
        return data;
    }
}
