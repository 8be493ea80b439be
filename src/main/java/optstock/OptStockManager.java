package optstock;

import com.fentalor.stock.module.trade.api.TradeLoader;
import com.fentalor.stock.module.trade.api.response.AssetsResponse;
import com.fentalor.stock.module.trade.api.response.HoldInfo;
import com.yx.basic.common.HttpDomainPath;
import com.yx.basic.common.SingleManager;
import com.yx.basic.common.UserManager;
import com.yx.basic.model.http.engine.HttpEngine;
import com.yx.basic.model.http.engine.base.BaseResponse;
import com.yx.basic.model.optstock.OnQuoteReceivedListener;
import com.yx.basic.model.optstock.OptListAction;
import com.yx.basic.model.optstock.OptGroup;
import com.yx.basic.model.quote.QuoteModelHelper;
import com.yx.basic.utils.SharedPrefsUtils;
import com.yx.quote.domainmodel.manager.QuoteManager;
import com.yx.quote.domainmodel.model.Stock;
import com.yx.quote.domainmodel.model.quote.QuoteInfo;
import com.yx.quote.domainmodel.stream.RealtimeStream;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import events.OptQuoteEvent;
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.subjects.PublishSubject;
import io.reactivex.rxjava3.subjects.Subject;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;

/**
 * The watchlist: the current user's groups of stocks, kept on the server, their quotes and the
 * list's sort. Group 0 holds every stock. A signed-out user's watchlist lives only here.
 */
public class OptStockManager {
    /**
     * Hears changes of the list's display mode and sort.
     */
    public interface OptStockListener {
        void onListModeChanged(int mode);

        void onSortChanged(int sortType, int sortOrder, int sortKey);
    }

    interface Api {
        @GET("optstock/api/get-groups")
        Observable<BaseResponse<List<OptGroup>>> getGroups();

        @POST("optstock/api/add-stock")
        Observable<BaseResponse<List<OptGroup>>> addStock(@Body Map<String, Object> body);

        @POST("optstock/api/remove-stock")
        Observable<BaseResponse<List<OptGroup>>> removeStock(@Body Map<String, Object> body);

        @POST("optstock/api/reset-stocks")
        Observable<BaseResponse<List<OptGroup>>> resetStocks(@Body Map<String, Object> body);

        @POST("optstock/api/add-group")
        Observable<BaseResponse<List<OptGroup>>> addGroup(@Body Map<String, Object> body);

        @POST("optstock/api/rename-group")
        Observable<BaseResponse<List<OptGroup>>> renameGroup(@Body Map<String, Object> body);

        @POST("optstock/api/remove-group")
        Observable<BaseResponse<List<OptGroup>>> removeGroup(@Body Map<String, Object> body);

        @POST("optstock/api/sort-groups")
        Observable<BaseResponse<List<OptGroup>>> sortGroups(@Body Map<String, Object> body);
    }

    /** The held stocks' group: filled from the trade account, not kept with the watchlist. */
    public static final int HOLD_GROUP = 4;

    private static OptStockManager instance;
    /** The user's own groups take the ids from 11 to this one. */
    private static final int MAX_GROUP_ID = 20;

    /** Stocks of each group by group id, in their order. */
    private final Map<Integer, List<Stock>> groups = new LinkedHashMap<>();
    /** Names of the groups by group id; a signed-out user's group 0 has none. */
    private final Map<Integer, String> groupNames = new HashMap<>();
    private final List<OnQuoteReceivedListener> quoteListeners = new CopyOnWriteArrayList<>();
    private final List<OptStockListener> listeners = new CopyOnWriteArrayList<>();
    private final Map<String, QuoteInfo> quotes = new ConcurrentHashMap<>();
    /** Requests to the server, sent one after another. */
    private final Subject<Observable<BaseResponse<List<OptGroup>>>> requests =
            PublishSubject.<Observable<BaseResponse<List<OptGroup>>>>create().toSerialized();
    private final MutableLiveData<List<Stock>> stocksIconResult = new MutableLiveData<>();
    private Disposable quoteWatch;
    private List<Stock> holdings = new ArrayList<>();
    private OnQuoteReceivedListener holdListener;
    private Disposable holdWatch;
    private int sortType;
    private int sortOrder;
    private int sortKey;

    private OptStockManager() {
        groups.put(0, new ArrayList<>());
        // Each answer holds the whole watchlist, so requests go one at a time and the last answer
        // is the newest; each answer is posted to the main thread on its own, so one that never
        // runs there holds back none of the later ones.
        requests.concatMap(request -> request.onErrorResumeNext(e -> Observable.empty()))
                .subscribe(response -> AndroidSchedulers.mainThread().scheduleDirect(() -> apply(response)));
        // Each user has their own watchlist, read again when the user changes.
        SingleManager.getRxBus().toObservable(UserManager.UserChangeEvent.class).subscribe(event -> {
            refreshStocks();
            refreshHoldingFromNet();
        });
        refreshStocks();
    }

