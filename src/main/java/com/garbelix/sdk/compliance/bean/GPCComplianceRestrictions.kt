package com.garbelix.sdk.compliance.bean

import com.garbelix.sdk.payment.bean.GPCPurchaseRestriction

/**
 * The restrictions that apply to a guest or a minor, with the notice shown before they apply.
 * A null restriction does not apply.
 */
class GPCComplianceRestrictions(val advanceNotice: String) {
    var time: GPCComplianceTimeRestriction? = null
    var duration: GPCComplianceDurationRestriction? = null
    var purchase: GPCPurchaseRestriction? = null
}
