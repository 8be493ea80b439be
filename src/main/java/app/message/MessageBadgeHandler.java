package app.message;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.fentalor.stock.R;
import com.fentalor.stock.module.update.view.PermissionKickActivity;
import com.fentalor.stock.utils.ResUtils;
import com.fentalor.stock.utils.MessageCenterTools;
import com.yx.basic.base.BaseApplication;
import com.yx.basic.bean.AppLifecycleStatusEvent;
import com.yx.basic.common.SingleManager;
import com.yx.basic.model.http.api.user.bean.MessageStrategy;
import com.yx.basic.model.http.api.user.bean.PushPloy;
import com.yx.basic.model.http.api.user.response.MessageResponse;
import com.yx.basic.utils.AppUtils;
import com.yx.basic.utils.SharedPrefsUtils;
import com.yx.basic.utils.UIUtil;
import com.yx.basic.utils.log.YXLog;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Emitter;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.disposables.Disposable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.concurrent.TimeUnit;

import kotlin.Unit;

import q.rorbin.badgeview.Badge;
import q.rorbin.badgeview.QBadgeView;

import jump.AppJumpHelper;
import com.fentalor.stock.module.trade.order.OrderChangedEvent;
import com.jakewharton.rxbinding4.view.RxView;

public class MessageBadgeHandler {

    private Context context;
    private HashMap typeHandlers = new HashMap<>();
    private ArrayList badgeViews = new ArrayList<>();
    private FringePopup fringePopup;
    private String logoutMessage;
    private Disposable pollDisposable;
    private MessageCenterTools messageCenterTools;
    private Emitter assetEmitter;

    public MessageBadgeHandler(Context context) {
        this.context = context;
        this.messageCenterTools = new MessageCenterTools();
        this.fringePopup = new FringePopup();
        Observable.<String>create(emitter -> {
            assetEmitter = emitter;
        }).throttleLast(500, TimeUnit.MILLISECONDS).subscribe(MessageBadgeHandler::postAssetChange);
    }

    public void handleTcpMessage(String jsonStr) {
        YXLog.d("MessageHandleTools", "tcp data= " + jsonStr);
        try {
            MessageResponse.ResponseMessage msg = SingleManager.getGson().fromJson(jsonStr, MessageResponse.ResponseMessage.class);
            if (msg == null) return;
            if (msg.getMsgType() == 15) {
                // Kick
                MessageResponse.LoginOut loginOut = SingleManager.getGson().fromJson(msg.getContent(), MessageResponse.LoginOut.class);
                if (loginOut == null) return;
                boolean isCurrentDevice = TextUtils.equals(loginOut.sessionId, AppUtils.getDeviceId(context));
                if (isCurrentDevice) {
                    logoutMessage = loginOut.message;
                    if (BaseApplication.getTopActivity() != null) {
                        PermissionKickActivity.launchFromTopActivity(logoutMessage);
                    } else {
                        if (pollDisposable != null && !pollDisposable.isDisposed()) {
                            pollDisposable.dispose();
                        }
                        pollDisposable = SingleManager.getRxBus().toObservable(AppLifecycleStatusEvent.class).subscribe(this::onLifecycleChanged, this::onRxError);
                    }
                }
            } else if (msg.getMsgType() == 17) {
                // Asset Changed
                YXLog.d("MessageHandleTools", "收到资产变动的通知=" + msg.getContent());
                assetEmitter.onNext(msg.getContent());
            } else {
                MessageCenter.getInstance().startPolling();
                if (msg.getMsgType() == 19 || msg.getMsgType() == 12) {
                    MessageResponse.ResponseMessage response = SingleManager.getGson().fromJson(msg.getContent(), MessageResponse.ResponseMessage.class);
                    if (response.getPushType() == 1) {
                        fringePopup.showNews(1L, response.getTitle(), response.getContent(), view -> onFringeClick(msg, view));
                    }
                }
            }
        } catch (Exception e) {
            YXLog.e("MessageHandleTools", e);
            YXLog.e("MessageHandleTools", e.getMessage());
        }
    }

