package backend;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import stub.quote.QuoteBook;

/**
 * Stocks from a photo. No image recognition runs here: the stand-in reads the text carried in the
 * uploaded bytes (a picture's text comment, or a text file) and answers the stocks of the stock
 * table whose code or name appears in it; with none it answers code 910001 (nothing recognised).
 * The upload is multipart, so this module takes the raw request itself.
 */
public class PhotoStockModule implements BackendServer.Module {
    private static final int NOTHING_RECOGNISED = 910001;

    @Override
    public void register(BackendServer server) {
        server.httpServer().createContext("/user/api/get-stock-from-photo", exchange -> answer(server, exchange));
    }

    private void answer(BackendServer server, HttpExchange exchange) throws IOException {
        String text = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1);
        List<Object> found = new ArrayList<>();
        for (QuoteBook.Security s : QuoteModule.bookOf(server).all()) {
            if (text.contains(s.code) || text.contains(s.name)) {
                Map<String, Object> stock = new LinkedHashMap<>();
                stock.put("market", s.market);
                stock.put("code", s.code);
                stock.put("name", s.name);
                found.add(stock);
            }
        }
        Map<String, Object> envelope = new LinkedHashMap<>();
        if (found.isEmpty()) {
            envelope.put("code", NOTHING_RECOGNISED);
            envelope.put("msg", "no stock recognised");
            envelope.put("data", null);
        } else {
            envelope.put("code", 0);
            envelope.put("msg", "success");
            envelope.put("data", Map.of("arr_list", found));
        }
        byte[] bytes = server.gson.toJson(envelope).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
