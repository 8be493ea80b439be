package com.fentalor.stock.utils;

import android.text.Html;
import android.text.Spanned;

/**
 * Text given as HTML, shown with its markup applied.
 */
public final class HtmlText {
    private HtmlText() {
    }

    public static Spanned parse(String html) {
        return Html.fromHtml(html == null ? "" : html, Html.FROM_HTML_MODE_LEGACY);
    }
}
