/*
 * Turns a rank type into what a rank row shows: getIndexText reads the row's StockItem and its
 * QuoteData and formats the one value the type names, getIndexColor picks the colour that value is
 * drawn in, and getName looks up the grid's label. The int constants are the numbers that the
 * screens and the quote server both use, and the three arrays list the types each list offers as
 * columns. Every method is static and keeps no state, so calls can come in any order.
 */
package rankutil;

import com.fentalor.stock.R;
import com.fentalor.stock.bean.market.StockItem;
import com.fentalor.stock.utils.ResUtils;
import com.yx.basic.utils.DateUtil;
import com.yx.quote.domainmodel.model.quote.data.QuoteData;

import java.util.Locale;

import formatter.QuoteFormatter;

/**
 * The rank types of the whole-market grid and the rank lists' columns: what a row shows for each
 * and how the quote server sorts by it. A rank type is the server's sort type.
 */
public final class RankCalcUtil {
    /**
     * The values are the server's own sort type numbers and are not consecutive, so they must not
     * be renumbered; getName also indexes its label array by value minus one, so ROC (1) takes the
     * array's first label.
     */
    public static final int ROC = 1;
    public static final int PRICE = 2;
    public static final int CHANGE = 3;
    public static final int VOLUME = 4;
    public static final int AMOUNT = 5;
    public static final int AMPLITUDE = 6;
    public static final int HIGH = 7;
    public static final int LOW = 8;
    public static final int NET_INFLOW = 10;
    public static final int CHANGE_20DAY = 11;
    public static final int PCLOSE = 12;
    public static final int VOLUME_RATIO = 14;
    public static final int AVG_PRICE = 15;
    public static final int LAST_VOLUME = 16;
    public static final int CHANGE_5DAY = 20;
    public static final int HIGH_52WEEK = 21;
    public static final int LISTED_ROC = 22;
    public static final int FIRST_DAY_ROC = 23;
    public static final int LISTED_DATE = 24;
    public static final int TOTAL_ROC = 25;
    public static final int WINNING_RATE = 26;
    public static final int ISSUE_PRICE = 27;
    public static final int WINNING_LOTS = 28;
    public static final int GREY_ROC = 29;
    public static final int CHANGE_60DAY = 40;
    public static final int LOW_52WEEK = 61;
    public static final int CHANGE_5MIN = 62;
    /** The rank lists' columns by the sort type each sends (RankByRocFragment.mapSortType, StockRankListLandActivity). */
    public static final int[] COLUMNS = {PRICE, ROC, VOLUME, PCLOSE, AVG_PRICE, AMOUNT, CHANGE_5MIN, LAST_VOLUME,
            NET_INFLOW, CHANGE_5DAY, VOLUME_RATIO, CHANGE_20DAY, HIGH_52WEEK, LOW_52WEEK, CHANGE_60DAY};
    /** The columns of a plate's constituents (StockRankListLandActivity.applyConstituentSortIndex). */
    public static final int[] CONSTITUENT_COLUMNS = {PRICE, ROC, PCLOSE, NET_INFLOW, VOLUME, AMOUNT, VOLUME_RATIO,
            CHANGE_5DAY, CHANGE_20DAY, HIGH_52WEEK};
    /** The newly listed stocks' columns (ListedFragment.onStateChanged). */
    public static final int[] LISTED_COLUMNS = {LISTED_ROC, FIRST_DAY_ROC, PRICE, ISSUE_PRICE, LISTED_DATE, TOTAL_ROC,
            WINNING_RATE, GREY_ROC, WINNING_LOTS};

    private RankCalcUtil() {
    }

    /**
     * Hands the rank type back unchanged, so a rank type of 20 is sent as sort type 20.
     */
    public static int getSortType(int rankType) {
        return rankType;
    }

