package com.fentalor.stock.utils;

import android.text.TextPaint;
import android.text.style.URLSpan;
import android.view.View;

import java.util.regex.Pattern;

import jump.AppJumpHelper;

/**
 * Link span that opens its URL in the app; links to the sg market are neither opened nor styled.
 */
public class MarketUrlSpan extends URLSpan {
    private static final Pattern SG_MARKET = Pattern.compile("market=sg(?=$|[&#])");

    public MarketUrlSpan(String url) {
        super(url);
    }

    @Override
    public void onClick(View widget) {
        String url = getURL();
        // Only a market value of exactly "sg" is matched; "?market=sgx" still opens.
        if (isSgMarket(url)) {
            return;
        }
        AppJumpHelper.jump(widget.getContext(), url);
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        // sg links keep the paint's default look, with no link colour.
        if (isSgMarket(getURL())) {
            return;
        }
        ds.setColor(ds.linkColor);
        ds.setUnderlineText(false); // 设置不带下划线
    }

    private static boolean isSgMarket(String url) {
        return SG_MARKET.matcher(url).find();
    }
}
