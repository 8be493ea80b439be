package com.fentalor.stock;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.content.pm.SigningInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.fentalor.stock.module.trade.api.TradeLoader;
import com.fentalor.stock.module.user.LoginActivity;
import com.fentalor.stock.utils.PasswordEncryptor;
import com.fentalor.stock.utils.TradeConfigManager;
import com.fentalor.stock.utils.UserUtil;
import com.fentalor.stock.views.AuthInputView;
import com.fentalor.stock.views.PhoneInputView;
import com.yx.basic.common.AppConnEnvMgr;
import com.yx.basic.common.SingleManager;
import com.yx.basic.common.UserInfo;
import com.yx.basic.model.http.api.user.UserLoader;
import com.yx.basic.model.http.api.user.request.PasswordLoginRequestBody;
import com.yx.basic.model.http.api.user.response.LoginResponse;
import com.yx.basic.model.http.engine.base.BaseResponse;
import com.yx.basic.model.setting.GlobalSettingManager;

import java.io.File;
import java.io.FileInputStream;
import java.lang.reflect.Field;
import java.security.KeyStore;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSigningInfo;

import backend.BackendServer;
import io.reactivex.rxjava3.observers.TestObserver;

/** What the Robolectric tests share: the stand-in server, a signed-in user, waiting on the main looper. */
public final class TestSupport {
    public static final String PASSWORD = "Secret123";
    public static final String TRADE_PASSWORD = "123456";

    private TestSupport() {
    }

    private static Signature[] signers;

    /**
     * Holds the app's package signed, as a device holds an installed app: by a certificate that this
     * machine's keytool makes once per run, as the package manager records it at install.
     */
    public static void installSigned() throws Exception {
        if (signers == null) {
            File store = File.createTempFile("device", ".p12");
            store.delete();
            new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-keystore",
                    store.getPath(), "-storepass", "device", "-alias", "device", "-keyalg", "RSA",
                    "-dname", "CN=device").redirectErrorStream(true).start().waitFor();
            KeyStore keys = KeyStore.getInstance("PKCS12");
            try (FileInputStream in = new FileInputStream(store)) {
                keys.load(in, "device".toCharArray());
            }
            store.delete();
            signers = new Signature[] {new Signature(keys.getCertificate("device").getEncoded())};
        }
        Context app = RuntimeEnvironment.getApplication();
        PackageInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        info.signatures = signers;
        info.signingInfo = Shadow.newInstanceOf(SigningInfo.class);
        ((ShadowSigningInfo) Shadow.extract(info.signingInfo)).setSignatures(signers);
    }

    /** Downloads the navigation config and the organization info, as the launcher does before the main screen. */
    public static void loadNavigationConfig() throws InterruptedException {
        boolean[] loaded = {false};
        TradeConfigManager.instance.loadAllConfigs(() -> loaded[0] = true);
        waitFor(() -> loaded[0]);
    }

    /** Points the app at the backend stand-in, with nobody signed in: a new visitor, who knows no account of an earlier test. */
    public static void pointAtStandIn() throws Exception {
        System.setProperty(AppConnEnvMgr.SERVER_PROPERTY, BackendServer.shared().url());
        GlobalSettingManager.get().switchEnvSetting(0);
        SingleManager.getUserInfo().clearUserInfo();
        SingleManager.getUserManager().setCurrentUser(new UserInfo(), false);
    }

    /** Signs in (or up, on first use) the phone with {@link #PASSWORD}, as the login screen does. */
    public static void logIn(String phone) throws Exception {
        PasswordLoginRequestBody body = new PasswordLoginRequestBody();
        body.setAreaCode("852");
        body.setPhoneNumber(PasswordEncryptor.encrypt(phone));
        body.setPassword(PasswordEncryptor.encrypt(PASSWORD));
        TestObserver<BaseResponse<LoginResponse>> login = new UserLoader().phonePasswordLoginAggregation(body).test();
        waitFor(() -> login.values().size() > 0);
        SingleManager.getUserManager().login(login.values().get(0).getData());
    }

    /**
     * Signs in (or up) the phone of area 852 with {@link #PASSWORD} on the login screen, as the user
     * does; the screen, finished, is returned (a first login on the device has started the hot picks).
     */
    public static LoginActivity logInOnScreen(String phone) throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        PhoneInputView phoneInput = login.findViewById(R.id.et_phone_number);
        phoneInput.setAreaCode("852");
        phoneInput.getEditText().setText(phone);
        ((AuthInputView) login.findViewById(R.id.et_password)).getEditText().setText(PASSWORD);
        ((CheckBox) login.findViewById(R.id.cb_policy)).setChecked(true);
        login.findViewById(R.id.btn_login).performClick();
        waitFor(login::isFinishing);
        assertTrue(SingleManager.getUserInfo().isLogin());
        return login;
    }

    /** Signs in the phone, opens its trade account with {@link #TRADE_PASSWORD} and waits for the bound account. */
    public static void logInWithTradeAccount(String phone) throws Exception {
        logIn(phone);
        TestObserver<?> open = TradeLoader.get().openAccount(PasswordEncryptor.encrypt(TRADE_PASSWORD)).test();
        waitFor(() -> open.values().size() > 0);
        UserUtil.refreshUserInfo();
        waitFor(() -> SingleManager.getUserInfo().getFundAccount() != null);
    }

    /** FileProvider keeps the folders of the first app it served, and each test's app has new ones. */
    public static void forgetFileProviderFolders() throws Exception {
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    /** Runs the main looper until the condition holds, for at most thirty seconds (a loaded machine answers late). */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 30_000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        assertTrue(condition.getAsBoolean());
    }

    /** Runs the main looper for the given time, letting the answers under way arrive. */
    public static void idleFor(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
    }

    /** The code the stand-in last wrote to its log for the phone ("+852 61230004"), once it has written one. */
    public static String smsCode(String phone) throws Exception {
        String[] code = new String[1];
        java.util.List<String> log = BackendServer.shared().log;
        waitFor(() -> {
            synchronized (log) {
                for (String line : log) {
                    if (line.startsWith("SMS to " + phone + ":")) {
                        code[0] = line.substring(line.lastIndexOf(' ') + 1);
                    }
                }
            }
            return code[0] != null;
        });
        return code[0];
    }

    /** The newest window on screen: a popup shown over the activity. */
    @SuppressWarnings("unchecked")
    public static View topWindow() throws Exception {
        Class<?> global = Class.forName("android.view.WindowManagerGlobal");
        Object instance = global.getMethod("getInstance").invoke(null);
        Field views = global.getDeclaredField("mViews");
        views.setAccessible(true);
        List<View> roots = (List<View>) views.get(instance);
        return roots.get(roots.size() - 1);
    }

    /** The text view under view that shows text, or null. */
    public static TextView findText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The texts of the visible text views in the view's tree, in drawing order. */
    public static java.util.List<String> visibleTexts(android.view.View view) {
        java.util.List<String> texts = new java.util.ArrayList<>();
        if (view.getVisibility() != android.view.View.VISIBLE) {
            return texts;
        }
        if (view instanceof android.widget.TextView) {
            texts.add(((android.widget.TextView) view).getText().toString());
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                texts.addAll(visibleTexts(((android.view.ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }
}