    private void onLifecycleChanged(AppLifecycleStatusEvent event) {
        if (event.mIsForeground) {
            pollDisposable.dispose();
            PermissionKickActivity.launchFromTopActivity(logoutMessage);
        }
    }

    private static void postAssetChange(String str) {
        MessageResponse.AssetChange assetChange = SingleManager.getGson().fromJson(str, MessageResponse.AssetChange.class);
        SingleManager.getRxBus().post(new OrderChangedEvent(assetChange));
    }

    private void onFringeClick(MessageResponse.ResponseMessage message, View view) {
        handleJumpUrl(message);
    }

    private void onRxError(Throwable throwable) {
        pollDisposable.dispose();
    }

    public static class FringePopup {

        public static int newsType;
        public static int fringeCount = 1;
        private FrameLayout.LayoutParams layoutParams;
        private View popupView;
        private Disposable timer;
        private int duration;

        public FringePopup() {
            this.layoutParams = new FrameLayout.LayoutParams(-1, -2);
            this.layoutParams.setMargins(UIUtil.dip2px(12.0F), UIUtil.getStatusBarHeight(BaseApplication.get()), UIUtil.dip2px(12.0F), 0);
        }

        public void show(long delay, String title, String content, int viewType, int duration, View.OnClickListener onClickListener) {
            if (BaseApplication.getTopActivity() == null) {
                return;
            }
            this.duration = duration;
            cancelTimer();
            removeFromParent();
            FrameLayout frameLayout = (FrameLayout) BaseApplication.getTopActivity().getWindow().getDecorView();
            this.popupView = createView(title, content, viewType, onClickListener);
            frameLayout.addView(this.popupView, frameLayout.getChildCount(), this.layoutParams);
            animateIn();
        }

        public void showNews(long delay, String title, String content, View.OnClickListener onClickListener) {
            show(delay, title, content, fringeCount, 3, onClickListener);
        }

        private void animateIn() {
            Animation animation = AnimationUtils.loadAnimation(BaseApplication.get(), R.anim.fringe_enter);
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    scheduleAutoDismiss();
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            popupView.startAnimation(animation);
        }

        private void scheduleAutoDismiss() {
            timer = Observable.timer(duration, TimeUnit.SECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe(this::onAutoDismiss);
        }

        private View createView(String title, String content, int viewType, View.OnClickListener onClickListener) {
            View view;
            if (viewType == newsType) {
                view = LayoutInflater.from(BaseApplication.get()).inflate(R.layout.layout_fringe_news, null);
            } else {
                view = LayoutInflater.from(BaseApplication.get()).inflate(R.layout.layout_fringe, null);
            }
            ((TextView) view.findViewById(R.id.title)).setText(title);
            ((TextView) view.findViewById(R.id.content)).setText(content);
            RxView.clicks(view).throttleFirst(1L, TimeUnit.SECONDS).subscribe(it -> handleClick(onClickListener, view, it), MessageBadgeHandler.FringePopup::logError);
            return view;
        }

        private void handleClick(View.OnClickListener onClickListener, View view, Unit it) {
            dismiss();
            if (onClickListener != null) {
                onClickListener.onClick(view);
            }
        }

        private static void logError(Throwable throwable) {
            YXLog.e("MessageHandleTools", throwable);
        }

        private void onAutoDismiss(Long aLong) {
            dismiss();
        }

        public void dismiss() {
            cancelTimer();
            if (popupView == null) {
                return;
            }
            Animation animation = AnimationUtils.loadAnimation(BaseApplication.get(), R.anim.fringe_exit);
            animation.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    SingleManager.getHandlerTools().postToUi(this::finishRemoval);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                private void finishRemoval() {
                    removeFromParent();
                }
            });

            popupView.startAnimation(animation);
        }

        public void cancelTimer() {
            if (timer != null && !timer.isDisposed()) {
                timer.dispose();
            }
        }

