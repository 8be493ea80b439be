/*
 * Tests three Settings rows that depend on the navigation config: language, skin and quote style.
 * setUp loads that config and logs in before opening Settings, so each row's visibility reflects
 * both. Each choice is checked where it is stored: app language and the account for language,
 * SkinUtil for skin, and shared preferences for quote style. Settings is then paused and resumed
 * so its row label is shown refreshed. Every activity built is collected for tearDown, which first
 * puts the saved language back to index 3.
 */
package com.fentalor.stock.module.user;

import static com.fentalor.stock.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fentalor.stock.R;
import com.fentalor.stock.TestSupport;
import com.fentalor.stock.views.CommonNextItemView;
import com.yx.basic.common.Global;
import com.yx.basic.model.http.api.user.UserLoader;
import com.yx.basic.model.http.api.user.response.UserInfoResponse;
import com.yx.basic.model.http.engine.base.BaseResponse;
import com.yx.basic.utils.LocalLanguageManage;
import com.yx.basic.utils.SharedPrefsUtils;
import com.yx.basic.utils.SkinUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.rxjava3.observers.TestObserver;

/** The language, skin and quote-style rows of Settings, with the features of the navigation config. */
@RunWith(RobolectricTestRunner.class)
public class SettingsRowsTest {
    /**
     * Settings is always element 0 because setUp starts it first, which is why the tests resume it
     * through get(0).
     */
    private final List<ActivityController<?>> controllers = new ArrayList<>();
    private SettingsActivity settings;

    @Before
    public void setUp() throws Exception {
        TestSupport.pointAtStandIn();
        TestSupport.loadNavigationConfig();
        TestSupport.logIn("88000201");
        settings = start(SettingsActivity.class, null);
    }

    @After
    public void tearDown() {
        // The language test changes the saved language, and restoring it here runs even when a
        // test fails.
        LocalLanguageManage.saveSelectLanguage(RuntimeEnvironment.getApplication(), 3);
        for (ActivityController<?> controller : controllers) {
            controller.destroy();
        }
    }

    @Test
    public void languageRowSwitchesTheAppAndKeepsTheChoiceOnTheAccount() throws Exception {
        settings.findViewById(R.id.language_switch).performClick();
        RecyclerView options = ShadowDialog.getLatestDialog().findViewById(R.id.rv_list);
        // The dialog's list is measured and laid out by hand so its rows exist as children;
        // getChildAt(1) is then the second language option.
        options.measure(0, 0);
        options.layout(0, 0, 1080, 1000);
        options.getChildAt(1).findViewById(R.id.text_tv).performClick();
        // Settings finishes after a language switch, and the app language and the account's stored
        // language both become 1.
        waitFor(settings::isFinishing);
        assertEquals(1, Global.getAppLangType());
        TestObserver<BaseResponse<UserInfoResponse>> account = new UserLoader().getUserInfoAggregation().test();
        waitFor(() -> account.values().size() > 0);
        assertEquals(1, account.values().get(0).getData().getLanguageHk());
    }

    @Test
    public void skinRowLoadsTheNightSkin() {
        assertEquals(View.VISIBLE, settings.findViewById(R.id.skin_setting).getVisibility());
        settings.findViewById(R.id.skin_setting).performClick();
        Activity skin = start(SkinSettingActivity.class, shadowOf(settings).getNextStartedActivity());
        skin.findViewById(R.id.night_skin_iv).performClick();
        // Skin mode 1 is the night skin that the Settings row is then expected to name.
        assertEquals(1, SkinUtil.getSkinMode());
        // Pausing and resuming Settings makes it refresh the row label from the new state.
        controllers.get(0).pause().resume();
        assertEquals(settings.getString(R.string.night_skin), message(R.id.skin_setting));
    }

    @Test
    public void quoteStyleRowKeepsTheStandardStyle() {
        assertEquals(View.VISIBLE, settings.findViewById(R.id.quote_setting).getVisibility());
        settings.findViewById(R.id.quote_setting).performClick();
        Activity quote = start(QuoteSettingActivity.class, shadowOf(settings).getNextStartedActivity());
        quote.findViewById(R.id.quote_standard).performClick();
        assertEquals(View.VISIBLE, quote.findViewById(R.id.standard_check).getVisibility());
        // The standard style stores false under this key; passing true as the default means a
        // missing value fails the assert.
        assertFalse(SharedPrefsUtils.getTools().getBoolean("key_user_quote_type", true));
        controllers.get(0).pause().resume();
        assertEquals(settings.getString(R.string.quote_standard), message(R.id.quote_setting));
    }

    private String message(int row) {
        TextView text = ((CommonNextItemView) settings.findViewById(row)).getMessageTv();
        return text.getText().toString();
    }

    private <T extends Activity> T start(Class<T> type, Intent intent) {
        // A null intent uses the plain builder; otherwise the intent recorded from the previous
        // screen is replayed.
        ActivityController<T> controller = intent == null
                ? Robolectric.buildActivity(type).setup() : Robolectric.buildActivity(type, intent).setup();
        controllers.add(controller);
        return controller.get();
    }
}