    public static synchronized OptStockManager getInstance() {
        if (instance == null) {
            instance = new OptStockManager();
        }
        return instance;
    }

    private static Api api() {
        return HttpEngine.create(HttpDomainPath.getHzDomainUrl(), Api.class);
    }

    /**
     * A copy of the group's stocks in their order; empty for a group that does not exist.
     */
    public synchronized List<Stock> getStocks(int groupId) {
        List<Stock> stocks = groupId == HOLD_GROUP ? holdings : groups.get(groupId);
        return stocks == null ? new ArrayList<>() : new ArrayList<>(stocks);
    }

    /**
     * Reads the user's groups from the server; a signed-out user's watchlist starts empty.
     */
    public void refreshStocks() {
        if (!SingleManager.getUserInfo().isLogin()) {
            synchronized (this) {
                groups.clear();
                groupNames.clear();
                groups.put(0, new ArrayList<>());
            }
            onStocksChanged();
            return;
        }
        send(api().getGroups());
    }

    /** Whether the stock is in the watchlist (group 0 holds every watched stock). */
    public synchronized boolean isOptStock(Stock stock) {
        List<Stock> all = groups.get(0);
        return all != null && all.contains(stock);
    }

    /**
     * Puts the stock first in the group, and in group 0.
     */
    public void addStock(int groupId, Stock stock) {
        synchronized (this) {
            for (int id : groupId == 0 ? new int[]{0} : new int[]{groupId, 0}) {
                List<Stock> stocks = groups.get(id);
                if (stocks != null && !stocks.contains(stock)) {
                    stocks.add(0, stock);
                }
            }
        }
        onStocksChanged();
        if (SingleManager.getUserInfo().isLogin()) {
            Map<String, Object> body = new HashMap<>();
            body.put("group_id", groupId);
            body.put("stock_id", stock.getId());
            send(api().addStock(body));
        }
    }

    /**
     * Takes the stock out of the group; out of a system group (below 11) it leaves every group.
     */
    public void removeStock(int groupId, Stock stock) {
        synchronized (this) {
            for (Map.Entry<Integer, List<Stock>> group : groups.entrySet()) {
                if (groupId < 11 || group.getKey() == groupId) {
                    group.getValue().remove(stock);
                }
            }
        }
        onStocksChanged();
        if (SingleManager.getUserInfo().isLogin()) {
            Map<String, Object> body = new HashMap<>();
            body.put("group_id", groupId);
            body.put("stock_id", stock.getId());
            send(api().removeStock(body));
        }
    }

    /**
     * Keeps the group's stocks in the given order.
     */
    public void resetStocks(int groupId, List<Stock> stocks) {
        List<String> ids = new ArrayList<>();
        synchronized (this) {
            groups.put(groupId, new ArrayList<>(stocks));
        }
        for (Stock stock : stocks) {
            ids.add(stock.getId());
        }
        onStocksChanged();
        if (SingleManager.getUserInfo().isLogin()) {
            Map<String, Object> body = new HashMap<>();
            body.put("group_id", groupId);
            body.put("stock_ids", ids);
            send(api().resetStocks(body));
        }
    }

    private void send(Observable<BaseResponse<List<OptGroup>>> request) {
        requests.onNext(request);
    }

    private void apply(BaseResponse<List<OptGroup>> response) {
        if (response.isSuccess() && response.getData() != null && SingleManager.getUserInfo().isLogin()) {
            synchronized (this) {
                groups.clear();
                groupNames.clear();
                for (OptGroup group : response.getData()) {
                    groups.put(group.getId(), new ArrayList<>(group.getStocks()));
                    groupNames.put(group.getId(), group.getName());
                }
            }
            onStocksChanged();
        }
    }

    private void onStocksChanged() {
        SingleManager.getRxBus().post(new OptQuoteEvent());
        if (!quoteListeners.isEmpty()) {
            watchQuotes();
        }
    }

    /**
     * Listeners hear the watchlist's quotes, polled while at least one listens.
     */
    public void registerOptListener(OnQuoteReceivedListener listener) {
        if (!quoteListeners.contains(listener)) {
            quoteListeners.add(listener);
        }
        watchQuotes();
    }

    public void unRegisterOptListener(OnQuoteReceivedListener listener) {
        quoteListeners.remove(listener);
        if (quoteListeners.isEmpty() && quoteWatch != null) {
            quoteWatch.dispose();
            quoteWatch = null;
        }
    }

