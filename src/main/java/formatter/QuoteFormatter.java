package formatter;

import com.fentalor.stock.R;
import com.fentalor.stock.module.quote.warrant.api.bean.WarrantStock;
import androidx.core.content.ContextCompat;

import com.yx.basic.base.BaseApplication;
import com.yx.basic.utils.Utils;
import com.yx.basic.common.SingleManager;
import com.yx.quote.domainmodel.model.Stock;
import com.yx.quote.domainmodel.model.quote.QuoteInfo;
import com.yx.quote.domainmodel.model.quote.data.PositionQuoteData;
import com.yx.quote.domainmodel.model.quote.data.QuoteData;
import com.yx.quote.domainmodel.model.quote.data.SectorData;
import com.yx.quote.domainmodel.model.quote.data.secu.StockData;
import com.yx.quote.domainmodel.model.secu.SecuID;

import java.util.Locale;

/**
 * Texts of quote values. Prices show 3 decimals in Hong Kong and 2 elsewhere; changes carry
 * their sign; a missing quote shows "--".
 */
public final class QuoteFormatter {
    private static final String NONE = "--";

    private QuoteFormatter() {
    }

    public static String formatPrice(QuoteInfo info) {
        QuoteData data = dataOf(info);
        return data == null ? NONE : String.format(Locale.US, "%." + decimals(info) + "f", data.getNow());
    }

    public static String formatChange(QuoteInfo info) {
        QuoteData data = dataOf(info);
        return data == null ? NONE : String.format(Locale.US, "%+." + decimals(info) + "f", data.getChange());
    }

    /** The change in percent of the previous close, e.g. "+1.23%". */
    public static String formatChangeRate(QuoteInfo info) {
        QuoteData data = dataOf(info);
        return data == null ? NONE : String.format(Locale.US, "%+.2f%%", data.getRoc());
    }

    public static String formatRoc(QuoteInfo info) {
        return formatChangeRate(info);
    }

    /** A count or amount with thousands separators and the decimals it has. */
    public static String formatAmount(double value) {
        return Utils.addCommaForNumStr(value);
    }

    /** The K-line price adjustment: 0 none, 1 forward, 2 backward. */
    public static String formatAdjustType(int type) {
        int text = type == 0 ? R.string.adjust_none : type == 2 ? R.string.adjust_backward : R.string.adjust_forward;
        return BaseApplication.get().getString(text);
    }

    /** The order book (stall) needs a realtime quote level: above 1 (0 delayed, 1 limited). */
    public static boolean hasStallPermission(int quotePermission) {
        return quotePermission > 1;
    }

    public static boolean isStallEnabled(int quotePermission) {
        return hasStallPermission(quotePermission);
    }

    /** The order book of the quote, or null when it has none. */
    public static PositionQuoteData getPositionQuote(QuoteInfo info) {
        return info.getPosition_quote();
    }

    /**
     * The colour of the quote's change: R.color.rise for a gain and R.color.fall for a loss, the
     * two swapped when the user's line colour setting is 1; R.color.flat without change.
     */
    public static int getRocColor(QuoteInfo info) {
        QuoteData data = dataOf(info);
        return colorOfRoc(data == null ? 0 : data.getRoc());
    }

    /** The colour of a change of that sign, as getRocColor gives it. */
    public static int getColorBySign(double sign) {
        return colorOfRoc(sign);
    }

    private static int colorOfRoc(double roc) {
        int colorId;
        if (roc == 0) {
            colorId = R.color.flat;
        } else if (SingleManager.getUserInfo().getLineColorHk() == 1) {
            colorId = roc > 0 ? R.color.fall : R.color.rise;
        } else {
            colorId = roc > 0 ? R.color.rise : R.color.fall;
        }
        return ContextCompat.getColor(BaseApplication.get(), colorId);
    }

    /** The colour of the quote's price and change, as getRocColor. */
    public static int getPriceColor(QuoteInfo info) {
        return getRocColor(info);
    }

    public static int getChangeColor(QuoteInfo info) {
        return getRocColor(info);
    }

    /** The colour of a signed value (a change, a net flow), by the same rule as getRocColor. */
    public static int getChangeColor(double value) {
        return colorOfRoc(value);
    }

    /** An amount with its unit: "1.23B", "45.60M", "7.80K", else two decimals. */
    public static String formatNumber(double value) {
        double abs = Math.abs(value);
        if (abs >= 1e9) {
            return String.format(Locale.US, "%.2fB", value / 1e9);
        } else if (abs >= 1e6) {
            return String.format(Locale.US, "%.2fM", value / 1e6);
        } else if (abs >= 1e3) {
            return String.format(Locale.US, "%.2fK", value / 1e3);
        }
        return String.format(Locale.US, "%.2f", value);
    }

    /** A size with its unit; below a thousand with at most the given decimals. */
    public static String formatNumber(double value, int decimals) {
        if (Math.abs(value) >= 1e3) {
            return formatNumber(value);
        }
        return java.math.BigDecimal.valueOf(value).setScale(decimals, java.math.RoundingMode.HALF_UP)
                .stripTrailingZeros().toPlainString();
    }

