package com.fentalor.stock.utils;

import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.widget.EditText;
import android.widget.ImageView;

/**
 * Shows or hides a password field's text; the eye icon is selected while the text is shown.
 */
public abstract class PasswordVisibility {

    public static void toggle(EditText edit, ImageView eye) {
        boolean hidden = edit.getTransformationMethod() instanceof PasswordTransformationMethod;
        edit.setTransformationMethod(hidden ? HideReturnsTransformationMethod.getInstance()
                : PasswordTransformationMethod.getInstance());
        eye.setSelected(hidden);
        edit.setSelection(edit.length());
    }
}
