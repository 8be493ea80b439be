/*
 * Gathers static helpers that show toasts, loading windows and dialogs on top of an Activity.
 * Toast helpers pass the text to EnvChangeHelper on the main thread, or post it there from other
 * threads. Most dialog helpers build a YXDialog or MaterialDialog, wire each button to a small
 * private handler that dismisses and then calls the listener, and return the dialog; many return
 * null when the activity is null or finishing. The account-switch dialogs list fund accounts, send
 * a switch request on tap while a shared loading window shows, save the returned user info, and
 * report success through a Function.
 */
package com.fentalor.stock.utils.tip;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.arch.core.util.Function;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import callback.CommentSelection;
import callback.ErrorCallback;
import callback.InvokeCallback;

import com.afollestad.materialdialogs.GravityEnum;
import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;
import com.fentalor.stock.R;
import com.fentalor.stock.bean.HintItem;
import com.fentalor.stock.bean.ServiceContact;
import com.fentalor.stock.module.user.OnlineServiceActivity;
import com.fentalor.stock.module.web.CommonWebViewActivity;
import com.fentalor.stock.module.web.OpenAccountActivity;
import com.fentalor.stock.utils.ImageLoader;
import com.fentalor.stock.utils.AdJumpHandler;
import com.fentalor.stock.utils.PasswordEncryptor;
import com.fentalor.stock.utils.ResUtils;
import com.fentalor.stock.utils.TradeConfigManager;
import com.fentalor.stock.utils.UserUtil;
import com.fentalor.stock.views.AuthInputView;
import com.fentalor.stock.views.dialog.YXDialog;
import com.fentalor.stock.views.itemdivider.CommonItemDivider;
import com.fentalor.stock.views.itemdivider.HorizontalDividerItemDecoration;
import com.fentalor.stock.views.recycler.SlimAdapter;
import com.fentalor.stock.views.recycler.SlimInjector;
import com.fentalor.stock.views.recycler.inject.IViewInjector;
import com.jakewharton.rxbinding4.view.RxView;
import com.tencent.captcha.sdk.RetCode;
import com.tencent.captcha.sdk.TencentCaptcha;
import com.tencent.captcha.sdk.TencentCaptchaCallback;
import com.tencent.captcha.sdk.TencentCaptchaConfig;
import com.tencent.captcha.sdk.TencentCaptchaParam;
import com.yx.basic.base.BaseApplication;
import com.yx.basic.common.SingleManager;
import com.yx.basic.common.UserInfo;
import com.yx.basic.common.feature.Feature;
import com.yx.basic.common.rx.NextObserver;
import com.yx.basic.common.rx.WithLoading;
import com.yx.basic.model.http.api.user.UserLoader;
import com.yx.basic.model.http.api.user.response.LoginResponse;
import com.yx.basic.model.http.api.user.response.UserInfoResponse;
import com.yx.basic.model.http.engine.base.BaseResponse;
import com.yx.basic.utils.AppUtils;
import com.yx.basic.utils.UIUtil;
import com.yx.basic.utils.Utils;

import feature.FeatureChecker;

import kotlin.Unit;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

import toast.EnvChangeHelper;

import trade.order.dialog.TradeDialogs;

/**
 * Holds no instance state; every method is static and the two listener interfaces are nested, so
 * the helpers can be called from any screen that has an Activity.
 */
public abstract class Tip {



    /**
     * Dismisses before invoking, so the callback runs after the dialog has closed; the callback
     * must be non-null because it is not checked here.
     */
    private static void onCancelInvoke(YXDialog dialog, InvokeCallback callback, View view) {
        dialog.dismiss();
        callback.invoke();
    }

    /**
     * Used by the activate button of the activation dialog; a null listener only closes the
     * dialog.
     */
    private static void dismissAndConfirm(YXDialog dialog, ConfirmListener listener, View view) {
        dialog.dismiss();
        if (listener != null) {
            listener.onConfirm();
        }
    }






    /**
     * 显示带有错误信息的toast
     *
     * @param msg 提示信息
     */
    public static void showErrorMessage(String msg) {
        // Goes through showToastNow and showToastSafely, so a null or empty message is dropped and
        // 1 is passed to EnvChangeHelper, while showShortToast has no empty check and passes 0.
        showToastNow(msg, false);
    }


    /**
     * 显示短时toast
     *
     * @param msg 提示信息
     */
    public static void showShortToast(String msg) {
        // Takes the showToastWithFlag and showToastInternal path with isMaterial false.
        showToastWithFlag(msg, false);
    }


    /**
     * 显示长时toast
     *
     * @param msg 提示信息
     */
    public static void showLongToast(String msg) {
        showToastWithFlag(msg, true);
    }


    /**
     * 确定对话框
     *
     * @param activity  Activity对象
     * @param message   对话框显示的内容
     * @param onConfirm 点击确定按钮所需要的事件
     */
    public static YXDialog showMessageDialog(Activity activity, CharSequence message, ConfirmListener onConfirm) {
        // An empty title and an empty cancel text give a one-button dialog whose confirm label
        // comes from R.string.confirm.
        return showConfirmMessage(activity, "", message, onConfirm);
    }

    public static YXDialog showMessageDialogById(Activity activity, int messageId, ConfirmListener onConfirm) {
        // The string is resolved through the activity before the null or finishing check further
        // down, so the activity must be non-null here.
        return showConfirmMessage(activity, "", activity.getString(messageId), onConfirm);
    }


    public static YXDialog showConfirmWithCode(Activity activity, CharSequence title, CharSequence
            message, ConfirmListener onConfirm, int gravity) {
        // Differs from a plain confirm only in the message gravity: no icon, closable by outside
        // touch, and no cancel hook because the cancel text is empty.
        return showFullConfirmDialog(activity, title, message, ResUtils.getTopString(R.string.confirm), onConfirm, "", null, 0, true, gravity);
    }


    public static YXDialog showMessageConfirmDialog(Activity activity, CharSequence message,
                                                    CharSequence confirmText, Tip.ConfirmListener onConfirm,
                                                    CharSequence cancelText, CancelListener cancelListener) {
        // Centered message with no title; the cancel hook is set only when cancelText is
        // non-empty.
        return showFullConfirmDialog(activity, "", message, confirmText, onConfirm,
                cancelText, cancelListener, 0, true, Gravity.CENTER);
    }


    public static YXDialog showAdapterDialog(Activity activity, String title, RecyclerView.Adapter adapter,
                                             int layoutId, int gravity, boolean touchOutside, int heightPx) {
        // Returns null for a null or finishing activity, so callers must check the result.
        if (activity == null || activity.isFinishing()) return null;
        // The height ratio is the pixel height over the screen height; for example 600 px on a
        // 2400 px screen gives 0.25, and a heightPx of 0 gives a ratio of 0.
        return YXDialog.newBuilder(activity).
                title(title).adapter(adapter)
                .itemLayout(layoutId)
                .gravity(gravity)
                .heightRatio((float) (heightPx * 1.0 / UIUtil.getWindowScreenHeight(activity)))
                .closable(touchOutside).show();
    }

    public static YXDialog showAdapterDialogDefault(Activity activity, String title, RecyclerView.Adapter adapter,
                                                    int layoutId, int gravity, boolean touchOutside) {
        // Passes a height of 0, so the ratio handed to the builder is 0.
        return showAdapterDialog(activity, title, adapter, layoutId, gravity, touchOutside, 0);
    }

    public static LoadingWindow showLoadingWithTask(Activity activity, LoadingWindow.TimeoutPolicy timeoutPolicy, boolean flag) {
        // The flag decides whether back press may close the window; a timeout is posted only when
        // both the policy and the window exist, and the policy receives the activity before its
        // action is read.
        LoadingWindow loadingWindow = createLoadingDialog(activity, flag);
        if (timeoutPolicy != null && loadingWindow != null) {
            timeoutPolicy.setActivity(activity);
            loadingWindow.postTimeout(timeoutPolicy.getTimeoutMillis(), timeoutPolicy.getTimeoutAction());
        }
        return loadingWindow;
    }

    public static LoadingWindow showLoadingDialog(Activity activity, CharSequence message, LoadingWindow.TimeoutPolicy timeoutPolicy) {
        // Back press is disabled here, and the policy is given to the window itself rather than
        // posted as a timed action.
        LoadingWindow loadingWindow = LoadingWindow.show(activity, message, false);
        if (timeoutPolicy != null) {
            timeoutPolicy.setActivity(activity);
            loadingWindow.setTimeoutPolicy(timeoutPolicy);
        }
        return loadingWindow;
    }

    public static LoadingWindow createLoadingDialog(Activity activity, boolean backPressEnable) {
        String message = activity.getString(R.string.waitting);
        // The message is the R.string.waitting resource.
        return LoadingWindow.show(activity, message, backPressEnable);
    }

    public static void dismissLoading() {
        // Closes whichever window LoadingWindow holds as current, so no reference is needed; the
        // account-switch flows use this to close the window opened by showDefaultLoading.
        LoadingWindow.dismissCurrent();
    }


    public static MaterialDialog showItemsDialog(Activity activity, CharSequence title,
                                                 MaterialDialog.ListCallback itemCallback, CharSequence... items) {
        if (activity == null || activity.isFinishing()) return null;
        // Uses the shared builder, which has autoDismiss on, so picking an item also closes the
        // dialog.
        return createMaterialBuilder(activity).
                title(title).
                items(items).
                itemsCallback(itemCallback).
                show();
    }

