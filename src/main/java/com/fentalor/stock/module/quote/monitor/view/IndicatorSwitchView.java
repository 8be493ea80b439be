/*
 * A vertical compound view that inflates its layout into itself. It exposes setters for the
 * title's text, icon, colour and size and for the switch row's height. It also exposes the
 * switch's checked state and its listener. Callers read and change the switch only through isOpen,
 * setOpen and setOnCheckedChangeListener.
 */
package com.fentalor.stock.module.quote.monitor.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fentalor.stock.R;

/**
 * A row with a title on the left and an on/off switch on the right.
 */
public class IndicatorSwitchView extends LinearLayout {
    protected TextView indicatorTv;
    protected CompoundButton switchButton;
    protected View switchLayout;

    public IndicatorSwitchView(Context context) {
        this(context, null);
    }

    public IndicatorSwitchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        // Attaching to this view makes the layout's children direct children of this LinearLayout.
        // The lookups below depend on that.
        LayoutInflater.from(context).inflate(R.layout.view_monitor_indicator_switch, this, true);
        indicatorTv = findViewById(R.id.indicator_tv);
        switchButton = findViewById(R.id.indicator_switch);
        switchLayout = findViewById(R.id.indicator_switch_layout);
    }

    public void setIndicatorText(String text) {
        indicatorTv.setText(text);
    }

    /** An icon before the title; null for none. */
    public void setIndicatorIcon(Drawable icon) {
        // The relative start slot puts the icon on the left in left-to-right layouts and on the
        // right in right-to-left ones, at its intrinsic size.
        indicatorTv.setCompoundDrawablesRelativeWithIntrinsicBounds(icon, null, null, null);
    }

    public void setIndicatorTextColor(int colorRes) {
        // Takes a colour resource id, not a colour value, and resolves it without a theme.
        indicatorTv.setTextColor(getResources().getColor(colorRes, null));
    }

    public void setIndicatorTextSize(int dimenRes) {
        // The dimension is already in pixels. Using COMPLEX_UNIT_PX keeps setTextSize from scaling
        // it a second time as sp.
        indicatorTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(dimenRes));
    }

    /** In px. */
    public void setIndicatorSwitchLayoutHeight(int height) {
        View row = findViewById(R.id.indicator_row);
        // Mutates the existing layout params in place; requestLayout is what makes the new height
        // take effect.
        row.getLayoutParams().height = height;
        row.requestLayout();
    }

    public boolean isOpen() {
        return switchButton.isChecked();
    }

    public void setOpen(boolean open) {
        // CompoundButton calls the checked-change listener whenever the state actually changes,
        // including from this call.
        switchButton.setChecked(open);
    }

    public void setOnCheckedChangeListener(CompoundButton.OnCheckedChangeListener listener) {
        switchButton.setOnCheckedChangeListener(listener);
    }
}
