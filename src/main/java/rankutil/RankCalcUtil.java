package rankutil;

import com.fentalor.stock.R;
import com.fentalor.stock.bean.market.AllStockItem;
import com.fentalor.stock.utils.ResUtils;
import com.yx.quote.domainmodel.model.quote.data.QuoteData;

import java.util.Locale;

import formatter.QuoteFormatter;

/**
 * The rank types of the whole-market grid: what a row shows for each and how the quote server
 * sorts by it. A rank type is the server's sort type.
 */
public final class RankCalcUtil {
    public static final int ROC = 1;
    public static final int PRICE = 2;
    public static final int CHANGE = 3;
    public static final int VOLUME = 4;
    public static final int AMOUNT = 5;
    public static final int AMPLITUDE = 6;
    public static final int HIGH = 7;
    public static final int LOW = 8;

    private RankCalcUtil() {
    }

    public static int getSortType(int rankType) {
        return rankType;
    }

    /** The row's value of the rank type. */
    public static String getIndexText(AllStockItem item, int rankType) {
        QuoteData data = item.quoteInfo.getQuote_data();
        if (data == null) {
            return "--";
        }
        switch (rankType) {
            case PRICE:
                return item.price;
            case CHANGE:
                return QuoteFormatter.formatChange(item.quoteInfo);
            case VOLUME:
                return String.valueOf(data.getVolume());
            case AMOUNT:
                return String.format(Locale.US, "%.0f", data.getAmount());
            case AMPLITUDE:
                return String.format(Locale.US, "%.2f%%", (data.getHigh() - data.getLow()) / data.getPclose() * 100);
            case HIGH:
                return String.format(Locale.US, "%.3f", data.getHigh());
            case LOW:
                return String.format(Locale.US, "%.3f", data.getLow());
            default:
                return item.change;
        }
    }

    /** Changes and prices take the row's rise or fall colour; the other values are plain. */
    public static int getIndexColor(AllStockItem item, int rankType) {
        switch (rankType) {
            case ROC:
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
