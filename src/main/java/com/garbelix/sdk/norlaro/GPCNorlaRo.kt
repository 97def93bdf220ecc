/*
 * Wraps an agreement service behind a facade that handles agreement lists, status checks, guardian
 * verification and signing. Each server call first asks the compat proxy for a web SSO token, ends
 * with an error if the token is empty, and otherwise passes the token to the service. A successful
 * signing stores a per-game, per-user timestamp in local storage. For the next 24 hours, status
 * requests are answered from that timestamp without calling the server. setCompatProxy rebuilds
 * the service and passes it to any controllers that already exist; controllers created later read
 * the fields current at that time.
 */
package com.garbelix.sdk.norlaro

import norlaro.service.impl.NorlaRoServiceImpl
import android.text.TextUtils
import com.garbelix.sdk.account.ssotoken.GPCSSOTokenCompatProxy
import com.garbelix.sdk.norlaro.auth.GPCGuardianVerification
import com.garbelix.sdk.norlaro.auth.GPCGuardianVerificationCompatProxy
import com.garbelix.sdk.norlaro.auth.GuardianVerification
import com.garbelix.sdk.norlaro.bean.GPCNorlaRoFile
import com.garbelix.sdk.norlaro.bean.GPCNorlaRoGuardianVerification
import com.garbelix.sdk.norlaro.bean.GPCNorlaRoStatus
import com.garbelix.sdk.norlaro.bean.GPCAssignedAgreements
import com.garbelix.sdk.norlaro.listener.GPCAssignedAgreementsRequestListener
import com.garbelix.sdk.norlaro.listener.GPCGuardianVerificationRequestListener
import com.garbelix.sdk.norlaro.listener.GPCSigningListener
import com.garbelix.sdk.norlaro.listener.GPCStatusRequestListener
import com.garbelix.sdk.norlaro.service.NorlaRoService
import com.garbelix.sdk.error.GPCException
import com.garbelix.sdk.utils.factory.MiscFactory
import com.garbelix.sdk.utils.modules.ModulesManager
import com.garbelix.util.LocalStorage
import com.garbelix.util.LogUtils

/**
 * informType is passed only to the signing controller that signing() creates.
 */
class GPCNorlaRo(val informType: String) {

    companion object {
        val TAG: String = GPCNorlaRo::class.java.simpleName

        val INFORM_TYPE_ASAP = "asap"
        val INFORM_TYPE_KINDLY = "kindly"

        /**
         * Used as the name of the LocalStorage profile that holds the signing timestamps.
         */
        val SIGNING_STATUS_PROFILE = "signing_status.profile"
        val LAST_SIGNING_TIMESTAMP = "last_signing_timestamp"

        /**
         * Builds the key from the game and user, so each pair keeps its own timestamp. For
         * example, gameId "g1" and userID "u7" give "last_signing_timestamp_g1_u7". With a null
         * proxy, Kotlin templates produce "last_signing_timestamp_null_null".
         */
        fun lastSigningTimestampKey(proxy: GPCNorlaRoCompatProxy?): String {
            return "${LAST_SIGNING_TIMESTAMP}_${proxy?.gameId}_${proxy?.userID}"
        }
    }

    private val localStorage = LocalStorage(ModulesManager.getContext(), SIGNING_STATUS_PROFILE)

    /**
     * Starts as the default proxy and is replaced by setCompatProxy; it supplies the ids, the
     * secret key and the web tokens.
     */
    private var proxy: GPCNorlaRoCompatProxy?

    private var service: NorlaRoService?

    private var assignedAgreements: GPCAssignedAgreements? = null

    /**
     * Attached to the status and verification results before they reach callers, and handed on to
     * the signing controller.
     */
    private var guardianVerification: GuardianVerification?

    private var signingController: GPCNorlaRoController? = null

    /**
     * Created lazily by termination() and kept for reuse.
     */
    private var terminationController: GPCAgreementTerminationController? = null

    init {
        proxy = GPCNorlaRoDefaultCompatProxy()

        // Null ids become empty strings here, while setCompatProxy instead requires them to be
        // non-null.
        service = MiscFactory.getNorlaRoService(
                proxy?.gameId ?: "",
                proxy?.secretKey ?: ""
        )

        guardianVerification = GPCGuardianVerification()
    }

