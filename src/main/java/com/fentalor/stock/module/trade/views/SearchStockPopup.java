/*
 * Shows a full-width, focusable search popup over an Activity, where typing a keyword queries
 * quote data for stocks in the given markets and types and lists the matches. Each text change
 * disposes the pending request held in searchDisposable and starts a new one delayed by 500 ms,
 * and replies for an older keyword are dropped. The stocks list is shared with SearchAdapter and
 * refilled on each result. Tapping a row or checking the all box notifies the Activity when it
 * implements OnCommonCallback, posts a StockEvent on the Rx bus and closes the popup; dismissal
 * restores window alpha and cancels any search.
 */
package com.fentalor.stock.module.trade.views;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fentalor.stock.R;
import com.fentalor.stock.module.quote.search.adpter.SearchAdapter;
import com.fentalor.stock.utils.DensityUtil;
import com.fentalor.stock.utils.LoginChecker;
import com.fentalor.stock.utils.ResUtils;
import com.fentalor.stock.utils.tip.Tip;
import com.fentalor.stock.views.SimpleTextWatcher;
import com.fentalor.stock.views.state.StateLayout;
import com.yx.basic.common.SingleManager;
import com.yx.basic.common.callback.OnCommonCallback;
import com.yx.basic.common.rx.SingleNextObserver;
import com.yx.basic.model.quote.QuoteModelHelper;
import com.yx.quote.domainmodel.manager.QuoteManager;
import com.yx.quote.domainmodel.model.Stock;
import com.yx.quote.domainmodel.stream.StocksStream;

