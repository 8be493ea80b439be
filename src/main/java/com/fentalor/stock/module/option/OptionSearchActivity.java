/*
 * Lets the user search US stocks for options, pick one, then opens OptionChainActivity and closes
 * itself. The static start first runs checkOptionPermission; if a stock is already held in the
 * static selectedStock, it goes straight to the option chain. On screen, an empty search box shows
 * history stored in SharedPreferences as JSON, and typed text runs a quote-stream search. A 500 ms
 * delayed subscription and keyword checks drop replies for stale input. Picking a result moves it
 * to the front of history, saves it on the thread pool, stores it in selectedStock and opens the
 * chain.
 */
package com.fentalor.stock.module.option;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.reflect.TypeToken;
import com.fentalor.stock.R;
import com.fentalor.stock.module.quote.warrant.adapter.WarrantSearchAdapter;
import com.fentalor.stock.module.user.UsQuoteStatementActivity;
import com.fentalor.stock.module.web.CommonWebViewActivity;
import com.fentalor.stock.utils.LoginChecker2;
import com.fentalor.stock.utils.ResUtils;
import com.fentalor.stock.utils.UserUtil;
import com.fentalor.stock.utils.tip.Tip;
import com.fentalor.stock.views.SimpleTextWatcher;
import com.trello.rxlifecycle4.components.support.RxAppCompatActivity;
import com.yx.basic.base.BaseActivity;
import com.yx.basic.common.HttpDomainPath;
import com.yx.basic.common.SingleManager;
import com.yx.basic.model.quote.QuoteModelHelper;
import com.yx.basic.utils.SharedPrefsUtils;
import com.yx.basic.utils.log.YXLog;
import com.yx.quote.domainmodel.manager.QuoteManager;
import com.yx.quote.domainmodel.model.Stock;
import com.yx.quote.domainmodel.stream.StocksStream;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * 股票搜索
 */
public class OptionSearchActivity extends BaseActivity {

    private RecyclerView recyclerView;
    private WarrantSearchAdapter searchAdapter;
    private EditText searchEditText;
    private View emptyView;
    private TextView tvEmpty;
    private TextView historyHeader;
    //搜索
    private Disposable searchDisposable;
    /**
     * showSearchResults copies each reply into this list, so the adapter always holds the same
     * list instance.
     */
    private final List<Stock> searchResults = new ArrayList<>();
    //历史
    private final String historyKey = "KEY_OPTION_SEARCH";
    /**
     * Kept newest first in memory and written back to preferences after every change.
     */
    private final List<Stock> historyList = new ArrayList<>();
    private ImageView clearIcon;
    private ImageView trashCanIcon;
    private int fromTrade;

    /**
     * Passing null leaves any previously remembered selectedStock in charge of where the user
     * lands.
     */
    public static void startFromTrade(Activity activity, int fromTrade) {
        start(activity, fromTrade, null);
    }

    /**
     * A non-null argument replaces the remembered stock, while null keeps the old one. type
     * travels as the from_trade extra, or goes straight to the chain screen.
     */
    public static void start(Context context, int type, Stock selectedStock) {
        if (!checkOptionPermission(context)) {
            return;
        }
        if (selectedStock != null) {
            OptionSearchActivity.selectedStock = selectedStock;
        }
        if (null == OptionSearchActivity.selectedStock) {
            Intent in = new Intent(context, OptionSearchActivity.class);
            in.putExtra("from_trade", type);
            context.startActivity(in);
        } else {
            OptionChainActivity.start(context, OptionSearchActivity.selectedStock, true, type);
        }
    }


    /**
     * Runs its checks in order, and each failing check opens its own screen or dialog and returns
     * false. The checks are: login, bit 0x2 of the extended status, a LoginChecker2 interception
     * (only for RxAppCompatActivity contexts, where it refreshes quote auth), and a US option
     * quote permission of at least 2. Later branches cast c to Activity.
     */
    public static boolean checkOptionPermission(Context c) {
        if (!SingleManager.getUserInfo().isLogin()) {
            jump.AppJumpHelper.jump(c, "fentaLor-goto://user_login");
            return false;
        }
        // Only bit 0x2 matters: status 6 (binary 110) passes, while status 5 (binary 101) gives 0
        // and opens the statement page.
        if ((SingleManager.getUserInfo().getExtendStatus() & 0x2) != 0x2) {
            UsQuoteStatementActivity.start((Activity) c);
            return false;
        }
        if (c instanceof RxAppCompatActivity) {
            if (LoginChecker2.intercept((Activity) c, hint -> {
                UserUtil.refreshQuoteAuth((Activity) c, true, ((RxAppCompatActivity) c).bindToLifecycle(), null);
                return null;
            })) return false;
        }

        // Permission levels 0 and 1 get the confirm dialog, whose positive button opens the rights
        // web page.
        if (SingleManager.getUserInfo().getUSOQuotePermission() < 2) {
            Tip.showConfirmDialog((Activity) c, "", ResUtils.getTopString(R.string.option_right_tip),
                    ResUtils.getTopString(R.string.option_right_button), () -> openOptionRights(c),
                    ResUtils.getTopString(R.string.cancel), OptionSearchActivity::onCancelTip, false);
            return false;
        }
        return true;
    }

