package com.garbelix.sdk.norlaro.listener

import com.garbelix.sdk.norlaro.bean.GPCAgreementSignedFile
import com.garbelix.sdk.norlaro.bean.GPCAgreementTerminationAlert
import com.garbelix.sdk.error.GPCException

interface GPCAssignedAgreementsRequestForTerminationListener {
    /**
     * ex is non-null and carries the outcome, not only failures; the file and the alert are null
     * when the request failed.
     */
    fun onResponse(ex: GPCException, agreementSignedFile: GPCAgreementSignedFile?, agreementTerminationAlert: GPCAgreementTerminationAlert?)
}
