package com.fentalor.stock.module.trade.order;

import android.content.Context;
import android.content.Intent;

import com.fentalor.stock.R;
import com.yx.basic.base.BaseActivity;

/**
 * The account's order records of one market ("key_market", Hong Kong when none), with their
 * filters; the intent's extras go to the list as its arguments.
 */
public class AllOrderActivity extends BaseActivity {

    public static void start(Context context, String market) {
        context.startActivity(new Intent(context, AllOrderActivity.class).putExtra("key_market", market));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_all_order;
    }

    @Override
    protected void initBaseView() {
        if (getSupportFragmentManager().findFragmentById(R.id.container) == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.container,
                    StockOrderRecordFrag.newInstance(getIntent().getStringExtra("key_market"), getIntent().getExtras()))
                    .commit();
        }
    }

    /** A title row of the filter list. */
    public static class OrderHeaderItem {
        private final String title;

        public OrderHeaderItem(String title, boolean unusedA, boolean unusedB) {
            this.title = title;
        }

        public String getTitle() {
            return title;
        }
    }

    /** One choice of the filter list: its label, the filter it sets (key) and the value it gives. */
    public static class OrderFilterItem {
        private final String text;
        private final String key;
        private final Object value;
        private boolean selected;

        public OrderFilterItem(String text, String key, Object value, boolean selected) {
            this.text = text;
            this.key = key;
            this.value = value;
            this.selected = selected;
        }

        public String getText() {
            return text;
        }

        public String getKey() {
            return key;
        }

        public Object getValue() {
            return value;
        }

        public boolean isSelected() {
            return selected;
        }

        public void setSelected(boolean selected) {
            this.selected = selected;
        }
    }
}
