package com.yx.basic.utils;

import java.nio.charset.Charset;

/**
 * Pinyin initials of Chinese text, from the GB2312 order of the first-level characters (which is
 * by pinyin). Other characters are kept, letters upper-cased.
 */
public final class PinyinUtils {
    private static final Charset GB2312 = Charset.forName("GB2312");
    /** The first GB2312 area-position code of each initial, and the end of the first level. */
    private static final int[] BOUNDS = {1601, 1637, 1833, 2078, 2274, 2302, 2433, 2594, 2787, 3106, 3212,
            3472, 3635, 3722, 3730, 3858, 4027, 4086, 4390, 4558, 4684, 4925, 5249, 5590};
    private static final char[] INITIALS = {'A', 'B', 'C', 'D', 'E', 'F', 'G', 'H', 'J', 'K', 'L', 'M', 'N',
            'O', 'P', 'Q', 'R', 'S', 'T', 'W', 'X', 'Y', 'Z'};

    private PinyinUtils() {
    }

    /** The initial of each character of the text. */
    public static String getPinYinHeadChar(String text) {
        StringBuilder result = new StringBuilder();
        for (int i = 0; i < text.length(); i++) {
            result.append(initialOf(text.charAt(i)));
        }
        return result.toString();
    }

    private static char initialOf(char c) {
        if (c < 0x80) {
            return Character.toUpperCase(c);
        }
        byte[] bytes = String.valueOf(c).getBytes(GB2312);
        if (bytes.length != 2) {
            return c;
        }
        int code = ((bytes[0] & 0xff) - 160) * 100 + ((bytes[1] & 0xff) - 160);
        for (int i = 0; i < INITIALS.length; i++) {
            if (code >= BOUNDS[i] && code < BOUNDS[i + 1]) {
                return INITIALS[i];
            }
        }
        return c;
    }
}
