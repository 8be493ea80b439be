package com.fentalor.stock.module.user;

import android.app.Activity;
import android.content.Intent;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fentalor.stock.R;
import com.yx.basic.base.BaseActivity;
import com.yx.basic.base.OnActivityResultListener;

/**
 * The US quote declaration: its statement and the button that agrees to it; the caller hears the
 * result.
 */
public class UsQuoteStatementActivity extends BaseActivity {

    public static void startForResult(Activity activity, OnActivityResultListener<BaseActivity> listener) {
        ((BaseActivity) activity).startActivityForResult(new Intent(activity, UsQuoteStatementActivity.class), listener);
    }

    @Override
    protected void initBaseView() {
        super.initBaseView();
        LinearLayout content = new LinearLayout(this);
        content.setOrientation(LinearLayout.VERTICAL);
        TextView statement = new TextView(this);
        statement.setText(R.string.us_quote_statement);
        Button agree = new Button(this);
        agree.setText(R.string.agree);
        agree.setOnClickListener(v -> {
            setResult(RESULT_OK);
            finish();
        });
        content.addView(statement);
        content.addView(agree);
        setContentView(content);
    }
}
