package backend;

import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * The configs the app downloads: the navigation config (the features the app offers) and the
 * organization info (the broker and its customer service), from the data files beside this
 * package.
 */
public class ConfigModule implements BackendServer.Module {
    @Override
    public void register(BackendServer server) {
        server.get("/config/api/get-navigation-config", call -> read("navigation.json"));
        server.get("/config/api/get-organization-info", call -> read("organization.json"));
    }

    private static Object read(String name) throws Exception {
        return JsonParser.parseString(new String(Files.readAllBytes(Paths.get("stubs", "server", name)),
                StandardCharsets.UTF_8));
    }
}
