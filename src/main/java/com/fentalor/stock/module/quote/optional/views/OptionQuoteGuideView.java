package com.fentalor.stock.module.quote.optional.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.core.content.ContextCompat;

import com.fentalor.stock.R;
import com.yx.basic.common.SingleManager;
import com.yx.basic.utils.UIUtil;

/**
 * The guide above a watchlist group: a signed-out user is told that signing in gives realtime
 * quotes; the guide's lines flip while it shows.
 */
public class OptionQuoteGuideView extends FrameLayout {
    private final ViewFlipper marquee;

    public OptionQuoteGuideView(Context context, AttributeSet attrs) {
        super(context, attrs);
        marquee = new ViewFlipper(context);
        marquee.setFlipInterval(3000);
        int padding = UIUtil.dip2px(8f);
        for (int text : new int[]{R.string.opt_guide_login, R.string.opt_guide_realtime}) {
            TextView line = new TextView(context);
            line.setText(text);
            line.setTextColor(ContextCompat.getColor(context, R.color.opt_menu_text));
            line.setPadding(padding, padding, padding, padding);
            marquee.addView(line);
        }
        addView(marquee);
        setVisibility(GONE);
    }

    public ViewFlipper getMarquee() {
        return marquee;
    }

    public void resetFlip() {
        marquee.stopFlipping();
        marquee.setDisplayedChild(0);
    }

    /** Shows the guide to a signed-out user in any group, and flips it. */
    public void refresh(int groupId) {
        boolean show = !SingleManager.getUserInfo().isLogin();
        setVisibility(show ? VISIBLE : GONE);
        if (show) {
            marquee.startFlipping();
        }
    }
}
