/*
 * Hosts the monitor screen: on first creation it adds a MonitorMainFrag into the fragment
 * container. Through the MonitorHostActivity methods it gives that screen the start tab and sub
 * tab, read from the launch intent, plus one shared MonitorElfBean whose tab name and symbol are
 * updated by setSelectedTab and onSymbolChanged. The title bar's right view opens the push
 * settings screen, and its right image opens an introduction web page.
 */
package com.fentalor.stock.module.quote.monitor;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.fentalor.stock.R;
import com.fentalor.stock.module.quote.monitor.api.bean.MonitorElfBean;
import com.fentalor.stock.module.quote.monitor.fragment.MonitorMainFrag;
import com.fentalor.stock.module.web.CommonWebViewActivity;
import com.fentalor.stock.views.TitleBar;
import com.yx.basic.base.BaseActivity;
import com.yx.basic.common.HttpDomainPath;

import com.jakewharton.rxbinding4.view.RxView;

import observer.ResponseObserver;

import java.util.concurrent.TimeUnit;

import monitorhost.MonitorHostActivity;

import kotlin.Unit;

public class MonitorElfActivity extends BaseActivity implements MonitorHostActivity {
    private TitleBar titleBar;
    /**
     * Filled from the "default_tab" extra in getBundleData, so it is 0 when the extra is absent.
     */
    private int defaultTab;
    private int optHoldSubTab;
    /**
     * Created with the activity, so getMonitorBean never returns null; setSelectedTab and
     * onSymbolChanged change this same instance.
     */
    private MonitorElfBean monitorBean = new MonitorElfBean();



    /**
     * Sets only "default_tab"; without "default_opt_hold_sub_tab", optHoldSubTab reads as 0 for
     * activities started here.
     */
    public static void start(Context context, int position) {
        Intent intent = new Intent(context, MonitorElfActivity.class);
        intent.putExtra("default_tab", position);
        context.startActivity(intent);
    }


    private void openIntroduction(View view) {
        CommonWebViewActivity.start(this,
                "", HttpDomainPath.buildWebUrl("/smart/smart/introduction-page.html#/stare-trend"));
    }

    private void initTitleBar() {
        titleBar = findViewById(R.id.title_bar);
        // throttleFirst passes the first click and drops any click within the next 500 ms, so a
        // double tap opens the settings screen once.
        RxView.clicks(titleBar.getRightView())
                .throttleFirst(500, TimeUnit.MILLISECONDS)
                .subscribe(new ResponseObserver<Unit>() {
                    @Override
                    public void onNext(Unit clickEvent) {
                        super.onNext(clickEvent);
                        startActivity(new Intent(MonitorElfActivity.this, MonitorPushSettingActivity.class));
                    }
                });
        ImageView titleRightImageView = titleBar.getTitleRightImageView();
        titleRightImageView.setImageResource(R.drawable.ic_notice_dark);
        titleRightImageView.setOnClickListener(this::openIntroduction);
    }

    @Override
    public int getDefaultTab() {
        return defaultTab;
    }

    @Override
    public int getOptHoldSubTab() {
        return optHoldSubTab;
    }

    @Override
    public MonitorElfBean getMonitorBean() {
        return monitorBean;
    }

    @Override
    protected void getBundleData() {
        super.getBundleData();
        defaultTab = getIntent().getIntExtra("default_tab", 0);
        optHoldSubTab = getIntent().getIntExtra("default_opt_hold_sub_tab", 0);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_monitorelf_layout;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initTitleBar();

        // On recreation the fragment manager restores the earlier fragment itself, so adding
        // another here would stack a second MonitorMainFrag in the container.
        if (savedInstanceState == null) {
            getSupportFragmentManager()
                    .beginTransaction()
                    .add(R.id.fragment_container, new MonitorMainFrag())
                    .commitAllowingStateLoss();
        }
    }

    @Override
    public void setSelectedTab(String tabName) {
        monitorBean.setTabName(tabName);
    }

    @Override
    public void onSymbolChanged(String symbol) {
        monitorBean.setSymbol(symbol);
    }
}
