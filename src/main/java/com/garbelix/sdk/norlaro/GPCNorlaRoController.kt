/*
 * Decides whether to query the user's agreement signing status, then runs that query. Each inform
 * call compares its inform string with the one given to the constructor. On a mismatch it answers
 * NotNeedRequest at once. On a match it checks the stored last-signing timestamp and answers
 * ShouldRenewButPostponed if that is within a day. Otherwise it gets a web SSO token from the
 * proxy and asks the service for the status. The service, proxy and guardian verification come
 * from setters, and the service must be set before a matching call, because it is dereferenced
 * with !!.
 */
package com.garbelix.sdk.norlaro

import android.text.TextUtils
import com.garbelix.sdk.account.ssotoken.GPCSSOTokenCompatProxy
import com.garbelix.sdk.norlaro.auth.GuardianVerification
import com.garbelix.sdk.norlaro.bean.GPCNorlaRoStatus
import com.garbelix.sdk.norlaro.listener.GPCStatusRequestListener
import com.garbelix.sdk.norlaro.service.NorlaRoService
import com.garbelix.sdk.error.GPCException
import com.garbelix.sdk.utils.modules.ModulesManager
import com.garbelix.util.LocalStorage
import com.garbelix.util.LogUtils

/**
 * informType is the only inform string this instance acts on.
 */
class GPCNorlaRoController(val informType: String) {
    private var service: NorlaRoService? = null
    private var proxy: GPCNorlaRoCompatProxy? = null
    private var guardianVerification: GuardianVerification? = null
    /**
     * GPCAgreementTerminationController uses the same profile and writes 0 here after a successful
     * termination.
     */
    private val localStorage: LocalStorage = LocalStorage(ModulesManager.getContext(), GPCNorlaRo.SIGNING_STATUS_PROFILE)

    fun informAsap(listener: GPCStatusRequestListener) {
        dispatchInform(GPCNorlaRo.INFORM_TYPE_ASAP, listener)
    }

    fun informKindly(listener: GPCStatusRequestListener) {
        dispatchInform(GPCNorlaRo.INFORM_TYPE_KINDLY, listener)
    }

    /**
     * Any string can be passed, but only one equal to informType leads to a status request.
     */
    fun informMatches(inform: String, listener: GPCStatusRequestListener) {
        dispatchInform(inform, listener)
    }

    fun setNorlaRoCompatProxy(proxy: GPCNorlaRoCompatProxy?) {
        this.proxy = proxy
    }

    fun setNorlaRoService(service: NorlaRoService) {
        this.service = service
    }

    fun setGuardianVerification(guardianVerification: GuardianVerification?) {
        LogUtils.d(TAG, "setGuardianVerification")
        this.guardianVerification = guardianVerification
    }

    private fun dispatchInform(inform: String, listener: GPCStatusRequestListener) {
        if (matchesInformType(inform)) {
            requestStatusIfDue(listener)
        } else {
            // A mismatch is still reported with a none exception, so NotNeedRequest is an ordinary
            // result and not an error.
            val notNeed = GPCNorlaRoStatus()
            notNeed.norlaRoStatusValue = GPCNorlaRoStatusValue.GPCNorlaRoStatusNotNeedRequest
            listener.onResponse(GPCException.noneException(), notNeed)
        }
    }

    private fun requestStatusIfDue(listener: GPCStatusRequestListener) {
        val now = System.currentTimeMillis()
        // The key is derived from the proxy, so the same proxy has to be set here and in the
        // termination controller for both to share the value.
        val lastTimestamp = localStorage.readLong(GPCNorlaRo.lastSigningTimestampKey(proxy))
        // Postpone the request if the last signing was within one day
        if (now - lastTimestamp <= 86400000) {
            val postponed = GPCNorlaRoStatus()
            postponed.norlaRoStatusValue = GPCNorlaRoStatusValue.GPCNorlaRoStatusShouldRenewButPostponed
            listener.onResponse(GPCException.noneException(), postponed)
            return
        }
        proxy?.getSSOTokenForWeb(object : GPCSSOTokenCompatProxy.GPCGetWebSSOTokenListener {
            override fun onComplete(exception: GPCException, webSSOToken: String?) {
                if (TextUtils.isEmpty(webSSOToken)) {
                    // A null or empty token gives code 320105, which wraps the proxy's exception,
                    // and a null status.
                    val ssoException = GPCException.exception("320105", null, null, exception)
                    ssoException.printReadableUniqueCode()
                    listener.onResponse(ssoException, null)
                } else {
                    service!!.requestStatus(webSSOToken, object : GPCStatusRequestListener {
                        override fun onResponse(ex: GPCException, status: GPCNorlaRoStatus?) {
                            if (ex.isOccurred()) {
                                if (status != null && status.norlaRoStatusValue == GPCNorlaRoStatusValue.GPCNorlaRoStatusSigned) {
                                    localStorage.writeLong(GPCNorlaRo.lastSigningTimestampKey(proxy), System.currentTimeMillis())
                                }
                            }
                            // Copies the locally set guardian verification onto the returned
                            // status's childhood entry when every link in the chain is non-null.
                            // If none was set, a null is assigned.
                            status?.getGuardianVerification()?.childhood?.guardianVerification = guardianVerification
                            listener.onResponse(ex, status)
                        }
                    })
                }
            }
        })
    }

    private fun matchesInformType(inform: String): Boolean {
        // An exact, case-sensitive string comparison.
        return TextUtils.equals(inform, informType)
    }

    companion object {
        val TAG = "GPCNorlaRoController"
    }
}
