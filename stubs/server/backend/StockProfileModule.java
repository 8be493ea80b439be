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
 * Company profiles of the stock detail page, from the data file stubs/data/stock_profiles.json
 * (by stock id): the facts and largest shareholders, and the dividends, buybacks and splits.
 * The industry's change is the mean change of the moment of the profiled stocks in that industry.
 * A stock without a profile has no data.
 */
public class StockProfileModule implements BackendServer.Module {
    private final Map<String, JsonObject> profiles = new LinkedHashMap<>();
    private QuoteBook book;

    @Override
    public void register(BackendServer server) throws Exception {
        book = new QuoteBook(Paths.get("stubs", "data", "stocks.csv"), 3000, System::currentTimeMillis);
        JsonObject all = JsonParser.parseString(Files.readString(
                Paths.get("stubs", "data", "stock_profiles.json"), StandardCharsets.UTF_8)).getAsJsonObject();
        for (Map.Entry<String, JsonElement> entry : all.entrySet()) {
            profiles.put(entry.getKey(), entry.getValue().getAsJsonObject());
        }
        server.get("/news/api/get-stock-profile", this::profile);
        server.get("/news/api/get-profile-detail", this::detail);
    }

    private Object profile(Call call) {
        JsonObject stock = profiles.get(call.string("stock_id"));
        if (stock == null) {
            return null;
        }
        JsonObject profile = stock.getAsJsonObject("profile").deepCopy();
        profile.addProperty("chg", industryChange(profile.get("plat_code").getAsString()));
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("profile", profile);
        data.put("top_ten_shareholders", stock.get("top_ten_shareholders"));
        return data;
    }

    /** The mean change of the industry's stocks, in hundredths of a percent. */
    private int industryChange(String platCode) {
        double sum = 0;
        int count = 0;
        for (Map.Entry<String, JsonObject> entry : profiles.entrySet()) {
            QuoteBook.Security security = book.find(entry.getKey());
            if (security != null && platCode.equals(
                    entry.getValue().getAsJsonObject("profile").get("plat_code").getAsString())) {
                sum += book.quote(security).roc;
                count++;
            }
        }
        return count == 0 ? 0 : (int) Math.round(sum / count * 100);
    }

    private Object detail(Call call) {
        JsonObject stock = profiles.get(call.string("stock_id"));
        if (stock == null) {
            return null;
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("dividend_beans", stock.get("dividend_beans"));
        data.put("buyback_beans", stock.get("buyback_beans"));
        data.put("split_share_beans", stock.get("split_share_beans"));
        return data;
    }
}
