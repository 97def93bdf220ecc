/*
 * Handles ending the user's agreements: it passes through a request for the agreements assigned
 * for termination, and it terminates by first getting a web SSO token from the proxy and then
 * calling the service with it. The service and proxy come in through setters. The service is
 * dereferenced with !!, so setNorlaRoService must be called before either request. A successful
 * termination resets the stored last-signing timestamp, which GPCNorlaRoController reads from the
 * same storage profile.
 */
package com.garbelix.sdk.norlaro

import android.text.TextUtils
import com.garbelix.sdk.account.ssotoken.GPCSSOTokenCompatProxy
import com.garbelix.sdk.norlaro.bean.GPCAgreementSignedFile
import com.garbelix.sdk.norlaro.bean.GPCAgreementTerminationAlert
import com.garbelix.sdk.norlaro.listener.GPCAssignedAgreementsRequestForTerminationListener
import com.garbelix.sdk.norlaro.listener.GPCTerminateRequestListener
import com.garbelix.sdk.norlaro.service.NorlaRoService
import com.garbelix.sdk.error.GPCException
import com.garbelix.sdk.utils.modules.ModulesManager
import com.garbelix.util.LocalStorage

class GPCAgreementTerminationController {
    private var service: NorlaRoService? = null
    private var proxy: GPCNorlaRoCompatProxy? = null
    /**
     * Shares the storage profile with GPCNorlaRoController, so the timestamp written here changes
     * that controller's one-day postponement check.
     */
    private val localStorage: LocalStorage = LocalStorage(ModulesManager.getContext(), GPCNorlaRo.SIGNING_STATUS_PROFILE)

    fun requestAssignedAgreements(listener: GPCAssignedAgreementsRequestForTerminationListener) {
        // Forwards the exception, signed file and alert to the caller's listener unchanged.
        service!!.requestAssignedAgreementsForSigned(object : GPCAssignedAgreementsRequestForTerminationListener {
            override fun onResponse(
                ex: GPCException, agreementSignedFile: GPCAgreementSignedFile?,
                agreementTerminationAlert: GPCAgreementTerminationAlert?
            ) {
                listener.onResponse(ex, agreementSignedFile, agreementTerminationAlert)
            }
        })
    }

    fun setNorlaRoCompatProxy(proxy: GPCNorlaRoCompatProxy?) {
        this.proxy = proxy
    }

    fun setNorlaRoService(service: NorlaRoService) {
        this.service = service
    }

    fun terminate(listener: GPCTerminateRequestListener) {
        proxy?.getSSOTokenForWeb(object : GPCSSOTokenCompatProxy.GPCGetWebSSOTokenListener {
            override fun onComplete(exception: GPCException, webSSOToken: String?) {
                // A null token and an empty token both count as failure: the proxy's exception is
                // chained under code 320505, and the service is never called.
                if (TextUtils.isEmpty(webSSOToken)) {
                    val ssoException = GPCException.exception("320505", null, null, exception)
                    ssoException.printReadableUniqueCode()
                    listener.onResponse(ssoException)
                } else {
                    service!!.terminate(webSSOToken!!, object : GPCTerminateRequestListener {
                        override fun onResponse(ex: GPCException) {
                            if (ex.isNone()) {
                                // Storing 0 makes now minus the stored value far larger than
                                // 86400000, so the next matching status check in
                                // GPCNorlaRoController is not postponed.
                                localStorage.writeLong(GPCNorlaRo.lastSigningTimestampKey(proxy), 0L)
                            }
                            // The caller is notified whether termination succeeded or failed,
                            // after any reset.
                            listener.onResponse(ex)
                        }
                    })
                }
            }
        })
    }
}
