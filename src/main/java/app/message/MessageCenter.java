package app.message;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;

import com.fentalor.stock.module.push.api.PushLoader;
import com.yx.basic.base.BaseApplication;
import com.yx.basic.bean.AppLifecycleStatusEvent;
import com.yx.basic.common.SingleManager;
import com.yx.basic.common.UserInfo;
import com.yx.basic.model.http.api.user.UserLoader;
import com.yx.basic.model.http.api.user.response.MessageCenterResponse;
import com.yx.basic.model.http.engine.base.BaseResponse;
import com.yx.basic.utils.SharedPrefsUtils;
import com.yx.basic.utils.log.YXLog;
import com.yx.quote.conduct.packet.PushMessageInPacket;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.ObservableSource;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.concurrent.TimeUnit;

public class MessageCenter {

    private static volatile MessageCenter instance;

    private Context appContext;
    private MessageBadgeHandler badgeTools;
    private String fcmToken;
    private String fcmTopic;
    private Disposable pollTimer;
    private Disposable tokenDisposable;

      public static MessageCenter getInstance() {
        if (instance == null) {
            synchronized (MessageCenter.class) {
                if (instance == null) {
                    instance = new MessageCenter();
                }
            }
        }
        return instance;
    }

    private MessageCenter() {
        this.appContext = BaseApplication.get().getApplicationContext();
        badgeTools = new MessageBadgeHandler(appContext);
        SingleManager.getRxBus().toObservable(AppLifecycleStatusEvent.class).subscribe(this::onAppLifecycle);
    }

    public String describeChannel() {
        return "channel = fcm,token = " + fcmToken + ", topic=" + fcmTopic;
    }

    public void resetForContext(Context context) {
        try {
            clearPending();
        } catch (Throwable e) {
            YXLog.e("MessageCenter",  e);
        }
    }

    public void setFcmToken2(String token) {
        if (TextUtils.isEmpty(token)) return;
        fcmToken = token;
        if (tokenDisposable != null && !tokenDisposable.isDisposed()) {
            tokenDisposable.dispose();
        }
        tokenDisposable = new PushLoader()
            .setFcmToken(String.valueOf(SingleManager.getUserInfo().getXUid()), token)
            .retry(3)
            .subscribe(MessageCenter::onFcmTokenSet, MessageCenter::onFcmTokenError);
    }

    private static void onFcmTokenSet(BaseResponse baseResponse) {
        if (baseResponse.isSuccess()) {
            YXLog.i("MessageCenter", "fcm token set success!");
        } else {
            YXLog.i("MessageCenter", "fcm token set failed! errorCode:" + baseResponse.getCode() + ", errorMsg:" + baseResponse.getMsg());
        }
    }

    private static void onFcmTokenError(Throwable throwable) {
        YXLog.i("MessageCenter", "fcm token set failed: " + throwable.getMessage());
    }

    private void onAppLifecycle(AppLifecycleStatusEvent appLifecycleStatusEvent) {
        if (!appLifecycleStatusEvent.mIsForeground) {
            stopPolling();
        }
    }

    public synchronized void startPolling() {
        stopPolling();

        UserInfo userInfo = SingleManager.getUserInfo();
        boolean login = userInfo.isLogin();
        if (login && !SharedPrefsUtils.getTools().getBoolean("key_msg_" + userInfo.getUuid(), false)) {
            pollTimer = Observable.interval(500L, 60000L, TimeUnit.MILLISECONDS)
                .observeOn(Schedulers.computation())
                .<BaseResponse>flatMap(MessageCenter::fetchLatestMessages)
                .filter(MessageCenter::isSuccessful)
                .subscribe(r -> onMessagesFetched(userInfo, r), MessageCenter::logPollError);
        }
    }

    private static ObservableSource<? extends BaseResponse> fetchLatestMessages(Long aLong) {
        return new UserLoader().getMessageLatestList();
    }

    private static boolean isSuccessful(BaseResponse baseResponse) {
        return baseResponse.isSuccess();
    }

    private void onMessagesFetched(UserInfo userInfo, BaseResponse r) {
        MessageCenterResponse messageCenterResponse = (MessageCenterResponse) r.getData();
        if (messageCenterResponse.hasNewMessage()) {
            SharedPrefsUtils.getTools().saveBoolean("key_msg_" + userInfo.getUuid(), userInfo.isLogin());
            badgeTools.refreshBadgeState();
            stopPolling();
        } else {
            clearBadges();
        }
    }

    private static void logPollError(Throwable throwable) {
        YXLog.e("MessageCenter",  throwable);
    }

    private void stopPolling() {
        if (pollTimer != null && !pollTimer.isDisposed()) {
            pollTimer.dispose();
            pollTimer = null;
        }
    }

    public String getBasicAuth() {
        String token = AuthTokenHolder.INSTANCE.getToken();
        String auth = "Basic " + Base64.encodeToString((token == null ? "" : token).getBytes(), Base64.NO_WRAP);
        return auth;
    }

    public void onPushReceived(PushMessageInPacket pushMessageInPacket) {
        if (pushMessageInPacket == null) {
            return;
        }
        
        if (TextUtils.isEmpty(pushMessageInPacket.getMessageStr())) {
            return;
        }
        YXLog.v("MessageCenter",  "received tcp push:" + pushMessageInPacket.getMessageStr());
        badgeTools.handleTcpMessage(pushMessageInPacket.getMessageStr());
    }

    public void showBadgeAt(View target, int gravityOffsetX, int offsetY) {
        badgeTools.showBadgeAt(target, gravityOffsetX, offsetY);
        startPolling();
    }

    public void addBadge(View target) {
        badgeTools.addBadge(target);
        startPolling();
    }

    public void removeBadge(View target) {
        badgeTools.removeBadge(target);
        startPolling();
    }

    public void refreshBadgeState() {
        badgeTools.refreshBadgeState();
        startPolling();
    }

    public void clearBadges() {
        badgeTools.clearBadges();
    }

    public void resetSafely() {
        try {
            clearPending();
        } catch (Throwable e) {
            YXLog.e("MessageCenter",  e);
        }
    }

    public void clearPendingSafely() {
        try {
            clearPendingSync();
        } catch (Throwable e) {
            YXLog.e("MessageCenter",  e);
        }
    }

    private void clearPending() {
    }

    private synchronized void clearPendingSync() {
    }
}