        private void removeFromParent() {
            if (popupView == null) {
                return;
            }
            try {
                popupView.clearAnimation();
            } catch (Throwable e) {
                YXLog.e("MessageHandleTools", e);
            }
            ViewGroup parent = (ViewGroup) popupView.getParent();
            if (parent != null) {
                try {
                    parent.removeView(popupView);
                } catch (Throwable e) {
                    YXLog.e("MessageHandleTools", e);
                }
            }
            popupView = null;
        }
    }

    public void removeBadge(View target) {
        Iterator iterator = this.badgeViews.iterator();

        while (iterator.hasNext()) {
            Object theIndex = iterator.next();
            Badge next = (Badge) theIndex;
            if (next != null && next.getTargetView() == target) {
                iterator.remove();
            }
        }

    }

    public void addBadge(View target) {
        Badge badge;
        Context context;
        context = this.context;
        badge = new QBadgeView(context).setBadgeGravity(8388661).setGravityOffset(3.0F, 8.0F, true).setShowShadow(false).setBadgePadding(8.0F, true).setBadgeBackgroundColor(ResUtils.getColor(this.context, R.color.fall)).bindTarget(target).setBadgeTextSize(0.0F, true).setBadgeTextColor(ContextCompat.getColor(context, R.color.light_default_text_color));
        boolean hasUnread = SharedPrefsUtils.getTools().getBoolean("key_msg_" + SingleManager.getUserInfo().getUuid(), false);
        badge.setBadgeText(hasUnread ? " " : null);

        this.badgeViews.add(badge);
    }

    public void showBadgeAt(View target, int gravityOffsetX, int offsetY) {
        Badge object = this.findBadge(target);
        Context context;
        if (object == null) {
            context = this.context;
            object = new QBadgeView(context).setBadgeGravity(8388661).setGravityOffset(gravityOffsetX, offsetY, true).setShowShadow(false).setBadgePadding(8.0F, true).setBadgeBackgroundColor(ResUtils.getColor(this.context, R.color.fall)).bindTarget(target).setBadgeTextSize(0.0F, true).setBadgeTextColor(ContextCompat.getColor(context, R.color.light_default_text_color));
            this.badgeViews.add(object);
        }

        ((QBadgeView) object).setVisibility(View.VISIBLE);

        boolean hasUnread = SharedPrefsUtils.getTools().getBoolean("key_msg_" + SingleManager.getUserInfo().getUuid(), false);
        object.setBadgeText(hasUnread ? " " : null);
    }

    public void clearBadges() {
        SharedPrefsUtils.getTools().saveBoolean("key_msg_" + SingleManager.getUserInfo().getUuid(), false);
        for (Badge badge : (ArrayList<Badge>) badgeViews) {
            badge.setBadgeText(null);
        }
    }

    public void refreshBadgeState() {
        boolean hasUnread = SharedPrefsUtils.getTools().getBoolean("key_msg_" + SingleManager.getUserInfo().getUuid(), false);
        for (Badge badge : (ArrayList<Badge>) badgeViews) {
            badge.setBadgeText(hasUnread ? " " : null);
        }
    }

    private Badge findBadge(View target) {
        Iterator iterator = this.badgeViews.iterator();

        while (iterator.hasNext()) {
            Object theIndex = iterator.next();
            Badge next = (Badge) theIndex;
            if (next.getTargetView() == target) {
                return next;
            }
        }

        return null;
    }


    private void handleJumpUrl(MessageResponse.ResponseMessage messageResponse) {

        MessageStrategy customContent = messageResponse.getCustomContent();
        if (customContent == null) {
            return;
        }

        String jumpUrl = customContent.getGotoNativeUrl();

        if (TextUtils.isEmpty(jumpUrl)) {
            PushPloy pushPloy = SingleManager.getGson().fromJson(customContent.getPushPloy(), PushPloy.class);
            if (pushPloy != null) {
                jumpUrl = pushPloy.getJumpPageUrl();
            }
        }

        AppJumpHelper.jump(BaseApplication.getTopActivity(), jumpUrl);
    }
}
