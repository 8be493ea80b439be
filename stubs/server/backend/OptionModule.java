package backend;

import backend.BackendServer.Call;
import backend.BackendServer.Reply;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.time.temporal.TemporalAdjusters;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import stub.quote.QuoteBook;

/**
 * Stands in for the quote server's US option service: the maturity dates of the options on the
 * stock table's US stocks and funds (the Fridays of the next six weeks, weekly, and the third
 * Friday of this month and the next six, standard; a third Friday among the weeks is both), and the chain
 * of a date: the strikes listed around the underlying's previous close, each with a call and a put
 * priced from the underlying's price in the quote book's walk (intrinsic value plus a time value of
 * 0.4 x price x volatility x the square root of the years left, smaller away from the money).
 */
public class OptionModule implements BackendServer.Module {
    static final int NO_OPTIONS = 400601;
    private static final ZoneId NEW_YORK = ZoneId.of("America/New_York");
    private static final double VOLATILITY = 0.3;
    /** Strikes are listed from 70% to 130% of the previous close. */
    private static final double RANGE = 0.3;
    private static final DateTimeFormatter CODE_DATE = DateTimeFormatter.ofPattern("yyMMdd");

    private BackendServer server;

    @Override
    public void register(BackendServer server) {
        this.server = server;
        server.get("/quote-api/v1/option-dates", this::dates);
        server.get("/quote-api/v1/option-chain", this::chain);
    }

    private QuoteBook.Security underlying(Call call) {
        QuoteBook.Security s = QuoteModule.bookOf(server).find(call.string("market") + call.string("code"));
        return s != null && s.market.equals("us") && (s.type1 == 1 || s.type1 == 2) ? s : null;
    }

    /** Maturity dates, nearest first: 1 weekly, 2 standard, 0 both; days left till each. */
    private static TreeMap<LocalDate, Integer> maturities(LocalDate today) {
        TreeMap<LocalDate, Integer> dates = new TreeMap<>();
        LocalDate friday = today.with(TemporalAdjusters.nextOrSame(DayOfWeek.FRIDAY));
        for (int i = 0; i < 6; i++) {
            dates.put(friday.plusWeeks(i), 1);
        }
        for (int i = 0; i < 7; i++) {
            LocalDate third = today.plusMonths(i).with(TemporalAdjusters.dayOfWeekInMonth(3, DayOfWeek.FRIDAY));
            if (!third.isBefore(today)) {
                dates.merge(third, 2, (weekly, standard) -> 0);
            }
        }
        return dates;
    }

    private Object dates(Call call) {
        QuoteBook.Security s = underlying(call);
        if (s == null) {
            return Reply.error(NO_OPTIONS, "No options on this security");
        }
        LocalDate today = LocalDate.now(NEW_YORK);
        List<Object> list = new ArrayList<>();
        maturities(today).forEach((date, type) -> {
            Map<String, Object> bean = new LinkedHashMap<>();
            bean.put("maturityDate", date.atStartOfDay(ZoneOffset.UTC).toInstant().toEpochMilli());
            bean.put("maturityPeriodType", type);
            bean.put("remainingTime", ChronoUnit.DAYS.between(today, date));
            list.add(bean);
        });
        return Map.of("list", list);
    }

    /** The strike step for an underlying of this price. */
    static double step(double price) {
        return price < 25 ? 0.5 : price < 100 ? 1 : price < 250 ? 2.5 : price < 1000 ? 5 : 10;
    }

    /**
     * mode 2: the count strikes nearest to price; else the count strikes from the first at or
     * above price when both are given, or every strike.
     */
    static List<Double> strikes(double pclose, double price, int count, int mode) {
        double step = step(pclose);
        List<Double> all = new ArrayList<>();
        for (double k = Math.ceil(pclose * (1 - RANGE) / step) * step; k <= pclose * (1 + RANGE); k += step) {
            all.add(Math.round(k * 100) / 100.0);
        }
        if (count <= 0 || (mode != 2 && price <= 0)) {
            return all;
        }
        int first = 0;
        while (first < all.size() && all.get(first) < price) {
            first++;
        }
        if (mode == 2) {
            first = Math.max(0, Math.min(first - count / 2, all.size() - count));
        }
        return all.subList(first, Math.min(all.size(), first + count));
    }

