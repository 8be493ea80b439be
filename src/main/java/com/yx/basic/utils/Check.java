/*
 * Null-tolerant emptiness and equality tests. A null text or collection counts as empty, so
 * callers need no separate null check before testing length or size.
 */
package com.yx.basic.utils;

import java.util.Collection;
import java.util.Objects;

public final class Check {
    private Check() {
    }

    public static boolean isEmpty(CharSequence text) {
        return text == null || text.length() == 0;
    }

    public static boolean isNotEmpty(CharSequence text) {
        return !isEmpty(text);
    }

    public static boolean isEmpty(Collection<?> list) {
        return list == null || list.isEmpty();
    }

    public static boolean isNotEmpty(Collection<?> list) {
        return !isEmpty(list);
    }

    /**
     * True when both are null; otherwise a's equals decides.
     */
    public static boolean isEquals(Object a, Object b) {
        return Objects.equals(a, b);
    }
}
