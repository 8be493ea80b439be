/*
 * Opens the message center web page in CommonWebViewActivity with pull-to-refresh turned on.
 * openMessageCenter launches it directly for a signed-in user; otherwise it opens LoginActivity
 * first and launches it from the result callback. Closing the screen restarts MessageCenter
 * polling.
 */
package com.fentalor.stock.module.user;

import android.content.Context;
import android.content.Intent;

import com.fentalor.stock.R;
import com.fentalor.stock.module.web.CommonWebViewActivity;
import com.fentalor.stock.utils.ResUtils;
import com.yx.basic.base.BaseActivity;
import com.yx.basic.common.HttpDomainPath;
import com.yx.basic.common.SingleManager;

import app.message.MessageCenter;

import com.scwang.smart.refresh.layout.api.RefreshLayout;

public class MessageCenterActivity extends CommonWebViewActivity {


    /**
     * Puts the title, the URL and the close-button flag into the intent under the key_title,
     * key_url and key_close_btn_visible keys.
     */
    public static void launch(Context context, String title, String url, boolean closeBtnVisible) {
        Intent intent = new Intent(context, MessageCenterActivity.class);
        intent.putExtra("key_title", title);
        intent.putExtra("key_url", url);
        intent.putExtra("key_close_btn_visible", closeBtnVisible);
        context.startActivity(intent);
    }


    @Override
    protected void initWebView() {
        super.initWebView();
        mRefreshLayout.setEnableRefresh(true);
        // Pulling down only reloads the page.
        mRefreshLayout.setOnRefreshListener(this::handleRefresh);
    }

    private void handleRefresh(RefreshLayout refreshLayout) {
        mWebView.reload();
        // Ends the refresh animation straight after starting the reload, without waiting for the
        // page to finish loading.
        mRefreshLayout.finishRefresh();
    }

    public static void openMessageCenter(BaseActivity context) {
        if (SingleManager.getUserInfo().isLogin()) {
            launch(context, ResUtils.getTopString(R.string.message_center), HttpDomainPath.buildWebUrl("/webapp/market/msg-center.html"), true);
        } else {
            // Open the message center once the user has logged in
            context.startActivityForResult(new Intent(context, LoginActivity.class), (activity, requestCode, resultCode, data) -> {
                // Checks the login state again instead of resultCode, so a back-out from login
                // opens nothing. A page opened on this path has its close button hidden.
                if (SingleManager.getUserInfo().isLogin()) {
                    launch(activity, ResUtils.getTopString(R.string.message_center), HttpDomainPath.buildWebUrl("/webapp/market/msg-center.html"), false);
                }
            });
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        MessageCenter.getInstance().startPolling();
    }
}
