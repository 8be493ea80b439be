/*
 * Base of the plate rank pages: it reads the plate, market and sort from the intent, builds a
 * pull-to-refresh list backed by a StockRankAdapter, and leaves loading to requestRankList.
 * firstIndex is the shared state. The scroll listener moves it to the window above the first
 * visible row, instance-state saving keeps it across recreation, and both a pull and a window
 * change call requestRankList to load from it.
 */
package com.fentalor.stock.module.quote.market;

import android.os.Bundle;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fentalor.stock.R;
import com.fentalor.stock.bean.market.StockItem;
import com.fentalor.stock.module.quote.market.adapter.StockRankAdapter;
import com.fentalor.stock.module.quote.stockquote.StockDetailActivity;
import com.fentalor.stock.views.TitleBar;
import com.fentalor.stock.views.hvscroll.HvScrollHelper;
import com.fentalor.stock.views.hvscroll.HvScrollListener;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.yx.basic.base.BaseActivity;

import io.reactivex.rxjava3.disposables.Disposable;

import java.util.ArrayList;

/**
 * A rank list of one plate (extras market, platecode, title, industry, SORT_TYPE, SORT_ASC). The
 * subclass loads a window of rows from firstIndex; the window moves in steps of 5 rows as the
 * list scrolls, and a pull reloads it.
 */
public abstract class BaseStockRandListActivity extends BaseActivity {
    /**
     * Window starts are whole multiples of this many rows.
     */
    private static final int WINDOW_STEP = 5;

    protected TitleBar titleBar;
    protected SmartRefreshLayout refreshLayout;
    protected RecyclerView recyclerView;
    protected StockRankAdapter adapter;
    protected ArrayList<StockItem> dataList = new ArrayList<>();
    protected Disposable rankDisposable;
    protected String market;
    /** The plate code. */
    protected String mk;
    protected String industry;
    protected int sortType;
    protected boolean reverseOrder;
    protected int firstIndex;
    protected int total;
    protected boolean useTotalCount = true;
    protected int pageSize = 30;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Read back before super.onCreate, so whatever runs inside it already sees the saved
        // window start instead of 0.
        if (savedInstanceState != null) {
            firstIndex = savedInstanceState.getInt("firstIndex");
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("firstIndex", firstIndex);
    }

    @Override
    protected void getBundleData() {
        market = getIntent().getStringExtra("market");
        mk = getIntent().getStringExtra("platecode");
        industry = getIntent().getStringExtra("industry");
        // Without extras, sortType is 1 and reverseOrder is false.
        sortType = getIntent().getIntExtra("SORT_TYPE", 1);
        reverseOrder = getIntent().getBooleanExtra("SORT_ASC", false);
    }

    @Override
    protected void initBaseView() {
        refreshLayout = findViewById(R.id.refreshLayout);
        // Rows come in by window rather than by load more, and a pull reloads the current window
        // from firstIndex.
        refreshLayout.setEnableLoadMore(false);
        refreshLayout.setOnRefreshListener(layout -> requestRankList());
        recyclerView = findViewById(R.id.recycler_view);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        // market must already be read from the intent here, or the adapter gets null.
        adapter = new StockRankAdapter(this, market);
        adapter.setHvScrollListener(new HvScrollListener() {
            @Override
            public boolean onItemClick(int position) {
                StockItem item = adapter.getItem(position);
                // A position with no row is ignored, yet the tap is still reported as handled.
                if (item != null) {
                    openItem(item);
                }
                return true;
            }

            @Override
            public boolean onItemLongClick(int position) {
                return HvScrollHelper.onItemLongClick(this, position);
            }
        });
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView view, int newState) {
                // Only a settled list moves the window, so no requests are sent while the list is
                // still moving.
                if (newState != RecyclerView.SCROLL_STATE_IDLE) {
                    return;
                }
                // The window starts a step above the first visible row, on a multiple of the step.
                int first = layoutManager.findFirstVisibleItemPosition();
                // First visible 23 gives 18/5*5 = 15; 3 gives -2/5 = 0 under Java's truncating
                // division; -1 on an empty list gives -5, which max lifts to 0 and the first >= 0
                // check then skips.
                int start = Math.max(0, (first - WINDOW_STEP) / WINDOW_STEP * WINDOW_STEP);
                // A start equal to the current one sends no request, so small scrolls inside a
                // window reload nothing.
                if (first >= 0 && start != firstIndex) {
                    firstIndex = start;
                    requestRankList();
                }
            }
        });
    }

    /** A tapped row opens its stock's detail page. */
    protected void openItem(StockItem item) {
        StockDetailActivity.startActivity(this, item.market, item.code);
    }

    /** Loads (and keeps watching) the rows of the window from firstIndex. */
    protected abstract void requestRankList();
}
