/*
 * Declares only the two-argument constructor that layout inflation calls, so code cannot create
 * one from a Context alone.
 */
package com.yxzq.support.app.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * The app's TextView for layouts.
 */
public class SupportTextView extends AppCompatTextView {

    public SupportTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