    public static MaterialDialog showChoiceDialog(Activity activity, CharSequence title,
                                                  CharSequence[] items, MaterialDialog.ListCallback itemCallback) {
        // Passes no divider config, so the list gets the default 1 dp divider.
        return showListDialog(activity, title, items, null, itemCallback);
    }

    public static MaterialDialog showListDialog(Activity activity, CharSequence title,
                                                CharSequence[] items, int[] dividerConfig, MaterialDialog.ListCallback itemCallback) {
        if (activity == null || activity.isFinishing()) return null;
        // The title is shown as centered content text rather than as the dialog title, so it sits
        // above the items like a header strip.
        MaterialDialog.Builder builder = createMaterialBuilder(activity).content(title);
        builder.contentGravity(GravityEnum.CENTER);
        builder.items(items);
        builder.itemsGravity(GravityEnum.CENTER);
        builder.itemsCallback(itemCallback).dividerColorRes(R.color.dividerColor);
        // build() does not show, so the content view, dividers and window can be adjusted
        // before show() below.
        MaterialDialog materialDialog = builder.build();
        // These content tweaks run on the built but not yet shown dialog: 8 dp vertical padding,
        // secondary text color, 14 sp size and a background in the divider color.
        materialDialog.getContentView().setPadding(0, UIUtil.dip2px(8), 0, UIUtil.dip2px(8));
        materialDialog.getContentView().setTextColor(activity.getResources().
                getColor(R.color.dialogTextColorSecondary));
        materialDialog.getContentView().setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        materialDialog.getContentView().setBackgroundColor(activity.getResources().getColor(R.color.dialogDividerColor));
        // A caller-supplied divider config array takes priority; otherwise each item gets a 1 dp
        // divider in the dialog divider color.
        materialDialog.getRecyclerView().addItemDecoration(dividerConfig != null ? new CommonItemDivider(activity, LinearLayout.VERTICAL, dividerConfig, activity.getResources().getColor(R.color.dialogDividerColor)) : new CommonItemDivider(activity, LinearLayout.VERTICAL, UIUtil.dip2px(1), activity.getResources().getColor(R.color.dialogDividerColor)));
        materialDialog.getRecyclerView().setPadding(0, 0, 0, 0);
        // The window attributes are changed in place before show(), which makes the list full
        // width, slide from the bottom and sit at the bottom edge.
        WindowManager.LayoutParams layoutParams = materialDialog.getWindow().getAttributes();
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        layoutParams.windowAnimations = R.style.bottom_dialog_anim_style;
        materialDialog.getWindow().setGravity(Gravity.BOTTOM);
        materialDialog.show();
        return materialDialog;
    }


    public static YXDialog showConfirmCancelDialog(Activity activity, CharSequence title,
                                                   CharSequence message, final ConfirmListener onConfirm,
                                                   CancelListener onCancel) {
        // A null onCancel turns the cancel text into null, so showFullConfirmDialog sees an empty
        // text and adds no cancel button action.
        return showConfirmDialog(activity, title, message, ResUtils.getTopString(R.string.confirm), onConfirm, onCancel == null ? null :
                ResUtils.getTopString(R.string.cancel), onCancel, true);
    }


    public static YXDialog showConfirmMessage(Activity activity, CharSequence title,
                                              CharSequence message, final ConfirmListener onConfirm) {
        // The empty cancel text means only the confirm action is wired; a null onConfirm just
        // closes the dialog.
        return showConfirmDialog(activity, title, message, ResUtils.getTopString(R.string.confirm), onConfirm, "", null, true);
    }


    public static YXDialog showSimpleDialogWithParams(Activity activity, String title,
                                                      String buttonText,
                                                      int index,
                                                      final YXDialog.DialogCallback dialogCallback,
                                                      final ConfirmListener onConfirm,
                                                      String desc, CancelListener onCancel) {
        // Forwards with a null message, so only the title, subtitle and editable part carry
        // content.
        return showDialogWithParams(activity, title, null, buttonText,
                index, dialogCallback, onConfirm, desc, onCancel);
    }


    public static YXDialog showDialogWithParams(Activity activity, String title,
                                                String message, String buttonText,
                                                int tag,
                                                final YXDialog.DialogCallback dialogCallback,
                                                final ConfirmListener onConfirm,
                                                String desc, CancelListener onCancel) {
        if (activity == null || activity.isFinishing()) return null;
        // buttonText goes to the subtitle and desc to the confirm label; both listeners are
        // wrapped, so either may be null.
        return  YXDialog.newBuilder(activity)
                .title(title)
                .subTitle(buttonText)
                .content(message)
                .editable(true)
                .tag(tag)
                .onConfirm(() -> runConfirmListener(onConfirm))
                .confirmText(desc)
                .onCancel(()-> runCancelTask(onCancel))
                .dialogCallback(dialogCallback)
                .show();
    }

    public static YXDialog showDialogWithExtra(Activity activity, String title, String content, String subTitle,
                                               String extraText, int tag,
                                               final YXDialog.DialogCallback dialogCallback,
                                               final ConfirmListener onConfirm, CancelListener onCancel,
                                               boolean showExtra, String footerText) {
        if (activity == null || activity.isFinishing()) return null;
        // Same builder chain as showDialogWithParams, plus extra text shown only when showExtra is
        // true and a footer line.
        return YXDialog.newBuilder(activity)
                .title(title)
                .subTitle(subTitle)
                .extraText(extraText)
                .content(content)
                .editable(true)
                .tag(tag)
                .showExtra(showExtra)
                .footerText(footerText)
                .onConfirm(() -> runConfirmListener(onConfirm))
                .onCancel(() -> runCancelTask(onCancel))
                .dialogCallback(dialogCallback)
                .show();
    }


    public static YXDialog showTipDialog(Activity activity, CharSequence message) {
        // One-button dialog titled with R.string.tips; the confirm button only closes it.
        return showConfirmMessage(activity, ResUtils.getTopString(R.string.tips), message, null);
    }

    public static YXDialog showCancelableConfirm(Activity activity, CharSequence message,
                                                 ConfirmListener listener, CancelListener cancelListener) {
        return showConfirmCancelDialog(activity, "", message, listener, cancelListener);
    }


    public static YXDialog showSimpleConfirmDialog(Activity activity, CharSequence title,
                                                   CharSequence message, final ConfirmListener onConfirm,
                                                   CharSequence confirmText) {
        // Same as showConfirmMessage, but with a caller-chosen confirm label.
        return showConfirmDialog(activity, title, message, confirmText, onConfirm, "", null, true);
    }


    public static YXDialog showConfirmWithAction(Activity activity, CharSequence message,
                                                 ConfirmListener onConfirm, String confirmText) {
        // The only confirm-only variant here that passes false for touchOutside, so an outside tap
        // does not close it.
        return showConfirmDialog(activity, "", message, confirmText, onConfirm, "", null, false);
    }


    public static YXDialog showConfirmDialog(Activity activity, CharSequence title,
                                             CharSequence message, CharSequence confirmText,
                                             final ConfirmListener onConfirm, CharSequence cancelText,
                                             CancelListener onCancel, boolean touchOutside) {
        // Fixes the message gravity to center and uses no icon.
        return showFullConfirmDialog(activity, title, message, confirmText, onConfirm, cancelText, onCancel,
                0, touchOutside, Gravity.CENTER);
    }


    public static YXDialog showFullConfirmDialog(Activity activity, CharSequence title, CharSequence message, CharSequence buttonText,
                                                 final ConfirmListener onConfirm, CharSequence backupText, CancelListener onCancel,
                                                 int icon, boolean touchOutside, int gravity) {
        if (activity == null || activity.isFinishing()) return null;
        // Confirm is wired through runConfirmListener, so a null listener only closes the dialog.
        YXDialog.DialogBuilder dialogBuilder = YXDialog.newBuilder(activity)
                .title(title).message(message)
                .confirmText(buttonText).onConfirm(() -> runConfirmListener(onConfirm))
                .cancelText(backupText).iconRes(icon)
                .canceledOnTouchOutside(touchOutside).messageGravity(gravity);
        // The cancel action is attached only for non-empty cancel text; with "" or null, any
        // onCancel passed in is ignored, as in showConfirmMessage.
        if (!TextUtils.isEmpty(backupText)) {
            dialogBuilder.onCancel(()-> runCancelTask(onCancel));
        }
        return dialogBuilder.show();
    }

    /**
     * Null-tolerant wrapper so builder lambdas can be created without null checks.
     */
    private static void runCancelTask(CancelListener onCancel) {
        if (onCancel != null) {
            onCancel.onCancel();
        }
    }

    private static void runConfirmListener(ConfirmListener onConfirm) {
        if (onConfirm != null) {
            onConfirm.onConfirm();
        }
    }

    public static YXDialog showCustomDialog(Activity activity, CharSequence title, CharSequence message,
                                            CharSequence confirmText, final ConfirmListener onConfirm,
                                            CharSequence cancelText, CancelListener onCancel, int imgId,
                                            boolean isOutSideDismiss, int type, boolean showCancel) {
        if (activity == null || activity.isFinishing()) return null;
        // Same pattern as showFullConfirmDialog, except that showCancel feeds closable and type is
        // used as the message gravity.
        YXDialog.DialogBuilder dialogBuilder = YXDialog.newBuilder(activity)
                .title(title).message(message)
                .confirmText(confirmText)
                .closable(showCancel)
                .onConfirm(()->runConfirmCallback(onConfirm))
                .cancelText(cancelText).iconRes(imgId)
                .canceledOnTouchOutside(isOutSideDismiss).messageGravity(type);
        if (!TextUtils.isEmpty(cancelText)) {
            dialogBuilder.onCancel(()-> runCancelCallback(onCancel));
        }
        return dialogBuilder.show();
    }

