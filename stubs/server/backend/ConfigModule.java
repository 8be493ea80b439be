package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * The configs the app downloads: the navigation config (the features the app offers), the
 * organization info (the broker and its customer service), the asset page's configured
 * functions and the order rules of trade_rules.json (the most days a GTD order runs, the
 * virtual-asset derivatives), from the data files beside this package.
 */
public class ConfigModule implements BackendServer.Module {
    @Override
    public void register(BackendServer server) {
        server.get("/config/api/get-navigation-config", call -> read("navigation.json"));
        server.get("/config/api/get-organization-info", call -> read("organization.json"));
        server.get("/config/api/get-system-config-other", call -> moreFunctions(server));
        server.get("/config/api/get-gtd-expire-day", call -> tradeRule("gtdExpireDay"));
        server.get("/config/api/get-va-derivatives", call -> tradeRule("vaDerivatives"));
    }

    private static Object tradeRule(String name) throws Exception {
        return ((JsonElement) read("trade_rules.json")).getAsJsonObject().get(name);
    }

    /** The asset page's configured functions of more_functions.json, their pages on this server. */
    private static Object moreFunctions(BackendServer server) throws Exception {
        JsonArray list = ((JsonElement) read("more_functions.json")).getAsJsonArray();
        for (JsonElement function : list) {
            JsonObject item = function.getAsJsonObject();
            item.addProperty("link", server.url() + item.get("link").getAsString());
        }
        JsonObject data = new JsonObject();
        data.add("moreFunctions", list);
        return data;
    }

    private static Object read(String name) throws Exception {
        return JsonParser.parseString(new String(Files.readAllBytes(Paths.get("stubs", "server", name)),
                StandardCharsets.UTF_8));
    }
}
