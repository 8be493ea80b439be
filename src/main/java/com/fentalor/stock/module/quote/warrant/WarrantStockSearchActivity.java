/*
 * Runs a search screen for stock codes: typing queries a quote stream after a 500 ms delay, and an
 * empty box shows a search history stored as JSON in shared preferences. Results and history share
 * one adapter, with a history-mode flag and a keyword the adapter keeps. Picking a row or pressing
 * search with a single result moves it to the front of the history. Then it either opens
 * WarrantActivity, returns the code and market to the caller, or rejects codes missing from a list
 * of valid assets loaded in onStart. The views must be bound in initBaseView before any text
 * change, result or history call touches them.
 */
package com.fentalor.stock.module.quote.warrant;

import android.annotation.SuppressLint;
import android.app.Activity;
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
import com.fentalor.stock.module.quote.api.MarketLoader;
import com.fentalor.stock.module.quote.api.bean.AssetQuote;
import com.fentalor.stock.module.quote.api.response.AssetListResponse;
import com.fentalor.stock.module.quote.warrant.adapter.WarrantSearchAdapter;
import com.fentalor.stock.utils.tip.Tip;
import com.fentalor.stock.utils.ResUtils;
import com.fentalor.stock.views.SimpleTextWatcher;
import com.yx.basic.base.BaseActivity;
import com.yx.basic.common.SingleManager;
import com.yx.basic.model.http.engine.base.BaseResponse;
import com.yx.basic.model.quote.QuoteModelHelper;
import com.yx.basic.utils.Check;
import com.yx.basic.utils.SharedPrefsUtils;
import com.yx.basic.utils.log.YXLog;
import com.yx.quote.domainmodel.manager.QuoteManager;
import com.yx.quote.domainmodel.model.Stock;
import com.yx.quote.domainmodel.stream.StocksStream;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.disposables.Disposable;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * 查询窝轮股
 */
public class WarrantStockSearchActivity extends BaseActivity {


    /**
     * Holds only the code, market and name of a history entry as public fields, so Gson can write
     * and read the list under historyKey; loadHistory turns each one back into a Stock.
     */
    public static class SavedStock {

        public String code;
        public String market;
        public String name;

        public SavedStock(String code, String market, String name) {
            this.code = code;
            this.market = market;
            this.name = name;
        }
    }

    private TextView emptyText;
    private View emptyView;

    private RecyclerView recyclerView;
    private WarrantSearchAdapter adapter;
    private EditText searchEdit;
    private ImageView clearIcon;
    private TextView searchAllText;
    private TextView historyHeader;
    private ImageView trashIcon;

    private Disposable searchDisposable;

    /**
     * Shared-preferences key under which the history list is stored as a JSON array of SavedStock.
     */
    private final String historyKey = "key_warrant_search_2";
    private List<Stock> historyList = new ArrayList<>();
    private List<Stock> resultList = new ArrayList<>();
    /**
     * Market-plus-symbol ids of the valid assets; stays empty until loadValidAssets succeeds, and
     * while empty returnResult does not check the selection against it.
     */
    private HashSet<String> availableIds = new HashSet<>();
    /**
     * 0 returns the selection to the caller; 1 and 2 open WarrantActivity instead and change the
     * label of the "all" button.
     */
    private int searchType;
    /**
     * Never reassigned here, so every search is limited to this market and it is the market passed
     * back in every result.
     */
    private String market = "hk";
    private String derivativeType;
    private boolean showAll = false;

    /**
     * These extra keys must match the ones read in getBundleData.
     */
    public static void start(Activity activity, int searchType, boolean showAll, String market, int requestCode) {
        // The market argument is stored under "DerivativeType", so getBundleData reads it back
        // into derivativeType.
        Intent intent = new Intent(activity, WarrantStockSearchActivity.class);
        intent.putExtra("key_search_type", searchType);
        intent.putExtra("DerivativeType", market);
        intent.putExtra("key_show_all", showAll);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_warrant_search;
    }