    private static void runCancelCallback(CancelListener onCancel) {
        if (onCancel != null) {
            onCancel.onCancel();
        }
    }

    private static void runConfirmCallback(ConfirmListener onConfirm) {
        if (onConfirm != null) {
            onConfirm.onConfirm();
        }
    }



    public static void showToastWithFlag(String toast, boolean longToast) {
        // Never material style; no empty check on this path, unlike showToastNow.
        showToastInternal(toast, longToast, false);
    }




    public static void showToastByIdFlag(int stringId, boolean longToast) {
        // Resolves the text from the application context and goes through showToastNow, so an
        // empty resource string shows nothing.
        showToastNow(BaseApplication.get().getString(stringId), longToast);
    }

    public static void showToastById(int stringId) {
        // Shows a long toast through showToastWithFlag.
        showToastWithFlag(ResUtils.getTopString(stringId), true);
    }

    public static void showShortToastById(int stringId) {
        showShortToast(BaseApplication.get().getString(stringId));
    }

    public static void showErrorToastById(int stringId) {
        showErrorMessage(BaseApplication.get().getString(stringId));
    }

    public static void showToastSafely(String toast, boolean longToast, boolean isMaterial) {
        // Null or empty text returns at once, before any thread check.
        if (toast == null || toast.isEmpty()) return;
        if (AppUtils.isMainThread()) {
            EnvChangeHelper.showToast(BaseApplication.get(), toast, longToast, isMaterial, 1, 0);
        } else {
            // Off the main thread the toast is posted to the UI handler, so it appears later with
            // the captured text and flags.
            SingleManager.getHandlerTools().postToUi(() -> showToastDirect(toast, longToast, isMaterial));
        }

    }

    private static void showToastDirect(String toast, boolean longToast, boolean isMaterial) {
        EnvChangeHelper.showToast(BaseApplication.get(), toast, longToast, isMaterial, 1, 0);
    }

    public static void showToastNow(String toast, boolean longToast) {
        showToastSafely(toast, longToast, false);
    }


    /**
     * Shows an empty or null string as given, and passes 0 where showToastSafely passes 1.
     */
    public static void showToastInternal(final String toast, final boolean longToast, final boolean isMaterial) {
        if (AppUtils.isMainThread()) {
            EnvChangeHelper.showToast(BaseApplication.get(),
                    toast, longToast, isMaterial, 0,
                    0);
        } else {
            SingleManager.getHandlerTools().postToUi(() -> showToastPlain(toast, longToast, isMaterial));

        }
    }

    private static void showToastPlain(String toast, boolean longToast, boolean isMaterial) {
        EnvChangeHelper.showToast(BaseApplication.get(), toast, longToast, isMaterial, 0, 0);
    }



    public static void showDefaultLoading(Activity activity) {
        // Uses the default timeout policy and lets back press close the loading window.
        showLoadingWithTask(activity, new LoadingWindow.DefaultTimeoutPolicy(), true);
    }


