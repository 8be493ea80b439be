package backend;

import backend.BackendServer.Call;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import stub.quote.QuoteBook;

/**
 * The market pages' requests besides quotes: the Stock Connect quota of the day. The net buy of
 * a connect channel is the turnover of its connect stocks weighted by their change in the quote
 * book: rising stocks count as bought, falling ones as sold.
 */
public class MarketModule implements BackendServer.Module {
    /** Daily quota of one northbound channel (Shanghai or Shenzhen connect), in yuan. */
    private static final double NORTH_DAILY_QUOTA = 52_000_000_000d;

    private BackendServer server;

    @Override
    public void register(BackendServer server) {
        this.server = server;
        server.get("/quote-api/v1/scm-finance-info", this::scmFinanceInfo);
    }

    /** type 2 is the northbound direction (Hong Kong into Shanghai and Shenzhen), the one the app asks. */
    private Object scmFinanceInfo(Call call) {
        String type = call.query.getOrDefault("type", "");
        if (!"2".equals(type)) {
            return BackendServer.Reply.error(400, "unknown direction " + type);
        }
        QuoteBook book = QuoteModule.bookOf(server);
        List<Object> list = new ArrayList<>();
        for (String market : new String[]{"sh", "sz"}) {
            double netBuy = 0;
            for (QuoteBook.Security s : book.all()) {
                if (s.market.equals(market) && s.plates.contains("CONNECT_ALL")) {
                    QuoteBook.Quote q = book.quote(s);
                    netBuy += q.amount * q.roc / 100;
                }
            }
            Map<String, Object> item = new LinkedHashMap<>();
            item.put("market", market);
            item.put("dailyQuota", NORTH_DAILY_QUOTA);
            item.put("netBuy", netBuy);
            item.put("balance", NORTH_DAILY_QUOTA - netBuy);
            list.add(item);
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("type", type);
        data.put("list", list);
        return data;
    }
}
