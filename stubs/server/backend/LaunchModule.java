package backend;

import backend.BackendServer.Call;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * What the app asks for around its start: the splash advertisement (stubs/server/splash_ad.json;
 * none when the file is missing; its picture from stubs/server/static), the HK broker names (a new release when the app's version is
 * older), the trade currencies and the newest release of the app; it keeps the app's uploaded log
 * events and each user's push token.
 */
public class LaunchModule implements BackendServer.Module {
    /** The release of the broker names: its version and the brokers by id. */
    private int brokerVersion = 3;
    private final Map<String, String> brokers = new LinkedHashMap<>();
    /** The newest release: its version code and what the app shows of it. */
    private final int releaseCode = 2;
    private final Map<String, Object> release = new LinkedHashMap<>();
    private BackendServer server;
    /** The FCM token that reaches each user's device. */
    public final Map<String, String> fcmTokens = new java.util.concurrent.ConcurrentHashMap<>();
    /** The log events the app has sent, oldest first. */
    public final List<JsonObject> logs = new ArrayList<>();

    public LaunchModule() {
        for (int id = 1000; id < 1012; id++) {
            brokers.put(String.valueOf(id), "Broker " + id);
        }
    }

    @Override
    public void register(BackendServer server) {
        this.server = server;
        server.get("/config/api/get-splash-ad", this::splashAd);
        server.httpServer().createContext("/static/", this::staticFile);
        server.get("/config/api/check-update", this::checkUpdate);
        release.put("title", "Version 1.1.0");
        release.put("versionNo", "1.1.0");
        release.put("updateMode", 0);
        release.put("content", "Faster quotes.<br>Fixes.");
        release.put("filePath", server.url() + "/download/stock-1.1.0.apk");
        server.get("/news/api/get-broker-list", this::brokerList);
        server.post("/log/api/upload", this::uploadLogs);
        server.post("/push/api/set-fcm-token", call -> {
            fcmTokens.put(call.string("uid"), call.string("token"));
            return null;
        });
        server.get("/trade/api/get-currency-enum", call -> List.of(
                Map.of("type", 0, "code", "CNY"), Map.of("type", 1, "code", "USD"), Map.of("type", 2, "code", "HKD")));
    }

    /** The newest release when the app's version code is older, else nothing. */
    private Object checkUpdate(Call call) {
        String code = call.query.get("versionCode");
        return code != null && code.matches("[0-9]+") && Long.parseLong(code) >= releaseCode ? null : release;
    }

    private Object uploadLogs(Call call) {
        int count = 0;
        synchronized (logs) {
            for (var log : call.body.getAsJsonArray("logs")) {
                JsonObject event = log.getAsJsonObject();
                event.add("uploadType", call.body.get("type"));
                logs.add(event);
                count++;
            }
        }
        server.log("received " + count + " log events");
        return count;
    }

    private synchronized Object brokerList(Call call) {
        String asked = call.query.get("version");
        if (asked != null && asked.matches("[0-9]+") && Integer.parseInt(asked) >= brokerVersion) {
            return null;
        }
        List<Map<String, String>> list = new ArrayList<>();
        brokers.forEach((id, name) -> list.add(Map.of("id", id, "name", name)));
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("version", brokerVersion);
        data.put("brokerList", list);
        return data;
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

    /** A file under stubs/server/static, such as the splash ad's picture. */
    private void staticFile(HttpExchange exchange) throws java.io.IOException {
        Path root = Paths.get("stubs", "server", "static").toAbsolutePath();
        Path file = root.resolve(exchange.getRequestURI().getPath().substring("/static/".length())).normalize();
        byte[] bytes = file.startsWith(root) && Files.isRegularFile(file) ? Files.readAllBytes(file) : new byte[0];
        exchange.sendResponseHeaders(bytes.length > 0 ? 200 : 404, bytes.length > 0 ? bytes.length : -1);
        try (java.io.OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
