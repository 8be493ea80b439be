package com.fentalor.stock.module.quote.market;

import static com.fentalor.stock.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fentalor.stock.R;
import com.yx.basic.common.AppConnEnvMgr;
import com.yx.basic.model.setting.GlobalSettingManager;


import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class EtfMainActivityTest {

    @Before
    public void pointAtStandIn() throws Exception {
        System.setProperty(AppConnEnvMgr.SERVER_PROPERTY, BackendServer.shared().url());
        GlobalSettingManager.get().switchEnvSetting(0);
    }

    @Test
    public void listsTheHotEtfCategoriesAndOpensTheRankOfOne() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EtfMainActivity.class)
                .putExtra("key_intent_market", "hk");
        EtfMainActivity activity = Robolectric.buildActivity(EtfMainActivity.class, intent).setup().visible().get();
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);

        View title = list.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("Tracker Fund of HK", ((TextView) title.findViewById(R.id.title_tag)).getText().toString());
        title.performClick();

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(ETFRankActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("hk", next.getStringExtra("key_intent_market"));
        assertEquals("02800", next.getStringExtra("key_intent_first_code"));
        // the whole category: the rank screen stays open on its "All" tab
        assertFalse(Robolectric.buildActivity(ETFRankActivity.class, next).setup().get().isFinishing());
    }
}
