/*
 * Static helpers that show or hide views, attach click actions, and mark a keyword inside a text
 * view with colour, bold and tap spans. The class holds no state, and each method acts straight on
 * the view it is given.
 */
package com.fentalor.stock.utils;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.graphics.Typeface;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

/**
 * View visibility and small view helpers.
 */
public abstract class ViewVisibilityUtils {

    /**
     * GONE rather than INVISIBLE, so a hidden view gives up its space in the layout; setGone is
     * the same switch with the flag inverted.
     */
    public static void setVisible(View view, boolean visible) {
        view.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /** Hides the view when gone is true, shows it otherwise. */
    public static void setGone(View view, boolean gone) {
        view.setVisibility(gone ? View.GONE : View.VISIBLE);
    }

    public static void show(View view) {
        view.setVisibility(View.VISIBLE);
    }

    public static void gone(View view) {
        view.setVisibility(View.GONE);
    }

    /**
     * The view handed to the listener is dropped, so the action only learns that a click happened.
     */
    public static void setClickAction(View view, Runnable action) {
        view.setOnClickListener(v -> action.run());
    }

    /**
     * Colours every occurrence of keyword in the text view's text, in bold if asked; with a
     * listener the coloured parts are also tappable.
     */
    public static void highlightText(TextView textView, String keyword, int color, boolean bold,
                                     View.OnClickListener listener) {
        CharSequence text = textView.getText();
        if (TextUtils.isEmpty(text) || TextUtils.isEmpty(keyword)) {
            return;
        }
        SpannableString spannable = new SpannableString(text);
        String plain = text.toString();
        // The search is case-sensitive and resumes at the end of each match, so matches never
        // overlap: "aa" in "aaaa" marks 0 to 2 and 2 to 4, while "aaa" marks only 0 to 3.
        for (int start = plain.indexOf(keyword); start >= 0; start = plain.indexOf(keyword, start + keyword.length())) {
            int end = start + keyword.length();
            // Each range gets new span objects, because setting one span instance again on the
            // same text moves it instead of adding it.
            spannable.setSpan(new ForegroundColorSpan(color), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            if (bold) {
                spannable.setSpan(new StyleSpan(Typeface.BOLD), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            if (listener != null) {
                spannable.setSpan(new ClickableSpan() {
                    @Override
                    public void onClick(@NonNull View widget) {
                        listener.onClick(widget);
                    }
                }, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        textView.setText(spannable);
        // A ClickableSpan only receives taps when the text view has a LinkMovementMethod; without
        // a listener the movement method is left as it was.
        if (listener != null) {
            textView.setMovementMethod(LinkMovementMethod.getInstance());
        }
    }
}
