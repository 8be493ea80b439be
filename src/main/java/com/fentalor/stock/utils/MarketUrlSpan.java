package com.fentalor.stock.utils;

import android.text.TextPaint;
import android.text.style.URLSpan;
import android.view.View;

import jump.AppJumpHelper;

/**
 * Link span that opens its URL in the app; links to the sg market are neither opened nor styled.
 */
public class MarketUrlSpan extends URLSpan {
    public MarketUrlSpan(String url) {
        super(url);
    }

    @Override
    public void onClick(View widget) {
        String url = getURL();
        // This is a substring test, so "?market=sgx" is also matched and swallowed.
        if (url.contains("market=sg")) {
            return;
        }
        AppJumpHelper.jump(widget.getContext(), url);
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        // sg links keep the paint's default look, with no link colour.
        if (getURL().contains("market=sg")) {
            return;
        }
        ds.setColor(ds.linkColor);
        ds.setUnderlineText(false); // 设置不带下划线
    }
}