    /**
     * Cancelling only closes the dialog.
     */
    private static void onCancelTip() {
    }

    private static void openOptionRights(Context context) {
        // The market=usoption query is appended after the page's hash path.
        CommonWebViewActivity.start(context, "", HttpDomainPath.buildWebUrl("/transaction/marketing/quotes.html#/index") + "?market=usoption");
    }


    /**
     * Being static, this outlives the activity, so later start calls skip the search screen; start
     * only ever replaces it with a non-null stock.
     */
    public static Stock selectedStock;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_option_search;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onDestroy() {
        // Disposing the pending search keeps its callbacks from touching views after the activity
        // is gone.
        if (searchDisposable != null && !searchDisposable.isDisposed()) {
            searchDisposable.dispose();
        }
        super.onDestroy();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            // The keyboard hides only when the touch is outside both the focused view and the
            // clear icon, so tapping the clear icon keeps it open.
            if (isShouldHideInput(v, ev) && isShouldHideInput(clearIcon, ev)) {
                hideKeyboard(v);
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected boolean isShouldHideInput(View v, MotionEvent event) {
        // The bounds test is strict, so a touch exactly on an edge counts as outside; a null view
        // returns false and never hides the keyboard.
        if (v != null) {
            int[] leftTop = {0, 0};
            //获取输入框当前的location位置
            v.getLocationInWindow(leftTop);
            int left = leftTop[0];
            int top = leftTop[1];
            int bottom = top + v.getHeight();
            int right = left + v.getWidth();
            return !(event.getX() > left && event.getX() < right
                    && event.getY() > top && event.getY() < bottom);
        }
        return false;
    }

    @Override
    protected void getBundleData() {
        super.getBundleData();
        // When the extra is missing, fromTrade defaults to 0.
        fromTrade = getIntent().getIntExtra("from_trade", 0);
    }

    @Override
    protected void initBaseData() {
        super.initBaseData();
    }


    @Override
    @SuppressWarnings({"ConstantConditions", "Convert2Lambda"})
    protected void initBaseView() {
        // History must be loaded before the showHistory call at the end of this method.
        loadHistory();
        emptyView = findViewById(R.id.search_empty);
        tvEmpty = findViewById(R.id.tv_empty);
        recyclerView = findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        searchAdapter = new WarrantSearchAdapter(this);
        recyclerView.setAdapter(searchAdapter);
        searchAdapter.setOnItemClickListener((position, item) -> selectStock(position, (Stock) item));
        searchAdapter.setOnDeleteListener(OptionSearchActivity.this::removeFromHistory);
        historyHeader = findViewById(R.id.history_header_tv);

        clearIcon = findViewById(R.id.search_clear_iv);
        clearIcon.setVisibility(View.GONE);
        clearIcon.setOnClickListener(OptionSearchActivity.this::onClearClick);

        trashCanIcon = findViewById(R.id.trash_can_iv);
        trashCanIcon.setOnClickListener(this::onTrashClick);
        //搜索框
        searchEditText = findViewById(R.id.search_key_et);
        // Every non-empty change triggers a search, and clearing the text switches back to
        // history; the clear icon becomes INVISIBLE here but starts as GONE.
        searchEditText.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (!TextUtils.isEmpty(s)) {
                    getClearIcon().setVisibility(View.VISIBLE);
                    getTrashCanIcon().setVisibility(View.GONE);
                    triggerSearch(s.toString());
                } else {
                    getClearIcon().setVisibility(View.INVISIBLE);
                    getTrashCanIcon().setVisibility(View.VISIBLE);
                    showHistory();
                }
            }
        });
        searchEditText.requestFocus();
        searchEditText.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        searchEditText.setOnEditorActionListener(this::onSearchAction);

