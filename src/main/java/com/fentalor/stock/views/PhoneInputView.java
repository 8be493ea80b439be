/*
 * Extends AuthInputView and turns its R.id.title_tv view into the area-code label, made visible
 * and showing "+" followed by the code, which starts as "852". Tapping the label opens a dialog
 * listing the codes in R.array.phone_area_codes. A choice goes through setAreaCode, which updates
 * the label and tells the listener only when the code really changes.
 */
package com.fentalor.stock.views;

import android.app.AlertDialog;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.fentalor.stock.R;

/**
 * Phone number input: an AuthInputView whose title shows the area code ("+852"). Tapping the area
 * code offers the known area codes.
 */
public class PhoneInputView extends AuthInputView {
    private final TextView areaCodeView;
    private String areaCode = "852";
    private AreaCodeChangedListener areaCodeChangedListener;

    public PhoneInputView(Context context) {
        this(context, null);
    }

    public PhoneInputView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PhoneInputView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The view with id title_tv must already be a descendant when the super constructor
        // returns. Otherwise findViewById gives null and the next line fails.
        areaCodeView = findViewById(R.id.title_tv);
        areaCodeView.setVisibility(View.VISIBLE);
        areaCodeView.setText("+" + areaCode);
        areaCodeView.setOnClickListener(v -> showAreaCodePicker());
    }

    private void showAreaCodePicker() {
        String[] codes = getResources().getStringArray(R.array.phone_area_codes);
        String[] items = new String[codes.length];
        // The dialog labels get a "+" while codes keeps the bare values, so the chosen index maps
        // back to a code without the sign. For example, the item "+86" sets "86".
        for (int i = 0; i < codes.length; i++) {
            items[i] = "+" + codes[i];
        }
        new AlertDialog.Builder(getContext())
                .setTitle(R.string.select_area_code)
                .setItems(items, (dialog, which) -> setAreaCode(codes[which]))
                .show();
    }

    public String getAreaCode() {
        return areaCode;
    }

    /** Shows the area code; an empty one keeps the current code. */
    public void setAreaCode(String areaCode) {
        // A null code is also ignored, because TextUtils.isEmpty treats null as empty. Picking the
        // code already shown returns early too, so the listener fires only on a real change.
        if (TextUtils.isEmpty(areaCode) || areaCode.equals(this.areaCode)) {
            return;
        }
        this.areaCode = areaCode;
        areaCodeView.setText("+" + areaCode);
        if (areaCodeChangedListener != null) {
            areaCodeChangedListener.onAreaCodeChanged(this, areaCode);
        }
    }

    /** The view that shows the area code and opens the picker. */
    public View getAreaCodeContainer() {
        return areaCodeView;
    }

    public void setAreaCodeChangedListener(AreaCodeChangedListener listener) {
        this.areaCodeChangedListener = listener;
    }

    public interface AreaCodeChangedListener {
        void onAreaCodeChanged(PhoneInputView view, String areaCode);
    }
}
