/*
 * Lists all warrants or all cbbcs, picked by the "DerivativeType" extra, and returns the tapped
 * row's market and symbol to the caller as a result. A sortable header chooses the sort column and
 * direction; each change reloads the list through loadStocks, which is also run on every onStart,
 * on pull-to-refresh and on reload from the state layout. A pick made in the search screen comes
 * back through onActivityResult and is passed on to this screen's own caller with the same keys.
 */
package com.fentalor.stock.module.quote.market;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.h6ah4i.android.widget.advrecyclerview.decoration.SimpleListDividerDecorator;
import com.fentalor.stock.R;
import com.fentalor.stock.module.quote.api.MarketLoader;
import com.fentalor.stock.module.quote.api.bean.AssetQuote;
import com.fentalor.stock.module.quote.api.response.AssetListResponse;
import com.fentalor.stock.module.quote.optional.views.LandTitleContainer;
import com.fentalor.stock.module.quote.warrant.WarrantStockSearchActivity;
import com.fentalor.stock.utils.LoginChecker;
import com.fentalor.stock.utils.ResUtils;
import com.fentalor.stock.views.TitleBar;
import com.fentalor.stock.views.recycler.SlimAdapter;
import com.fentalor.stock.views.recycler.SlimInjector;
import com.fentalor.stock.views.recycler.inject.IViewInjector;
import com.fentalor.stock.views.state.StateLayout;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.yx.basic.base.BaseActivity;
import com.yx.basic.model.http.engine.base.BaseResponse;
import com.yx.basic.utils.Utils;

import observer.ResponseObserver;

import io.reactivex.rxjava3.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import kotlin.Unit;

import formatter.QuoteFormatter;

import com.scwang.smart.refresh.layout.api.RefreshLayout;

import com.jakewharton.rxbinding4.view.RxView;

/**
 * show all cbbc or warrant stock list
 */
