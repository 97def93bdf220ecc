package com.garbelix.sdk.compliance.bean

/**
 * The daily window ("8:00" to "22:00") in which the player may play.
 */
class GPCComplianceTimeRestriction {
    var start: String? = null
    var end: String? = null
    var text: GPCComplianceTimeRestrictionText? = null
}