    fun requestAssignedAgreements(listener: GPCAssignedAgreementsRequestListener) {

        // The cache is used only when it holds at least one agreement, so a null or empty list
        // triggers a new request every time.
        assignedAgreements?.agreements?.let {
            if (it.isNotEmpty()) {
                listener.onResponse(GPCException.noneException(), assignedAgreements)
                return
            }
        }

        service!!.requestAssignedAgreementsForSetting(object : GPCAssignedAgreementsRequestListener {
            override fun onResponse(
                exception: GPCException,
                assignedAgreements: GPCAssignedAgreements?
            ) {
                // The result is stored whatever the outcome, so an error response with null
                // agreements replaces any earlier value.
                this@GPCNorlaRo.assignedAgreements = assignedAgreements
                listener.onResponse(exception, assignedAgreements)
            }
        })
    }

    fun requestStatus(listener: GPCStatusRequestListener) {
        val currentTimestamp = System.currentTimeMillis()

        // A signing within the last 24 hours is reported without asking the server
        val lastSigningTimestamp = localStorage.readLong(lastSigningTimestampKey(proxy))
        // The window is 86,400,000 ms. A signing stored 10 hours ago gives 36,000,000, which is
        // within the window, so the cached status is returned.
        if ((currentTimestamp - lastSigningTimestamp) <= 24 * 3600 * 1000) {
            val status = GPCNorlaRoStatus()
            status.norlaRoStatusValue = GPCNorlaRoStatusValue.GPCNorlaRoStatusShouldRenewButPostponed
            listener.onResponse(GPCException.noneException(), status)
            return
        }

        // With a null proxy, nothing runs and the listener is never called.
        proxy?.getSSOTokenForWeb(object : GPCSSOTokenCompatProxy.GPCGetWebSSOTokenListener {
            override fun onComplete(exception: GPCException, webToken: String?) {
                // Codes differ by operation: status uses 320105, guardian verification 320605, and
                // both signing calls 320205. The proxy's exception is kept as the cause.
                if (TextUtils.isEmpty(webToken)) {
                    val e = GPCException.exception("320105", null, null, exception)
                    e.printReadableUniqueCode()
                    listener.onResponse(e, null)
                    return
                }

                service!!.requestStatus(webToken, object : GPCStatusRequestListener {
                    override fun onResponse(
                        exception: GPCException,
                        status: GPCNorlaRoStatus?
                    ) {
                        if (exception.isOccurred) {
                            if (status?.norlaRoStatusValue == GPCNorlaRoStatusValue.GPCNorlaRoStatusSigned) {
                                localStorage.writeLong(
                                    lastSigningTimestampKey(proxy),
                                    System.currentTimeMillis()
                                )
                            }
                        }

                        // Only a status that carries a childhood guardian-verification section
                        // receives the current GuardianVerification object.
                        status?.getGuardianVerification()?.childhood?.guardianVerification =
                            guardianVerification
                        listener.onResponse(exception, status)
                    }
                })
            }
        })
    }

    /**
     * Follows the same token-then-service path as requestStatus, but has no timestamp shortcut.
     */
    fun requestGuardianVerificationState(listener: GPCGuardianVerificationRequestListener) {
        proxy?.getSSOTokenForWeb(object : GPCSSOTokenCompatProxy.GPCGetWebSSOTokenListener {
            override fun onComplete(exception: GPCException, webToken: String?) {
                if (TextUtils.isEmpty(webToken)) {
                    val e = GPCException.exception("320605", null, null, exception)
                    e.printReadableUniqueCode()
                    listener.onResponse(e, null)
                    return
                }

                service!!.requestGuardianVerificationState(webToken, object :
                    GPCGuardianVerificationRequestListener {
                    override fun onResponse(
                        exception: GPCException,
                        guardianVerification: GPCNorlaRoGuardianVerification?
                    ) {
                        // Replaces any guardian verification set by the service with the object
                        // held here.
                        guardianVerification?.childhood?.guardianVerification =
                            this@GPCNorlaRo.guardianVerification
                        listener.onResponse(exception, guardianVerification)
                    }
                })

            }
        })
    }

