package com.fentalor.stock.views;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.Nullable;

/**
 * The password field of the trade-password dialogs: an {@link AuthInputView} for passwords.
 */
public class DialogAuthInputView extends AuthInputView {

    public DialogAuthInputView(Context context) {
        super(context);
    }

    public DialogAuthInputView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public DialogAuthInputView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
