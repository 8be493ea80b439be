/*
 * Debug list of H5 test pages that a tester can add, edit, delete and open. The list lives in the
 * pages field, is loaded from a JSON file in the app directory on create, and is written back in
 * full after each edit or delete. Adding or editing opens WebTestEditActivity with the page fields
 * as extras. The result callback then fills the edited TestPage in place or appends a new one.
 * Tapping a row opens its URL in DebugWebViewActivity with that page's flags.
 */
package com.fentalor.stock.module.debug;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.reflect.TypeToken;
import com.fentalor.stock.R;
import com.fentalor.stock.utils.tip.Tip;
import com.fentalor.stock.views.TitleBar;
import com.fentalor.stock.views.itemdivider.CommonItemDivider;
import com.fentalor.stock.views.recycler.SlimAdapter;
import com.fentalor.stock.views.recycler.inject.IViewInjector;
import com.yx.basic.base.BaseActivity;
import com.yx.basic.base.OnActivityResultListener;
import com.yx.basic.common.Global;
import com.yx.basic.common.SingleManager;
import com.yx.basic.utils.FileUtils;
import com.yx.basic.utils.UIUtil;
import com.yx.basic.utils.log.YXLog;

import java.util.ArrayList;
import java.util.List;

import com.google.gson.annotations.SerializedName;

public class WebTestActivity extends BaseActivity {

  /**
   * One saved test page; the id is stored under the JSON name "time". Both visibility flags start
   * as true, so JSON entries that lack them load as visible.
   */
  public static class TestPage {
    @SerializedName("time") String pageId;
    @SerializedName("name") String pageName;
    @SerializedName("url") String pageUrl;
      @SerializedName("titleBarVisible") boolean titleBarVisible =true;
      @SerializedName("showCloseBtn") boolean showCloseBtn =true;
  }

  private RecyclerView recyclerView;
  private SlimAdapter adapter;

  /**
   * Fixed file under Global.APP_DIR holding the whole page list as one JSON array.
   */
  private static final String pagesFilePath = Global.APP_DIR+"h5_test_pages.txt";
  private List<TestPage> pages = new ArrayList<>();

