package com.garbelix.sdk.norlaro.listener

import com.garbelix.sdk.error.GPCException
import com.garbelix.sdk.norlaro.bean.GPCNorlaRoGuardianVerification

interface GPCGuardianVerificationRequestListener {
    /**
     * ex is non-null; guardianVerification is null when the request failed.
     */
    fun onResponse(ex: GPCException, guardianVerification: GPCNorlaRoGuardianVerification?)
}
