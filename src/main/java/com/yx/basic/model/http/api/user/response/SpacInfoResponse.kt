package com.yx.basic.model.http.api.user.response

import androidx.annotation.Keep

/**
 * What the account server knows of the user's eligibility to trade SPACs: licence, risk
 * assessment, suitability test and professional-investor status.
 */
@Keep
class SpacInfoResponse(
    val noLicensed: Boolean = false,
    val riskAssessPass: Boolean = false,
    val riskAssessExpired: Boolean = false,
    val riskAssessLv5: Boolean = false,
    val answerStatus: Int = 0,
    val piPassed: Boolean = false,
    val piExpired: Boolean = false
)
