/*
 * Single-method test on any object, reporting whether it passes.
 */
package com.fentalor.stock.utils;

public interface ObjectPredicate {
    public boolean test(Object value);
}
