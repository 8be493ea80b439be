package com.fentalor.stock.module.information.views;

import android.text.TextUtils;
import android.widget.TextView;

/**
 * Text view helpers of the news and search rows.
 */
public final class TextViewUtils {
    private TextViewUtils() {
    }

    /** Shows at most this many lines, the last one ending in an ellipsis when cut. */
    public static void limitLines(TextView textView, int lines) {
        textView.setMaxLines(lines);
        textView.setEllipsize(TextUtils.TruncateAt.END);
    }
}
