/*
 * Declares only the two-argument constructor that layout inflation calls, so code cannot create
 * one from a Context alone.
 */
package com.yxzq.support.app.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * The app's EditText for layouts.
 */
public class SupportEditText extends AppCompatEditText {

    public SupportEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
