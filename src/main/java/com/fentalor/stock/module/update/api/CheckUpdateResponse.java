package com.fentalor.stock.module.update.api;

import android.text.Html;

import java.io.Serializable;

/**
 * A newer release of the app: its version, what it brings (HTML), whether it is forced
 * (updateMode 1) and where its package is downloaded from.
 */
public class CheckUpdateResponse implements Serializable {
    public String title;
    public String versionNo;
    public int updateMode;
    public String filePath;
    public String content;

    public CharSequence getContentSpan() {
        return content == null ? "" : Html.fromHtml(content, Html.FROM_HTML_MODE_LEGACY);
    }
}
