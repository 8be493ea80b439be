/*
 * Sets the number input type with the decimal flag, so the keyboard offers digits and a decimal
 * point but no sign.
 */
package com.fentalor.stock.module.quote.warrant.view;

import android.content.Context;
import android.text.InputType;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

/** A field for a non-negative decimal number. */
public class NumberInputView extends AppCompatEditText {

    public NumberInputView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
    }
}
