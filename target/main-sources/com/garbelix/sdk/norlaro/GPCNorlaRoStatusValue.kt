package com.garbelix.sdk.norlaro

/**
 * Values 3 and 4 come from the controller itself, without a server call.
 */
class GPCNorlaRoStatusValue {
    companion object {
        const val GPCNorlaRoStatusSigned = 1
        const val GPCNorlaRoStatusShouldRenew = 2
        const val GPCNorlaRoStatusShouldRenewButPostponed = 3
        const val GPCNorlaRoStatusNotNeedRequest = 4
    }
}
