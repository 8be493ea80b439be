package com.yx.basic.utils;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.text.TextUtils;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/**
 * Number formatting for display, masking of phone numbers and e-mails, and the clipboard.
 */
public class Utils {

    /** The value with exactly `decimals` digits after the point, rounded half up. */
    public static String reBuildNum(int decimals, double value) {
        return BigDecimal.valueOf(value).setScale(Math.max(decimals, 0), RoundingMode.HALF_UP).toPlainString();
    }

    /** As reBuildNum, with a "+" before positive values. */
    public static String reBuildNumWidthSign(int decimals, double value) {
        String text = reBuildNum(decimals, value);
        return value > 0 ? "+" + text : text;
    }

    /** The value with grouping commas and exactly `decimals` digits after the point. */
    public static String addCommaForNumStr(int decimals, double value) {
        return format(pattern(decimals), value);
    }

    /** As addCommaForNumStr(int, double); the default text for a null value. */
    public static String addCommaForNumStr(int decimals, Double value, String defaultText) {
        return value == null ? defaultText : addCommaForNumStr(decimals, value.doubleValue());
    }

    /** The value with grouping commas and only the decimals it has. */
    public static String addCommaForNumStr(double value) {
        return format("#,##0.##########", value);
    }

    /** A number given as text with grouping commas and the decimals it has; other text as is. */
    public static String addCommaForNumStr(String number) {
        return addCommaForStr(0, number, true);
    }

    public static String addCommaForLongNum(long value) {
        return format("#,##0", value);
    }

    /**
     * A number given as text with grouping commas and `decimals` digits after the point; with
     * keepDecimals, the digits it has are kept instead. Text that is no number is returned as is.
     */
    public static String addCommaForStr(int decimals, String number, boolean keepDecimals) {
        if (!isDouble(number)) {
            return number;
        }
        BigDecimal value;
        try {
            value = new BigDecimal(number.trim());
        } catch (NumberFormatException e) {
            return number;
        }
        int scale = keepDecimals ? Math.max(value.stripTrailingZeros().scale(), decimals) : decimals;
        return format(pattern(Math.max(scale, 0)), value.setScale(Math.max(scale, 0), RoundingMode.HALF_UP));
    }

    private static String pattern(int decimals) {
        StringBuilder pattern = new StringBuilder("#,##0");
        if (decimals > 0) {
            pattern.append('.');
            for (int i = 0; i < decimals; i++) {
                pattern.append('0');
            }
        }
        return pattern.toString();
    }

    private static String format(String pattern, Object value) {
        DecimalFormat format = new DecimalFormat(pattern, DecimalFormatSymbols.getInstance(Locale.US));
        format.setRoundingMode(RoundingMode.HALF_UP);
        return format.format(value);
    }

    /** The text, or "--" when it is empty. */
    public static String rebuildStringWithNoneEmpty(String text) {
        return TextUtils.isEmpty(text) ? "--" : text;
    }

    public static boolean doubleEqualsZero(double value) {
        return Math.abs(value) < 1e-9;
    }

    public static double round(double value, int decimals) {
        return BigDecimal.valueOf(value).setScale(decimals, RoundingMode.HALF_UP).doubleValue();
    }

    public static boolean isDouble(String text) {
        if (text == null) {
            return false;
        }
        try {
            Double.parseDouble(text.trim());
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /** The clipboard's first text, or "" when it holds none. */
    public static CharSequence getClipboardText(Context context) {
        ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = cm == null ? null : cm.getPrimaryClip();
        if (clip == null || clip.getItemCount() == 0) {
            return "";
        }
        CharSequence text = clip.getItemAt(0).coerceToText(context);
        return text == null ? "" : text;
    }

    /** The phone number with all but its first 3 and last 4 digits hidden. */
    public static String encryptPhoneNumber(String phone) {
        if (phone == null || phone.length() <= 7) {
            return phone;
        }
        return phone.substring(0, 3) + "****" + phone.substring(phone.length() - 4);
    }

    /** The e-mail address with its name hidden but for the first and last characters. */
    public static String encryptEmail(String email) {
        int at = email == null ? -1 : email.indexOf('@');
        if (at <= 0) {
            return email;
        }
        String name = email.substring(0, at);
        String shown = name.length() <= 2 ? name.substring(0, 1) + "***" : name.charAt(0) + "***" + name.charAt(name.length() - 1);
        return shown + email.substring(at);
    }
}
