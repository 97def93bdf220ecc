package com.garbelix.sdk.norlaro.listener

import com.garbelix.sdk.norlaro.bean.GPCAssignedAgreements
import com.garbelix.sdk.error.GPCException

interface GPCAssignedAgreementsRequestListener {
    /**
     * ex is non-null even on success, so check it before using assignedAgreements, which is null
     * when the request failed.
     */
    fun onResponse(ex: GPCException, assignedAgreements: GPCAssignedAgreements?)
}
