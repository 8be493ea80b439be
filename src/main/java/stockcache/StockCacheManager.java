/*
 * Stores the search history as one Gson JSON list in the private "stock_cache" preferences, read
 * and written whole through the single shared instance.
 */
package stockcache;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.yx.basic.base.BaseApplication;
import com.yx.quote.domainmodel.model.Stock;

import java.util.ArrayList;
import java.util.List;

/**
 * The stocks the user searched, newest first, kept in the app's preferences.
 */
public final class StockCacheManager {
    private static final String PREFS = "stock_cache";
    private static final String KEY_HISTORY = "history_stocks";
    private static final StockCacheManager INSTANCE = new StockCacheManager();

    private final Gson gson = new Gson();

    private StockCacheManager() {
    }

    public static StockCacheManager getInstance() {
        return INSTANCE;
    }

    public List<Stock> getHistoryStocks() {
        // Null when nothing has been saved yet.
        String json = prefs().getString(KEY_HISTORY, null);
        List<Stock> stocks = json == null ? null
                : gson.fromJson(json, new TypeToken<List<Stock>>() { }.getType());
        // Gives an empty list instead of null.
        return stocks == null ? new ArrayList<>() : stocks;
    }

    public void saveHistoryStocks(List<Stock> stocks) {
        // Replaces the whole stored list, in the caller's order; apply writes it in the
        // background.
        prefs().edit().putString(KEY_HISTORY, gson.toJson(stocks)).apply();
    }

    private SharedPreferences prefs() {
        // Looked up on each call through the application context.
        return BaseApplication.get().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
