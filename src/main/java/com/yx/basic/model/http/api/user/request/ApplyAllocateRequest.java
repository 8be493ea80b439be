/*
 * Plain request bean with a getter and setter for each of its six String fields and no checks of
 * its own, so a caller fills it and other code reads it back through the getters; @Keep stops code
 * shrinking from removing or renaming the class.
 */
package com.yx.basic.model.http.api.user.request;

import androidx.annotation.Keep;

/**
 * Moves an amount of one currency from one of the user's fund accounts to another.
 */
@Keep
public class ApplyAllocateRequest {
    /**
     * As text, the amount is carried exactly as written, with no floating-point rounding; the
     * setter accepts any string, including null.
     */
    private String amount;
    /**
     * The in fields name the receiving account and the out fields the paying one; each side is a
     * number plus a type, and nothing here checks that both halves are set.
     */
    private String inAccountNo;
    private String inAccountType;
    private String outAccountNo;
    private String outAccountType;
    /**
     * One currency covers the whole move, for both accounts.
     */
    private String currencyLocal;

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getInAccountNo() {
        return inAccountNo;
    }

    public void setInAccountNo(String inAccountNo) {
        this.inAccountNo = inAccountNo;
    }

    public String getInAccountType() {
        return inAccountType;
    }

    public void setInAccountType(String inAccountType) {
        this.inAccountType = inAccountType;
    }

    public String getOutAccountNo() {
        return outAccountNo;
    }

    public void setOutAccountNo(String outAccountNo) {
        this.outAccountNo = outAccountNo;
    }

    public String getOutAccountType() {
        return outAccountType;
    }

    public void setOutAccountType(String outAccountType) {
        this.outAccountType = outAccountType;
    }

    public String getCurrencyLocal() {
        return currencyLocal;
    }

    public void setCurrencyLocal(String currencyLocal) {
        this.currencyLocal = currencyLocal;
    }
}
