package com.yx.basic.model.http.api.user.response;

import androidx.annotation.Keep;

/**
 * What the account server knows of the user's eligibility to trade SPACs: licence, risk
 * assessment, suitability test and professional-investor status.
 */
@Keep
public class SpacInfoResponse {
    private boolean noLicensed;
    private boolean riskAssessPass;
    private boolean riskAssessExpired;
    private boolean riskAssessLv5;
    private int answerStatus;
    private boolean piPassed;
    private boolean piExpired;

    public boolean getNoLicensed() {
        return noLicensed;
    }

    public boolean getRiskAssessPass() {
        return riskAssessPass;
    }

    public boolean getRiskAssessExpired() {
        return riskAssessExpired;
    }

    public boolean getRiskAssessLv5() {
        return riskAssessLv5;
    }

    public int getAnswerStatus() {
        return answerStatus;
    }

    public boolean getPiPassed() {
        return piPassed;
    }

    public boolean getPiExpired() {
        return piExpired;
    }
}
