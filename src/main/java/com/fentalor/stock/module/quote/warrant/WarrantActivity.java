/*
 * Builds a two-page pager, list first and chart second, and feeds both fragments the underlying
 * carried in the extras that launch writes. initBaseView creates both fragments before it calls
 * showUnderlying, so the first intent reaches each of them. A later launch while the screen is
 * open arrives through onNewIntent, which hands the new underlying to the same two fragments
 * without rebuilding the pager. A WarrantRangeEvent on the bus only moves the pager to page 0.
 */
package com.fentalor.stock.module.quote.warrant;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.viewpager.widget.ViewPager;

import com.flyco.tablayout.SlidingTabLayout;
import com.fentalor.stock.R;
import com.fentalor.stock.module.information.adapter.FragmentAdapter;
import com.yx.basic.base.BaseActivity;
import com.yx.basic.common.SingleManager;
import com.yx.quote.domainmodel.model.Stock;

import java.util.Arrays;

import event.WarrantRangeEvent;

/**
 * The warrant and CBBC screen of an underlying (or of all): the list (WarrantFragment) and the
 * CBBC outstanding chart (OutStandingFragment). A range picked on the chart switches to the list,
 * which applies it when it shows.
 */
public class WarrantActivity extends BaseActivity {
    private WarrantFragment warrantFragment;
    private OutStandingFragment outStandingFragment;
    private ViewPager viewPager;

    /** Opens the screen, or brings the open one to the front with the new underlying. */
    public static void launch(Activity activity, String code, String market, String name, int tab,
            int warrantType, boolean isFromAll, boolean showCbAd) {
        Intent intent = new Intent(activity, WarrantActivity.class);
        // CLEAR_TOP with SINGLE_TOP closes screens above an open instance and delivers this intent
        // to its onNewIntent instead of creating a second instance.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("key_code", code);
        intent.putExtra("key_market", market);
        intent.putExtra("key_name", name);
        intent.putExtra("key_tab", tab);
        intent.putExtra("key_warrant_type", warrantType);
        intent.putExtra("is_from_all", isFromAll);
        intent.putExtra("KEY_SHOW_CB_AD", showCbAd);
        activity.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_warrant;
    }

    @Override
    protected void initBaseView() {
        Bundle args = new Bundle();
        // Only the list's settings go into its arguments; the underlying is pushed later through
        // showUnderlying. Without extras the type defaults to 4 and both flags to false.
        args.putInt("key_warrant_type", getIntent().getIntExtra("key_warrant_type", 4));
        args.putBoolean("is_from_all", getIntent().getBooleanExtra("is_from_all", false));
        args.putBoolean("KEY_SHOW_CB_AD", getIntent().getBooleanExtra("KEY_SHOW_CB_AD", false));
        warrantFragment = new WarrantFragment();
        warrantFragment.setArguments(args);
        outStandingFragment = new OutStandingFragment();
        // Must come after both fragments exist, since showUnderlying calls into each of them.
        showUnderlying(getIntent());

        viewPager = findViewById(R.id.view_pager);
        // The order of this list fixes the page indices, 0 for the list and 1 for the chart, which
        // key_tab and the range handler rely on.
        viewPager.setAdapter(new FragmentAdapter(getSupportFragmentManager(),
                Arrays.asList(warrantFragment, outStandingFragment)));
        SlidingTabLayout tabLayout = findViewById(R.id.tab_layout);
        tabLayout.setViewPager(viewPager, new String[]{getString(R.string.warrant_list_tab), getString(R.string.outstanding_tab)});
        // With no key_tab extra the screen opens on page 0, the list.
        viewPager.setCurrentItem(getIntent().getIntExtra("key_tab", 0));

        // Posted, so the list has taken the range before it becomes visible.
        SingleManager.getRxBus().toAutoLifecycleObservable(this, WarrantRangeEvent.class)
                .subscribe(event -> viewPager.post(() -> viewPager.setCurrentItem(0)));
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent in step, so later reads of the extras see this underlying
        // rather than the first one.
        setIntent(intent);
        showUnderlying(intent);
    }

    private void showUnderlying(Intent intent) {
        String code = intent.getStringExtra("key_code");
        // A missing market falls back to hk. A missing code reaches the list as null and gives the
        // chart a null stock.
        String market = intent.getStringExtra("key_market") == null ? "hk" : intent.getStringExtra("key_market");
        warrantFragment.updateStock(code, market);
        outStandingFragment.setStock(code == null ? null : Stock.newStock(market, code, intent.getStringExtra("key_name")));
    }
}
