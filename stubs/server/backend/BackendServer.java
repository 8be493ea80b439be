package backend;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Cipher;

/**
 * Stands in for the app's backend (account, trade, quote and news servers) on 127.0.0.1. Every
 * answer is the app's envelope {code, msg, data}, computed from this server's own state.
 *
 * <p>Endpoints live in Module classes of this package: each class implementing {@link Module}
 * with a no-argument constructor is found when the server starts, and its register method adds
 * its routes with {@link #get} and {@link #post}.
 */
public final class BackendServer {
    /**
     * A file of endpoints.
     */
    public interface Module {
        void register(BackendServer server) throws Exception;
    }

    /**
     * Answers one request: returns the data of a successful answer, or a {@link Reply}.
     */
    public interface Handler {
        Object handle(Call call) throws Exception;
    }

    /**
     * An answer with its own code and message.
     */
    public static final class Reply {
        final int code;
        final String msg;
        final Object data;

        public Reply(int code, String msg, Object data) {
            this.code = code;
            this.msg = msg;
            this.data = data;
        }

        public static Reply error(int code, String msg) {
            return new Reply(code, msg, null);
        }
    }

    /**
     * A user of the stand-in, with the account fields the app reads.
     */
    public static final class Account {
        public long uuid;
        public String areaCode;
        public String phoneNumber;
        public String password;
        public String nickname;
        public String email;
        public int languageHk;
        public int lineColorHk;
        public int quoteChartHk;
    }

    /**
     * One request: its JSON body, query parameters and the caller's session.
     */
    public final class Call {
        public final String path;
        public final JsonObject body;
        public final Map<String, String> query;
        public final String token;
        /** The caller's address. */
        public String remote;
        /** The id and name the calling app gives its device. */
        public String deviceId;
        public String deviceName;

        Call(String path, JsonObject body, Map<String, String> query, String token) {
            this.path = path;
            this.body = body;
            this.query = query;
            this.token = token;
        }

        /**
         * The signed-in caller, or null.
         */
        public Account user() {
            return token == null ? null : sessions.get(token);
        }

        public String string(String name) {
            return body.has(name) && !body.get(name).isJsonNull() ? body.get(name).getAsString() : query.get(name);
        }
    }

    private static final String PRIVATE_KEY = "MIICeAIBADANBgkqhkiG9w0BAQEFAASCAmIwggJeAgEAAoGBAM3GmlCvSxBL5cSrubbgg6Zz9jjGRKSCrzhHiKsCvBXD8DlzcqMSVBGrBrgGO1mQCl0fYLyCrZUWeltGIZ6yfk0eHQg+jDEQnGWd2HKO8mhr4zyrKtR8wieG8tHq5fzmoHWxK1HpMnZ7X4B8v/kJbbq+O1f2QEVF5BN+Ff995Mc1AgMBAAECgYEAodfXXShRuJKJN8L8wSoaQVupR4QhTuZ+G5yfkCkJd3DxSq5TdpCe0HqcQTadjVat4Aoi0oFRNxZDy+//10p57JJGbX55hCGCL5NsS9N4GzSlOaideDH6r7/NqRg3Y2x7hQEqKO/z4oYYn6kahqYtODy5ijDA2CPJ7ap3V/U3G+0CQQDtmdgsb/kNLA6H+eAvllcpR8aCJZRobDSNDfVWgMdxlBBz2eJvIO1ekaLBI53BGQk7N7HPtPwucecaF7b1M0GnAkEA3bXcytmwZu/SHQbedgHi/4bxfCtqAnjBhZ2Ov+35W5rq7N/UmEuzht0f4iuF6q//AT/wLiXOCuUtG9lwgb6zwwJBAKzIFYWrH6dOhHqpYTf50gR454g5H8UX+tcgcWqoV2Dm1VgJ+Dnr7fG5YmulJNEJDcd8ZteuuzxjJDW7TRbeYT0CQFppAAmEbgf8Af2uQGd064FyIOWWupsZbSk0j/K6c3YknWpM+F/GdwYnBApx3yFN9bonvaTD69rLi/KQX+24u4sCQQC8UjsTWGnHn1EbA4uUZtoVmq5V+CVBPCRan5CZHHt4hfXcVtYYBJ1X9u+dCswFRpAmdnCNCHmaUOqgv6F9ef9A";
    private static BackendServer shared;

