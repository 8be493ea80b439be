package backend;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stands in for the object storage (Tencent COS) and the config server's temporary credentials for
 * it: a credential is a session token; a file put under /cos/&lt;bucket&gt;/&lt;key&gt; with a
 * valid token is kept in a folder on this machine and read back by a GET of the same address.
 */
public class CosModule implements BackendServer.Module {
    /** The addresses of the files the storage holds, for the modules that take them. */
    static final Set<String> STORED = ConcurrentHashMap.newKeySet();
    private final Map<String, Long> tokens = new ConcurrentHashMap<>();
    private static final long TOKEN_LIFE_MS = 30 * 60_000;
    private Path folder;

    @Override
    public void register(BackendServer server) {
        try {
            folder = Files.createTempDirectory("cos-stand-in");
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        server.get("/config-manager/api/get-cred-app/v1", call -> {
            String token = UUID.randomUUID().toString();
            long expires = System.currentTimeMillis() + TOKEN_LIFE_MS;
            tokens.put(token, expires);
            return Map.of("sessionToken", token, "expiredTime", expires / 1000);
        });
        server.httpServer().createContext("/cos/", exchange -> answer(server, exchange));
    }

    private void answer(BackendServer server, HttpExchange exchange) throws IOException {
        String key = exchange.getRequestURI().getPath().substring("/cos/".length());
        Path file = folder.resolve(key).normalize();
        if (key.isEmpty() || !file.startsWith(folder)) {
            send(exchange, 400, "{\"error\":\"bad key\"}".getBytes(StandardCharsets.UTF_8));
            return;
        }
        if ("GET".equals(exchange.getRequestMethod())) {
            if (Files.isRegularFile(file)) {
                send(exchange, 200, Files.readAllBytes(file));
            } else {
                send(exchange, 404, new byte[0]);
            }
            return;
        }
        Long expires = tokens.get(String.valueOf(exchange.getRequestHeaders().getFirst("x-cos-security-token")));
        if (!"PUT".equals(exchange.getRequestMethod()) || expires == null || expires < System.currentTimeMillis()) {
            send(exchange, 403, "{\"error\":\"no valid credential\"}".getBytes(StandardCharsets.UTF_8));
            return;
        }
        Files.createDirectories(file.getParent());
        Files.write(file, exchange.getRequestBody().readAllBytes());
        String url = server.url() + "/cos/" + key;
        STORED.add(url);
        server.log("stored " + key + " (" + Files.size(file) + " bytes)");
        send(exchange, 200, server.gson.toJson(Map.of("accessUrl", url)).getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, byte[] bytes) throws IOException {
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        } else {
            exchange.close();
        }
    }
}
