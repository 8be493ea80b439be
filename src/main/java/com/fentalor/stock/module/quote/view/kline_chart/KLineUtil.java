package com.fentalor.stock.module.quote.view.kline_chart;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.view.Gravity;

import androidx.core.content.ContextCompat;

import com.fentalor.stock.R;
import com.fentalor.stock.utils.DensityUtil;
import com.yx.basic.base.BaseApplication;
import com.yx.basic.common.SingleManager;
import com.yx.basic.utils.log.YXLog;

import java.util.Locale;

/**
 * Sizes, colours, text and number helpers of the K-line chart.
 */
public final class KLineUtil {
    private static final int[] LINE_COLORS = {
            Color.rgb(0xF5, 0xA6, 0x23), Color.rgb(0x4A, 0x90, 0xE2), Color.rgb(0xBD, 0x10, 0xE0),
            Color.rgb(0x50, 0xB8, 0x6C), Color.rgb(0xE8, 0x5D, 0x75)};

    private KLineUtil() {
    }

    public static int dip2px(float dp) {
        return DensityUtil.dp2px(dp);
    }

    public static Typeface getTextMediumTypeFace() {
        return Typeface.create("sans-serif-medium", Typeface.NORMAL);
    }

    /** Draws text from x; with CENTER_VERTICAL y is the middle of the text, else its baseline. */
    public static void drawText(Canvas canvas, Paint paint, String text, float x, float y, int gravity) {
        Paint.FontMetrics metrics = paint.getFontMetrics();
        float baseline = (gravity & Gravity.VERTICAL_GRAVITY_MASK) == Gravity.CENTER_VERTICAL
                ? y - (metrics.ascent + metrics.descent) / 2 : y;
        canvas.drawText(text, x, baseline, paint);
    }

    public static int getTextWidth(String text, Paint paint) {
        return (int) Math.ceil(paint.measureText(text));
    }

    public static int getTextColorTitle() {
        return ContextCompat.getColor(BaseApplication.get(), R.color.stock_title_text);
    }

    public static int getTextColorDefault() {
        return ContextCompat.getColor(BaseApplication.get(), R.color.opt_menu_text);
    }

    /** The colour of an indicator's line i. */
    public static int getLineColor(int index) {
        return LINE_COLORS[index % LINE_COLORS.length];
    }

    /** Rise or fall colour of a value's sign, following the user's line colour setting. */
    public static int getCandleColor(double value) {
        boolean rise = value >= 0;
        if (SingleManager.getUserInfo().getLineColorHk() == 1) {
            rise = !rise;
        }
        return ContextCompat.getColor(BaseApplication.get(), rise ? R.color.rise : R.color.fall);
    }

    /** The value with the given number of decimals. */
    public static String reBuildNum(int decimalDigits, double value) {
        return String.format(Locale.US, "%." + decimalDigits + "f", value);
    }

    public static void logOut(String tag, String message) {
        YXLog.d(tag, message);
    }
}
