package backend;

import backend.BackendServer.Call;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.LinkedHashMap;
import java.util.Map;

import stub.quote.QuoteBook;

/**
 * Stands in for the A-share server's company profiles: facts, concepts, main business, holder
 * statistics and dividends of stubs/data/ashare_profiles.json (by stock id). A concept's change is
 * the mean change of the moment of the quote book's stocks on the concept's plate
 * ("CONCEPT_" + its code); an industry's change the mean change of the profiled stocks of that
 * industry. A stock without a profile has no data.
 */
public class AshareProfileModule implements BackendServer.Module {
    private final Map<String, JsonObject> profiles = new LinkedHashMap<>();
    private BackendServer server;

    @Override
    public void register(BackendServer server) throws Exception {
        this.server = server;
        JsonObject all = JsonParser.parseString(Files.readString(
                Paths.get("stubs", "data", "ashare_profiles.json"), StandardCharsets.UTF_8)).getAsJsonObject();
        for (Map.Entry<String, JsonElement> entry : all.entrySet()) {
            profiles.put(entry.getKey(), entry.getValue().getAsJsonObject());
        }
        server.get("/ashare/api/get-stock-profile", this::profile);
        server.get("/ashare/api/get-stock-dividend", this::dividends);
    }

    private Object profile(Call call) {
        JsonObject stock = profiles.get(call.string("stock_id"));
        if (stock == null) {
            return null;
        }
        QuoteBook book = QuoteModule.bookOf(server);
        JsonObject data = stock.deepCopy();
        data.remove("dividends");
        JsonObject profile = data.getAsJsonObject("profile");
        String industry = profile.get("industry_name").getAsString();
        double sum = 0;
        int count = 0;
        for (Map.Entry<String, JsonObject> entry : profiles.entrySet()) {
            QuoteBook.Security s = book.find(entry.getKey());
            if (s != null && industry.equals(entry.getValue().getAsJsonObject("profile").get("industry_name").getAsString())) {
                sum += book.quote(s).roc;
                count++;
            }
        }
        profile.addProperty("industry_pctchng", count == 0 ? 0 : Math.round(sum / count * 100));
        for (JsonElement element : data.getAsJsonArray("conception")) {
            JsonObject concept = element.getAsJsonObject();
            String plate = "CONCEPT_" + concept.get("conception_code").getAsString();
            double total = 0;
            int members = 0;
            for (QuoteBook.Security s : book.all()) {
                if (s.plates.contains(plate)) {
                    total += book.quote(s).roc;
                    members++;
                }
            }
            concept.addProperty("conception_pctchng", members == 0 ? 0 : Math.round(total / members * 100));
        }
        return data;
    }

    private Object dividends(Call call) {
        JsonObject stock = profiles.get(call.string("stock_id"));
        return stock == null ? null : Map.of("list", stock.get("dividends"));
    }
}
