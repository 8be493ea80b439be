package backend;

import backend.BackendServer.Call;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import stub.quote.QuoteBook;

/**
 * The IPO centre: the offerings open for subscription and the delivered applications, from the
 * data file stubs/data/ipos.json. An offering closes openDays (negative: days before) after the
 * server's start day at 12:00 Hong Kong time, and its remaining time counts down to that moment;
 * list type 0 holds the open offerings, type 1 the closed ones waiting for listing, each with the
 * name of its state. No account has subscribed here, so every row is marked not subscribed. The listed
 * offerings, each a stock of the table, list in the quote book (QuoteBook.list) with their IPO figures; one listed
 * listDays (negative: days before) after the start day.
 */
public class IPOModule implements BackendServer.Module {
    private static final ZoneId HK = ZoneId.of("Asia/Hong_Kong");
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    private final LocalDate startDay = LocalDate.now(HK);
    private JsonObject data;

    @Override
    public void register(BackendServer server) throws Exception {
        data = JsonParser.parseString(Files.readString(Paths.get("stubs", "data", "ipos.json"),
                StandardCharsets.UTF_8)).getAsJsonObject();
        QuoteBook book = QuoteModule.bookOf(server);
        for (JsonElement element : data.getAsJsonArray("listed")) {
            JsonObject source = element.getAsJsonObject();
            Map<String, Object> ipo = new LinkedHashMap<>();
            ipo.put("issuePrice", source.get("issuePrice").getAsDouble());
            ipo.put("listDate", Long.parseLong(startDay.plusDays(source.get("listDays").getAsInt())
                    .format(DateTimeFormatter.BASIC_ISO_DATE)));
            for (String figure : List.of("firstDayRoc", "greyRoc", "winningRate")) {
                ipo.put(figure, source.get(figure).getAsDouble());
            }
            ipo.put("winningLots", source.get("winningLots").getAsLong());
            book.list(book.find(source.get("exchangeType").getAsString() + source.get("stockCode").getAsString()), ipo);
        }
        server.post("/ipo-api/v1/ipo-list", this::ipoList);
        server.get("/ipo-api/v1/delivered-list", this::deliveredList);
        server.get("/ipo-api/v1/subscribe-records", this::subscribeRecords);
    }

    private Object ipoList(Call call) {
        boolean waiting = call.body.has("type") && call.body.get("type").getAsInt() == 1;
        long now = System.currentTimeMillis();
        List<Object> list = new ArrayList<>();
        for (JsonElement element : data.getAsJsonArray("subscribing")) {
            JsonObject source = element.getAsJsonObject();
            LocalDateTime close = startDay.plusDays(source.get("openDays").getAsInt()).atTime(12, 0);
            long closeMillis = close.atZone(HK).toInstant().toEpochMilli();
            if ((closeMillis <= now) != waiting) {
                continue;
            }
            JsonObject ipo = source.deepCopy();
            ipo.remove("openDays");
            ipo.remove("tags");
            JsonArray tags = new JsonArray();
            for (JsonElement tag : source.getAsJsonArray("tags")) {
                JsonObject t = new JsonObject();
                t.addProperty("tagText", tag.getAsString());
                tags.add(t);
            }
            ipo.add("tagList", tags);
            ipo.addProperty("labelStatus", -1);
            ipo.addProperty("labelStatusName", waiting ? "Waiting for listing" : "Subscribing");
            ipo.addProperty("latestEndtime", close.format(TIME));
            ipo.addProperty("remainingTime", Math.max(0, (closeMillis - now) / 1000));
            list.add(ipo);
        }
        return list;
    }

    /**
     * The signed-in caller's applications of an exchange. Applying happens on the account server's
     * web pages, which this stand-in does not serve, so no account holds any.
     */
    private Object subscribeRecords(Call call) {
        if (call.user() == null) {
            return BackendServer.Reply.error(NewsModule.NOT_SIGNED_IN, "Please sign in");
        }
        JsonObject data = new JsonObject();
        data.add("list", new JsonArray());
        return data;
    }

    private Object deliveredList(Call call) {
        if (!"hk".equalsIgnoreCase(call.query.getOrDefault("exchangeType", ""))) {
            return new ArrayList<>();
        }
        List<Object> list = new ArrayList<>();
        for (JsonElement element : data.getAsJsonArray("delivered")) {
            JsonObject source = element.getAsJsonObject();
            JsonObject item = new JsonObject();
            item.addProperty("companyName", source.get("companyName").getAsString());
            item.addProperty("pubDate", startDay.plusDays(source.get("pubDays").getAsInt()).toString());
            item.addProperty("statusDesc", source.get("statusDesc").getAsString());
            list.add(item);
        }
        return list;
    }
}