   public static YXDialog showServiceDialog(Activity context) {
        // The dialog is built and returned without a show() call in this method.
        YXDialog yxDialogWrapper = YXDialog.newBuilder(context)
                .contentLayout(R.layout.dialog_fund_service)
                .gravity(Gravity.BOTTOM)
                .build();
        // All contact entries are read from the organization info held by the TradeConfigManager
        // instance.
        TradeConfigManager configManager = TradeConfigManager.instance;
        String onlineService = configManager.getOrganizationInfo().getOnlineServiceUrl();
        String email = configManager.getOrganizationInfo().getCsEmail();
        String csTel = configManager.getOrganizationInfo().getCsTel();
        List<String> csTelArr = configManager.getOrganizationInfo().getCsTelArr();
        List<ServiceContact> serviceContactList = new ArrayList<>();

        // Rows are added in this order: online service (type 2), phone numbers (type 1), then
        // email (type 3); empty values are left out.
        if (!TextUtils.isEmpty(onlineService)) {
            serviceContactList.add(new ServiceContact(2,
                    ResUtils.getTopString(R.string.online_service), onlineService));
        }
        if (csTelArr != null && !csTelArr.isEmpty()) {
            String nameTail = "";
            // Numbers are appended only when there are several phones; for two numbers the names
            // become label+"1" and label+"2", and a single number keeps the bare label.
            boolean withTail = csTelArr.size() > 1;
            int tail = 1;
            for (String phone : csTelArr) {
                // 多个客服电话时在名称后追加序号
                if (withTail) {
                    nameTail = String.valueOf(tail++);
                }
                serviceContactList.add(new ServiceContact(1,
                        ResUtils.getTopString(R.string.service_phone) + nameTail, phone));
            }
        } else if (!TextUtils.isEmpty(csTel)) {
            // The single csTel is used only when csTelArr is null or empty.
            serviceContactList.add(new ServiceContact(1,
                    ResUtils.getTopString(R.string.service_phone), csTel));
        }
        if (!TextUtils.isEmpty(email)) {
            serviceContactList.add(new ServiceContact(3,
                    ResUtils.getTopString(R.string.service_email), email));
        }
        RecyclerView recyclerView = (RecyclerView) yxDialogWrapper.getView(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.addItemDecoration(new HorizontalDividerItemDecoration.Builder(context)
                .color(ResUtils.getTopColor(R.color.dividerColor)).build());
        SlimAdapter.create().register(R.layout.item_cs, ServiceContact.class, new SlimInjector<ServiceContact>() {
            @Override
            public void onInject(ServiceContact data, IViewInjector injector) {
                // Online-service rows hide the title and show only the name; phone and email rows
                // show the name as title and the value as text.
                if (data.getType() == 2) {
                    injector.gone(R.id.title_tv);
                    injector.text(R.id.text_tv, data.getName());
                } else {
                    injector.visible(R.id.title_tv);
                    injector.text(R.id.title_tv, data.getName());
                    injector.text(R.id.text_tv, data.getValue());
                }
                injector.itemView().setOnClickListener(v -> {
                    if (data.getType() == 2) {
                        String url = data.getValue();
                        if (!TextUtils.isEmpty(url)) {
                            String im = TradeConfigManager.instance.getOrganizationInfo().getImUserKey();
                            // A udesk URL opens the in-app service screen only when an IM user key
                            // is set; a URL containing "weixin" opens the external browser, and
                            // any other URL opens the in-app web view.
                            if (url.contains(".udesk") && !TextUtils.isEmpty(im)) {
                                OnlineServiceActivity.start(context, url, im);
                            } else if (url.contains("weixin")) {
                                AdJumpHandler.openBrowser(context, url);
                            } else {
                                CommonWebViewActivity.start(context, "", url);
                            }
                        }
                    } else if (data.getType() == 1) {
                        // The cast requires the dialog's activity to be a FragmentActivity.
                        AppUtils.callPhone((FragmentActivity) context, data.getValue());
                    } else if (data.getType() == 3) {
                        // Email rows copy the address as plain text to the clipboard and confirm
                        // with a short toast.
                        ClipboardManager clipboardManager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                        ClipData clipData = ClipData.newPlainText(null, data.getValue());
                        clipboardManager.setPrimaryClip(clipData);
                        Tip.showShortToastById(R.string.copied_clipboard);
                    }
                    // Every row click closes the dialog, whatever the type.
                    yxDialogWrapper.dismiss();

                });
            }
        }).attachTo(recyclerView).updateData(serviceContactList);
        yxDialogWrapper.findViewById(R.id.tv_cancel).setOnClickListener(v -> dismissOnCloseClick(yxDialogWrapper, v));
        return yxDialogWrapper;
    }

    public static YXDialog showPopImageMessage(Activity activity, int imgId, final ConfirmListener onConfirm) {
        return showPopImageDialog(activity, imgId, onConfirm, null);
    }

    public static YXDialog showPopImageDialog(Activity activity, int imgId, final ConfirmListener onConfirm,
                                              final CancelListener cancelListener) {
        // Default popup: 300 dp wide, with back press and outside touch disabled.
        return showPopImageDialogWithWidth(activity, imgId, UIUtil.dip2px(300), onConfirm, cancelListener, false);
    }


    public static YXDialog showPopImageDialogWithWidth(Activity activity, int imgId,
                                                       int width,
                                                       final ConfirmListener onConfirm,
                                                       final CancelListener cancelListener,
                                                       boolean touchOutside) {
        if (activity == null || activity.isFinishing()) return null;
        YXDialog yxDialogWrapper = YXDialog.newBuilder(activity).
                contentLayout(R.layout.layout_pop_message).
                canceledOnTouchOutside(touchOutside).build();
        ImageView imageView = (ImageView) yxDialogWrapper.getView(R.id.image);
        // The image is loaded with rounded corners of radius 10.
        ImageLoader.loadRoundedResource(activity, imgId, 10, imageView);
        // throttleFirst lets the first tap through and drops further taps for 500 ms, so onConfirm
        // is not run twice by a quick double tap.
        RxView.clicks(imageView).throttleFirst(500, TimeUnit.MILLISECONDS).subscribe(new NextObserver<Unit>() {
            @Override
            public void onNext(Unit clickEvent) {
                super.onNext(clickEvent);
                if (onConfirm != null) {
                    onConfirm.onConfirm();
                }
                yxDialogWrapper.dismiss();
            }
        });
        // The close icon calls the cancel listener before dismissing, the reverse of the order
        // used by the activate dialog.
        yxDialogWrapper.getView(R.id.ic_close).setOnClickListener(v -> onCloseClicked(cancelListener, yxDialogWrapper, v));

        // Back press and outside touch are both tied to touchOutside.
        yxDialogWrapper.setCancelable(touchOutside);
        yxDialogWrapper.setCanceledOnTouchOutside(touchOutside);
        // Height is 1.2 times the width; for example 900 px wide gives an image 1080 px tall, and
        // the window wraps it.
        yxDialogWrapper.getWindow().getAttributes().width = width;
        imageView.getLayoutParams().height = (int) (width * 1.2);
        yxDialogWrapper.getWindow().getAttributes().height = ViewGroup.LayoutParams.WRAP_CONTENT;

        yxDialogWrapper.show();
        return yxDialogWrapper;
    }


    public static YXDialog showActivateDialog(Activity activity, String tip,
                                              ConfirmListener onConfirm, CancelListener cancelListener) {
        // Expects a live activity, since there is no null or finishing check; the dialog closes on
        // an outside touch.
        YXDialog yxDialogWrapper = YXDialog.newBuilder(activity).contentLayout(R.layout.dialog_activate).canceledOnTouchOutside(true).build();
        TextView tvTip = (TextView) yxDialogWrapper.getView(R.id.tv_content);
        TextView tvActivate = (TextView) yxDialogWrapper.getView(R.id.tv_activate);
        TextView tvReActivite = (TextView) yxDialogWrapper.getView(R.id.tv_re_activate);
        tvTip.setText(tip);
        tvActivate.setOnClickListener(v -> dismissAndConfirm(yxDialogWrapper, onConfirm, v));
        // The re-activate button dismisses first and then calls the cancel listener, if one is
        // set.
        tvReActivite.setOnClickListener(v -> onCancelDialogClicked(yxDialogWrapper, cancelListener, v));
        yxDialogWrapper.show();
        return yxDialogWrapper;
    }

    public static void showFunPwdLoginTip(Activity activity, String tip,
                                          ConfirmListener onConfirm) {
        YXDialog yxDialogWrapper = YXDialog.newBuilder(activity)
                .contentLayout(R.layout.dialog_fun_pwd_login_tip)
                .build();
        TextView tvTip = (TextView) yxDialogWrapper.findViewById(R.id.tv_content);
        View tvActivate = yxDialogWrapper.findViewById(R.id.tv_service);
        View tvConfirm = yxDialogWrapper.findViewById(R.id.tv_confirm);
        tvTip.setText(tip);
        // The service button dismisses and then calls onConfirm, which must be non-null; the
        // confirm button only dismisses.
        tvActivate.setOnClickListener(v -> onServiceClicked(yxDialogWrapper, onConfirm, v));

        tvConfirm.setOnClickListener(v -> dismissOnServiceOk(yxDialogWrapper, v));
        yxDialogWrapper.show();
    }

    public static YXDialog showBottomListDialog(Activity activity, List items, MaterialDialog.ListCallback listener,
                                                boolean showTitle, CharSequence title) {
        YXDialog dialog = YXDialog.newBuilder(activity).contentLayout(R.layout.bottom_image_dialog).build();
        // The window animation and bottom gravity are set before show() so the sheet slides in
        // from the bottom.
        dialog.getWindow().getAttributes().windowAnimations = R.style.bottom_dialog_anim_style;
        dialog.getWindow().setGravity(Gravity.BOTTOM);
        if (showTitle) {
            TextView titleTv = (TextView) dialog.getView(R.id.tittle_tv);
            titleTv.setText(title);
            titleTv.setVisibility(View.VISIBLE);
            dialog.getView(R.id.divider_view).setVisibility(View.VISIBLE);
        }
        RecyclerView recyclerView = (RecyclerView) dialog.getView(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        SlimAdapter.create().register(R.layout.dialog_item, new SlimInjector<String>() {
            @Override
            public void onInject(String data, IViewInjector injector) {
                injector.text(R.id.text_tv, data);
                // The last row hides its divider but keeps its space; the check uses items.size()
                // at bind time.
                if (injector.getItemPosition() == items.size() - 1) {
                    injector.invisible(R.id.divider_view);
                } else {
                    injector.visible(R.id.divider_view);
                }
                // The position is read when the tap happens, and no view is passed to the
                // callback.
                injector.clicked(R.id.item_view, v -> {
                    if (listener != null) {
                        listener.onSelection(null, null, injector.getItemPosition(), data);
                    }
                    dialog.dismiss();
                });
            }
        }).attachTo(recyclerView).updateData(items);
        dialog.show();
        return dialog;
    }

    public static YXDialog showBottomTelDialog(Activity activity, List<HintItem> infoList, String cancelText, final MaterialDialog.ListCallback listener) {
        if (activity == null || activity.isFinishing()) return null;
        YXDialog yxDialogWrapper = YXDialog.newBuilder(activity)
                .contentLayout(R.layout.bottom_tel_dialog).canceledOnTouchOutside(true).build();
        WindowManager.LayoutParams layoutParams = yxDialogWrapper.getWindow().getAttributes();
        // Full width, slide animation and bottom gravity turn the dialog into a bottom sheet; an
        // outside touch closes it.
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        layoutParams.windowAnimations = R.style.bottom_dialog_anim_style;
        yxDialogWrapper.getWindow().setGravity(Gravity.BOTTOM);
        BaseApplication.get().getResources();
        RecyclerView recyclerView = (RecyclerView) yxDialogWrapper.getView(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        SlimAdapter.create().register(R.layout.bottom_dialog_item, new SlimInjector<HintItem>() {
            @Override
            public void onInject(HintItem data, IViewInjector injector) {
                // The last row's divider is set to GONE, which removes its space, unlike the
                // INVISIBLE used in showBottomListDialog.
                if (injector.getItemPosition() == infoList.size() - 1) {
                    injector.gone(R.id.divider_view);
                } else {
                    injector.visible(R.id.divider_view);
                }
                injector.text(R.id.text_tv, data.getText());
                TextView hintTv = (TextView) injector.findViewById(R.id.hint_tv);
                // The hint line is hidden when the hint is empty.
                if (!TextUtils.isEmpty(data.getHint())) {
                    hintTv.setVisibility(View.VISIBLE);
                    hintTv.setText(data.getHint());
                } else {
                    hintTv.setVisibility(View.GONE);
                }
                injector.itemView().setOnClickListener(v -> {
                    if (listener != null) {
                        // The row view is passed, and the item's hint, not its text, goes in the
                        // text argument.
                        listener.onSelection(null, injector.itemView(), injector.getItemPosition(), data.getHint());
                    }
                    yxDialogWrapper.dismiss();
                });
            }


        }).attachTo(recyclerView).updateData(infoList);

        yxDialogWrapper.show();
        return yxDialogWrapper;
    }


    public static void showToastForActivity(Activity activity, int resId) {
        // Shows a tip dialog with the string resource rather than a toast; a null activity does
        // nothing.
        if (activity == null) {
            return;
        }
        showTipDialog(activity, activity.getString(resId));
    }

    public static void showInviteCodeDialog(Activity activity, ConfirmListener
            confirmListener) {
        YXDialog yxDialogWrapper = YXDialog.newBuilder(activity)
                .contentLayout(R.layout.dialog_invite_code_input)
                .build();
        // Full width at the bottom; setAttributes applies the changed parameters to the window.
        WindowManager.LayoutParams layoutParams = yxDialogWrapper.getWindow().getAttributes();
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        layoutParams.gravity = Gravity.BOTTOM;
        yxDialogWrapper.getWindow().setAttributes(layoutParams);
        AuthInputView inviteCodeInput = (AuthInputView) yxDialogWrapper.findViewById(R.id.et_invite_code);
        View confirmBtn = yxDialogWrapper.findViewById(R.id.bt_confirm);
        TextView tipTv = (TextView) yxDialogWrapper.findViewById(R.id.tv_invite_code_msg);
        View pasteTv = yxDialogWrapper.findViewById(R.id.tv_paste);
        // The clear icon is made fully transparent, and confirm stays disabled until the input has
        // text.
        inviteCodeInput.getClearIv().setAlpha(0);
        confirmBtn.setEnabled(false);
        // One loader serves every confirm tap of this dialog.
        UserLoader userLoader = new UserLoader();
        inviteCodeInput.setAfterTextChangeListener(s -> onInviteTextChanged(confirmBtn, tipTv, inviteCodeInput, s));
        pasteTv.setOnClickListener(v -> pasteClipboardToInput(activity, inviteCodeInput, v));
        confirmBtn.setOnClickListener(v -> bindInviteCode(inviteCodeInput, userLoader, activity, confirmListener, yxDialogWrapper, tipTv, v));
        yxDialogWrapper.show();
        // The zero-delay post queues focusing until after show() has run, so the field can take
        // focus and bring up the keyboard.
        inviteCodeInput.getEditText().postDelayed(() -> focusInputAndShowKeyboard(inviteCodeInput, activity), 0);

    }


    public static YXDialog showQuoteColorDialog(Activity context, CharSequence[] items, CharSequence userQuoteColor, boolean isIcon, int gravity, int heightPx, final MaterialDialog.ListCallback listener) {
        // Height is a ratio of the screen height, as in showAdapterDialog; items must hold at
        // least two entries.
        YXDialog yxDialogWrapper = YXDialog.newBuilder(context)
                .contentLayout(R.layout.quote_color_dialog)
                .gravity(gravity)
                .heightRatio(heightPx * 1.0f / UIUtil.getWindowScreenHeight(context))
                .canceledOnTouchOutside(true)
                .build();

        TextView item1Tv = (TextView) yxDialogWrapper.findViewById(R.id.item1_tv);
        TextView item2Tv = (TextView) yxDialogWrapper.findViewById(R.id.item2_tv);
        item1Tv.setText(items[0]);
        item2Tv.setText(items[1]);

        int iconFirst;
        int iconSecond;

        // An item whose text equals the user's current choice gets the primary text color and the
        // full icon; the other gets the dimmed color and the alpha icon.
        if (item1Tv.getText().equals(userQuoteColor)) {
            item1Tv.setTextColor(ResUtils.getTopColor(R.color.textColorPrimary));
            iconFirst = R.drawable.ic_green_red;
        } else {
            item1Tv.setTextColor(ResUtils.getTopColor(R.color.dark_default_text_color));
            iconFirst = R.drawable.ic_green_red_alpha;
        }

        if (item2Tv.getText().equals(userQuoteColor)) {
            item2Tv.setTextColor(ResUtils.getTopColor(R.color.textColorPrimary));
            iconSecond = R.drawable.ic_red_green;
        } else {
            item2Tv.setTextColor(ResUtils.getTopColor(R.color.dark_default_text_color));
            iconSecond = R.drawable.ic_red_green_alpha;
        }

        if (isIcon) {
            // setCompoundDrawables draws with the bounds already set, so each icon is sized to 16
            // by 20 dp first; a null drawable is skipped.
            Drawable firstDrawable = context.getDrawable(iconFirst);
            Drawable secondDrawable = context.getDrawable(iconSecond);
            if (firstDrawable != null) {
                firstDrawable.setBounds(0, 0, UIUtil.dip2px(16), UIUtil.dip2px(20));
            }
            if (secondDrawable != null) {
                secondDrawable.setBounds(0, 0, UIUtil.dip2px(16), UIUtil.dip2px(20));
            }
            item1Tv.setCompoundDrawables(firstDrawable, null, null, null);
            item2Tv.setCompoundDrawables(secondDrawable, null, null, null);


        } else {
            // Without icons both compound drawables are cleared.
            item1Tv.setCompoundDrawables(null, null, null, null);
            item2Tv.setCompoundDrawables(null, null, null, null);

        }


        yxDialogWrapper.findViewById(R.id.item1_layout).setOnClickListener(v -> onItemOneClicked(listener, item1Tv, yxDialogWrapper, v));
        yxDialogWrapper.findViewById(R.id.item2_layout).setOnClickListener(v -> onOptionTwoClicked(listener, item2Tv, yxDialogWrapper, v));
        yxDialogWrapper.show();
        return yxDialogWrapper;
    }


    public static YXDialog showSingleAccountSwitchDialog(Activity context, Function call) {
        YXDialog yxDialogWrapper = YXDialog.newBuilder(context)
                .contentLayout(R.layout.dialog_switch_trade_account)
                .build();
        WindowManager.LayoutParams layoutParams = yxDialogWrapper.getWindow().getAttributes();
        layoutParams.windowAnimations = R.style.bottom_dialog_anim_style;
        // The dim amount of 0.3 lightens the backdrop behind the bottom sheet.
        layoutParams.dimAmount = 0.3f;
        yxDialogWrapper.getWindow().setGravity(Gravity.BOTTOM);
        UserInfo userInfo = SingleManager.getUserInfo();
        View cancelTv = yxDialogWrapper.findViewById(R.id.tv_cancel);
        RecyclerView recyclerView = (RecyclerView) yxDialogWrapper.findViewById(R.id.rv);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        // The list is copied so that adding the open-account entry leaves the user info's own list
        // unchanged.
        List<LoginResponse.FundAccount> fundAccountList = new ArrayList<>(userInfo.getAvailableFundAccountList());
        // When intraday HK margin is supported and the user has not opened that account, an entry
        // with an empty fund account is added; it shows as a disabled row with an open button.
        if (SingleManager.getFeatureStrategy().isSupportFeature(Feature.ORDER_DAYMARGIN_HK) && !userInfo.isOpenedHKDailyMarginAccount()) {
            //未开通港股日内融资账户时，新增一个开户入口item
            LoginResponse.FundAccount openFundAccount = new LoginResponse.FundAccount();
            openFundAccount.setFundAccount("");
            openFundAccount.setAssetProp("M");
            openFundAccount.setAccountBusinessType("700");
            fundAccountList.add(openFundAccount);
        }
        // Adapts a row tap, which gives an account and a password string, to switchTradeAccount2
        // for this dialog and callback.
        ErrorCallback errorCallback = (account, assertProp) -> {
            return switchTradeAccount2(context, yxDialogWrapper, call, (String) account, (String) assertProp);
        };

        SlimAdapter.create().register(R.layout.item_switch_trade_account,
                LoginResponse.FundAccount.class, (data, injector) ->
                        bindFundAccountItem(context, errorCallback, data, injector))
                .attachTo(recyclerView).updateData(fundAccountList);
        // Cancel only closes the sheet; the callback is not called.
        cancelTv.setOnClickListener(v -> dismissOnSettingsClick(yxDialogWrapper, v));
        yxDialogWrapper.show();
        return yxDialogWrapper;
    }

    public static YXDialog showCryptosAccountSwitchDialog(Activity context, Function call) {
        YXDialog yxDialogWrapper = YXDialog.newBuilder(context)
                .contentLayout(R.layout.dialog_switch_trade_account)
                .build();
        WindowManager.LayoutParams layoutParams = yxDialogWrapper.getWindow().getAttributes();
        layoutParams.windowAnimations = R.style.bottom_dialog_anim_style;
        layoutParams.dimAmount = 0.3f;
        yxDialogWrapper.getWindow().setGravity(Gravity.BOTTOM);
        UserInfo userInfo = SingleManager.getUserInfo();
        View cancelTv = yxDialogWrapper.findViewById(R.id.tv_cancel);
        RecyclerView recyclerView = (RecyclerView) yxDialogWrapper.findViewById(R.id.rv);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        // Uses the crypto account list; the selection callback passes only the account, with no
        // password step.
        List<LoginResponse.FundAccount> fundAccountList = new ArrayList<>(userInfo.getAvailableCryptosFundAccountList());
        CommentSelection errorCallback = (account) -> {

            return switchCryptosAccount2(context, yxDialogWrapper, call, (String) account);
        };

        SlimAdapter.create().register(R.layout.item_switch_cryptos_account,
                LoginResponse.FundAccount.class, (data, injector) ->
                        bindCryptosAccountItem(errorCallback, data, injector))
                .attachTo(recyclerView).updateData(fundAccountList);
        cancelTv.setOnClickListener(v -> dismissOnCancelTap(yxDialogWrapper, v));
        yxDialogWrapper.show();
        return yxDialogWrapper;
    }

    public static void showLoginCaptcha(Activity activity, ErrorCallback onVerified, InvokeCallback onFailed) {
        // With the feature off, onVerified runs at once with an empty ticket and randstr, and no
        // dialog is shown.
        if (!FeatureChecker.isEnabled(Feature.SETTING_LOGIN_PICTURE)) {
            onVerified.invoke("", "");
        } else {
            showCaptchaDialog(activity, onVerified, onFailed);
        }
    }


    public static void showCaptchaDialog(Activity activity, ErrorCallback errorCallback, InvokeCallback invokeCallback) {
        YXDialog yxDialogWrapper = YXDialog.newBuilder(activity)
                .contentLayout(R.layout.dialog_captcha)
                .build();

        // Both dimensions fill the screen so the web view hosting the captcha gets the whole
        // window.
        WindowManager.LayoutParams windowParams = yxDialogWrapper.getWindow().getAttributes();
        //设置宽度占满全屏
        windowParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        windowParams.height = ViewGroup.LayoutParams.MATCH_PARENT;

        // Stops the captcha SDK whenever the dialog closes, whether from a result or from a user
        // dismiss.
        yxDialogWrapper.setOnDismissListener(dialog -> TencentCaptcha.stop());

        WebView webView = (WebView) yxDialogWrapper.findViewById(R.id.tcaptchaWebview);

        // A color of 0 makes the web view transparent, so the dialog behind it shows through.
        webView.setBackgroundColor(0);

        // The SDK is initialized on each call, with the privacy agreement reported as accepted and
        // the Android ID supplied on request.
        TencentCaptcha.init(
                new TencentCaptchaConfig.Builder(activity.getApplicationContext(), new TencentCaptchaConfig.ITencentCaptchaPrivacyPolicy() {
                    @Override
                    public boolean userAgreement() {
                        return true;
                    }
                }, new TencentCaptchaConfig.ICaptchaDeviceInfoProvider() {
                    @Override
                    public String getAndroidId() {
                        return AppUtils.getAndroidId(activity);
                    }
                }).build()
        );


        TencentCaptchaParam.Builder builder = new TencentCaptchaParam.Builder()
                .setWebView(webView)
                .setCaptchaAppid("YOUR_CAPTCHA_APP_ID");

        TencentCaptchaCallback tencentCaptchaCallback = new TencentCaptchaCallback() {
            @Override
            public void finish(RetCode retCode, JSONObject jsonObject) {
                try {
                    // The dialog is closed before the result is read, so it closes even when
                    // parsing fails.
                    yxDialogWrapper.dismiss();
                    if (retCode.getCode() == 0) {
                        // Only a zero RetCode reaches here; "ret", "ticket" and "randstr" are then
                        // read from the JSON result.
                        int ret = jsonObject.getInt("ret");
                        String ticket = jsonObject.getString("ticket");
                        String randstr = jsonObject.getString("randstr");
                        // An empty ticket or a non-zero ret counts as failure; otherwise the
                        // ticket and randstr go to the success callback.
                        if (ticket.isEmpty() || ret != 0) {
                            if (invokeCallback != null) {
                                invokeCallback.invoke();
                            }
                        } else {
                            if (errorCallback != null) {
                                errorCallback.invoke(ticket, randstr);
                            }
                        }
                    }
                } catch (JSONException e) {
                    // A missing or wrongly typed key throws JSONException, which is reported
                    // through the failure callback.
                    if (invokeCallback != null) {
                        invokeCallback.invoke();
                    }
                }
            }

            @Override
            public void exception(Throwable throwable) {
                // Any SDK exception closes the dialog and calls the failure callback.
                yxDialogWrapper.dismiss();
                invokeCallback.invoke();
            }
        };

        // The captcha starts loading in the web view before the dialog is shown.
        TencentCaptcha.start(tencentCaptchaCallback, builder.build());

        yxDialogWrapper.show();
    }

    private static void onAgreeCheckedChanged(TextView confirm, CompoundButton buttonView, boolean isChecked) {
        // Keeps the confirm button enabled only while the agreement box is checked.
        confirm.setEnabled(isChecked);
    }

    public static void showGreyTradeRiskDialog(Activity activity, final InvokeCallback onConfirmed) {
        // Created and already shown through createDialogFromLayout; null means the activity was
        // gone, so nothing more is set up.
        YXDialog yxDialog = createDialogFromLayout(activity, R.layout.grey_trade_risk_dialog, false);
        if (yxDialog == null) {
            return;
        }
        Window window = yxDialog.getWindow();
        if (window == null) {
            return;
        }

        WindowManager.LayoutParams layoutParams = window.getAttributes();
        // The width leaves a 32 dp margin on each side; for example, a 1080 px screen with 32 dp =
        // 96 px gives 1080 - 192 = 888 px.
        layoutParams.width = UIUtil.getWindowScreenWidth(BaseApplication.get()) - 2 * UIUtil.dip2px(32);
        window.setAttributes(layoutParams);

        TextView descTv = (TextView) yxDialog.findViewById(R.id.desc_tv);
        // Lets a long disclosure scroll inside its own TextView.
        descTv.setMovementMethod(ScrollingMovementMethod.getInstance());
        String app = ResUtils.getTopString(R.string.app_name);
        // The disclosure text is formatted with the app name.
        String description = ResUtils.getTopFormattedString(R.string.grey_mkt_risk_disclosures_tip_pattern, app);
        descTv.setText(description);

        yxDialog.findViewById(R.id.cancel_btn).setOnClickListener(v -> yxDialog.dismiss());
        TextView confirmBtn = (TextView) yxDialog.findViewById(R.id.confirm_btn);
        confirmBtn.setOnClickListener(v -> onGreyRiskConfirmClicked(activity, yxDialog, onConfirmed, v));
        CheckBox checkBox = (CheckBox) yxDialog.findViewById(R.id.read_tip_cb);
        // Tapping the label flips the checkbox, and the change listener then sets whether confirm
        // is enabled.
        yxDialog.findViewById(R.id.checkbox_tv).setOnClickListener(v -> toggleCheckBox(checkBox, v));
        checkBox.setOnCheckedChangeListener((buttonView, isChecked) -> onAgreeCheckedChanged(confirmBtn, buttonView, isChecked));
    }

    private static void onGreyRiskConfirmClicked(Activity activity, YXDialog dialog, InvokeCallback onConfirmed, View v) {
        UserLoader loader = new UserLoader();
        // Sends the risk-status update behind a loading indicator; ExtendStatusObserver sets the
        // status bit, closes the dialog and runs the callback on success.
        loader.updateGreyRiskStatus()
                .compose(new WithLoading<>(activity))
                .subscribe(new ExtendStatusObserver(dialog, onConfirmed));
    }

    public static YXDialog createDialogFromLayout(Activity activity, int layoutId, boolean touchOutside) {
        if (activity == null || activity.isFinishing()) return null;
        // Unlike most builders here, this one shows the dialog before returning it.
        return YXDialog.newBuilder(activity).contentLayout(layoutId).canceledOnTouchOutside(touchOutside).show();
    }

    /**
     * Called when the user takes a dialog's cancel path; the wrappers above allow null.
     */
    public interface CancelListener {

        void onCancel();
    }

    /**
     * Called when the user confirms a dialog; some handlers below call it without a null check.
     */
    public interface ConfirmListener {

        void onConfirm();
    }

    private static void onFundAccountClicked(boolean isSelected, boolean disabled, LoginResponse.FundAccount account, Activity context, ErrorCallback errorCallback, View v) {
        // Tapping the account already in use does nothing.
        if (isSelected) {
            return;
        }
        // A disabled row, one with an empty fund account, opens the account-opening screen only
        // for daily-margin accounts and never switches.
        if (disabled) {
            if (account.isDailyMargin()) {
                OpenAccountActivity.start(context);
            }
            return;
        }
        // Authorized accounts switch with an empty password. Others first prompt for the fund
        // password, which passes through PasswordEncryptor.encrypt before the switch.
        if (account.isAuthStatus()) {
            errorCallback.invoke(account.getFundAccount(), "");
        } else {
            // The password dialog hands back the raw fund password, which notifyAccountSelected
            // encrypts before the switch.
            UserUtil.showSwitchAccountPasswordDialog(context, account.getFundAccount(), fundPwd -> notifyAccountSelected(errorCallback, account, (String) fundPwd));
        }
    }

    private static void bindFundAccountItem(Activity context, ErrorCallback errorCallback, LoginResponse.FundAccount data, IViewInjector injector) {
        String accountTypeText = UserUtil.getAccountTypeText(data);
        String fundAccount = "(" + data.getFundAccount() + ")";
        String labelStr = UserUtil.getAccountLabel(data);
        // A row is selected when its fund account matches the account the user is currently in.
        boolean isSelected = TextUtils.equals(data.getFundAccount(), SingleManager.getUserInfo().getFundAccount());
        boolean disabled = data.getFundAccount().isEmpty();
        boolean dormant = "D".equalsIgnoreCase(data.getFundAccountStatus());
        boolean showLabel = !TextUtils.isEmpty(labelStr);
        // An empty fund account shows no number instead of "()".
        fundAccount = data.getFundAccount().isEmpty() ? "" : fundAccount;
        injector.text(R.id.tv_fund_account, accountTypeText);
        injector.text(R.id.tv_number, fundAccount);
        injector.text(R.id.tv_label, labelStr);
        // The check mark needs a selected, enabled row; the open button shows only on disabled
        // rows, and the dormant label only for status "D" in any case.
        injector.visibility(R.id.iv_checked, isSelected && !disabled ? View.VISIBLE : View.INVISIBLE);
        injector.visibility(R.id.tv_label, showLabel ? View.VISIBLE : View.INVISIBLE);
        injector.visibility(R.id.bt_open, disabled ? View.VISIBLE : View.INVISIBLE);
        injector.visibility(R.id.tv_dormant_label, !dormant ? View.INVISIBLE : View.VISIBLE);
        injector.itemView().setSelected(isSelected);
        //点击事件
        injector.clicked(R.id.item_root, v -> onFundAccountClicked(isSelected, disabled,
                data, context, errorCallback, v));
    }

    private static Unit notifyAccountSelected(ErrorCallback errorCallback,
                                                    LoginResponse.FundAccount account, String fundPwd) {
        // Returns null because the Kotlin lambda expects a Unit result.
        errorCallback.invoke(account.getFundAccount(), PasswordEncryptor.encrypt(fundPwd));
        return null;
    }

    private static void onSwitchError(Function errorCall, Throwable throwable) {
        // On a request error the loading window closes and false is reported, but the switch
        // dialog stays open.
        dismissLoading();
        errorCall.apply(false);
    }

    private static void onTradeSwitchResponse(YXDialog dialog, Function callback, BaseResponse info) {
        if (info.isSuccess()) {
            // On success the response data is cast to UserInfoResponse and saved as the current
            // user info; otherwise the server message is shown.
            SingleManager.getUserInfo().saveUserInfo((UserInfoResponse) info.getData());
        } else {
            showErrorMessage(info.getMsg());
        }
        // The loading window and the dialog are closed before the callback runs with the success
        // flag.
        dismissLoading();
        dialog.dismiss();
        callback.apply(info.isSuccess());
    }

    private static Unit switchTradeAccount2(Activity activity, YXDialog dialog, Function result,
                                                  String fundAccount, String uDesk) {
        // The loading window opened here is closed by dismissLoading in both result handlers.
        showDefaultLoading(activity);
        UserLoader loader = new UserLoader();
        // Success and failure go to separate handlers; only a response closes the switch dialog.
        loader.switchTradeAccount(fundAccount, uDesk).subscribe(baseResponse -> onTradeSwitchResponse(dialog, result, baseResponse), throwable -> onSwitchError(result, throwable));
        return null;
    }

    private static Unit switchCryptosAccount2(Activity activity, YXDialog dialog,
                                                    Function function, String fundAccount) {
        showDefaultLoading(activity);
        UserLoader loader = new UserLoader();
        // Same flow as the trade-account switch, but the request carries only the account.
        loader.switchCryptosAccount(fundAccount)
                .subscribe(baseResponse -> onCryptosSwitchResponse(dialog, function, baseResponse),
                        throwable -> handleSwitchError(function, throwable));
        return null;
    }

    private static void handleSwitchError(Function function, Throwable throwable) {
        dismissLoading();
        // Mirrors onSwitchError: closes the loading window, reports false and leaves the dialog
        // open.
        function.apply(false);
    }


    private static void onCryptosSwitchResponse(YXDialog dialog, Function function, BaseResponse cryptoResponse) {
        if (cryptoResponse.isSuccess()) {
            SingleManager.getUserInfo().saveUserInfo((UserInfoResponse)cryptoResponse.getData());
        } else {
            showErrorMessage(cryptoResponse.getMsg());
        }
        dismissLoading();
        dialog.dismiss();
        function.apply(cryptoResponse.isSuccess());
    }


    public static MaterialDialog showMaterialDialogById(Activity context, int strId, boolean neutral, boolean autoDis) {
        if (context == null || context.isFinishing()) return null;
        // Returns null for a null or finishing activity; autoDis decides whether the dialog closes
        // by itself on a button tap.
        return createMaterialBuilderWithFlag(context, autoDis).content(strId, neutral).show();

    }

    protected static MaterialDialog.Builder createMaterialBuilder(Activity activity) {
        // The shared builder turns autoDismiss on.
        return createMaterialBuilderWithFlag(activity, true);
    }

    protected static MaterialDialog.Builder createMaterialBuilderWithFlag(Activity activity, boolean autoDis) {
        // Applies the light theme and the app's dialog colors to every MaterialDialog built here.
        return new MaterialDialog.Builder(activity).theme(Theme.LIGHT).autoDismiss(autoDis)
                .backgroundColorRes(R.color.dialogBackground).positiveColorRes(R.color.dialogOkBtnTextColor)
                .negativeColorRes(R.color.dialogCancelBtnTextColor).titleColorRes(R.color.dialogTextColor)
                .contentColorRes(R.color.dialogTextColor).widgetColorRes(R.color.dialogWidgetColor);

    }


    public static void showSecurityCodeTip(Activity context, ConfirmListener onConfirm) {
        // Two buttons: "go set" runs onConfirm and cancel only closes, since no cancel listener is
        // given.
        showConfirmDialog(context, ResUtils.getTopString(R.string.tips),
                ResUtils.getTopString(R.string.settings_security_code_tip),
                ResUtils.getTopString(R.string.go_set), onConfirm,
                ResUtils.getTopString(R.string.cancel), null, true);
    }


    public static void showQuickOrderDialog(Activity activity, String message, String side,
                                            InvokeCallback onConfirm, InvokeCallback onCancel) {
        YXDialog dialog = YXDialog.newBuilder(activity)
                .contentLayout(R.layout.dialog_quick_order).build();
        // Back press and outside touch cannot close this dialog; only its buttons can.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        TextView messageTv = (TextView) dialog.findViewById(R.id.tv_price_message);
        View checkedLayout = dialog.findViewById(R.id.layout_checked);
        View checked = dialog.findViewById(R.id.iv_checked);
        View cancel = dialog.findViewById(R.id.tv_cancel);
        TextView confirm = (TextView) dialog.findViewById(R.id.tv_confirm);
        // Side "B" gets the buy style and "S" or "Y" the sell style, in any case; any other side
        // keeps the layout's default button.
        if ("B".equalsIgnoreCase(side)) {
            confirm.setBackground(ResUtils.getTopDrawable(R.drawable.shape_buy_color_6dp));
            confirm.setText(R.string.confirm_buy);
        }
        if ("S".equalsIgnoreCase(side) || "Y".equalsIgnoreCase(side)) {
            confirm.setBackground(ResUtils.getTopDrawable(R.drawable.shape_sell_color_6dp));
            confirm.setText(R.string.confirm_sell);
        }
        messageTv.setText(ResUtils.getTopFormattedString(R.string.quick_order_check_tip, message));
        // The box starts checked when double-check is off, so a checked box means no further
        // confirmation.
        checked.setSelected(!TradeDialogs.isQuickOrderDoubleCheck());
        checkedLayout.setOnClickListener(view -> toggleSelectedView(checked, view));
        cancel.setOnClickListener(v -> onCancelInvoke(dialog, onCancel, v));
        // The confirm handler saves the inverted check state after running onConfirm.
        confirm.setOnClickListener(v -> onOptionConfirmClicked(dialog, onConfirm, checked, v));
        dialog.show();
    }


    public static void showCancelAllOrderDialog(Activity activity, final InvokeCallback onConfirm) {
        YXDialog dialog = YXDialog.newBuilder(activity)
                .contentLayout(R.layout.dialog_cancel_all_order).build();
        View cancel = dialog.findViewById(R.id.tv_cancel);
        View confirm = dialog.findViewById(R.id.tv_confirm);
        cancel.setOnClickListener(view -> closeDialogOnClick(dialog, view));
        // Confirm dismisses and then invokes onConfirm, which must be non-null.
        confirm.setOnClickListener(view -> onConfirmInvoke(dialog, onConfirm, view));
        dialog.show();
    }

    public static void showCancelOrderDialog(Activity activity, final Function onConfirm) {
        YXDialog dialog = YXDialog.newBuilder(activity)
                .contentLayout(R.layout.dialog_cancel_order).build();
        View cancel = dialog.findViewById(R.id.tv_cancel);
        View confirm = dialog.findViewById(R.id.tv_confirm);
        View checked = dialog.findViewById(R.id.iv_check);
        View textView = dialog.findViewById(R.id.tv_content);
        checked.setOnClickListener(view -> toggleSelected(view));
        // Tapping the text forwards the click to the check view, which toggles its selected state.
        textView.setOnClickListener(view -> performClickOn(checked, view));
        cancel.setOnClickListener(view -> dismissOnCancelAction(dialog, view));
        // Confirm passes the check view's selected state to the Function.
        confirm.setOnClickListener(view -> onCancelOrderConfirmed(dialog, onConfirm, checked, view));
        dialog.show();
    }


    public static void showDailyMarginDescDialog(Activity activity) {
        YXDialog dialog = YXDialog.newBuilder(activity).contentLayout(R.layout.dialog_daily_margin_money_desc)
                .build();
        View confirm = dialog.findViewById(R.id.tv_confirm);
        // The only button just closes the dialog.
        confirm.setOnClickListener(view -> dismissFromView(dialog, view));
        dialog.show();
    }

    public static void showTimeSettingWithZero(Activity activity, int currentTimeSetting, final Function confirm) {
        List<Integer> timeList = new ArrayList<>();
        // Values are milliseconds: 0 and then 5, 10, 20, 30 and 60 minutes (300000 to 3600000).
        timeList.add(0);
        timeList.add(1000 * 60 * 5);
        timeList.add(1000 * 60 * 10);
        timeList.add(1000 * 60 * 20);
        timeList.add(1000 * 60 * 30);
        timeList.add(1000 * 60 * 60);

        showTimeSettingDialog(activity, currentTimeSetting, timeList, confirm);
    }


    public static void showDefaultTimeSettingDialog(Activity activity, int currentTimeSetting, final Function confirm) {
        List<Integer> timeList = new ArrayList<>();
        // Same list as showTimeSettingWithZero, without the 0 option.
        timeList.add(1000 * 60 * 5);
        timeList.add(1000 * 60 * 10);
        timeList.add(1000 * 60 * 20);
        timeList.add(1000 * 60 * 30);
        timeList.add(1000 * 60 * 60);

        showTimeSettingDialog(activity, currentTimeSetting, timeList, confirm);
    }

    public static void showTimeSettingDialog(Activity activity,
                                             int currentTimeSetting,
                                             List<Integer> timeList,
                                             final Function confirm) {
        YXDialog dialog = YXDialog.newBuilder(activity)
                .contentLayout(R.layout.dialog_lock_time_setting)
                .build();
        WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();
        layoutParams.windowAnimations = R.style.bottom_dialog_anim_style;
        dialog.getWindow().setGravity(Gravity.BOTTOM);

        View cancelTv = dialog.findViewById(R.id.tv_cancel);
        RecyclerView recyclerView = (RecyclerView) dialog.findViewById(R.id.rv);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        // Sorts the caller's list in place in ascending order, so a 0 entry comes first.
        Collections.sort(timeList);
        // Each row is bound by bindTimeOption, which marks the current setting and reports the
        // tapped value.
        SlimAdapter.create().register(R.layout.item_lock_time, Integer.class, (data, injector) ->
                bindTimeOption(currentTimeSetting, confirm, dialog, data, injector)).
                attachTo(recyclerView).updateData(timeList);

        cancelTv.setOnClickListener(v -> dismissOnTap(dialog, v));
        dialog.show();
    }

    public static void showNoIntradayAccountDialog(Activity activity, final ConfirmListener listener) {
        String title = ResUtils.getTopString(R.string.you_have_yet_to_open_intraday_trading);
        String message = ResUtils.getTopString(R.string.not_daily_short_open_account_message);
        // Shares the go-to-open-account dialog; only the title and message differ.
        showGoToOpenAccountDialog(activity, title, message, listener);
    }

    public static void showNoOptionAccountDialog(Activity activity, final ConfirmListener listener) {
        String title = ResUtils.getTopString(R.string.you_have_yet_to_open_the_u_s_stock_options);
        String message = ResUtils.getTopString(R.string.not_us_option_account_message);
        showGoToOpenAccountDialog(activity, title, message, listener);
    }

    public static void showShortSellNoAccountDialog(Activity activity, final ConfirmListener listener) {
        String title = ResUtils.getTopString(R.string.you_have_yet_to_open_the_u_s_stock_short_selling);
        String message = ResUtils.getTopString(R.string.not_us_short_open_account_message);
        showGoToOpenAccountDialog(activity, title, message, listener);
    }


    public static void showGoToOpenAccountDialog(Activity activity,
                                                 String title,
                                                 String message,
                                                 final ConfirmListener listener) {
        YXDialog dialog = YXDialog.newBuilder(activity).contentLayout(R.layout.dialog_go_to_open_account)
                .build();
        TextView titleTv = (TextView) dialog.findViewById(R.id.tv_title);
        TextView messageTv = (TextView) dialog.findViewById(R.id.tv_message);
        View cancel = dialog.findViewById(R.id.tv_cancel);
        View confirm = dialog.findViewById(R.id.tv_confirm);
        titleTv.setText(title);
        messageTv.setText(message);
        // Cancel only closes; confirm closes and then calls the listener, which must be non-null.
        cancel.setOnClickListener(view -> dismissFromClick(dialog, view));
        confirm.setOnClickListener(view -> onConfirmDismiss(dialog, listener, view));
        dialog.show();
    }

    public static YXDialog showSwitchAccountDialog(Activity context, boolean cryptoEnable, Function callback) {
        // Crypto mode picks the crypto account list; otherwise the fund account dialog is shown.
        if (cryptoEnable) {
            return showCryptosAccountSwitchDialog(context, callback);
        } else {
            return showSingleAccountSwitchDialog(context, callback);
        }
    }


    private static void closeDialogOnClick(YXDialog dialog, View view) {
        dialog.dismiss();
    }

    private static void onOptionConfirmClicked(YXDialog dialog, InvokeCallback callback, View checked, View v) {
        dialog.dismiss();
        callback.invoke();
        // Saves double-check as the opposite of the box: a checked box stores false, so later
        // quick orders skip this dialog.
        TradeDialogs.setQuickOrderDoubleCheck(!checked.isSelected());
    }

    private static void toggleSelectedView(View view, View v) {
        view.setSelected(!view.isSelected());
    }


    private static void onConfirmInvoke(YXDialog dialog, InvokeCallback callback, View v) {
        dialog.dismiss();
        callback.invoke();
    }

    private static void onInviteTextChanged(View confirmBtn, TextView tipTv, AuthInputView inviteCodeInput, Editable s) {
        // Any edit enables confirm only for non-empty text, hides the previous error and resets
        // the input border.
        confirmBtn.setEnabled(!(TextUtils.isEmpty(s.toString())));
        tipTv.setVisibility(View.GONE);
        inviteCodeInput.resetBorder();
    }

    private static void pasteClipboardToInput(Activity activity, AuthInputView inviteCodeInput, View v) {
        // The clipboard text replaces the input, and the cursor moves to its end.
        String code = Utils.getClipboardText(activity).toString();
        inviteCodeInput.getEditText().setText(code);
        inviteCodeInput.getEditText().setSelection(code.length());
    }

    private static void bindInviteCode(AuthInputView inviteCodeInput, UserLoader userLoader,
                                       Activity activity, ConfirmListener confirmListener, YXDialog yxDialogWrapper, TextView tipTv, View v) {
        String code = inviteCodeInput.getInputString();
        // Binds the entered code to the current user's uuid behind a loading indicator; a request
        // error shows the exception message as a toast.
        userLoader.bindingInviteRelation(code, String.valueOf(SingleManager.getUserInfo().getUuid()))
                .compose(new WithLoading<>(activity))
                .subscribe(baseResponse -> handleInviteResponse(code, confirmListener, yxDialogWrapper, inviteCodeInput, tipTv, baseResponse),
                        throwable -> showErrorMessage(throwable.getMessage()));
    }

    private static void handleInviteResponse(String code, ConfirmListener confirmListener, YXDialog yxDialogWrapper, AuthInputView inviteCodeInput, TextView tipTv, BaseResponse baseResponse) {
        // Success stores the code as the parent invitation code, calls the listener and closes;
        // failure keeps the dialog open with an error border and the server message.
        if (baseResponse.isSuccess()) {
            SingleManager.getUserInfo().setParentInvitationCode(code);
            confirmListener.onConfirm();
            yxDialogWrapper.dismiss();
        } else {
            inviteCodeInput.showErrorBorder();
            tipTv.setVisibility(View.VISIBLE);
            tipTv.setText(baseResponse.getMsg());
        }
    }

    private static void focusInputAndShowKeyboard(AuthInputView inviteCodeInput, Activity activity) {
        inviteCodeInput.getEditText().setFocusable(true);
        inviteCodeInput.getEditText().setFocusableInTouchMode(true);
        inviteCodeInput.getEditText().requestFocus();
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Focus is made possible and requested first, so the soft keyboard has a focused field to
        // attach to.
        imm.showSoftInput(inviteCodeInput.getEditText(), 1);
    }

    private static void onServiceClicked(YXDialog yxDialogWrapper, ConfirmListener onConfirm, View v) {
        yxDialogWrapper.dismiss();
        onConfirm.onConfirm();
    }

    private static void onItemOneClicked(MaterialDialog.ListCallback listener, TextView textView, YXDialog yxDialogWrapper, View v) {
        if (listener != null) {
            listener.onSelection(null, textView, 2, textView.getText());
        }
        yxDialogWrapper.dismiss();
    }

    private static void onOptionTwoClicked(MaterialDialog.ListCallback listener, TextView textView, YXDialog yxDialogWrapper, View v) {
        if (listener != null) {
            listener.onSelection(null, textView, 1, textView.getText());
        }
        yxDialogWrapper.dismiss();
    }


    private static void onCancelDialogClicked(YXDialog yxDialogWrapper, CancelListener cancelListener, View v) {
        yxDialogWrapper.dismiss();
        // Dismisses before calling the optional cancel listener.
        if (cancelListener != null) {
            cancelListener.onCancel();
        }
    }

    private static void onCloseClicked(CancelListener cancelListener, YXDialog yxDialogWrapper, View v) {
        if (cancelListener != null) {
            cancelListener.onCancel();
        }
        yxDialogWrapper.dismiss();
    }

    private static void dismissOnServiceOk(YXDialog dialog, View v) {
        dialog.dismiss();
    }

    private static void dismissOnCloseClick(YXDialog dialog, View v) {
        dialog.dismiss();
    }

    private static void dismissOnTap(YXDialog dialog, View v) {
        dialog.dismiss();
    }

    private static void dismissOnSettingsClick(YXDialog dialog
            , View v) {
        dialog.dismiss();
    }

    private static void dismissFromView(YXDialog dialog, View v) {
        dialog.dismiss();
    }

    private static void dismissFromClick(YXDialog dialog, View v) {
        dialog.dismiss();
    }

    private static void dismissOnCancelTap(YXDialog dialog, View v) {
        dialog.dismiss();
    }

    private static void dismissOnCancelAction(YXDialog dialog, View v) {
        dialog.dismiss();
    }

    private static void performClickOn(View checked, View view) {
        // performClick runs the checked view's own click listener, so both taps take the same
        // toggle path.
        checked.performClick();
    }

    private static void toggleSelected(View v) {
        v.setSelected(!v.isSelected());
    }

    private static void onCancelOrderConfirmed(YXDialog dialog, Function onConfirm, View checked, View v) {
        dialog.dismiss();
        // The dialog closes first; the Function then receives the check view's selected state.
        onConfirm.apply(checked.isSelected());
    }

    private static void onConfirmDismiss(YXDialog dialog, ConfirmListener onConfirm, View v) {
        dialog.dismiss();
        onConfirm.onConfirm();
    }

    private static void onCryptosAccountClicked(boolean isSelected,
                                                CommentSelection errorCallback, LoginResponse.FundAccount data, View v) {
        if (isSelected) {
            return;
        }
        // Tapping the current crypto account does nothing; any other row starts the switch with
        // its account.
        errorCallback.invoke(data.getFundAccount());
    }
    private static void bindCryptosAccountItem(CommentSelection errorCallback, LoginResponse.FundAccount data, IViewInjector injector) {
        String accountTypeText = UserUtil.getAccountTypeText(data);
        String fundAccount = "(" + data.getFundAccount() + ")";
        // Selection is compared against the crypto fund account, not the trade fund account.
        boolean isSelected = TextUtils.equals(data.getFundAccount(), SingleManager.getUserInfo().getCryptoFundAccount());
        injector.text(R.id.tv_fund_account, accountTypeText);
        injector.text(R.id.tv_number, fundAccount);
        injector.visibility(R.id.iv_checked, isSelected ? View.VISIBLE : View.INVISIBLE);
        injector.itemView().setSelected(isSelected);
        //点击事件
        injector.clicked(R.id.item_root, v -> onCryptosAccountClicked(isSelected, errorCallback, data, v));
    }

    private static void toggleCheckBox(CheckBox checkBox, View v) {
        checkBox.setChecked(!checkBox.isChecked());
    }

    private static void bindTimeOption(int currentTimeSetting,
                                       Function confirm,
                                       YXDialog dialog, Integer data,
                                       IViewInjector injector) {
        // The Integer is unboxed to compare with the current setting; a match colors the row with
        // the primary color.
        int checked = data == currentTimeSetting ? 1 : 0;

        // Positive values show whole minutes, for example 600000 / 60000 = 10 followed by the
        // minutes label, while 0 shows the "every time" string.
        String text = data > 0 ? String.format("%s %s", data / (60 * 1000), ResUtils.getTopString(R.string.minutes)) : ResUtils.getTopString(R.string.every_time);
        injector.text(R.id.tv_time, text);
        injector.textColor(R.id.tv_time, ResUtils.getTopColor(checked != 0 ? R.color.colorPrimary : R.color.dark_third_text_color));
        injector.clicked(R.id.tv_time, v -> onTimeOptionSelected(confirm, data, dialog, v));
    }

    private static void onTimeOptionSelected(Function confirm, Integer data, YXDialog dialog, View v) {
        // The chosen milliseconds value is passed to the Function before the dialog closes.
        confirm.apply(data);
        dialog.dismiss();
    }


}
