/*
 * A two-row input with a title above a single-line field. The field's afterTextChanged is passed
 * on to whichever AuthInputView.AfterTextChangeListener is set at that moment, so the listener can
 * be set or replaced at any time after construction. setContentType switches the field between an
 * upper-casing, letter-and-digit mode and plain text by replacing both its input type and its
 * filters. getInputString returns the typed text with the spaces taken out.
 */
package com.fentalor.stock.views;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

/**
 * A titled input for document numbers. Content type 2 takes letters and digits only, upper-cased;
 * type 3 takes any text. The entered number is read without spaces.
 */
public class NumberFormatView extends LinearLayout {
    public static final int CONTENT_TYPE_ALPHANUMERIC = 2;
    public static final int CONTENT_TYPE_TEXT = 3;

    private final TextView titleTv;
    private final EditText editText;
    private AuthInputView.AfterTextChangeListener afterTextChangeListener;

    public NumberFormatView(Context context) {
        this(context, null);
    }

    public NumberFormatView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        titleTv = new TextView(context);
        addView(titleTv, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        editText = new EditText(context);
        editText.setSingleLine(true);
        addView(editText, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The field is read on each change, so a listener set later applies from the next
                // edit on. While it is null, changes are ignored.
                if (afterTextChangeListener != null) {
                    afterTextChangeListener.afterTextChanged(s);
                }
            }
        });
    }

    public EditText getEditText() {
        return editText;
    }

    public void setTitleVisibility(int visibility) {
        titleTv.setVisibility(visibility);
    }

    public void setAfterTextChangeListener(AuthInputView.AfterTextChangeListener listener) {
        afterTextChangeListener = listener;
    }

    public String getInputString() {
        // Only the space character is removed, so "AB 12 3" reads as "AB123". Tabs and other
        // whitespace stay in the result.
        return editText.getText().toString().replace(" ", "");
    }

    public void setContentType(int contentType) {
        // Any value other than CONTENT_TYPE_ALPHANUMERIC, not only CONTENT_TYPE_TEXT, selects the
        // plain-text branch.
        if (contentType == CONTENT_TYPE_ALPHANUMERIC) {
            editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);
            // Filters run in array order, so AllCaps upper-cases the input first and the lambda
            // then removes everything that is not a letter or digit. For example, pasting "a-b 1"
            // inserts "AB1".
            editText.setFilters(new InputFilter[]{new InputFilter.AllCaps(), (source, start, end, dest, dstart, dend) -> {
                StringBuilder kept = new StringBuilder();
                for (int i = start; i < end; i++) {
                    char c = source.charAt(i);
                    if (Character.isLetterOrDigit(c)) {
                        kept.append(c);
                    }
                }
                // Returning null keeps the source as given, spans included, when no character was
                // dropped. Otherwise only the kept characters are inserted.
                return kept.length() == end - start ? null : kept;
            }});
        } else {
            editText.setInputType(InputType.TYPE_CLASS_TEXT);
            // An empty array takes off both filters set by the alphanumeric mode.
            editText.setFilters(new InputFilter[0]);
        }
    }
}
