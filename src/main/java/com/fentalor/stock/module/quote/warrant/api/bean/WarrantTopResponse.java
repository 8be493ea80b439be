package com.fentalor.stock.module.quote.warrant.api.bean;

/** How many warrants and CBBCs of each type an underlying has. */
public class WarrantTopResponse {
    public int callCount;
    public int putCount;
    public int bullCount;
    public int bearCount;
}