    /** The row's value of the rank type. */
    public static String getIndexText(StockItem item, int rankType) {
        // The quote data is read before the switch, so with no data every type, PRICE included,
        // shows "--".
        QuoteData data = item.quoteInfo.getQuote_data();
        if (data == null) {
            return "--";
        }
        // ROC and LISTED_ROC have no case and fall to default, which shows the row's own change
        // text; so does any type not listed.
        switch (rankType) {
            case PRICE:
                // PRICE and CHANGE take text that is already formatted (the row's price field,
                // QuoteFormatter) rather than a raw number.
                return item.price;
            case CHANGE:
                return QuoteFormatter.formatChange(item.quoteInfo);
            case VOLUME:
                return String.valueOf(data.getVolume());
            case AMOUNT:
                // Locale.US keeps the decimal point a dot whatever the device language; "%.0f"
                // rounds to a whole number, so 1234.6 shows "1235".
                return String.format(Locale.US, "%.0f", data.getAmount());
            case AMPLITUDE:
                // Amplitude is the day's range over the previous close, in percent: high 10.5, low
                // 9.8 and close 10 give 0.7 / 10 * 100, shown as "7.00%".
                return String.format(Locale.US, "%.2f%%", (data.getHigh() - data.getLow()) / data.getPclose() * 100);
            case HIGH:
                return String.format(Locale.US, "%.3f", data.getHigh());
            case LOW:
                return String.format(Locale.US, "%.3f", data.getLow());
            case NET_INFLOW:
                return String.format(Locale.US, "%.0f", data.getNetInflow());
            case CHANGE_20DAY:
                // The period changes are printed as they come with a percent sign added, not
                // multiplied by 100: 3.456 shows "3.46%".
                return String.format(Locale.US, "%.2f%%", data.getChange20Day());
            case PCLOSE:
                return String.format(Locale.US, "%.3f", data.getPclose());
            case VOLUME_RATIO:
                return String.format(Locale.US, "%.2f", data.getVolumeRatio());
            case AVG_PRICE:
                return String.format(Locale.US, "%.3f", data.getAvgPrice());
            case LAST_VOLUME:
                return String.valueOf(data.getLastVolume());
            case CHANGE_5DAY:
                return String.format(Locale.US, "%.2f%%", data.getChange5Day());
            case HIGH_52WEEK:
                return String.format(Locale.US, "%.3f", data.getHigh52Week());
            case CHANGE_60DAY:
                return String.format(Locale.US, "%.2f%%", data.getChange60Day());
            case LOW_52WEEK:
                return String.format(Locale.US, "%.3f", data.getLow52Week());
            case CHANGE_5MIN:
                return String.format(Locale.US, "%.2f%%", data.getChange5Min());
            case FIRST_DAY_ROC:
                return String.format(Locale.US, "%.2f%%", data.getFirstDayRoc());
            case LISTED_DATE:
                // The listing date comes as a number, is turned into its decimal text and is
                // handed to DateUtil for display.
                return DateUtil.formatDateStringYmd(String.valueOf(data.getListDate()));
            case TOTAL_ROC:
                return String.format(Locale.US, "%.2f%%", data.getTotalRoc());
            case WINNING_RATE:
                return String.format(Locale.US, "%.2f%%", data.getWinningRate());
            case ISSUE_PRICE:
                return String.format(Locale.US, "%.3f", data.getIssuePrice());
            case WINNING_LOTS:
                return String.valueOf(data.getWinningLots());
            case GREY_ROC:
                return String.format(Locale.US, "%.2f%%", data.getGreyRoc());
            default:
                return item.change;
        }
    }

    /** Changes and prices take the row's rise or fall colour; the other values are plain. */
    public static int getIndexColor(StockItem item, int rankType) {
        // Rise and fall values use the row's colour; every other type, including unknown ones,
        // uses the flat colour.
        switch (rankType) {
            case ROC:
            case LISTED_ROC:
            case PRICE:
            case CHANGE:
                return item.color;
            default:
                return ResUtils.getTopColor(R.color.flat);
        }
    }

    /** The grid's label of a rank type. */
    public static String getName(int rankType) {
        return ResUtils.getTopStringArray(R.array.market_rank_types)[rankType - 1];
    }
}
