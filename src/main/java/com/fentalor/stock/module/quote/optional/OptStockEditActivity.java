package com.fentalor.stock.module.quote.optional;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fentalor.stock.R;
import com.fentalor.stock.module.quote.optional.adapter.OptStockAdapter;
import com.fentalor.stock.module.quote.optional.util.RecyclerClickListener;
import com.fentalor.stock.utils.tip.Tip;
import com.yx.basic.base.BaseActivity;
import com.yx.basic.common.SingleManager;
import com.yx.quote.domainmodel.model.Stock;

import java.util.List;

/**
 * Edits a watchlist group (extras "key_group_id", "key_stock_id" the stock to start at): a tap on
 * a row deletes the stock after a confirm, a long press moves it to the top.
 */
public class OptStockEditActivity extends BaseActivity {
    private int groupId;
    private List<Stock> stocks;
    private OptStockAdapter adapter;

    public static void start(Context context) {
        start(context, null, null, 0);
    }

    public static void start(Context context, String stockId, String groupName, int groupId) {
        context.startActivity(new Intent(context, OptStockEditActivity.class)
                .putExtra("key_group_id", groupId)
                .putExtra("key_stock_id", stockId)
                .putExtra("group_name", groupName));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        groupId = getIntent().getIntExtra("key_group_id", 0);
        RecyclerView list = new RecyclerView(this);
        list.setId(R.id.recycler_view);
        list.setLayoutManager(new LinearLayoutManager(this));
        adapter = new OptStockAdapter(this, groupId);
        list.setAdapter(adapter);
        setContentView(list);
        list.addOnItemTouchListener(new RecyclerClickListener(this, list,
                new RecyclerClickListener.ItemClickCallback() {
                    @Override public void onSearchClick() { }
                    @Override public void onPictureSearchClick() { }
                    @Override public void onPopupDismissed() { }
                    @Override public void onListDataChanged() { }

                    @Override
                    public void onItemLongPress(View view, int position) {
                        stocks.add(0, stocks.remove(position));
                        SingleManager.getOptStockManager().resetStocks(groupId, stocks);
                        load();
                    }

                    @Override
                    public void onItemClick(View view, int position) {
                        Stock stock = stocks.get(position);
                        Tip.showCancelableConfirm(OptStockEditActivity.this,
                                getString(R.string.tip_for_delete_optional_stock), () -> {
                                    SingleManager.getOptStockManager().removeStock(groupId, stock);
                                    load();
                                }, null);
                    }
                }));
        load();
        String stockId = getIntent().getStringExtra("key_stock_id");
        for (int i = 0; stockId != null && i < stocks.size(); i++) {
            if (stockId.equals(stocks.get(i).getId())) {
                list.scrollToPosition(i);
            }
        }
    }

    private void load() {
        stocks = SingleManager.getOptStockManager().getStocks(groupId);
        adapter.setDataList(stocks);
    }
}