    /** Whether the quote's prices are long enough (over eight characters) to need the smaller text. */
    public static boolean isLargeFont(QuoteInfo info) {
        Double now = info == null ? null : info.lastPrice();
        return now != null && String.format(Locale.US, "%.3f", now).length() > 8;
    }

    /** A net flow with its unit, signed when withSign is set; below a thousand it keeps the given decimals. */
    public static String formatFlow(double value, int decimals, boolean withSign) {
        String text = Math.abs(value) >= 1e3 ? formatNumber(value) : String.format(Locale.US, "%." + decimals + "f", value);
        return withSign && value > 0 ? "+" + text : text;
    }

    /** The leading stock of a plate's quote, or null when the quote carries no plate figures. */
    public static SectorData.LeadingStock getLeadingStock(QuoteInfo info) {
        QuoteData data = dataOf(info);
        return data == null || data.getSectorData() == null ? null : data.getSectorData().getLeadingStock();
    }

    public static String formatLeadingPercent(SectorData.LeadingStock stock) {
        return stock == null ? NONE : String.format(Locale.US, "%+.2f%%", stock.getRoc());
    }

    public static String getLeadingName(SectorData.LeadingStock stock) {
        return stock == null || stock.getName() == null ? NONE : stock.getName();
    }

    /** The colour of the leading stock's change, by the same rule as getRocColor. */
    public static int getLeadingColor(SectorData.LeadingStock stock) {
        return colorOfRoc(stock == null ? 0 : stock.getRoc());
    }

    // A warrant's or CBBC's terms. Its two prices, the strike and a CBBC's call price, bound the
    // band it pays in: the ceiling is the higher one, the floor the lower; a call warrant's strike is
    // its floor and a put's its ceiling. Prices take the decimals of the quote, 3 without one.

    public static String getPriceCeil(QuoteInfo info, WarrantStock warrant) {
        Double price = warrant.callPrice != null ? Double.valueOf(Math.max(warrant.strike, warrant.callPrice))
                : warrant.type == 2 ? Double.valueOf(warrant.strike) : null;
        return termPrice(info, price);
    }

    public static String getPriceFloor(QuoteInfo info, WarrantStock warrant) {
        Double price = warrant.callPrice != null ? Double.valueOf(Math.min(warrant.strike, warrant.callPrice))
                : warrant.type == 1 ? Double.valueOf(warrant.strike) : null;
        return termPrice(info, price);
    }

    private static String termPrice(QuoteInfo info, Double price) {
        int decimals = info == null || info.getStock() == null ? 3 : decimals(info);
        return price == null ? NONE : String.format(Locale.US, "%." + decimals + "f", price);
    }

    public static String getIssuer(WarrantStock warrant) {
        return warrant.issuer == null ? NONE : warrant.issuer;
    }

    /** The conversion ratio: units of the warrant per share of the underlying. */
    public static String getRateExchange(WarrantStock warrant) {
        return formatNumber(warrant.conversionRatio, 2);
    }

    /** The issue size with its unit. */
    public static String getNumPublish(WarrantStock warrant) {
        return formatNumber(warrant.issueSize, 0);
    }

    /** The expiry date. */
    public static String getDateCome(WarrantStock warrant) {
        return formatDay(warrant.expiryDate);
    }

    /** The days left until expiry. */
    public static String getSubplus(WarrantStock warrant) {
        return String.valueOf(warrant.daysLeft);
    }

    /** A derivative's last trading day, from its quote. */
    public static String getDeadline(QuoteInfo info) {
        StockData warrant = warrantOf(info);
        return warrant == null ? NONE : formatDay(warrant.getLast_trade_date());
    }

    /** The name of the stock a derivative's quote is written on. */
    public static String getName(QuoteInfo info) {
        Stock stock = underlyingOf(info);
        return stock == null || stock.getName() == null ? NONE : stock.getName();
    }

    /** The stock a derivative's quote is written on, or null without one. */
    public static SecuID getSecuId(QuoteInfo info) {
        return underlyingOf(info);
    }

    private static Stock underlyingOf(QuoteInfo info) {
        StockData warrant = warrantOf(info);
        QuoteInfo underlying = warrant == null ? null : warrant.getRelative_stock_data();
        return underlying == null ? null : underlying.getStock();
    }

    public static String getStockCode(QuoteInfo info) {
        return info == null || info.getStock() == null ? NONE : info.getStock().getCode();
    }

    public static String getStockName(QuoteInfo info) {
        return info == null || info.getStock() == null || info.getStock().getName() == null
                ? NONE : info.getStock().getName();
    }

    private static StockData warrantOf(QuoteInfo info) {
        QuoteData data = dataOf(info);
        return data == null ? null : data.getWarrantData();
    }

    /** A day given as yyyyMMdd, shown as yyyy-MM-dd. */
    private static String formatDay(int day) {
        return day <= 0 ? NONE : String.format(Locale.US, "%04d-%02d-%02d", day / 10000, day / 100 % 100, day % 100);
    }

    private static QuoteData dataOf(QuoteInfo info) {
        return info == null ? null : info.getQuote_data();
    }

    private static int decimals(QuoteInfo info) {
        return info.getStock() != null && info.getStock().isHKStock() ? 3 : 2;
    }
}
