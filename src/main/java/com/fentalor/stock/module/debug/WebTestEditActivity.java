/*
 * Fills a form from the launching intent's extras and, on save, returns the edited values as
 * RESULT_OK under the same extra keys, then closes. Leaving without saving sets no result here.
 */
package com.fentalor.stock.module.debug;

import android.content.Intent;
import android.os.Bundle;
import android.widget.CheckBox;
import android.widget.EditText;

import com.fentalor.stock.R;
import com.yx.basic.base.BaseActivity;

/**
 * Edits one test H5 page of WebTestActivity: the extras it is opened with prefill the form, and
 * saving returns the form as the same extras.
 */
public class WebTestEditActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_h5_test_edit);
        EditText idEt = findViewById(R.id.id_et);
        EditText nameEt = findViewById(R.id.name_et);
        EditText urlEt = findViewById(R.id.url_et);
        CheckBox titleBarCb = findViewById(R.id.titlebar_visible_cb);
        CheckBox closeBtnCb = findViewById(R.id.close_btn_visible_cb);

        Intent in = getIntent();
        // A missing string extra gives null, which the EditText shows as empty; saving then
        // returns an empty string rather than null for that key.
        idEt.setText(in.getStringExtra("key_id"));
        nameEt.setText(in.getStringExtra("key_name"));
        urlEt.setText(in.getStringExtra("key_url"));
        // Both visibility boxes start checked when the launching intent lacks these extras.
        titleBarCb.setChecked(in.getBooleanExtra("key_titlebar_visible", true));
        closeBtnCb.setChecked(in.getBooleanExtra("key_close_btn_visible", true));

        findViewById(R.id.save_btn).setOnClickListener(v -> {
            Intent out = new Intent();
            out.putExtra("key_id", idEt.getText().toString());
            out.putExtra("key_name", nameEt.getText().toString());
            out.putExtra("key_url", urlEt.getText().toString());
            out.putExtra("key_titlebar_visible", titleBarCb.isChecked());
            out.putExtra("key_close_btn_visible", closeBtnCb.isChecked());
            // setResult must come before finish so the result reaches the caller.
            setResult(RESULT_OK, out);
            finish();
        });
    }
}