  @Override public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_h5_test);
    // Pages are read before the views exist; initViews then gives the filled list to the adapter.
    loadPages();
    initViews();
  }

  @Override protected void onResume() {
    super.onResume();
  }

  /**
   * Serializes the entire list with a typed Gson token and overwrites the file; any exception is
   * swallowed, so a failed write leaves the old file without notice.
   */
  private void savePages() {
    try {
      Global.init(getApplicationContext());
      FileUtils.writeStringToFile(SingleManager.getGson().toJson(pages,new TypeToken<List<TestPage>>(){}.getType()),pagesFilePath);
    }catch (Exception e){
    }
  }

  /**
   * A missing or unreadable file ends in the catch and is only logged; a null parse result leaves
   * the list empty.
   */
  private void loadPages() {
    try {
      Global.init(getApplicationContext());
      String json = FileUtils.readStringFromFile(pagesFilePath);
      List<TestPage> pages= (List<TestPage>) SingleManager.getGson().fromJson(json,new TypeToken<List<TestPage>>(){}.getType());
      // Clearing first makes a reload replace the list instead of appending duplicates.
      this.pages.clear();
      if (pages!=null){
        this.pages.addAll(pages);
      }
      adapter.updateData(this.pages);
    }catch (Exception e){
      YXLog.e(TAG,e);
    }
  }

  private void initViews() {
    TitleBar titleBar = findViewById(R.id.title_bar);
    titleBar.getRightView().setVisibility(View.VISIBLE);
    titleBar.getRightView().setText("添加");
    titleBar.getRightView().setTextColor(getResources().getColor(R.color.dark_default_text_color));
    titleBar.getRightView().setPadding(UIUtil.dip2px(13.0F),0,UIUtil.dip2px(13.0F),0);
    titleBar.getRightView().setOnClickListener(this::onAddClick);

    recyclerView = findViewById(R.id.recycler_view);
    recyclerView.addItemDecoration(
        new CommonItemDivider(this, 1, UIUtil.dip2px(5.0F), getResources().getColor(R.color.dividerColor)));
    recyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
    // Registers the row layout for TestPage items, bound by bindPageItem.
    adapter = SlimAdapter.create().register(R.layout.h5_test_page_item, TestPage.class,
            (data, injector) -> bindPageItem(data, injector))
        .attachTo(recyclerView);
    adapter.updateData(pages);
  }

  private void onAddClick(View view) {
    openEditor(null);
  }

  /**
   * Shows each page's fields and flags. A tap opens the page and a long press opens the
   * edit/delete menu.
   */
  private void bindPageItem(TestPage data, IViewInjector injector) {
    injector.text(R.id.id_tv,data.pageId)
        .text(R.id.name_tv,data.pageName)
        .text(R.id.url_tv,data.pageUrl)
          .text(R.id.show_close_btn_desc_tv,data.showCloseBtn?"显示关闭按钮":"隐藏关闭按钮")
          .text(R.id.show_titlebar_desc_tv,data.titleBarVisible?"显示TitleBar":"隐藏TitleBar")
    ;
    injector.itemView().setOnClickListener(v -> openPageWebView(data,v));
        injector.itemView().setOnLongClickListener(v -> onItemLongClick(data, v));
  }

  private void openPageWebView(TestPage data,View v) {
    DebugWebViewActivity.launch(this,data.pageName,data.pageUrl,data.titleBarVisible,data.showCloseBtn);
  }

  /**
   * Returning true consumes the long press, so the row's normal click is not fired as well.
   */
  private boolean onItemLongClick(TestPage data, View v) {
    String title = data.pageName;
    Tip.showItemsDialog(this, title, (dialog, view, which, text) -> handleMenuChoice(data, dialog, view, which, text),
            "编辑","删除");
    return true;
  }

  /**
   * 0 edits the page, 1 removes it, shown by reference since TestPage does not override equals,
   * then refreshes and saves. Any other index does nothing.
   */
  private void handleMenuChoice(TestPage data, MaterialDialog dialog, View view, int which, CharSequence text) {
     switch (which){
         case 0:
             openEditor(data);
             break;
         case 1:
           pages.remove(data);
           adapter.notifyDataSetChanged();
           savePages();
             break;
     }
  }

  /**
   * A null page means add: no extras are sent. The callback captures this same page object, so an
   * edit result updates it in place.
   */
  private void openEditor(TestPage page) {
    Intent intent = new Intent(this,WebTestEditActivity.class);
    if (page!=null){
      intent.putExtra("key_id",page.pageId);
      intent.putExtra("key_name",page.pageName);
      intent.putExtra("key_url",page.pageUrl);
        intent.putExtra("key_close_btn_visible",page.showCloseBtn);
        intent.putExtra("key_titlebar_visible",page.titleBarVisible);
    }
    startActivityForResult(intent,(OnActivityResultListener<WebTestActivity>) (activity, requestCode, resultCode, in) -> handleEditResult(page, activity, requestCode, resultCode, in));
  }

  /**
   * Acts only on RESULT_OK with data. Missing visibility extras default to true. A null page
   * becomes a new TestPage appended to the list, then the list is refreshed and saved.
   */
  private static void handleEditResult(TestPage page, WebTestActivity activity, int requestCode, int resultCode, Intent in) {
    if (resultCode==RESULT_OK&&in!=null){
      String id = in.getStringExtra("key_id");
      String name = in.getStringExtra("key_name");
      String url = in.getStringExtra("key_url");
        boolean closeBtnVisible = in.getBooleanExtra("key_close_btn_visible",true);
        boolean titlebarVisible = in.getBooleanExtra("key_titlebar_visible",true);
      if (page==null){
        page = new TestPage();
        activity.pages.add(page);
      }
      page.pageId=id;
      page.pageName=name;
      page.pageUrl=url;
        page.showCloseBtn = closeBtnVisible;
        page.titleBarVisible = titlebarVisible;
      activity.adapter.notifyDataSetChanged();
      activity.savePages();
    }
  }
}
