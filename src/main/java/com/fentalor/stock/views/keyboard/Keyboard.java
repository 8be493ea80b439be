package com.fentalor.stock.views.keyboard;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.yx.basic.base.BaseApplication;

/**
 * The soft keyboard of the app's screens.
 */
public final class Keyboard {
    private Keyboard() {
    }

    /** Gives the input the app's number pad instead of the soft keyboard. */
    public static KeyboardController install(EditText input) {
        return new KeyboardController(input);
    }

    /** Closes the soft keyboard of the screen in front, if it shows one. */
    public static void close() {
        Activity activity = BaseApplication.getTopActivity();
        View focus = activity == null ? null : activity.getCurrentFocus();
        if (focus != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
    }
}