    private Object chain(Call call) {
        QuoteBook.Security s = underlying(call);
        if (s == null) {
            return Reply.error(NO_OPTIONS, "No options on this security");
        }
        LocalDate today = LocalDate.now(NEW_YORK);
        LocalDate maturity = LocalDate.ofEpochDay(Long.parseLong(call.string("maturityDate")) / 86_400_000L);
        if (!maturities(today).containsKey(maturity)) {
            return Reply.error(NO_OPTIONS, "No options mature on " + maturity);
        }
        QuoteBook.Quote quote = QuoteModule.bookOf(server).quote(s);
        double years = (ChronoUnit.DAYS.between(today, maturity) + 1) / 365.0;
        List<Object> calls = new ArrayList<>();
        List<Object> puts = new ArrayList<>();
        for (double strike : strikes(s.pclose, Double.parseDouble(call.string("price")),
                Integer.parseInt(call.string("count")), Integer.parseInt(call.string("mode")))) {
            calls.add(option(s, quote, maturity, strike, years, true));
            puts.add(option(s, quote, maturity, strike, years, false));
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("call", calls);
        data.put("put", puts);
        return data;
    }

    /** The option's value with the underlying at price and years left. */
    static double value(double price, double strike, double years, boolean isCall) {
        double intrinsic = Math.max(0, isCall ? price - strike : strike - price);
        double spread = price * VOLATILITY * Math.sqrt(years);
        double away = (strike - price) / spread;
        return Math.max(0.01, Math.round((intrinsic + 0.4 * spread * Math.exp(-away * away / 2)) * 100) / 100.0);
    }

    private static Map<String, Object> option(QuoteBook.Security s, QuoteBook.Quote quote, LocalDate maturity,
                                              double strike, double years, boolean isCall) {
        String code = String.format("%s%s%s%08d", s.code, maturity.format(CODE_DATE), isCall ? "C" : "P",
                Math.round(strike * 1000));
        double now = value(quote.now, strike, years, isCall);
        double pclose = value(s.pclose, strike, years + 1 / 365.0, isCall);
        long seed = code.hashCode();
        long volume = Math.floorMod(mix(seed, quote.time), 500) + 10;
        Map<String, Object> o = new LinkedHashMap<>();
        o.put("market", "usoption");
        o.put("code", code);
        o.put("name", String.format("%s %s %s %s", s.code, maturity, isCall ? "Call" : "Put", strike));
        o.put("strikePrice", strike);
        o.put("caFlag", false);
        o.put("now", now);
        o.put("pclose", pclose);
        o.put("change", Math.round((now - pclose) * 100) / 100.0);
        o.put("roc", Math.round((now - pclose) / pclose * 10000) / 100.0);
        o.put("bidPrice", Math.max(0.01, Math.round((now - 0.05) * 100) / 100.0));
        o.put("bidSize", 1 + Math.floorMod(seed * 7, 90));
        o.put("askPrice", Math.round((now + 0.05) * 100) / 100.0);
        o.put("askSize", 1 + Math.floorMod(seed * 13, 90));
        o.put("volume", volume);
        o.put("amount", Math.round(volume * now * 100));
        o.put("openInterest", 100 + Math.floorMod(seed, 5000));
        o.put("impliedVolatility", Math.round(VOLATILITY * (1 + Math.pow(strike / quote.now - 1, 2)) * 10000) / 100.0);
        return o;
    }

    private static long mix(long seed, long time) {
        long x = seed * 0x9E3779B97F4A7C15L + time * 0xC2B2AE3D27D4EB4FL;
        return x ^ (x >>> 31);
    }
}
