/*
 * A single edit text set up as a six-digit numeric password field whose text is masked. A text
 * watcher passes every change to the listener and makes a second call once the text reaches six
 * characters. Focus changes switch between two optional background drawables, and two helpers move
 * focus in or out while opening or closing the soft keyboard.
 */
package com.fentalor.stock.views;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.inputmethod.InputMethodManager;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * A six-digit password entry, shown as dots. The listener hears every change and, once six digits
 * are in, the finished password.
 */
public class GridPasswordView extends AppCompatEditText {
    private static final int PASSWORD_LENGTH = 6;

    private OnPasswordChangedListener listener;
    private int focusBg;
    private int normalBg;

    public GridPasswordView(Context context) {
        this(context, null);
    }

    public GridPasswordView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        // This replaces any filters set in XML, and the length filter also trims text passed to
        // setText, so the field never holds more than six characters.
        setFilters(new InputFilter[]{new InputFilter.LengthFilter(PASSWORD_LENGTH)});
        setGravity(Gravity.CENTER);
        setLetterSpacing(1f);
        setSingleLine();
        setTransformationMethod(PasswordTransformationMethod.getInstance());
        addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                // The watcher also fires for setPassword and clearPassword, so changes made from
                // code reach the listener too.
                onPasswordChanged(s.toString());
            }
        });
        setOnFocusChangeListener((v, hasFocus) -> applyBackground());
    }

    private void onPasswordChanged(String password) {
        if (listener == null) {
            return;
        }
        listener.onTextChanged(password);
        // onInputFinish fires each time an edit leaves exactly six characters, for example every
        // time setPassword is given six digits, not only the first time.
        if (password.length() == PASSWORD_LENGTH) {
            listener.onInputFinish(password);
        }
    }

    private void applyBackground() {
        int res = hasFocus() ? focusBg : normalBg;
        // Zero means no drawable has been set for this state, and the current background is kept.
        if (res != 0) {
            setBackgroundResource(res);
        }
    }

    public void setFocusBg(int drawableRes) {
        focusBg = drawableRes;
        applyBackground();
    }

    public void setNormalBg(int drawableRes) {
        normalBg = drawableRes;
        applyBackground();
    }

    public void setOnPasswordChangedListener(OnPasswordChangedListener listener) {
        this.listener = listener;
    }

    public String getPassword() {
        Editable text = getText();
        return text == null ? "" : text.toString();
    }

    public void setPassword(String password) {
        setText(password);
    }

    public void clearPassword() {
        setText("");
    }

    /**
     * Takes the focus and opens the keyboard.
     */
    public void forceInputViewGetFocus() {
        // requestFocus does nothing on a view that can't take focus, so both flags are set first.
        setFocusable(true);
        setFocusableInTouchMode(true);
        requestFocus();
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(this, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    /**
     * Gives up the focus and closes the keyboard.
     */
    public void forceInputViewClearFocus() {
        clearFocus();
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(getWindowToken(), 0);
        }
    }

    public interface OnPasswordChangedListener {
        void onTextChanged(String password);

        void onInputFinish(String password);
    }
}
