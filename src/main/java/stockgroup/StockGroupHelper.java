package stockgroup;

import android.app.Activity;
import android.widget.Toast;

import com.fentalor.stock.R;
import com.yx.quote.domainmodel.model.Stock;

/**
 * Tells the user that a stock went into or out of the watchlist.
 */
public class StockGroupHelper {
    private final Activity activity;

    /** The second argument is not read. */
    public StockGroupHelper(Activity activity, Object unused) {
        this.activity = activity;
    }

    public void onStockAdded(String groupName, Stock stock) {
        Toast.makeText(activity, activity.getString(R.string.stock_added_to, stock.getName(), groupName),
                Toast.LENGTH_SHORT).show();
    }

    public void onStockRemoved() {
    }
}
