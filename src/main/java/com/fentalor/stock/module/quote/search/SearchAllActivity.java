/*
 * Runs a search over all result kinds each time the search field's text changes to something
 * non-empty, and lists the answer in titled sections. An answer is shown only if the field still
 * holds the keyword it was asked for. Stock rows are first marked with whether they are in the
 * watchlist. A star tap adds or removes the stock in watchlist group 0 and redraws the list; a row
 * tap opens a stock's detail or a news item.
 */
package com.fentalor.stock.module.quote.search;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.fentalor.stock.R;
import com.fentalor.stock.module.web.InfoDetailActivity;
import com.fentalor.stock.module.quote.search.adpter.SearchResultAdapter;
import com.fentalor.stock.module.quote.search.api.SearchLoader;
import com.fentalor.stock.module.quote.search.api.SearchResponse;
import com.fentalor.stock.module.quote.search.bean.SearchItemTitle;
import com.fentalor.stock.module.quote.stockquote.StockDetailActivity;
import com.fentalor.stock.views.SimpleTextWatcher;
import com.fentalor.stock.views.recycler.inject.IViewInjector;
import com.yx.basic.common.SingleManager;
import com.yx.basic.common.rx.NextObserver;
import com.yx.basic.model.http.engine.base.BaseResponse;
import com.yx.quote.domainmodel.model.Stock;

import java.util.ArrayList;
import java.util.List;

import model.SearchFooter;
import model.SearchItemData;
import model.SpaceItem;

/**
 * The search opened from the tab title bars: over all markets, with no pick mode and no group; its
 * results come from the search over everything, in titled sections (stocks, strategies, news).
 */
public class SearchAllActivity extends SearchActivity implements SearchResultAdapter.Listener {
    /**
     * One loader serves the activity's whole life, and each keystroke starts a new request through
     * it.
     */
    private final SearchLoader loader = new SearchLoader();
    private SearchResultAdapter resultAdapter;
    private EditText input;

    public static void start(Context context) {
        Intent intent = new Intent(context, SearchAllActivity.class);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void initBaseView() {
        super.initBaseView();
        resultAdapter = new SearchResultAdapter(this);
        ((RecyclerView) findViewById(R.id.recycler_view)).setAdapter(resultAdapter);
        input = findViewById(R.id.search_key_et);
        input.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
                // An empty field starts no search here.
                if (!TextUtils.isEmpty(text)) {
                    searchAll(text.toString());
                }
            }
        });
    }

    private void searchAll(String keyword) {
        // bindToLifecycle ends the subscription together with the activity, so an answer that
        // arrives after it closes is not delivered.
        loader.search(keyword).compose(bindToLifecycle()).subscribe(new NextObserver<BaseResponse<SearchResponse>>() {
            @Override
            public void onNext(BaseResponse<SearchResponse> response) {
                // an answer to an older keyword is dropped
                if (response.isSuccess() && response.getData() != null && keyword.equals(input.getText().toString())) {
                    showSections(keyword, response.getData());
                }
            }
        });
    }

    private void showSections(String keyword, SearchResponse data) {
        // Marks each stock with its current watchlist membership so its star shows the right
        // state. A missing stock list is skipped.
        if (data.symbol != null) {
            for (SearchResponse.SymbolBean symbol : data.symbol) {
                symbol.isOpt = SingleManager.getOptStockManager().isOptStock(Stock.newStock(symbol.market, symbol.symbol));
            }
        }
        List<Object> rows = new ArrayList<>();
        // Sections come in a fixed order: stocks, then strategies, then news. The other lists of
        // the answer are not shown here. For example, two stocks, no strategies and one news item
        // give seven rows: title, stock, stock, spacer, title, news, footer.
        addSection(rows, R.string.search_section_stocks, "symbol", data.symbol);
        addSection(rows, R.string.search_section_strategies, "strategy", data.strategy);
        addSection(rows, R.string.search_section_news, "news", data.news);
        // The footer is added only below at least one section, so an answer with no results leaves
        // an empty list.
        if (!rows.isEmpty()) {
            rows.add(new SearchFooter());
        }
        resultAdapter.setSearchKeyword(keyword);
        resultAdapter.updateData(rows);
        // the stock search beneath may have answered first, over the sections of an older keyword
        if (rows.isEmpty()) {
            stateLayout.showEmptyView();
        } else {
            stateLayout.showSuccessView();
        }
    }

    private void addSection(List<Object> rows, int title, String type, List<?> items) {
        if (items == null || items.isEmpty()) {
            return;
        }
        // A spacer goes between sections, never before the first one.
        if (!rows.isEmpty()) {
            rows.add(new SpaceItem());
        }
        // more is false, so section titles never show an arrow to a full list.
        rows.add(new SearchItemTitle(getString(title), type, false));
        rows.addAll(items);
    }

    @Override
    public void onLike(boolean isLike, SearchItemData data) {
        if (data instanceof SearchResponse.SymbolBean) {
            SearchResponse.SymbolBean symbol = (SearchResponse.SymbolBean) data;
            Stock stock = Stock.newStock(symbol.market, symbol.symbol, symbol.name);
            if (isLike) {
                // isLike is the star's current state. A liked stock is removed from group 0, and
                // any other stock is added to it.
                SingleManager.getOptStockManager().removeStock(0, stock);
            } else {
                SingleManager.getOptStockManager().addStock(0, stock);
            }
            // Flips the flag in place and redraws every row, since the row's position is not known
            // here.
            symbol.isOpt = !isLike;
            resultAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onItemClick(SearchItemData data, IViewInjector injector) {
        if (data instanceof SearchResponse.SymbolBean) {
            SearchResponse.SymbolBean symbol = (SearchResponse.SymbolBean) data;
            StockDetailActivity.startActivity(this, symbol.market, symbol.symbol);
        } else if (data instanceof SearchResponse.NewsBean) {
            // Taps on other result kinds, such as strategies, do nothing.
            InfoDetailActivity.start(this, "", 1, ((SearchResponse.NewsBean) data).news_id, null);
        }
    }
}
