package com.fentalor.stock.module.ai.bean;

/**
 * A news item's summary written by the AI assistant.
 */
public class InformationSummaryResponse {
    private String informationSummary;

    public String getInformationSummary() {
        return informationSummary;
    }
}
