package com.fentalor.stock.bean;

import androidx.annotation.Keep;

import java.io.Serializable;
import java.util.Map;

/**
 * The privacy choices a user made at sign-up, by option name (phoneSet, smsSet, emailSet,
 * mailSet).
 */
@Keep
public class PrivacyCode implements Serializable {
    private Map<String, Integer> options;

    public Map<String, Integer> getOptions() {
        return options;
    }
}