import event.StockEvent;
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class SearchStockPopup extends PopupWindow {
    private Context context;

    /**
     * Backing list handed to SearchAdapter. It is cleared and refilled in place so the adapter
     * sees each result.
     */
    private List stocks = new ArrayList();
    private RecyclerView recyclerView;

    private LinearLayout statusContainer;
    public CheckBox checkAll;
    /**
     * Handle of the current delayed search. It is replaced on each subscribe and disposed on new
     * input, cleared text or dismissal.
     */
    private Disposable searchDisposable;
    private SearchAdapter adapter;
    private String[] markets;
    private int[] types;
    private View contentView;
    private EditText searchEditText;
    private ImageView clearButton;
    private StateLayout stateLayout;

    /**
     * context must be an Activity, since it is cast for the dim flag and for the callbacks.
     */
    public SearchStockPopup(Stock stock, Context context, boolean isOption, String[] markets, int[] types) {
        this.markets = markets;
        this.types = types;
        this.context = context;
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        contentView = inflater.inflate(R.layout.layout_pop_order_stock, null);
        statusContainer = contentView.findViewById(R.id.status_container_layout);

        checkAll = contentView.findViewById(R.id.checkbox_all);
        // A null stock starts with all checked. This runs before initViews attaches the checkbox
        // listener, so it posts no event and does not dismiss.
        if (stock == null) {
            checkAll.setChecked(true);
        }

        if (isOption) {
            checkAll.setText(ResUtils.getTopString(R.string.option_type_all));
        } else {
            checkAll.setText(ResUtils.getTopString(R.string.all_stock));
        }

        setContentView(contentView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);

        Activity activity = (Activity)context;
        
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        initViews(activity);
    }

    @Override
    public void setSoftInputMode(int mode) {
        super.setSoftInputMode(mode);
    }

    /**
     * toggleSoftInput switches the keyboard state rather than only showing it.
     */
    public void focusSearchInput() {
        searchEditText.requestFocus();
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(0,InputMethodManager.SHOW_FORCED);
    }

    private void initViews(Activity activity) {
        // Touches that reach the content root without being consumed by a child close the popup.
        contentView.setOnTouchListener((v, event) -> onRootTouch(activity, v, event));
        setOnDismissListener(() -> {
            restoreWindowAlpha(activity);
            disposeSearch();
        });

        contentView.findViewById(R.id.search_cancel_tv).setOnClickListener(this::onCancelClicked);

        clearButton = contentView.findViewById(R.id.search_clear_iv);
        clearButton.setOnClickListener(this::onClearClicked);

        searchEditText = contentView.findViewById(R.id.search_key_et);
        searchEditText.requestFocus();
        searchEditText.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Unchecking all here has no side effect, since onCheckAllChanged acts only on a
                // check. Clearing the text cancels the pending search but leaves the last results
                // on screen.
                if (!TextUtils.isEmpty(s)) {
                    clearButton.setVisibility(View.VISIBLE);
                    checkAll.setChecked(false);
                    searchStocks(s.toString());
                } else {
                    clearButton.setVisibility(View.INVISIBLE);
                    disposeSearch();
                }
            }
        });

        searchEditText.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        // Returns false so the search key gets its default handling; searches run from text
        // changes, not from the action key.
        searchEditText.setOnEditorActionListener(SearchStockPopup::onEditorAction);

        stateLayout = contentView.findViewById(R.id.layout_state);
        // Starts on the content view; updateResultList switches to the empty view when a result
        // has no rows.
        stateLayout.showSuccessView();


        TextView emptyTextView = stateLayout.getEmptyTextView();
        emptyTextView.setText(R.string.search_empty);

        ResUtils.setTopDrawableSized(context, emptyTextView, R.drawable.ic_search_empty,
                DensityUtil.dp2px(120.0f),DensityUtil.dp2px(130.0f));

        recyclerView = contentView.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        adapter = new SearchAdapter(context, stocks, null);
        // a pick for the filter, so no watchlist star
        adapter.setSearchType(1);
        recyclerView.setAdapter(adapter);

        // onStockSelected takes the stock from stocks at pos rather than using the passed item.
        adapter.setOnItemClickListener((pos, item) -> onStockSelected(activity, pos, item));



        checkAll.setOnCheckedChangeListener((buttonView, isChecked) ->
                onCheckAllChanged(activity, buttonView, isChecked));


        recyclerView.setOnTouchListener(this::onResultListTouch);
    }

    /**
     * Puts window alpha back to 1 after the popup closes.
     */
    private static void restoreWindowAlpha(Activity activity) {
        WindowManager.LayoutParams params = activity.getWindow().getAttributes();
        params.alpha = 1f;
        activity.getWindow().setAttributes(params);
    }

    private static boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        return false;
    }

    private void searchStocks(String key) {
        // Runs only while key still equals the box's text, so a call for text that has since
        // changed does nothing.
        if (TextUtils.equals(key, searchEditText.getText().toString())) {
            // The keyword is set on the adapter before the request so handleResult can compare
            // replies with it.
            adapter.setKeyword(key);
            // Cancels the previous delayed request before the new one subscribes.
            disposeSearch();
            StocksStream stream = QuoteManager.buildStocksStream(
                    key, 0, 50, markets, null, types);
            // delaySubscription waits 500 ms before subscribing upstream, and a newer keystroke
            // can dispose it during that wait. observeOn moves result handling to the main thread,
            // where the list and views are updated.
            QuoteModelHelper.getQuoteManager().requestStream(stream)
                    .delaySubscription(500L, TimeUnit.MILLISECONDS)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new SingleNextObserver<StocksStream>() {
                        @Override
                        public void onError(Throwable e) {
                            super.onError(e);
                            // An error only shows a toast; the list keeps its previous rows.
                            Tip.showShortToastById(R.string.network_error_try_again);
                        }

                        @Override
                        public void onSubscribe(Disposable d) {
                            super.onSubscribe(d);
                            searchDisposable = d;
                        }

                        @Override
                        public void onSuccess(StocksStream stocksStream) {
                            handleResult(stocksStream);
                        }

                        public void handleResult(StocksStream stocksStream) {
                            super.onSuccess(stocksStream);
                            if (stocksStream.isSuccessed()) {
                                // A result is shown only if its keyword matches the adapter's
                                // current keyword, so a late reply for an older key is dropped
                                // and shows no stale rows. A failed stream clears the list.
                                if (!stocksStream.getKeyword().equals(adapter.getKeyword())) return;
                                if (stocksStream.getStocks() != null) {
                                    updateResultList(stocksStream.getStocks());
                                } else {
                                    updateResultList(null);
                                }
                            } else {
                                updateResultList(null);
                            }
                        }
                    });
        }
    }

    /**
     * Both null and an empty list end in the empty view, and the result tip becomes visible either
     * way.
     */
    private void updateResultList(List result) {
        stocks.clear();
        if (result != null) {
            stocks.addAll(result);
        }

        contentView.findViewById(R.id.tv_search_result_tip)
                .setVisibility(View.VISIBLE);
        adapter.notifyDataSetChanged();
        if(adapter.getItemCount() == 0){

            stateLayout.showEmptyView();
        }else{

            stateLayout.showSuccessView();
        }
    }

    /**
     * Only a check acts. The Activity callback and the bus event both carry null to mean all
     * stocks, then the popup closes.
     */
    private void onCheckAllChanged(Activity activity, CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            if(activity instanceof OnCommonCallback){

                ((OnCommonCallback)activity).onCalled(null);
            }
            SingleManager.getRxBus().post(new StockEvent(null));
            dismiss();
        }

    }

    private void onStockSelected(Activity activity, int pos, Stock stock) {
        // When LoginChecker.check() fails, nothing is reported but the popup still closes; an
        // empty list returns early and leaves it open.
        if (LoginChecker.check()) {
            if (stocks.isEmpty()) {
                return;
            }

            stock = (Stock) stocks.get(pos);

            if(activity instanceof OnCommonCallback){

                ((OnCommonCallback)activity).onCalled(stock);
            }

            SingleManager.getRxBus().post(new StockEvent(stock));
        }

        dismiss();
    }

    private void onCancelClicked(View view) {
        dismiss();
    }

    private void disposeSearch() {
        if (searchDisposable != null && !searchDisposable.isDisposed()) {
            searchDisposable.dispose();
        }
    }

    private void onClearClicked(View view) {
        searchEditText.setText(null);
    }

    private boolean onRootTouch(Activity activity, View v, MotionEvent event) {
        // Consumes every touch on the root. On release it closes the popup and sets alpha to 1,
        // which the dismiss listener also does.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            dismiss();
            Window window = activity.getWindow();
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.alpha = 1f;
            window.setAttributes(lp);
        }
        return true;
    }

    /**
     * Hides the keyboard on any touch of the results and returns false so scrolling and row clicks
     * still go through.
     */
    private boolean onResultListTouch(View v, MotionEvent event) {
        InputMethodManager im = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        im.hideSoftInputFromWindow(searchEditText.getWindowToken(), 0);
        return false;
    }


    /**
     * Sizes the list container to fill from the bottom of refView to the screen bottom: a 2000 px
     * screen, refView top 300 and height 120 give 2000 - 300 - 120 = 1580 px.
     */
    public void adjustContainerHeight(Context context, View refView){
        int[] location = new int[2];
        refView.getLocationOnScreen(location);
        LinearLayout containLayout = contentView.findViewById(R.id.contain_layout);
        ViewGroup.LayoutParams params = containLayout.getLayoutParams();
        params.height = DensityUtil.getScreenHeight(context)
                -location[1]-
                refView.getHeight();

        containLayout.setLayoutParams(params);
    }

    /**
     * Returns the inflated layout that was set as the popup's content.
     */
    public View getRootView(){
        return contentView;
    }
}