        showHistory();
    }

    private ImageView getTrashCanIcon() {
        return trashCanIcon;
    }

    private ImageView getClearIcon() {
        return clearIcon;
    }


    /**
     * Setting the adapter keyword to null makes any late search reply fail the keyword check in
     * onSearchResult, so it cannot overwrite the history list.
     */
    private void showHistory() {
        historyHeader.setText(R.string.search_history);
        searchAdapter.setKeyword(null);
        searchAdapter.setHistoryMode(true);
        searchAdapter.setDataList(historyList);
        // An empty history shows the empty message and hides the trash icon.
        if (searchAdapter.getItemCount() == 0) {
            showEmptyMessage(getString(R.string.search_option_empty));
            trashCanIcon.setVisibility(View.GONE);
        } else {
            trashCanIcon.setVisibility(View.VISIBLE);
            showResultList();
        }
    }

    /**
     * A null list is treated as no results and shows the empty-search message.
     */
    private void showSearchResults(List<Stock> list) {
        searchResults.clear();
        historyHeader.setText(R.string.search_result);
        if (list != null) {
            searchResults.addAll(list);
        }
        searchAdapter.setHistoryMode(false);
        searchAdapter.setDataList(searchResults);
        if (searchAdapter.getItemCount() == 0) {
            showEmptyMessage(getString(R.string.search_empty));
        } else {
            showResultList();
        }
    }

    @SuppressWarnings("Convert2Lambda")
    private void loadHistory() {
        try {
            String cacheStr = SharedPrefsUtils.getTools()
                    .getString(historyKey, "");
            // A null parse result leaves history empty; any exception while reading or parsing is
            // logged and also leaves whatever was added so far.
            List<SearchHistoryItem> cacheList = SingleManager.getGson().fromJson(cacheStr, new TypeToken<List<SearchHistoryItem>>() {
            }.getType());
            if (cacheList != null) {
                for (SearchHistoryItem item : cacheList) {
                    // Null entries, and entries for which Stock.newStock returns null, are
                    // skipped.
                    if (item != null && Stock.newStock(item.market, item.code, item.name) != null) {
                        historyList.add(Stock.newStock(item.market, item.code, item.name));
                    }
                }
            }
        } catch (Exception e) {
            YXLog.e(TAG, e);
        }
    }

    /**
     * 保存，在子线程进行
     */
    private void saveHistoryInBackground() {
        // The snapshot is built on the calling thread, so the background write never iterates the
        // live historyList.
        ArrayList<SearchHistoryItem> itemList = new ArrayList<>();
        for (Stock info : historyList) {
            itemList.add(new SearchHistoryItem(info.getCode(), info.getMarket(), info.getName()));
        }
        SingleManager.getThreadPool().executeInSingle(() -> saveHistory(itemList));
    }

    private void saveHistory(ArrayList<SearchHistoryItem> itemList) {
        SharedPrefsUtils.getTools()
                .saveString(historyKey, SingleManager.getGson().toJson(itemList));
    }

    @SuppressWarnings("unused")
    private void removeFromHistory(Stock item) {
        // The list view and the stored copy are refreshed after every removal.
        historyList.remove(item);
        showHistory();
        saveHistoryInBackground();
    }

    private void addToHistory(Stock info) {
        Stock target = null;
        for (Stock item : historyList) {
            // Duplicates are found by id with a null-safe compare and moved to the front: history
            // [A, B, C] with C picked becomes [C, A, B].
            if (TextUtils.equals(item.getId(), info.getId())) {
                target = item;
                break;
            }
        }
        if (target != null) {
            historyList.remove(target);
        }
        historyList.add(0, info);
        saveHistoryInBackground();
    }

    /**
     * 键盘上的搜索
     */
    private boolean onSearchAction(TextView view, int ime, KeyEvent event) {
        if (EditorInfo.IME_ACTION_SEARCH == ime) {
            // The keyboard's search key opens a stock only when there is exactly one result and
            // the box is not empty; otherwise it just hides the keyboard. Either way, the action
            // is consumed.
            if (searchResults.size() == 1 && !TextUtils.isEmpty(searchEditText.getText())) {
                addToHistory(searchResults.get(0));
                openOptionChain(searchResults.get(0));
            }
            hideKeyboard(searchEditText);
            return true;
        }
        return false;
    }

    /**
     * 点击叉子回到搜索历史
     */
    @SuppressWarnings("unused")
    private void onClearClick(View view) {
        // Clearing the text fires the watcher's empty branch, which shows history again.
        searchEditText.setText(null);
    }

    /**
     * 点击垃圾桶清除历史
     */
    @SuppressWarnings("unused")
    private void onTrashClick(View view) {
        // Clearing refreshes to the empty state, which also hides the trash icon, saves an empty
        // list and shows a toast.
        historyList.clear();
        showHistory();
        saveHistoryInBackground();
        Tip.showErrorToastById(R.string.warrants_remove);
    }

    /**
     * 点击某个结果
     */
    @SuppressWarnings("unused")
    private void selectStock(int position, Stock item) {
        addToHistory(item);
        openOptionChain(item);
    }

    /**
     * 记录所选股票并打开期权链
     */
    @SuppressWarnings("unused")
    private void openOptionChain(Stock info) {
        // Storing the stock statically makes the next start call jump straight to the chain;
        // finish removes the search screen from the back stack.
        OptionSearchActivity.selectedStock = info;
        OptionChainActivity.start(this, info, true, fromTrade);
        finish();
    }

    /**
     * 执行搜索
     */
    @SuppressWarnings({"Convert2Lambda", "CheckResult"})
    private void searchStocks(String keyword) {
        // A keyword that no longer matches the box text is stale and is ignored.
        if (!TextUtils.equals(keyword, searchEditText.getText().toString())) {
            return;
        }

        // The adapter keyword is set before the request so the reply can be matched against it in
        // onSearchResult.
        searchAdapter.setKeyword(keyword);

        // Disposing the previous request together with the 500 ms delayed subscription works as a
        // debounce: typing "AAP" then "AAPL" within 500 ms cancels the first request before it is
        // sent.
        if (searchDisposable != null && !searchDisposable.isDisposed()) {
            searchDisposable.dispose();
        }
        StocksStream requestModel = QuoteManager.buildStocksStream(keyword,
                0, 50, new String[]{"us"}, null,
                null, null, null, 0, null,
                new int[]{103}, null);
        // Replies are handled on the main thread, and the filter drops them if the box has since
        // been emptied.
        searchDisposable = QuoteModelHelper.getQuoteManager()
                .requestStream(requestModel)
                .delaySubscription(500L, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .filter(this::hasKeyword)
                .subscribe(
                        this::onSearchResult,
                        this::onSearchError
                );
    }

    /**
     * 返回结果，是否需要进行UI更新
     */
    private boolean hasKeyword(StocksStream requestModel) {
        // The text is trimmed, so a box holding only spaces counts as empty.
        return !TextUtils.isEmpty(searchEditText.getText().toString().trim());
    }

    /**
     * 返回结果
     */
    private void onSearchResult(StocksStream requestModel) {
        // A failed reply clears the results and shows a toast unless there is no error object or
        // its code is 806000.
        if (requestModel.isSuccessed()) {
            // A response is shown only if its keyword still equals the adapter's; one for an
            // older keyword is dropped.
            if (!requestModel.getKeyword().equals(searchAdapter.getKeyword())) return;
            if (requestModel.getStocks() != null) {
                List<Stock> dataList = requestModel.getStocks();
                showSearchResults(dataList);
            } else {
                showSearchResults(null);
            }
        } else {
            showSearchResults(null);
            if (requestModel.getError() != null && requestModel.getError().getErrorCode() != 806000) {
                Tip.showShortToastById(R.string.network_error_try_again);
            }
        }

    }

    /**
     * 发生错误
     */
    private void onSearchError(Throwable e) {
        // A stream error is logged and shown as a toast; the displayed list is left unchanged.
        YXLog.e(TAG, e);
        Tip.showShortToastById(R.string.network_error_try_again);
    }

    private void triggerSearch(String s) {
        searchStocks(s);
    }

    private void showEmptyMessage(String msg) {
        emptyView.setVisibility(View.VISIBLE);
        tvEmpty.setText(msg);
        recyclerView.setVisibility(View.GONE);
    }

    private void showResultList() {
        emptyView.setVisibility(View.GONE);
        recyclerView.setVisibility(View.VISIBLE);
    }

    /**
     * This is the persisted JSON shape; Gson uses the field names as keys by default, so renaming
     * a field stops saved history from loading.
     */
    public static class SearchHistoryItem {
        public String code;
        public String market;
        public String name;

        public SearchHistoryItem(String code, String market, String name) {
            this.code = code;
            this.market = market;
            this.name = name;
        }
    }

}