public class DerivativeStockListActivity extends BaseActivity implements
        LandTitleContainer.ChangeListener {
    private LandTitleContainer filterContainer;
    private RecyclerView recyclerView;
    private SlimAdapter adapter;
    private String derivativeType;
    private StateLayout stateLayout;
    private SmartRefreshLayout refreshLayout;
    private TitleBar titleBar;
    private MarketLoader marketLoader = new MarketLoader();
    private List<AssetQuote> stockList = new ArrayList<>();
    /**
     * This is the sort column sent to the server; onStateChanged sets it to the tapped header
     * index minus one.
     */
    private int filterType = 1;
    /**
     * false requests ascending order (order value 1); true sends 0.
     */
    private boolean isDescending = false;
    private Disposable disposable;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_derivative_stock_layout;
    }

    @Override
    protected void getBundleData() {
        super.getBundleData();
        derivativeType = getIntent().getStringExtra("DerivativeType");
        if (TextUtils.isEmpty(derivativeType)) {
            // Without a type there is nothing to query, so the screen closes at once.
            finish();
        }
    }

    @Override
    protected void initBaseView() {
        super.initBaseView();
        findViewById(R.id.warrant_search_tv).setOnClickListener(this::onSearchClick);
        filterContainer = findViewById(R.id.layout_filter);
        // The first header child cannot be tapped, so it never triggers a sort.
        filterContainer.getChildAt(0).setEnabled(false);
        filterContainer.registerListener();
        filterContainer.setDoubleStatus(true);
        // Child 2 starts ascending (2) to match isDescending = false. Status 1 means descending
        // here and in onStateChanged.
        filterContainer.reSetChildState(2, isDescending ? 1 : 2);
        filterContainer.setChangeListener(this);
        stateLayout = findViewById(R.id.state_layout);
        recyclerView = findViewById(R.id.recycler_view);
        refreshLayout = findViewById(R.id.refresh_layout);
        titleBar = findViewById(R.id.title_bar);

        // Any type other than "cbbc" gets the warrant title.
        if ("cbbc".equals(derivativeType)) {
            titleBar.setTitle(ResUtils.getTopString(R.string.cbbc_list));
        } else {
            titleBar.setTitle(ResUtils.getTopString(R.string.warrant_list));
        }

        refreshLayout.setOnRefreshListener(this::onRefresh);
        stateLayout.setOnReloadListener(this::onReload);


        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.addItemDecoration(new SimpleListDividerDecorator(
                ResUtils.getTopDrawable(R.drawable.line_divider), true));
        adapter = SlimAdapter.create()
                .register(R.layout.derivative_stock_item, AssetQuote.class,
                        new SlimInjector<AssetQuote>() {
                            @Override
                            public void onInject(AssetQuote quote, IViewInjector injector) {
                                injector
                                        .text(R.id.stock_name_tv, quote.getName())
                                        .text(R.id.stock_code_tv,
                                                quote.getSymbol() + "." + quote.getMarket()
                                                        .toUpperCase())
                                        .text(R.id.price_tv, Utils.reBuildNum(quote.getPriceBase(),
                                                quote.getLatestPrice()
                                                        / Math.pow(10, quote.getPriceBase())))
                                        .text(R.id.roc_tv,
                                                Utils.reBuildNumWidthSign(2,
                                                        quote.getPctchng() / 100.0) + "%")
                                        .textColor(R.id.price_tv,
                                                QuoteFormatter.getChangeColor(quote.getPctchng()))
                                        .textColor(R.id.roc_tv,
                                                QuoteFormatter.getChangeColor(quote.getPctchng()));
                                // throttleFirst keeps only the first tap in any 500 ms window, so
                                // a double tap does not send the result twice.
                                RxView.clicks(injector.itemView())
                                        .throttleFirst(500, TimeUnit.MILLISECONDS)
                                        .subscribe(new ResponseObserver<Unit>() {
                                            @Override
                                            public void onNext(Unit event) {
                                                super.onNext(event);
                                                setResultAndFinish(quote.getMarket(),
                                                        quote.getSymbol());
                                            }
                                        });
                            }
                        }).attachTo(recyclerView);
        adapter.updateData(stockList);
    }

    private void setResultAndFinish(String market, String symbol) {
        Intent data = new Intent();
        // The keys match the ones onActivityResult reads, so results from this screen and from the
        // search screen reach the caller in the same shape.
        data.putExtra("key_market", market);
        data.putExtra("key_symbol", symbol);
        setResult(RESULT_OK, data);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 0 with RESULT_OK and non-null data is forwarded; anything else leaves
        // this screen open.
        if (requestCode != 0 || resultCode != RESULT_OK || data == null) {
            return;
        }

        String market = data.getStringExtra("key_market");
        String symbol = data.getStringExtra("key_symbol");
        // Both extras are required, because a half-filled result would hand the caller an
        // incomplete underlying.
        if (market == null || symbol == null) {
            return;
        }

        setResultAndFinish(market, symbol);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Reloads on every return to the foreground, including after coming back from the search
        // screen.
        loadStocks();
    }

    private void onRefresh(RefreshLayout refreshLayout) {
        loadStocks();
        // The spinner closes after a fixed 1 s, whatever the request state.
        this.refreshLayout.finishRefresh(1000);
    }

    private void onReload() {
        loadStocks();
    }

    private void loadStocks() {
        // Cancelling the earlier request stops a slow older reply from replacing a list loaded
        // with newer sort settings.
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }

        // The order argument is 0 for descending and 1 for ascending.
        marketLoader.queryAssetList(derivativeType, filterType, isDescending ? 0 : 1)
                .compose(bindToLifecycle())
                .subscribe(new ResponseObserver<BaseResponse>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        super.onSubscribe(d);
                        disposable = d;
                    }

                    @Override
                    public void onNext(BaseResponse response) {
                        super.onNext(response);
                        if (response != null && response.isSuccess()) {
                            AssetListResponse model = (AssetListResponse) response.getData();
                            // A missing model or list keeps the previous rows instead of clearing
                            // them.
                            if (model != null && model.getList() != null) {
                                stockList.clear();
                                stockList.addAll(model.getList());
                                adapter.notifyDataSetChanged();
                            }
                        }

                        // The state view depends on the rows now held, so a failed reply after a
                        // good load still shows the old list.
                        if (!stockList.isEmpty()) {
                            stateLayout.showSuccessView();
                        } else {
                            stateLayout.showEmptyView();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        // On error the old rows stay visible if there are any; the error view is
                        // shown only when nothing has been loaded.
                        if (!stockList.isEmpty()) {
                            stateLayout.showSuccessView();
                        } else {
                            stateLayout.showErrorView();
                        }
                    }
                });
    }

    @Override
    public void onStateChanged(int index, int status) {
        // Header children are numbered from 1 for sorting, so tapping child 2 gives filterType 1,
        // which matches the starting column set in initBaseView.
        filterType = index - 1;
        // Any status other than 1 is treated as ascending.
        isDescending = status == 1;
        loadStocks();
    }

    private void onSearchClick(View view) {
        // The search screen opens only when the login check passes; a pick made there comes back
        // through onActivityResult.
        if (LoginChecker.check()) {
            WarrantStockSearchActivity.start(this, 0,
                    false, derivativeType, 0);
        }
    }
}