    /**
     * After this call the facade and both controllers use the new proxy and a new service.
     */
    fun setCompatProxy(proxy: GPCNorlaRoCompatProxy) {
        LogUtils.d(TAG, "setCompatProxy")

        this@GPCNorlaRo.proxy = proxy
        // Built directly rather than through MiscFactory. A null gameId or secretKey makes !!
        // throw before any controller is updated.
        service = NorlaRoServiceImpl(
            proxy.gameId!!,
            proxy.secretKey!!
        )
        // Controllers that do not exist yet receive these values later, from signing() or
        // termination().
        signingController?.setNorlaRoService(service!!)
        signingController?.setNorlaRoCompatProxy(proxy)
        signingController?.setGuardianVerification(guardianVerification)
        terminationController?.setNorlaRoService(service!!)
        terminationController?.setNorlaRoCompatProxy(proxy)
        // Adapter that maps null ids to empty strings and forwards token requests to the new
        // proxy.
        guardianVerification?.setGuardianVerificationCompatProxy(object :
            GPCGuardianVerificationCompatProxy {
            override fun getGameId(): String {
                return proxy.gameId ?: ""
            }

            override fun getUserId(): String {
                return proxy.userID ?: ""
            }

            override fun getSSOTokenForWeb(listener: GPCSSOTokenCompatProxy.GPCGetWebSSOTokenListener?) {
                proxy.getSSOTokenForWeb(object : GPCSSOTokenCompatProxy.GPCGetWebSSOTokenListener {
                    override fun onComplete(exception: GPCException, webToken: String?) {
                        listener?.onComplete(exception, webToken)
                    }
                })
            }
        })
    }

    /**
     * Only the field changes. A signing controller created earlier keeps its previous object until
     * setCompatProxy passes the new one on.
     */
    fun setGuardianVerification(guardianVerification: GuardianVerification) {
        LogUtils.d(TAG, "setGuardianVerification")

        this@GPCNorlaRo.guardianVerification = guardianVerification
    }

    /**
     * A signing that succeeds starts the 24-hour window that requestStatus checks.
     */
    fun sign(file: GPCNorlaRoFile, listener: GPCSigningListener) {

        // With no agreements, the method ends here and the listener is not called.
        if (file.agreements == null) {
            return
        }

        proxy?.getSSOTokenForWeb(object : GPCSSOTokenCompatProxy.GPCGetWebSSOTokenListener {
            override fun onComplete(exception: GPCException, webToken: String?) {
                if (TextUtils.isEmpty(webToken)) {
                    val e = GPCException.exception("320205", null, null, exception)
                    e.printReadableUniqueCode()
                    listener.onSigned(e)
                    return
                }

                service!!.sign(webToken, file.agreements!!, object : GPCSigningListener {
                    override fun onSigned(exception: GPCException) {
                        // The timestamp is written only when no exception occurred, and it is
                        // written before the caller is notified.
                        if (exception.isNone) {
                            localStorage.writeLong(
                                lastSigningTimestampKey(proxy),
                                System.currentTimeMillis()
                            )
                        }
                        listener.onSigned(exception)
                    }
                })
            }
        })
    }

    /**
     * Same flow as sign, but conditionsType is also passed to the service, which is called through
     * ?. instead of !!.
     */
    fun signKRSpecialConditions(
        file: GPCNorlaRoFile,
        conditionsType: Int,
        listener: GPCSigningListener
    ) {
        if (file.agreements == null) {
            return
        }

        proxy?.getSSOTokenForWeb(object : GPCSSOTokenCompatProxy.GPCGetWebSSOTokenListener {
            override fun onComplete(exception: GPCException, webToken: String?) {
                if (TextUtils.isEmpty(webToken)) {
                    val e = GPCException.exception("320205", null, null, exception)
                    e.printReadableUniqueCode()
                    listener.onSigned(e)
                    return
                }

                // A null service skips the call, and the listener is then never called.
                service?.signKRSpecialConditions(
                    webToken, file.agreements!!,
                    conditionsType, object : GPCSigningListener {
                        override fun onSigned(exception: GPCException) {
                            if (exception.isNone) {
                                localStorage.writeLong(
                                    lastSigningTimestampKey(proxy),
                                    System.currentTimeMillis()
                                )
                            }
                            listener.onSigned(exception)
                        }
                    })
            }
        })

    }

    /**
     * Created once and reused. The proxy and the service must be non-null on the first call, or !!
     * throws.
     */
    fun signing(): GPCNorlaRoController {
        if (signingController == null) {
            signingController = GPCNorlaRoController(informType)
            signingController?.setNorlaRoService(service!!)
            signingController?.setNorlaRoCompatProxy(proxy!!)
            signingController?.setGuardianVerification(guardianVerification)
        }
        return signingController!!
    }

    /**
     * Created once like signing(), but without the guardian verification.
     */
    fun termination(): GPCAgreementTerminationController {
        if (terminationController == null) {
            terminationController = GPCAgreementTerminationController()
            terminationController?.setNorlaRoService(service!!)
            terminationController?.setNorlaRoCompatProxy(proxy!!)
        }
        return terminationController!!
    }
}
