package optstock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fentalor.stock.R;
import com.fentalor.stock.module.quote.optional.adapter.OptStockAdapter;

import com.fentalor.stock.module.user.login.LoginByPasswordKt;
import com.fentalor.stock.utils.PasswordEncryptor;
import com.yx.basic.base.BaseActivity;
import com.yx.basic.common.AppConnEnvMgr;
import com.yx.basic.common.SingleManager;
import com.yx.basic.model.optstock.OnQuoteReceivedListener;
import com.yx.basic.model.setting.GlobalSettingManager;
import com.yx.quote.domainmodel.model.Stock;
import com.yx.quote.domainmodel.model.quote.QuoteInfo;
import com.yx.quote.domainmodel.stream.RealtimeStream;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class OptStockManagerTest {
    private BackendServer server;

    @Before
    public void pointAtStandIn() throws Exception {
        server = BackendServer.start(0);
        System.setProperty(AppConnEnvMgr.SERVER_PROPERTY, server.url());
        GlobalSettingManager.get().switchEnvSetting(0);
        SingleManager.getUserInfo().clearUserInfo();
    }

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void defaultGroupIsKeptPerUserWithQuotes() {
        OptStockManager manager = SingleManager.getOptStockManager();
        login("61310001");
        idle();
        manager.addStock(0, Stock.newStock("hk00700"));
        manager.addStock(0, Stock.newStock("usAAPL"));
        waitFor(() -> manager.getStocks(0).size() == 2 && manager.getStocks(0).get(0).getName() != null);

        SingleManager.getUserInfo().clearUserInfo();
        waitFor(() -> manager.getStocks(0).isEmpty());
        login("61310002");
        waitFor(() -> SingleManager.getUserInfo().isLogin());
        idle();
        assertTrue(manager.getStocks(0).isEmpty());

        SingleManager.getUserInfo().clearUserInfo();
        login("61310001");
        waitFor(() -> manager.getStocks(0).size() == 2);
        List<Stock> stocks = manager.getStocks(0);
        assertEquals("usAAPL", stocks.get(0).getId());
        assertEquals("Apple Inc", stocks.get(0).getName());
        assertEquals("hk00700", stocks.get(1).getId());

        List<QuoteInfo> quotes = new ArrayList<>();
        OnQuoteReceivedListener listener = stream -> quotes.addAll(((RealtimeStream) stream).getInfos());
        manager.registerOptListener(listener);
        waitFor(() -> quotes.size() >= 2);
        manager.unRegisterOptListener(listener);
        assertEquals("usAAPL", quotes.get(0).getStock().getId());
        assertEquals("hk00700", quotes.get(1).getStock().getId());
        assertNotNull(quotes.get(1).lastPrice());

        RecyclerView list = showList(manager.getStocks(0));
        View row = list.getLayoutManager().findViewByPosition(1);
        assertEquals("Tencent Holdings", text(row, R.id.stock_name));
        assertEquals("00700", text(row, R.id.stock_code));
        assertEquals(manager.getQuote("hk00700").lastPrice(), Double.parseDouble(text(row, R.id.stock_price)), 0.0005);
    }

    @Test
    public void removalAndOrderAreKeptOnTheServer() {
        OptStockManager manager = SingleManager.getOptStockManager();
        login("61310003");
        idle();
        manager.addStock(0, Stock.newStock("hk00700"));
        manager.addStock(0, Stock.newStock("usAAPL"));
        manager.addStock(0, Stock.newStock("usMSFT"));
        idle();
        List<Stock> stocks = manager.getStocks(0);
        manager.removeStock(0, stocks.get(1));
        manager.resetStocks(0, List.of(stocks.get(2), stocks.get(0)));
        idle();

        SingleManager.getUserInfo().clearUserInfo();
        waitFor(() -> manager.getStocks(0).isEmpty());
        login("61310003");
        waitFor(() -> manager.getStocks(0).size() == 2);
        assertEquals("hk00700", manager.getStocks(0).get(0).getId());
        assertEquals("usMSFT", manager.getStocks(0).get(1).getId());
    }

    private static RecyclerView showList(List<Stock> stocks) {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        OptStockAdapter adapter = new OptStockAdapter(activity, 0);
        adapter.setDataList(stocks);
        list.setAdapter(adapter);
        activity.setContentView(list);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static void login(String phone) {
        BaseActivity activity = Robolectric.buildActivity(BaseActivity.class).setup().get();
        LoginByPasswordKt.loginByPassword(activity, "852", phone, PasswordEncryptor.encrypt("Secret123"), false,
                (code, msg) -> null);
        waitFor(() -> SingleManager.getUserInfo().isLogin() && phone.equals(SingleManager.getUserInfo().getPhoneNumber()));
    }

    private static void idle() {
        waitFor(() -> false, 500);
    }

    private static void waitFor(BooleanSupplier done) {
        waitFor(done, 10_000);
        assertTrue(done.getAsBoolean());
    }

    private static void waitFor(BooleanSupplier done, long millis) {
        long end = System.currentTimeMillis() + millis;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }
}
