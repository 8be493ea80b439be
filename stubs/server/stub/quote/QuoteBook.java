package stub.quote;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.DoubleUnaryOperator;
import java.util.function.LongSupplier;

/**
 * Stands in for the quote server's market data: the stock table of a data file (market, code,
 * name, type1, previous close, plates) and each security's trading day, a price walk from its
 * previous close that moves one deterministic step per step length of server time. A row whose
 * code other rows carry as a plate (an ETF category: "ETFCONS_" and its code) is that plate: its
 * change is the mean change of its members.
 */
public class QuoteBook {
    /** The largest move of one step, as a share of the previous close. */
    private static final double STEP_MOVE = 0.004;
    /** The price stays within this share of the previous close, as a daily limit would keep it. */
    private static final double LIMIT = 0.10;
    /** Points kept of each time-share line, the newest. */
    private static final int LINE_POINTS = 240;

    private final Map<String, Security> securities = new LinkedHashMap<>();
    private final Map<String, Security> derived = new LinkedHashMap<>();
    private final Map<String, Security> plates = new LinkedHashMap<>();
    private final LongSupplier clock;
    private final long startMillis;
    private final long stepMillis;

    public QuoteBook(Path table, long stepMillis, LongSupplier clock) throws IOException {
        this.clock = clock;
        this.stepMillis = stepMillis;
        this.startMillis = clock.getAsLong();
        for (String line : Files.readAllLines(table, StandardCharsets.UTF_8)) {
            if (line.isBlank() || line.startsWith("#")) {
                continue;
            }
            String[] cells = line.split(",", -1);
            Security s = new Security(cells[0], cells[1], cells[2], Integer.parseInt(cells[3]),
                    Double.parseDouble(cells[4]),
                    cells[5].isEmpty() ? List.of() : Arrays.asList(cells[5].split(";")));
            s.line.add(new Point(startMillis, s.pclose, 0));
            securities.put(s.id(), s);
        }
        for (Security p : new ArrayList<>(securities.values())) {
            for (Security s : securities.values()) {
                if (s.plates.contains(p.code) || s.plates.contains("ETFCONS_" + p.code)) {
                    p.members.add(s);
                }
            }
            if (!p.members.isEmpty()) {
                plates.put(p.id(), securities.remove(p.id()));
            }
        }
    }

    public synchronized Security find(String id) {
        Security s = securities.getOrDefault(id, plates.get(id));
        return s != null ? s : derived.get(id);
    }

    /**
     * Quotes a derivative of the underlying from now on: pricing gives its price at an underlying
     * price (a negative one once it no longer trades, when it keeps its last price); figures go with
     * its quotes.
     */
    public synchronized Security derive(String market, String code, String name, int type1, Security underlying,
                                        double pclose, DoubleUnaryOperator pricing, Map<String, Object> figures) {
        Security s = new Security(market, code, name, type1, pclose, List.of());
        s.underlying = underlying;
        s.pricing = pricing;
        s.figures = figures;
        Quote u = quote(underlying);
        s.step = underlying.step;
        s.last = Math.max(0, pricing.applyAsDouble(u.now));
        s.high = Math.max(pclose, s.last);
        s.low = Math.min(pclose, s.last);
        s.line.add(new Point(u.time, s.last, 0));
        derived.put(s.id(), s);
        return s;
    }

    /** Marks a security of the table newly listed: its IPO figures go with its quotes and the plate NEW_ALL holds it. */
    public synchronized void list(Security s, Map<String, Object> ipo) {
        s.ipo = ipo;
    }

    public List<Security> all() {
        return new ArrayList<>(securities.values());
    }

    /** The plates of the table (industries, concepts, ETF categories). */
    public List<Security> plates() {
        return new ArrayList<>(plates.values());
    }

    /** The security's quote now: its walk is advanced to the current step first. */
    public synchronized Quote quote(Security s) {
        if (s.underlying != null) {
            return follow(s);
        }
        if (!s.members.isEmpty()) {
            return gather(s);
        }
        long step = Math.max(0, (clock.getAsLong() - startMillis) / stepMillis);
        while (s.step < step) {
            s.step++;
            double move = unit(s.id().hashCode(), s.step) * STEP_MOVE;
            s.offset = Math.max(-LIMIT, Math.min(LIMIT, s.offset + move));
            double price = onGrid(s.market, s.pclose * (1 + s.offset));
            long volume = 100L * (1 + Math.floorMod(mix(s.id().hashCode() * 31L, s.step), 50));
            s.high = Math.max(s.high, price);
            s.low = Math.min(s.low, price);
            s.volume += volume;
            s.amount += volume * price;
            s.line.add(new Point(startMillis + s.step * stepMillis, price, volume));
            if (s.line.size() > LINE_POINTS) {
                s.line.remove(0);
            }
        }
        double now = onGrid(s.market, s.pclose * (1 + s.offset));
        return new Quote(s, now, startMillis + s.step * stepMillis);
    }

