/*
 * An empty type with no fields, kept from code shrinking by @Keep.
 */
package com.fentalor.stock.module.information.api.bean;

import androidx.annotation.Keep;

@Keep
public class RoundSowing {
}