    private void watchQuotes() {
        if (quoteWatch != null) {
            quoteWatch.dispose();
            quoteWatch = null;
        }
        List<Stock> stocks = getStocks(0);
        if (stocks.isEmpty()) {
            return;
        }
        quoteWatch = QuoteModelHelper.getQuoteManager()
                .beginWatchStream(QuoteManager.buildRealtimeStream(stocks, 1, 0))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::deliver, e -> {
                });
    }

    /**
     * Asks the quotes of every watched stock once. The server has no push, so the flag selects
     * nothing.
     */
    public void startOptQuote(boolean push) {
        List<Stock> stocks = getStocks(0);
        if (stocks.isEmpty()) {
            return;
        }
        QuoteModelHelper.getQuoteManager()
                .requestStream(QuoteManager.buildRealtimeStream(stocks, 1, 0))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::deliver, e -> {
                });
    }

    /**
     * The stock's latest quote heard by the watchlist, or null.
     */
    public QuoteInfo getQuote(String stockId) {
        return quotes.get(stockId);
    }

    private void deliver(RealtimeStream stream) {
        if (stream.getInfos() != null) {
            for (QuoteInfo info : stream.getInfos()) {
                quotes.put(info.getStock().getId(), info);
            }
        }
        for (OnQuoteReceivedListener listener : quoteListeners) {
            listener.onQuoteReceived(stream);
        }
    }

    /**
     * The listener hears the held stocks' quotes, polled while it is set; the holdings are read
     * from the trade account first. The server has no push, so the flag selects nothing.
     */
    public void setHoldListener(OnQuoteReceivedListener listener, boolean push) {
        holdListener = listener;
        refreshHoldingFromNet();
    }

    public void clearHoldListener() {
        holdListener = null;
        watchHoldings();
    }

    /**
     * Reads the stocks that the user's trade account holds; without a trade account there are none.
     */
    public void refreshHoldingFromNet() {
        if (!SingleManager.getUserInfo().isLogin()) {
            setHoldings(new ArrayList<>());
            return;
        }
        // built inside the stream, so a failure to make the request ends here as an error
        Observable.defer(() -> TradeLoader.get().getAssets(null)).subscribe(response -> {
            List<Stock> held = new ArrayList<>();
            if (response.isSuccess() && response.getData() != null && response.getData().getHoldAssetRespVOS() != null) {
                for (AssetsResponse.HoldAssetRespVO card : response.getData().getHoldAssetRespVOS()) {
                    if (card.getHoldInfos() != null) {
                        for (HoldInfo hold : card.getHoldInfos()) {
                            held.add(Stock.newStock(hold.getStockMarket(), hold.getSymbol(), hold.getSymbolName()));
                        }
                    }
                }
            }
            setHoldings(held);
        }, e -> setHoldings(new ArrayList<>()));
    }

    private void setHoldings(List<Stock> held) {
        synchronized (this) {
            holdings = held;
        }
        SingleManager.getRxBus().post(new OptQuoteEvent());
        watchHoldings();
    }

    private void watchHoldings() {
        if (holdWatch != null) {
            holdWatch.dispose();
            holdWatch = null;
        }
        List<Stock> stocks = getStocks(HOLD_GROUP);
        if (holdListener == null || stocks.isEmpty()) {
            return;
        }
        holdWatch = QuoteModelHelper.getQuoteManager()
                .beginWatchStream(QuoteManager.buildRealtimeStream(stocks, 1, 0))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(stream -> {
                    if (stream.getInfos() != null) {
                        for (QuoteInfo info : stream.getInfos()) {
                            quotes.put(info.getStock().getId(), info);
                        }
                    }
                    if (holdListener != null) {
                        holdListener.onQuoteReceived(stream);
                    }
                }, e -> {
                });
    }

    /**
     * Smart sort groups the list by market.
     */
    public boolean isSmartSort() {
        return SharedPrefsUtils.getTools().getBoolean("opt_smart_sort", false);
    }

    public void setSmartSort(boolean smartSort) {
        SharedPrefsUtils.getTools().saveBoolean("opt_smart_sort", smartSort);
    }

    /**
     * Keeps the list mode and tells the listeners.
     */
    public void setListMode(int mode) {
        SharedPrefsUtils.getTools().saveInteger(OptListAction.KEY_LIST_MODE, mode);
        for (OptStockListener listener : listeners) {
            listener.onListModeChanged(mode);
        }
    }

    public int getSortType() {
        return sortType;
    }

    public int getSortOrder() {
        return sortOrder;
    }

    public int getSortKey() {
        return sortKey;
    }

    public void updateSort(int sortType, int sortOrder, int sortKey) {
        this.sortType = sortType;
        this.sortOrder = sortOrder;
        this.sortKey = sortKey;
        for (OptStockListener listener : listeners) {
            listener.onSortChanged(sortType, sortOrder, sortKey);
        }
    }

    public void updateSortKey(int sortKey) {
        updateSort(sortType, sortOrder, sortKey);
    }

    public void addListener(OptStockListener listener) {
        listeners.add(listener);
    }

    public void removeListener(OptStockListener listener) {
        listeners.remove(listener);
    }

    /**
     * The stocks whose icons the icon list mode shows, posted by startGetStockIcon.
     */
    public LiveData<List<Stock>> getStocksIconResult() {
        return stocksIconResult;
    }

    /**
     * Hands the watched stocks to the icon list mode; the stock's own data names its icon.
     */
    public void startGetStockIcon() {
        stocksIconResult.postValue(getStocks(0));
    }

    /**
     * Asks the watched stocks' quotes again, after the list has changed.
     */
    public void requestRefresh() {
        startOptQuote(false);
    }

    /**
     * The ids of the user's own groups (from 11 on), in their order.
     */
    public synchronized List<Integer> getCustomGroupIds() {
        List<Integer> ids = new ArrayList<>();
        for (Integer id : groups.keySet()) {
            if (id >= 11) {
                ids.add(id);
            }
        }
        return ids;
    }

    /** The group's own name, as its tab shows it. */
    public synchronized String getGroupName(int groupId) {
        return groupNames.get(groupId);
    }

    /** The groups in their order, each with a copy of its stocks. */
    public synchronized List<OptGroup> getGroupList() {
        List<OptGroup> list = new ArrayList<>();
        for (Map.Entry<Integer, List<Stock>> group : groups.entrySet()) {
            list.add(new OptGroup(group.getKey(), groupNames.get(group.getKey()), new ArrayList<>(group.getValue())));
        }
        return list;
    }

    /** The lowest free id for a new group of the user's own, or -1 when all are taken. */
    public synchronized int getNewGroupId() {
        for (int id = 11; id <= MAX_GROUP_ID; id++) {
            if (!groups.containsKey(id)) {
                return id;
            }
        }
        return -1;
    }

    /** Adds an empty group of the user's own at the end, when an id is free. */
    public void addGroup(String name) {
        int id;
        synchronized (this) {
            id = getNewGroupId();
            if (id == -1) {
                return;
            }
            groups.put(id, new ArrayList<>());
            groupNames.put(id, name);
        }
        onStocksChanged();
        if (SingleManager.getUserInfo().isLogin()) {
            Map<String, Object> body = new HashMap<>();
            body.put("group_id", id);
            body.put("group_name", name);
            send(api().addGroup(body));
        }
    }

    public void setGroupName(int groupId, String name) {
        synchronized (this) {
            if (!groups.containsKey(groupId)) {
                return;
            }
            groupNames.put(groupId, name);
        }
        if (SingleManager.getUserInfo().isLogin()) {
            Map<String, Object> body = new HashMap<>();
            body.put("group_id", groupId);
            body.put("group_name", name);
            send(api().renameGroup(body));
        }
    }

    /** Removes a group of the user's own; its stocks stay in group 0. */
    public void removeGroup(int groupId) {
        synchronized (this) {
            if (groupId < 11 || groups.remove(groupId) == null) {
                return;
            }
            groupNames.remove(groupId);
        }
        onStocksChanged();
        if (SingleManager.getUserInfo().isLogin()) {
            Map<String, Object> body = new HashMap<>();
            body.put("group_id", groupId);
            send(api().removeGroup(body));
        }
    }

    /** Keeps the groups in the given order; groups the list leaves out follow in their order. */
    public void sortGroups(List<OptGroup> order) {
        List<Integer> ids = new ArrayList<>();
        synchronized (this) {
            Map<Integer, List<Stock>> sorted = new LinkedHashMap<>();
            for (OptGroup group : order) {
                List<Stock> stocks = groups.get(group.getId());
                if (stocks != null) {
                    sorted.put(group.getId(), stocks);
                }
            }
            for (Map.Entry<Integer, List<Stock>> group : groups.entrySet()) {
                sorted.putIfAbsent(group.getKey(), group.getValue());
            }
            groups.clear();
            groups.putAll(sorted);
            ids.addAll(groups.keySet());
        }
        if (SingleManager.getUserInfo().isLogin()) {
            Map<String, Object> body = new HashMap<>();
            body.put("group_ids", ids);
            send(api().sortGroups(body));
        }
    }
}
