package com.fentalor.stock.module.quote.monitor.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

/**
 * The switch row over a signal list: the title names the selected group (its tag holds it), a tip
 * icon beside it, and the group's push switch.
 */
public class MonitorGroupSwitchView extends IndicatorSwitchView {
    public MonitorGroupSwitchView(Context context) {
        this(context, null);
    }

    public MonitorGroupSwitchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        findViewById(com.fentalor.stock.R.id.indicator_tip_iv).setVisibility(VISIBLE);
    }

    public TextView getKeyTv() {
        return indicatorTv;
    }

    public CompoundButton getSwitch() {
        return switchButton;
    }

    public View getSwitchLayout() {
        return switchLayout;
    }

    /** Called when the tip icon is tapped. */
    public void setListener(View.OnClickListener listener) {
        findViewById(com.fentalor.stock.R.id.indicator_tip_iv).setOnClickListener(listener);
    }
}