    /** A derivative's quote: each step of its underlying's line that it has not followed prices it. */
    private Quote follow(Security s) {
        quote(s.underlying);
        for (Point p : s.underlying.line) {
            long step = (p.time - startMillis) / stepMillis;
            if (step <= s.step) {
                continue;
            }
            double price = onGrid(s.market, s.pricing.applyAsDouble(p.price));
            if (price < 0) {
                break;
            }
            s.step = step;
            s.last = price;
            s.high = Math.max(s.high, price);
            s.low = Math.min(s.low, price);
            s.volume += p.volume;
            s.amount += p.volume * price;
            s.line.add(new Point(p.time, price, p.volume));
            if (s.line.size() > LINE_POINTS) {
                s.line.remove(0);
            }
        }
        return new Quote(s, s.last, startMillis + s.step * stepMillis);
    }

    /** A plate's quote: its previous close moved by the mean change of its members; their volume and amount. */
    private Quote gather(Security p) {
        double roc = 0;
        long volume = 0;
        double amount = 0;
        long time = startMillis;
        for (Security m : p.members) {
            Quote q = quote(m);
            roc += q.roc;
            volume += q.volume;
            amount += q.amount;
            time = Math.max(time, q.time);
        }
        double now = round3(p.pclose * (1 + roc / p.members.size() / 100));
        p.high = Math.max(p.high, now);
        p.low = Math.min(p.low, now);
        if (time > p.line.get(p.line.size() - 1).time) {
            p.line.add(new Point(time, now, volume - p.volume));
            if (p.line.size() > LINE_POINTS) {
                p.line.remove(0);
            }
        }
        p.volume = volume;
        p.amount = amount;
        return new Quote(p, now, time);
    }

    /** The security's time-share line up to now, oldest first. */
    public synchronized List<Point> line(Security s) {
        quote(s);
        return new ArrayList<>(s.line);
    }

    /** A number in [-1, 1) fixed by the seed and the step. */
    static double unit(long seed, long step) {
        return Math.floorMod(mix(seed, step), 2001) / 1000.0 - 1.0;
    }

    static long mix(long seed, long step) {
        long x = seed * 0x9E3779B97F4A7C15L + step * 0xC2B2AE3D27D4EB4FL;
        x ^= x >>> 31;
        x *= 0xBF58476D1CE4E5B9L;
        return x ^ (x >>> 29);
    }

    /** A price on its market's tick grid, as the exchange prints it. */
    static double onGrid(String market, double v) {
        double tick = QuoteHandlers.tick(market, v);
        return round3(Math.round(v / tick) * tick);
    }

    static double round3(double v) {
        return Math.round(v * 1000) / 1000.0;
    }

    public static final class Security {
        public final String market;
        public final String code;
        public final String name;
        public final int type1;
        public final double pclose;
        public final List<String> plates;
        long step;
        double offset;
        double high;
        double low;
        long volume;
        double amount;
        final List<Point> line = new ArrayList<>();
        Security underlying;
        DoubleUnaryOperator pricing;
        Map<String, Object> figures;
        Map<String, Object> ipo;
        double last;
        final List<Security> members = new ArrayList<>();

        Security(String market, String code, String name, int type1, double pclose, List<String> plates) {
            this.market = market;
            this.code = code;
            this.name = name;
            this.type1 = type1;
            this.pclose = pclose;
            this.plates = plates;
            this.high = pclose;
            this.low = pclose;
        }

        public String id() {
            return market + code;
        }

        /** The security a derivative is written on; null for the table's securities. */
        public Security underlying() {
            return underlying;
        }

        /** A plate's members; empty for the others. */
        public List<Security> members() {
            return members;
        }

        /** A derivative's figures that go with its quotes. */
        public Map<String, Object> figures() {
            return figures;
        }

        /** A newly listed stock's IPO figures (issue price, listing day, first-day and grey-market changes, lots); else null. */
        public Map<String, Object> ipo() {
            return ipo;
        }
    }

    /** One point of a time-share line: time (ms), price and the volume of its step. */
    public static final class Point {
        public final long time;
        public final double price;
        public final long volume;

        Point(long time, double price, long volume) {
            this.time = time;
            this.price = price;
            this.volume = volume;
        }
    }

    /** One snapshot: the day opened at the previous close. */
    public static final class Quote {
        public final Security security;
        public final double now;
        public final double open;
        public final double high;
        public final double low;
        public final double change;
        public final double roc;
        public final long volume;
        public final double amount;
        public final long time;

        Quote(Security s, double now, long time) {
            this.security = s;
            this.now = now;
            this.open = s.pclose;
            this.high = s.high;
            this.low = s.low;
            this.change = round3(now - s.pclose);
            this.roc = Math.round((now - s.pclose) / s.pclose * 10000) / 100.0;
            this.volume = s.volume;
            this.amount = Math.round(s.amount);
            this.time = time;
        }
    }
}
