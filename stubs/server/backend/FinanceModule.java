package backend;

import backend.BackendServer.Call;
import backend.BackendServer.Reply;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import stub.quote.QuoteBook;

/**
 * Stands in for the news server's finance figures of the stock detail page's finance tab: the
 * reports of stubs/data/finance.csv (figures cumulative to each fiscal quarter) and the main
 * business of stubs/data/main_business.csv, by stock id. From a report it computes the main
 * indicators (ROE and ROA in percent, per-share figures, PE on the earnings annualised from the
 * quarter, PB) and each one's change on the same quarter of the year before; the newest report is
 * valued at the quote book's price of the moment, older ones at their period-end price. A part of
 * the main business gets its share of its report's income. A stock without figures has empty lists.
 */
public class FinanceModule implements BackendServer.Module {
    static final int BAD_INPUT = 300102;

    /** One report: year, quarter and the figures of the file, in units (not millions). */
    static final class Report {
        String stockId;
        int year;
        int quarter;
        int currType;
        double revenue;
        double netIncome;
        double totalAssets;
        double equity;
        double opCashFlow;
        double shares;
        double close;
    }

    private final Map<String, List<Report>> reports = new LinkedHashMap<>();
    /** stock id, then classification, then report date, then the parts: name, income, currency. */
    private final Map<String, Map<String, Map<String, List<String[]>>>> business = new LinkedHashMap<>();
    private BackendServer server;

    @Override
    public void register(BackendServer server) throws Exception {
        this.server = server;
        for (String line : Files.readAllLines(Paths.get("stubs", "data", "finance.csv"), StandardCharsets.UTF_8)) {
            if (line.isBlank() || line.startsWith("#")) {
                continue;
            }
            String[] f = line.split(",");
            Report r = new Report();
            r.stockId = f[0];
            r.year = Integer.parseInt(f[1]);
            r.quarter = Integer.parseInt(f[2]);
            r.currType = Integer.parseInt(f[3]);
            r.revenue = Double.parseDouble(f[4]) * 1e6;
            r.netIncome = Double.parseDouble(f[5]) * 1e6;
            r.totalAssets = Double.parseDouble(f[6]) * 1e6;
            r.equity = Double.parseDouble(f[7]) * 1e6;
            r.opCashFlow = Double.parseDouble(f[8]) * 1e6;
            r.shares = Double.parseDouble(f[9]) * 1e6;
            r.close = Double.parseDouble(f[10]);
            reports.computeIfAbsent(r.stockId, k -> new ArrayList<>()).add(r);
        }
        for (String line : Files.readAllLines(Paths.get("stubs", "data", "main_business.csv"), StandardCharsets.UTF_8)) {
            if (line.isBlank() || line.startsWith("#")) {
                continue;
            }
            String[] f = line.split(",");
            business.computeIfAbsent(f[0], k -> new LinkedHashMap<>())
                    .computeIfAbsent(f[1], k -> new java.util.TreeMap<>())
                    .computeIfAbsent(f[2], k -> new ArrayList<>())
                    .add(new String[]{f[3], f[4], f[5]});
        }
        server.get("/news/api/get-finance-latest-quarter", this::latestQuarter);
        server.get("/news/api/get-finance-indicator", this::indicators);
        server.get("/news/api/get-finance-report", this::statements);
        server.get("/news/api/get-main-business", this::mainBusiness);
    }

    private Object latestQuarter(Call call) {
        Report newest = newest(call.string("stock_id"));
        return newest == null ? null : Map.of("fiscal_quarter", String.valueOf(newest.quarter));
    }

    private Report newest(String stockId) {
        Report newest = null;
        for (Report r : reports.getOrDefault(stockId, List.of())) {
            if (newest == null || r.year * 10 + r.quarter > newest.year * 10 + newest.quarter) {
                newest = r;
            }
        }
        return newest;
    }

    /** The stock's reports of the quarter, newest first; null for a quarter other than 1 to 4. */
    private List<Report> ofQuarter(String stockId, String quarterText) {
        int quarter;
        try {
            quarter = Integer.parseInt(quarterText);
        } catch (NumberFormatException e) {
            return null;
        }
        if (quarter < 1 || quarter > 4) {
            return null;
        }
        List<Report> list = new ArrayList<>();
        for (Report r : reports.getOrDefault(stockId, List.of())) {
            if (r.quarter == quarter) {
                list.add(r);
            }
        }
        list.sort((a, b) -> b.year - a.year);
        return list;
    }

