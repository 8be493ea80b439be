/*
 * A settings row that inflates its title and switch into itself and reads the title from
 * android:title. Callers set or read the switch state and its listener through the row, and the
 * row decides on each touch whether the switch or the row's own click listener gets taps.
 */
package com.fentalor.stock.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import com.fentalor.stock.R;

/**
 * Settings row with a title (android:title in XML) and a switch on the right.
 */
public class CommonNextItemSwitchView extends LinearLayout {

    private final TextView titleTv;
    private final SwitchCompat switchView;

    public CommonNextItemSwitchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.common_next_item_switch_view, this, true);
        titleTv = findViewById(R.id.switch_item_title);
        switchView = findViewById(R.id.switch_item_switch);
        // The title attribute belongs to the CommonNextItemView styleable, which both settings
        // rows share; the array is recycled once it has been read.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CommonNextItemView);
        titleTv.setText(a.getText(R.styleable.CommonNextItemView_android_title));
        a.recycle();
    }

    public void setTitle(CharSequence title) {
        titleTv.setText(title);
    }

    /**
     * CompoundButton.setChecked calls the change listener when the state really changes, so a
     * change made from code also reaches the listener; setChecked and setOnCheckChangeListener do
     * the same as this pair.
     */
    public void setSwitchChecked(boolean checked) {
        switchView.setChecked(checked);
    }

    public boolean isChecked() {
        return switchView.isChecked();
    }

    public void setSwitchCheckedListener(CompoundButton.OnCheckedChangeListener listener) {
        switchView.setOnCheckedChangeListener(listener);
    }

    public void setChecked(boolean checked) {
        switchView.setChecked(checked);
    }

    public void setOnCheckChangeListener(CompoundButton.OnCheckedChangeListener listener) {
        switchView.setOnCheckedChangeListener(listener);
    }

    public void showDivider(boolean show) {
        // Index 1 is the second child that the inflated layout adds to this row.
        getChildAt(1).setVisibility(show ? VISIBLE : GONE);
    }

    /** A row with its own click listener decides on the switch: taps on the switch go to the row. */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // The check runs on every touch, so adding or removing a click listener later takes effect
        // on the next gesture.
        return hasOnClickListeners() || super.onInterceptTouchEvent(ev);
    }
}
