package com.garbelix.sdk.compliance.bean

/**
 * Texts of the duration restriction; staged and alert carry the "{passed}" minutes token.
 */
class GPCComplianceDurationRestrictionText(
    val staged: String,
    val alert: String,
    val executed: String,
    val restricted: String
)