    private Object indicators(Call call) {
        String stockId = call.string("stock_id");
        List<Report> list = ofQuarter(stockId, call.string("fiscal_quarter"));
        if (list == null) {
            return Reply.error(BAD_INPUT, "Unknown fiscal quarter");
        }
        Report newest = newest(stockId);
        QuoteBook book = QuoteModule.bookOf(server);
        QuoteBook.Security security = book.find(stockId);
        List<Map<String, Object>> beans = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            Report r = list.get(i);
            double price = r == newest && security != null ? book.quote(security).now : r.close;
            double[] now = figures(r, price);
            Report before = i + 1 < list.size() && list.get(i + 1).year == r.year - 1 ? list.get(i + 1) : null;
            double[] then = before == null ? null : figures(before, before.close);
            String[] names = {"roe", "roa", "pe", "pb", "eps", "bps", "ocfps", "grps"};
            Map<String, Object> bean = new LinkedHashMap<>();
            bean.put("year", r.year);
            bean.put("currType", r.currType);
            for (int k = 0; k < names.length; k++) {
                // Ratios go as numbers, per-share figures as the reported strings.
                bean.put(names[k] + "Annual", k < 4 ? round(now[k], 2) : String.format(Locale.ROOT, "%.4f", now[k]));
                bean.put(names[k] + "AnnualYoy", then == null || then[k] == 0 ? 0 : round((now[k] - then[k]) / Math.abs(then[k]), 4));
            }
            beans.add(bean);
        }
        return Map.of("list", beans);
    }

    /** ROE %, ROA %, PE, PB, EPS, BPS, operating cash flow and revenue per share of a report at a price. */
    static double[] figures(Report r, double price) {
        double eps = r.netIncome / r.shares;
        double bps = r.equity / r.shares;
        double annualEps = eps * 4 / r.quarter;
        return new double[]{
                r.netIncome / r.equity * 100,
                r.netIncome / r.totalAssets * 100,
                annualEps == 0 ? 0 : price / annualEps,
                bps == 0 ? 0 : price / bps,
                eps,
                bps,
                r.opCashFlow / r.shares,
                r.revenue / r.shares};
    }

    private Object statements(Call call) {
        List<Report> list = ofQuarter(call.string("stock_id"), call.string("fiscal_quarter"));
        if (list == null) {
            return Reply.error(BAD_INPUT, "Unknown fiscal quarter");
        }
        List<Map<String, Object>> beans = new ArrayList<>();
        for (Report r : list) {
            Map<String, Object> bean = new LinkedHashMap<>();
            bean.put("year", r.year);
            bean.put("currType", r.currType);
            bean.put("revenue", r.revenue);
            bean.put("netIncome", r.netIncome);
            bean.put("totalAssets", r.totalAssets);
            bean.put("totalLiabilities", r.totalAssets - r.equity);
            bean.put("opCashFlow", r.opCashFlow);
            beans.add(bean);
        }
        return Map.of("list", beans);
    }

    private Object mainBusiness(Call call) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map.Entry<String, Map<String, List<String[]>>> kind
                : business.getOrDefault(call.string("stock_id"), Map.of()).entrySet()) {
            // Reports go oldest first, each with its parts at the same index.
            List<String> dates = new ArrayList<>();
            List<Map<String, Object>> breakdowns = new ArrayList<>();
            for (Map.Entry<String, List<String[]>> report : kind.getValue().entrySet()) {
                double total = 0;
                for (String[] part : report.getValue()) {
                    total += Double.parseDouble(part[1]);
                }
                List<Map<String, Object>> parts = new ArrayList<>();
                for (String[] part : report.getValue()) {
                    double income = Double.parseDouble(part[1]) * 1e6;
                    Map<String, Object> bean = new LinkedHashMap<>();
                    bean.put("mainbusiness", part[0]);
                    bean.put("income", income);
                    bean.put("rate", total == 0 ? 0 : Double.parseDouble(part[1]) / total * 100);
                    bean.put("curr_name", part[2]);
                    parts.add(bean);
                }
                dates.add(report.getKey());
                breakdowns.add(Map.of("list", parts));
            }
            Map<String, Object> bean = new LinkedHashMap<>();
            bean.put("classification", kind.getKey());
            bean.put("lst_report", dates);
            bean.put("lst_mainbusiness", breakdowns);
            list.add(bean);
        }
        return Map.of("list", list);
    }

    private static double round(double value, int decimals) {
        double scale = Math.pow(10, decimals);
        return Math.round(value * scale) / scale;
    }
}
