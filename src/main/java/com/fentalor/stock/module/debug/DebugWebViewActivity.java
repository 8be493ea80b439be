/*
 * Opens a web page in the shared CommonWebViewActivity screen. launch packs the title, the URL and
 * the title-bar and close-button visibility flags into intent extras. Both overrides only call the
 * superclass.
 */
package com.fentalor.stock.module.debug;

import android.content.Context;
import android.content.Intent;

import com.fentalor.stock.module.web.CommonWebViewActivity;

public class DebugWebViewActivity extends CommonWebViewActivity {

  public static void launch(Context context, String title,
      String url,boolean titlebarVisible,boolean closeBtnVisible) {
    Intent intent = new Intent(context, DebugWebViewActivity.class);
    intent.putExtra("key_title", title);
    intent.putExtra("key_url", url);
    intent.putExtra("key_titlebar_visible", titlebarVisible);
    intent.putExtra("key_close_btn_visible", closeBtnVisible);
    context.startActivity(intent);
  }

  @Override protected void initBaseView() {
    super.initBaseView();
  }

  @Override protected void initWebView() {
    super.initWebView();
  }
}