    @Override
    protected void getBundleData() {
        super.getBundleData();
        String derivativeType = getIntent().getStringExtra("DerivativeType");
        // Only overwritten when the extra is present; otherwise derivativeType stays null and
        // onStart skips the valid-asset query.
        if (derivativeType != null) {
            this.derivativeType = derivativeType;
        }

        searchType = getIntent().getIntExtra("key_search_type", 0);

        showAll = getIntent().getBooleanExtra("key_show_all", false);

    }

    @Override
    protected void initBaseView() {
        // History must be loaded before the showHistory call at the end of this method, which
        // renders it.
        loadHistory();

        emptyView = findViewById(R.id.search_empty);
        emptyText = findViewById(R.id.tv_empty);
        recyclerView = findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new WarrantSearchAdapter(this);
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener((position, data) -> onItemSelected(position, (Stock) data));
        adapter.setOnDeleteListener(this::removeHistory);
        historyHeader = findViewById(R.id.history_header_tv);
        clearIcon = findViewById(R.id.search_clear_iv);
        clearIcon.setVisibility(View.GONE);
        clearIcon.setOnClickListener(this::clearSearchText);

        searchAllText = findViewById(R.id.search_all_tv);
        searchAllText.setVisibility(showAll ? View.VISIBLE : View.GONE);
        if (searchType == 2) {
            searchAllText.setText(getString(R.string.all_inline_warrant));
        } else if (searchType == 1) {
            searchAllText.setText(getString(R.string.check_all_warrant));
        } else {
            searchAllText.setText(R.string.all);
            searchAllText.setTextSize(16);
        }

        searchAllText.setOnClickListener(this::onAllClicked);

        findViewById(R.id.search_cancel_tv).setOnClickListener(this::onCancelClick);
        trashIcon = findViewById(R.id.trash_can_iv);
        trashIcon.setOnClickListener(this::onTrashClick);

        searchEdit = findViewById(R.id.search_key_et);
        searchEdit.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any non-empty text triggers a search, while an empty box switches back to
                // history and the trash icon.
                if (!TextUtils.isEmpty(s)) {
                    clearIcon.setVisibility(View.VISIBLE);
                    trashIcon.setVisibility(View.GONE);
                    search(s.toString());
                } else {
                    clearIcon.setVisibility(View.INVISIBLE);
                    trashIcon.setVisibility(View.VISIBLE);
                    showHistory();
                }
            }
        });
        searchEdit.requestFocus();
        searchEdit.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        searchEdit.setOnEditorActionListener(this::onEditorAction);
        showHistory();
    }

    @Override
    public void onStart() {
        super.onStart();

        // Retried on each start until a successful, non-empty response fills the set, because
        // failed or empty responses are filtered out and leave it empty.
        if (availableIds.isEmpty() && derivativeType != null) {
            loadValidAssets();
        }
    }

    @Override
    public void onDestroy() {
        // Drops any pending delayed search so its callback cannot update views after the activity
        // is destroyed.
        if (searchDisposable != null && !searchDisposable.isDisposed()) {
            searchDisposable.dispose();
        }
        super.onDestroy();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            // Hides the keyboard only when the touch lands outside both the focused view and the
            // clear icon, so tapping the clear icon keeps the keyboard open; with no focused view,
            // isShouldHideInput returns false and nothing happens.
            if (isShouldHideInput(v, ev) && isShouldHideInput(clearIcon, ev)) {
                hideKeyboard(v);
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected boolean isShouldHideInput(View v, MotionEvent event) {
        if (v != null) {
            int[] leftTop = {0, 0};
            v.getLocationInWindow(leftTop);
            int left = leftTop[0],
                    top = leftTop[1],
                    bottom = top + v.getHeight(),
                    right = left + v.getWidth();
            // Strict bounds mean edge pixels count as outside: a view at left 10 with width 100
            // spans 10 to 110, so x 50 is inside (returns false) and x 110 is outside (returns
            // true).
            return !(event.getX() > left && event.getX() < right
                    && event.getY() > top && event.getY() < bottom);
        }

        return false;
    }

    private void clearSearchText(View view) {
        searchEdit.setText(null);
    }

    private void onCancelClick(View view) {
        finish();
    }

    private void onAllClicked(View view) {
        returnResult(null);
    }

    private boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // The search key selects an item only when exactly one result is shown; with zero or
        // several it just hides the keyboard, and the action is consumed either way.
        if (EditorInfo.IME_ACTION_SEARCH == actionId) {
            if (resultList.size() == 1) {
                addToHistory(resultList.get(0));
                returnResult(resultList.get(0));
            }
            hideKeyboard(searchEdit);
            return true;
        }
        return false;
    }

    @SuppressLint("CheckResult")
    private void loadValidAssets() {
        new MarketLoader()
                .queryAssetList(derivativeType, 1, 1)
                .compose(bindToLifecycle())
                .filter(WarrantStockSearchActivity::isAssetResponseValid)
                .subscribe(this::onValidAssetsLoaded, Throwable::printStackTrace);
    }

    private static boolean isAssetResponseValid(BaseResponse<AssetListResponse> response) {
        // Rejects unsuccessful responses and empty lists, so onValidAssetsLoaded never clears the
        // set in favour of nothing.
        return response.isSuccess() && Check.isNotEmpty(response.getData().getList());
    }

    private void onValidAssetsLoaded(BaseResponse<AssetListResponse> response) {
        availableIds.clear();
        List<AssetQuote> list = response.getData().getList();
        for (AssetQuote stock : list) {
            // Ids are built as the market string followed by the symbol, which is the form
            // returnResult compares with Stock.getId().
            availableIds.add("" + stock.getMarket() + stock.getSymbol());
        }
    }

    private void search(String keyword) {
        // Skips keywords that no longer match the box contents.
        if (!TextUtils.equals(keyword, searchEdit.getText().toString())) {
            return;
        }
        // The adapter keyword is what onSearchResult compares each response with, so it must be
        // set before the request.
        adapter.setKeyword(keyword);
        // Disposing the previous request inside its 500 ms delay means fast typing sends only the
        // last keyword.
        if (searchDisposable != null && !searchDisposable.isDisposed()) {
            searchDisposable.dispose();
        }
        StocksStream stream = QuoteManager.buildStocksStream(
                keyword, 0, 50, !TextUtils.isEmpty(market) ? new String[]{market} : null,
                null, new int[]{1, 6, 2});
        searchDisposable = QuoteModelHelper.getQuoteManager()
                .requestStream(stream)
                .delaySubscription(500, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .filter(this::hasInputText)
                .subscribe(this::onSearchResult, this::onSearchError);
    }

    /**
     * Drops results that arrive after the box has been cleared, so history is not replaced by
     * stale results.
     */
    private boolean hasInputText(StocksStream stream) {
        return !TextUtils.isEmpty(searchEdit.getText().toString().trim());
    }

    private void onSearchResult(StocksStream stream) {
        if (stream.isSuccessed()) {
            // 防止接口慢，导致用户输入快，出现的串台情况
            if (stream.getKeyword().equals(adapter.getKeyword())) {
                // 结果不为空
                if (null != stream.getStocks()) {
                    showResults(stream.getStocks());
                } else {
                    showResults(null);
                }
            }
        } else {
            showResults(null);
            // A failure always empties the list, but the network toast is skipped when there is no
            // error object or its code is 806000.
            if (stream.getError() != null && stream.getError().getErrorCode() != 806000) {
                Tip.showShortToastById(R.string.network_error_try_again);
            }
        }
    }

    private void onSearchError(Throwable error) {
        YXLog.e(TAG, error);
        Tip.showShortToastById(R.string.network_error_try_again);
    }

    private void showResults(List<Stock> list) {
        // resultList is the same instance handed to the adapter, so it is cleared and refilled
        // rather than replaced; a null list shows as empty.
        resultList.clear();
        historyHeader.setText(R.string.search_result);
        if (null != list) {
            resultList.addAll(list);
        }
        adapter.setHistoryMode(false);
        adapter.setDataList(resultList);
        if (adapter.getItemCount() == 0) {
            showEmptyMessage(getString(R.string.search_empty));
        } else {
            showList();
        }
    }

    private void showList() {
        emptyView.setVisibility(View.GONE);
        recyclerView.setVisibility(View.VISIBLE);
    }

    private void showHistory() {
        historyHeader.setText(R.string.search_history);
        adapter.setKeyword(null);
        adapter.setHistoryMode(true);
        adapter.setDataList(historyList);
        if (adapter.getItemCount() == 0) {
            showEmptyMessage(getString(R.string.search_history_empty));
            trashIcon.setVisibility(View.GONE);
        } else {
            trashIcon.setVisibility(View.VISIBLE);
            showList();
        }
    }

    private void showEmptyMessage(String msg) {
        emptyView.setVisibility(View.VISIBLE);
        emptyText.setText(msg);
        recyclerView.setVisibility(View.GONE);
    }

    private void loadHistory() {
        try {
            Type type = new TypeToken<List<SavedStock>>() {
            }.getType();
            // Gson returns null for the empty-string default, so a first run leaves history empty;
            // malformed JSON goes to the catch and is only logged.
            List<SavedStock> list = SingleManager.getGson().fromJson(
                    SharedPrefsUtils.getTools().getString(historyKey, ""), type);
            if (list != null) {
                for (SavedStock saved : list) {
                    historyList.add(Stock.newStock(saved.market, saved.code, saved.name));
                }
            }
        } catch (Exception e) {
            YXLog.e(TAG, e);
        }
    }

    private void removeHistory(Stock stock) {
        // List.remove matches by equals on Stock, then the list is redrawn and saved.
        historyList.remove(stock);
        showHistory();
        persistHistoryAsync();
    }

    private void addToHistory(Stock stock) {
        Stock exists = null;
        // Matching is by id, so selecting a stock already in history moves it to the front instead
        // of adding a duplicate; the history has no size limit.
        for (Stock s : historyList) {
            if (TextUtils.equals(s.getId(), stock.getId())) {
                exists = s;
                break;
            }
        }
        if (null != exists) {
            historyList.remove(exists);
        }
        historyList.add(0, stock);
        persistHistoryAsync();
    }

    private void onTrashClick(View view) {
        historyList.clear();
        showHistory();
        persistHistoryAsync();
        Tip.showErrorToastById(R.string.warrants_remove);
    }

    private void persistHistoryAsync() {
        // The snapshot is built on the calling thread so the background write works on its own
        // copy rather than on historyList while it may change.
        ArrayList<SavedStock> list = new ArrayList<>();
        for (Stock stock : historyList) {
            list.add(new SavedStock(stock.getCode(), stock.getMarket(), stock.getName()));
        }
        SingleManager.getThreadPool().executeInSingle(() -> persistHistory(list));
    }

    private void persistHistory(ArrayList<SavedStock> list) {
        SharedPrefsUtils.getTools().saveString(historyKey,
                SingleManager.getGson().toJson(list));
    }

    private void onItemSelected(int position, Stock data) {
        addToHistory(data);
        returnResult(data);
    }

    private void returnResult(Stock data) {
        // For types 1 and 2 the activity stays open after launching WarrantActivity; a null code
        // is passed when the "all" button was used.
        if (searchType != 0) {
            WarrantActivity.launch(this, data != null ? data.getCode() : null, market, null, 0, 4, false, false);
        } else if (data != null && !availableIds.isEmpty() && !availableIds.contains(data.getId())) {
            String sType = ResUtils.getTopString(derivativeType.equals(
                    "cbbc") ? R.string.cbbc : R.string.warrant);
            Tip.showErrorMessage(ResUtils.getTopFormattedString(R.string.tips_no_fund_cbbc_data, sType));
        } else {
            // Type 0 with an allowed or "all" selection returns RESULT_OK with a null symbol for
            // "all", then closes.
            Intent intent = new Intent();
            intent.putExtra("key_market", market);
            intent.putExtra("key_symbol", data != null ? data.getCode() : null);
            setResult(RESULT_OK, intent);
            finish();
        }
    }

}
