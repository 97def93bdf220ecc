package com.garbelix.sdk.compliance.bean

/**
 * The play time (hours) allowed per rotation (days); [UNLIMITED] when there is no cap.
 */
class GPCComplianceDurationRestriction {
    companion object {
        const val UNLIMITED = -1.0
    }

    var rotation: Int = 0
    var duration: Double = 0.0
    var text: GPCComplianceDurationRestrictionText? = null
}
