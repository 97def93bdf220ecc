/*
 * Declares the asynchronous requests of the norlaro agreement flow, each of which reports through
 * its own listener. They cover fetching assigned agreements for setting or signed state, querying
 * status and guardian verification with an optional SSO token, and signing agreements. A signing
 * variant also sends a guardian verification value. Terminating is the only request that needs a
 * non-null token.
 */
package com.garbelix.sdk.norlaro.service

import com.garbelix.sdk.norlaro.bean.GPCAgreement
import com.garbelix.sdk.norlaro.listener.GPCAssignedAgreementsRequestForTerminationListener
import com.garbelix.sdk.norlaro.listener.GPCAssignedAgreementsRequestListener
import com.garbelix.sdk.norlaro.listener.GPCGuardianVerificationRequestListener
import com.garbelix.sdk.norlaro.listener.GPCSigningListener
import com.garbelix.sdk.norlaro.listener.GPCStatusRequestListener
import com.garbelix.sdk.norlaro.listener.GPCTerminateRequestListener

interface NorlaRoService {
    fun requestAssignedAgreementsForSetting(listener: GPCAssignedAgreementsRequestListener)
    fun requestAssignedAgreementsForSigned(listener: GPCAssignedAgreementsRequestForTerminationListener)

    fun requestStatus(ssoToken: String?, listener: GPCStatusRequestListener)
    fun requestGuardianVerificationState(ssoToken: String?, listener: GPCGuardianVerificationRequestListener)

    fun sign(ssoToken: String?, agreements: List<GPCAgreement>, listener: GPCSigningListener)
    fun signKRSpecialConditions(ssoToken: String?, agreements: List<GPCAgreement>, guardianVerificationValue: Int, listener: GPCSigningListener)

    fun terminate(ssoToken: String, listener: GPCTerminateRequestListener)
}