    public final Gson gson = new Gson();
    /** Accounts by area code and phone number, "852 12345678". */
    public final Map<String, Account> accounts = new ConcurrentHashMap<>();
    /** Signed-in accounts by token. */
    public final Map<String, Account> sessions = new ConcurrentHashMap<>();
    /** What the server would send out of band, such as SMS codes, newest last. */
    public final List<String> log = Collections.synchronizedList(new ArrayList<>());

    private final Map<String, Handler> routes = new ConcurrentHashMap<>();
    private final HttpServer http;

    private BackendServer(int port) throws Exception {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::serve);
        for (Module module : findModules()) {
            module.register(this);
        }
        http.start();
    }

    /**
     * Starts a server on the port, 0 for a free one.
     */
    public static BackendServer start(int port) throws Exception {
        return new BackendServer(port);
    }

    /**
     * The one server of this process, started on a free port at the first call.
     */
    public static synchronized BackendServer shared() throws Exception {
        if (shared == null) {
            shared = start(0);
        }
        return shared;
    }

    public static void main(String[] args) throws Exception {
        BackendServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println(server.url());
    }

    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    /**
     * The JDK server underneath, for handlers that add their own contexts.
     */
    public HttpServer httpServer() {
        return http;
    }

    public void get(String path, Handler handler) {
        routes.put("GET " + path, handler);
    }

    public void post(String path, Handler handler) {
        routes.put("POST " + path, handler);
    }

    /**
     * The handler of a route, so one module can ask another within a request; null if none.
     */
    public Handler route(String method, String path) {
        return routes.get(method + " " + path);
    }

    /**
     * Writes a line to the server's log, where a try reads what was sent out of band.
     */
    public void log(String line) {
        log.add(line);
        System.out.println("[backend] " + line);
    }

    /**
     * Undoes the app's PasswordEncryptor.
     */
    public String decrypt(String sealed) throws Exception {
        PrivateKey key = KeyFactory.getInstance("RSA")
                .generatePrivate(new PKCS8EncodedKeySpec(Base64.getDecoder().decode(PRIVATE_KEY)));
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.DECRYPT_MODE, key);
        return new String(cipher.doFinal(Base64.getDecoder().decode(sealed)), StandardCharsets.UTF_8);
    }

    private void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Handler handler = routes.get(exchange.getRequestMethod() + " " + path);
        Reply reply;
        int status = 200;
        if (handler == null) {
            status = 404;
            reply = Reply.error(404, "no such endpoint: " + path);
        } else {
            try {
                String text = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                JsonObject body = text.isBlank() ? new JsonObject() : JsonParser.parseString(text).getAsJsonObject();
                Call call = new Call(path, body, query(exchange.getRequestURI().getRawQuery()),
                        exchange.getRequestHeaders().getFirst("Authorization"));
                call.remote = exchange.getRemoteAddress().getAddress().getHostAddress();
                call.deviceId = exchange.getRequestHeaders().getFirst("X-Device-Id");
                call.deviceName = exchange.getRequestHeaders().getFirst("X-Device-Name");
                Object result = handler.handle(call);
                reply = result instanceof Reply ? (Reply) result : new Reply(0, "success", result);
            } catch (Exception e) {
                status = 500;
                reply = Reply.error(500, String.valueOf(e));
            }
        }
        Map<String, Object> envelope = new LinkedHashMap<>();
        envelope.put("code", reply.code);
        envelope.put("msg", reply.msg);
        envelope.put("data", reply.data);
        byte[] bytes = gson.toJson(envelope).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> map = new LinkedHashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                String key = eq < 0 ? pair : pair.substring(0, eq);
                String value = eq < 0 ? "" : pair.substring(eq + 1);
                map.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
            }
        }
        return map;
    }

    private static List<Module> findModules() throws Exception {
        List<Module> modules = new ArrayList<>();
        URL dir = BackendServer.class.getResource("");
        File[] files = dir == null ? null : new File(dir.toURI()).listFiles();
        if (files == null) {
            return modules;
        }
        for (File file : files) {
            String name = file.getName();
            if (name.endsWith(".class") && !name.contains("$")) {
                Class<?> type = Class.forName("backend." + name.substring(0, name.length() - 6));
                if (Module.class.isAssignableFrom(type) && !type.isInterface()) {
                    modules.add((Module) type.getDeclaredConstructor().newInstance());
                }
            }
        }
        return modules;
    }
}
