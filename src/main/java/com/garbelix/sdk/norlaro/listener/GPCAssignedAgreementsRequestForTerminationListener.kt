package com.garbelix.sdk.norlaro.listener

import com.garbelix.sdk.norlaro.bean.GPCAgreementSignedFile
import com.garbelix.sdk.norlaro.bean.GPCAgreementTerminationAlert
import com.garbelix.sdk.error.GPCException

interface GPCAssignedAgreementsRequestForTerminationListener {
    /**
     * All three arguments are non-null; ex carries the outcome, not only failures.
     */
    fun onResponse(ex: GPCException, agreementSignedFile: GPCAgreementSignedFile, agreementTerminationAlert: GPCAgreementTerminationAlert)
}
