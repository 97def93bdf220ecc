/*
 * Implements the NorlaRoService calls by sending GET requests through a shared IServiceClient to
 * /ums/policy endpoints and reporting each outcome to a caller-supplied listener. Each request
 * registers an anonymous ServiceClientResponseListener with three callbacks. onSuccess parses the
 * JSON body with the parse helpers further down. onFail maps transport fail codes onto three
 * endpoint-specific error codes, and onBusinessError wraps the server's code in a fourth. Parse
 * errors are caught and reported the same way as fail code 5001, and the signing calls turn
 * agreements back into a JSON array string with agreementsToJson. The only mutable state is the
 * nullable serviceClient: while it is null, no request is sent and no listener is called.
 */
package norlaro.service.impl

import com.garbelix.sdk.norlaro.GPCNorlaRoStatusValue
import com.garbelix.sdk.norlaro.bean.GPCAgreement
import com.garbelix.sdk.norlaro.bean.GPCAgreementSignedFile
import com.garbelix.sdk.norlaro.bean.GPCNorlaRoFile
import com.garbelix.sdk.norlaro.bean.GPCNorlaRoGuardianVerification
import com.garbelix.sdk.norlaro.bean.GPCNorlaRoOption
import com.garbelix.sdk.norlaro.bean.GPCNorlaRoStatus
import com.garbelix.sdk.norlaro.bean.GPCAgreementTerminationAlert
import com.garbelix.sdk.norlaro.bean.GPCAssignedAgreements
import com.garbelix.sdk.norlaro.bean.GPCGuardianVerificationAboveAdolescence
import com.garbelix.sdk.norlaro.bean.GPCGuardianVerificationChildhood
import com.garbelix.sdk.norlaro.listener.GPCAssignedAgreementsRequestForTerminationListener
import com.garbelix.sdk.norlaro.listener.GPCAssignedAgreementsRequestListener
import com.garbelix.sdk.norlaro.listener.GPCGuardianVerificationRequestListener
import com.garbelix.sdk.norlaro.listener.GPCSigningListener
import com.garbelix.sdk.norlaro.listener.GPCStatusRequestListener
import com.garbelix.sdk.norlaro.listener.GPCTerminateRequestListener
import com.garbelix.sdk.norlaro.service.NorlaRoService
import com.garbelix.sdk.error.GPCException
import com.garbelix.sdk.error.utils.GPCExceptionUtils
import com.garbelix.sdk.service.request.client.IServiceClient
import com.garbelix.sdk.service.request.client.ServiceClientResponseListener
import com.garbelix.sdk.utils.modules.ModulesManager

import org.json.JSONException
import org.json.JSONObject

/**
 * Every public request method follows the same pattern: build a parameter map, issue one GET
 * through serviceClient and answer through the passed listener. The exception argument the
 * listener receives is GPCException.noneException() on success, and any data argument is null on
 * every failure path except business code 202 in requestStatus.
 */
class NorlaRoServiceImpl(gameId: String, secretKey: String) : NorlaRoService {

    companion object {
        /**
         * Log tag for the debug and error logs in this class. The JSON error log in
         * requestAssignedAgreementsForSetting passes an empty tag instead.
         */
        const val TAG = "GPCNorlaRo"
    }

    /**
     * Taken from the ModulesManager service factory when the object is built and replaceable
     * through setServiceClient. Every request uses a safe call, so a null client makes the request
     * method return without contacting the server or calling the listener.
     */
    private var serviceClient: IServiceClient? = ModulesManager.serviceFactory().getServiceClient()

    /**
     * Fetches the policy list with null parameters and headers and hands it to the listener as a
     * GPCAssignedAgreements. Every failure path passes a null result along with the exception.
     */
    override fun requestAssignedAgreementsForSetting(listener: GPCAssignedAgreementsRequestListener) {
        serviceClient?.get("/ums/policy/policies",
                null,null,object : ServiceClientResponseListener {
            override fun onSuccess(response: JSONObject?) {
                // The fallback branch below runs when the response is null or its data is not an
                // array.
                val dataJOArray = response?.optJSONArray("data")
                // optJSONArray returns null instead of throwing when data is absent, null or of
                // another type, so those cases reach the elvis run branch rather than the catch.
                dataJOArray?.let {
                    try {
                        val agreements = ArrayList<GPCAgreement>()
                        // Elements are parsed in order. A non-object element, or one missing id,
                        // title, type, typeLabel or url, throws and aborts the whole list, so no
                        // partial list ever reaches the listener.
                        for(i in 0 until it.length()) {
                            val agreementJSONObject = it.getJSONObject(i)
                            agreements.add(parseAgreement(agreementJSONObject))
                        }

                        val assignedAgreements = GPCAssignedAgreements()
                        assignedAgreements.agreements = agreements
                        listener.onResponse(GPCException.noneException(),assignedAgreements)
                    } catch (e: JSONException) {
                        com.garbelix.util.LogUtils.e("","",e)
                        // A malformed element is reported with the same code triple as the
                        // missing-array fallback and as onFail with 5001, so the listener cannot
                        // tell these three cases apart.
                        listener.onResponse(GPCExceptionUtils.instantiatedException(
                                "320303",
                                "20",
                                5001),null)
                    }
                } ?: run {
                    listener.onResponse(GPCExceptionUtils.instantiatedException(
                            "320303",
                            "20",
                            5001),null)
                }
            }

            // Fail codes 3000 and 4000 map to 320302, and 5000, 5001 and 6000 map to 320303. Any
            // other code, for example 7000, maps to 320301. All three use group 20 and keep the
            // raw fail code, and the other endpoints repeat this layout with their own code
            // prefix.
            override fun onFail(failCode: Int) {
                val exception =
                        when(failCode) {
                            3000,
                            4000 -> GPCExceptionUtils.instantiatedException(
                                "320302",
                                "20",
                                failCode
                            )
                            6000,
                            5000,
                            5001 -> GPCExceptionUtils.instantiatedException(
                                "320303",
                                "20",
                                failCode
                            )
                            else -> GPCExceptionUtils.instantiatedException(
                                "320301",
                                "20",
                                failCode
                            )
                        }

                listener.onResponse(exception,null)
            }

            // Every business error, whatever its number, becomes 320304 in group 10, with the
            // server's code passed through as the last argument. The response body is ignored.
            override fun onBusinessError(businessErrorCode: Int, response: JSONObject?) {
                val exception = GPCExceptionUtils.instantiatedException(
                        "320304",
                        "10",
                        businessErrorCode
                )
                listener.onResponse(exception,null)
            }

        });
    }

    /**
     * Fetches the settings-page popup. Both the signed-file contents and the termination-alert
     * labels are parsed from that one response and delivered together in one listener call.
     */
    override fun requestAssignedAgreementsForSigned(listener: GPCAssignedAgreementsRequestForTerminationListener) {
        serviceClient?.get("/ums/policy/popup_in_setting_page",
                null,null,object : ServiceClientResponseListener {
            override fun onSuccess(response: JSONObject?) {
                com.garbelix.util.LogUtils.d(
                        TAG,
                        "response:${response?.toString()}")
                // These vals are declared without initialisers, so the compiler requires both to
                // be assigned inside the try. Because the catch returns, the success call below
                // only runs after both parsers finished.
                val norlaRoFile: GPCAgreementSignedFile
                val alert: GPCAgreementTerminationAlert
                try {
                    norlaRoFile = parseSignedFile(response)
                    alert = parseTerminationAlert(response)
                } catch (exception: Exception) {
                    com.garbelix.util.LogUtils.e(TAG,"", exception)
                    listener.onResponse(
                            GPCExceptionUtils.instantiatedException(
                                    "320403",
                                    "20",
                                    5001),
                            null,
                            null,
                    )
                    return
                }
                listener.onResponse(
                        GPCException.noneException(),
                        norlaRoFile,
                        alert,
                        )
            }

            // Same mapping as the other endpoints with the 3204 prefix: 3000 and 4000 give 320402,
            // 5000, 5001 and 6000 give 320403, and anything else gives 320401.
            override fun onFail(failCode: Int) {
                val exception =
                        when(failCode) {
                            3000,
                            4000 -> GPCExceptionUtils.instantiatedException(
                                "320402",
                                "20",
                                failCode
                            )
                            6000,
                            5000,
                            5001 -> GPCExceptionUtils.instantiatedException(
                                "320403",
                                "20",
                                failCode
                            )
                            else -> GPCExceptionUtils.instantiatedException(
                                "320401",
                                "20",
                                failCode
                            )
                        }

                listener.onResponse(
                        exception,
                        null,
                        null,
                )
            }

            // Any business code becomes 320404 in group 10, and both data arguments are null.
            override fun onBusinessError(businessErrorCode: Int, response: JSONObject?) {
                val exception = GPCExceptionUtils.instantiatedException(
                        "320404",
                        "10",
                        businessErrorCode
                )
                listener.onResponse(
                        exception,
                        null,
                        null,
                )
            }

        });
    }

    /**
     * Asks the server for the guardian verification choices for the given token and returns them
     * parsed by parseGuardianVerification.
     */
    override fun requestGuardianVerificationState(ssoToken: String?,listener: GPCGuardianVerificationRequestListener) {
        val parameters = HashMap<String, String>()
        // Kotlin's toString on a null receiver returns the text null, so a null ssoToken is sent
        // as that four-letter string rather than being left out.
        parameters["sso_token"] = ssoToken.toString()
        serviceClient?.get(
                "/ums/policy/get_guardian_verification_state",
                parameters,
                null,object : ServiceClientResponseListener {
            override fun onSuccess(response: JSONObject?) {
                // With a null response, dataJO is null and the listener gets an empty verification
                // object with no sub-objects set. Missing data or fields fail like failCode 5001.
                val guardianVerification: GPCNorlaRoGuardianVerification
                try {
                    val dataJO = response?.getJSONObject("data")
                    guardianVerification = parseGuardianVerification(dataJO)
                } catch (exception: JSONException) {
                    com.garbelix.util.LogUtils.e(TAG,"", exception)
                    listener.onResponse(
                            GPCExceptionUtils.instantiatedException(
                                    "320603",
                                    "20",
                                    5001),
                            null,
                    )
                    return
                }
                listener.onResponse(
                        GPCException.noneException(),
                        guardianVerification,
                )
            }

            // 3000 and 4000 give 320602, 5000, 5001 and 6000 give 320603, and any other fail code
            // gives 320601.
            override fun onFail(failCode: Int) {
                val exception = when (failCode) {
                    3000,
                    4000 -> GPCExceptionUtils.instantiatedException(
                            "320602",
                            "20",
                            failCode
                    )
                    6000,
                    5000,
                    5001 -> GPCExceptionUtils.instantiatedException(
                            "320603",
                            "20",
                            failCode
                    )
                    else -> GPCExceptionUtils.instantiatedException(
                            "320601",
                            "20",
                            failCode
                    )
                }

                listener.onResponse(
                        exception,
                        null,
                )
            }

            // Any business code becomes 320604 in group 10 with a null verification.
            override fun onBusinessError(businessErrorCode: Int, response: JSONObject?) {
                val exception = GPCExceptionUtils.instantiatedException(
                        "320604",
                        "10",
                        businessErrorCode
                )
                listener.onResponse(
                        exception,
                        null,
                )
            }
        })
    }

    /**
     * Checks whether the token's user has agreed to the current policies. The response is parsed
     * into a GPCNorlaRoStatus.
     */
    override fun requestStatus(ssoToken: String?, listener: GPCStatusRequestListener) {
        // hashMapOf infers a nullable value type here, so a null ssoToken reaches the client as a
        // null map value, not as the text null used by requestGuardianVerificationState.
        val parameters = hashMapOf("sso_token" to ssoToken)
        serviceClient?.get("/ums/policy/has_agreed",
                        parameters,null,object : ServiceClientResponseListener {
            override fun onSuccess(response: JSONObject?) {
                val norlaRoStatus: GPCNorlaRoStatus
                try {
                    // parseNorlaRoStatus throws on missing required keys. Catching Exception sends
                    // every such case to the listener as 320103 with 5001.
                    norlaRoStatus = parseNorlaRoStatus(response)
                } catch (exception: Exception) {
                    com.garbelix.util.LogUtils.e(TAG,"", exception)
                    listener.onResponse(
                            GPCExceptionUtils.instantiatedException(
                                    "320103",
                                    "20",
                                    5001
                            ),
                            null
                    )
                    return
                }
                listener.onResponse(
                        GPCException.noneException(),
                        norlaRoStatus
                )
            }

            // 3000 and 4000 give 320102, 5000, 5001 and 6000 give 320103, and any other fail code
            // gives 320101.
            override fun onFail(failCode: Int) {
                val exception = when (failCode) {
                    3000,
                    4000 -> GPCExceptionUtils.instantiatedException(
                            "320102",
                            "20",
                            failCode
                    )
                    6000,
                    5000,
                    5001 -> GPCExceptionUtils.instantiatedException(
                            "320103",
                            "20",
                            failCode
                    )
                    else -> GPCExceptionUtils.instantiatedException(
                            "320101",
                            "20",
                            failCode
                    )
                }

                listener.onResponse(exception, null)
            }

            override fun onBusinessError(businessErrorCode: Int, response: JSONObject?) {
                val exception = GPCExceptionUtils.instantiatedException(
                        "320104",
                        "10",
                        businessErrorCode
                )

                // Business code 202 is the only case where a non-null status comes with an error.
                // For example, code 202 yields exception 320104 plus a status marked signed, while
                // code 201 yields the exception and null. A listener must therefore check the
                // status, not only the exception.
                var norlaRoStatus: GPCNorlaRoStatus? = null
                if (businessErrorCode == 202) {
                    // This status is created fresh, with no file, options, guardian verification
                    // or type set; only its value is assigned.
                    norlaRoStatus = GPCNorlaRoStatus()
                    norlaRoStatus.norlaRoStatusValue = GPCNorlaRoStatusValue.GPCNorlaRoStatusSigned
                }

                listener.onResponse(
                        exception,
                        norlaRoStatus
                )
            }

        })
    }

    /**
     * Sends the token and the chosen agreements to the agree endpoint. The response body is
     * ignored, so the listener only learns success or failure.
     */
    override fun sign(ssoToken: String?,
                      agreements: List<GPCAgreement>,
                      listener: GPCSigningListener, ) {
        // The agreements travel as a single string parameter holding a JSON array, built by
        // agreementsToJson. The token is a nullable map value, as in requestStatus.
        val parameters = hashMapOf("sso_token" to ssoToken,
                "policies" to agreementsToJson(agreements))
        serviceClient?.get("/ums/policy/agree",
                parameters,
                null,object : ServiceClientResponseListener {
            override fun onSuccess(response: JSONObject?) {
                listener.onSigned(GPCException.noneException())
            }

            // 3000 and 4000 give 320202, 5000, 5001 and 6000 give 320203, and any other fail code
            // gives 320201.
            override fun onFail(failCode: Int) {
                val exception =
                        when(failCode) {
                            3000,
                            4000 -> GPCExceptionUtils.instantiatedException(
                                    "320202",
                                    "20",
                                    failCode
                            )
                            6000,
                            5000,
                            5001 -> GPCExceptionUtils.instantiatedException(
                                    "320203",
                                    "20",
                                    failCode
                            )
                            else -> GPCExceptionUtils.instantiatedException(
                                    "320201",
                                    "20",
                                    failCode
                            )
                        }

                listener.onSigned(exception)
            }

            // Any business code becomes 320204 in group 10.
            override fun onBusinessError(businessErrorCode: Int, response: JSONObject?) {
                val exception = GPCExceptionUtils.instantiatedException(
                        "320204",
                        "10",
                        businessErrorCode
                )

                listener.onSigned(exception)
            }

        })
    }

    /**
     * Uses the same endpoint, error codes and callbacks as sign and adds a guardian_verification
     * parameter. A listener cannot tell from the codes which of the two calls failed.
     */
    override fun signKRSpecialConditions(ssoToken: String?,
                                         agreements: List<GPCAgreement>,
                                         guardianVerificationValue: Int,
                                         listener: GPCSigningListener, ) {
        // This map is typed String to String, so the token goes through toString and a null token
        // becomes the text null. The guardian value is sent as decimal text, so 2 is sent as the
        // text 2.
        val parameters = HashMap<String, String>()
        parameters["sso_token"] = ssoToken.toString()
        parameters["policies"] = agreementsToJson(agreements)
        parameters["guardian_verification"] = guardianVerificationValue.toString()
        serviceClient?.get("/ums/policy/agree",
                parameters, null,object : ServiceClientResponseListener {
            override fun onSuccess(response: JSONObject?) {
                listener.onSigned(GPCException.noneException())
            }

            // Same mapping as sign: 320202, 320203 or 320201 depending on the fail code.
            override fun onFail(failCode: Int) {
                val exception =
                        when(failCode) {
                            3000,
                            4000 -> GPCExceptionUtils.instantiatedException(
                                "320202",
                                "20",
                                failCode
                            )
                            6000,
                            5000,
                            5001 -> GPCExceptionUtils.instantiatedException(
                                "320203",
                                "20",
                                failCode
                            )
                            else -> GPCExceptionUtils.instantiatedException(
                                "320201",
                                "20",
                                failCode
                            )
                        }

                listener.onSigned(exception)
            }

            override fun onBusinessError(businessErrorCode: Int, response: JSONObject?) {
                val exception = GPCExceptionUtils.instantiatedException(
                        "320204",
                        "10",
                        businessErrorCode
                )

                listener.onSigned(exception)
            }
        })
    }

    /**
     * Sends the token to the disagree endpoint. Unlike the other requests, ssoToken is non-null
     * here.
     */
    override fun terminate(ssoToken: String, listener: GPCTerminateRequestListener) {
        val parameters = hashMapOf("sso_token" to ssoToken)
        serviceClient?.get("/ums/policy/disagree",
                parameters,
                null,object : ServiceClientResponseListener {
            // On success the body is only logged at debug level; the listener receives
            // noneException and no data.
            override fun onSuccess(response: JSONObject?) {
                com.garbelix.util.LogUtils.d(
                        TAG,
                        "response:${response?.toString()}")
                listener.onResponse(
                        GPCException.noneException()
                )
            }

            // 3000 and 4000 give 320502, 5000, 5001 and 6000 give 320503, and any other fail code
            // gives 320501.
            override fun onFail(failCode: Int) {
                val exception =
                        when(failCode) {
                            3000,
                            4000 -> GPCExceptionUtils.instantiatedException(
                                "320502",
                                "20",
                                failCode
                            )
                            6000,
                            5000,
                            5001 -> GPCExceptionUtils.instantiatedException(
                                "320503",
                                "20",
                                failCode
                            )
                            else -> GPCExceptionUtils.instantiatedException(
                                "320501",
                                "20",
                                failCode
                            )
                        }

                listener.onResponse(exception)
            }

            // Any business code becomes 320504 in group 10.
            override fun onBusinessError(businessErrorCode: Int, response: JSONObject?) {
                val exception = GPCExceptionUtils.instantiatedException(
                        "320504",
                        "10",
                        businessErrorCode
                )

                listener.onResponse(exception)
            }
        })
    }


    /**
     * A null input returns an empty object whose aboveAdolescence and childhood stay unset.
     * Otherwise both sub-objects must be present, and each needs label and value. Childhood also
     * needs status. Any missing or mistyped one throws JSONException.
     */
    private fun parseGuardianVerification(guardianVerificationJO: JSONObject?): GPCNorlaRoGuardianVerification {
        var guardianVerification = GPCNorlaRoGuardianVerification()
        if (guardianVerificationJO != null) {
            val aboveAdolescence = GPCGuardianVerificationAboveAdolescence()
            val childhood = GPCGuardianVerificationChildhood()
            val aboveAdolescenceJO = guardianVerificationJO.getJSONObject("aboveAdolescence")
            aboveAdolescence.label = aboveAdolescenceJO.getString("label")
            com.garbelix.util.LogUtils.d(
                    TAG,
                    "createGuardianVerification aboveAdolescence.label is:${aboveAdolescence.label}")
            aboveAdolescence.value = aboveAdolescenceJO.getInt("value")
            com.garbelix.util.LogUtils.d(
                    TAG,
                    "createGuardianVerification aboveAdolescence.value is:${aboveAdolescence.value}")
            val childhoodJO = guardianVerificationJO.getJSONObject("childhood")
            childhood.label = childhoodJO.getString("label")
            com.garbelix.util.LogUtils.d(
                    TAG,
                    "createGuardianVerification childhood.label is:${childhood.label}")
            childhood.value = childhoodJO.getInt("value")
            com.garbelix.util.LogUtils.d(
                    TAG,
                    "createGuardianVerification childhood.value is:${childhood.value}")
            // url is the only optional field: optString does not throw when the key is absent,
            // unlike the getString and getInt reads around it.
            childhood.url = childhoodJO.optString("url")
            com.garbelix.util.LogUtils.d(
                    TAG,
                    "createGuardianVerification childhood.url is:${childhood.url}")
            childhood.status = childhoodJO.getInt("status")
            com.garbelix.util.LogUtils.d(
                    TAG,
                    "createGuardianVerification childhood.status is:${childhood.status}")
            // The sub-objects are attached only after every field was read, so the method either
            // returns both of them or throws.
            guardianVerification.aboveAdolescence = aboveAdolescence
            guardianVerification.childhood = childhood
        }
        return guardianVerification
    }

    /**
     * When response is non-null, it must contain data, data.popupPolicies and data.displayLabels,
     * or getJSONObject or getJSONArray throws. With a null response every step short-circuits and
     * a file with an empty agreement list and no labels is returned.
     */
    fun parseSignedFile(response: JSONObject?): GPCAgreementSignedFile {
        val agreementSignedFile = GPCAgreementSignedFile()
        val agreementsOfSignedFile = ArrayList<GPCAgreement>()

        val dataJO = response?.getJSONObject("data")
        val policyJSONArray = dataJO?.getJSONArray("popupPolicies")
        policyJSONArray?.let { array ->
            for (i in 0 until array.length()) {
                val agreementJSONObject = array.getJSONObject(i)
                agreementJSONObject?.let {
                    agreementsOfSignedFile.add(parseAgreement(it))
                }
            }
        }
        // The list is assigned even when empty, so the returned file always carries a non-null
        // agreement list.
        agreementSignedFile.agreements = agreementsOfSignedFile

        val displayLabels = dataJO?.getJSONObject("displayLabels")
        // popupTitle, popupMessage and labelOfAgreeButton are required once displayLabels exists.
        displayLabels?.let { json ->
            agreementSignedFile.localizedTitle = json.getString("popupTitle")
            agreementSignedFile.localizedCaption = json.getString("popupMessage")
            agreementSignedFile.localizedActionSign = json.getString("labelOfAgreeButton")
            // labelOfDisAgreeButton is optional. Without it, localizedActionRefuse keeps the value
            // set by the GPCAgreementSignedFile constructor.
            if (json.has("labelOfDisAgreeButton")) {
                agreementSignedFile.localizedActionRefuse =
                        json.getString("labelOfDisAgreeButton")
            }
        }

        return agreementSignedFile
    }

    /**
     * Reads the same data.displayLabels object as parseSignedFile but uses different keys.
     * popupTitle is shared, so the alert and the signed file show the same title. All four keys
     * are required, and a null response returns an alert with no labels set.
     */
    fun parseTerminationAlert(response: JSONObject?): GPCAgreementTerminationAlert {
        val alert = GPCAgreementTerminationAlert()
        val dataJO = response?.getJSONObject("data")
        val displayLabels = dataJO?.getJSONObject("displayLabels")
        displayLabels?.let {
            alert.localizedTitle = it.getString("popupTitle")
            alert.localizedCaption = it.getString("popupConfirmDisagreeMessage")
            alert.localizedActionDismiss = it.getString("labelOfAgreeButtonInConfirmation")
            alert.localizedActionTerminate = it.getString("labelOfDisagreeButtonInConfirmation")
        }

        return alert
    }

    /**
     * Builds the status from a has_agreed response. The status value set here is always
     * GPCNorlaRoStatusShouldRenew; a signed status only comes from the 202 business error in
     * requestStatus.
     */
    fun parseNorlaRoStatus(response: JSONObject?): GPCNorlaRoStatus {
        val norlaRoStatus = GPCNorlaRoStatus()
        val norlaRoFile = GPCNorlaRoFile()
        val agreementsOfSigningFile = ArrayList<GPCAgreement>()
        val dataJO = response?.getJSONObject("data")
        val policyJSONArray = dataJO?.getJSONArray("policies")
        // The fallback 1 applies only when data is null, that is, when the response is null. If
        // data is present but popupType is missing, getInt throws. The value is also stored as the
        // status type.
        val popupType = dataJO?.getInt("popupType") ?: 1
        com.garbelix.util.LogUtils.d(
                TAG,
                "createNorlaRoStatusFromResponse popupType is:${popupType}")
        // A null response skips this loop and leaves the file with an empty agreement list.
        // Otherwise the policies array is required.
        policyJSONArray?.let { array ->
            for (i in 0 until array.length()) {
                val agreementJSONObject = array.getJSONObject(i)
                agreementJSONObject?.let {
                    agreementsOfSigningFile.add(parseAgreement(it))
                }
            }
        }
        norlaRoFile.agreements = agreementsOfSigningFile
        // Unlike parseSignedFile, no refuse label is read here; only title, caption and the sign
        // label are required.
        val displayLabels = dataJO?.getJSONObject("displayLabels")
        displayLabels?.let { json ->
            norlaRoFile.localizedTitle = json.getString("popupTitle")
            norlaRoFile.localizedCaption = json.getString("popupMessage")
            norlaRoFile.localizedActionSign = json.getString("labelOfAgreeButton")
        }

        // Only popup type 2 reads guardian verification and checkboxes. For any other type, the
        // status keeps its default options and verification.
        if (popupType == 2) {
            // With type 2 and a present data object, getJSONObject throws if guardianVerification
            // is missing, so the parser's null branch is reached only when the response itself was
            // null.
            val guardianVerification = parseGuardianVerification(
                    dataJO?.getJSONObject("guardianVerification"))
            val agreementOptionArray = dataJO?.getJSONArray("policyCheckboxes")
            val agreementOptions = ArrayList<GPCNorlaRoOption>()
            if (agreementOptionArray != null) {
                for (i in 0 until agreementOptionArray.length()) {
                    val agreementOptionJO = agreementOptionArray.getJSONObject(i)
                    val agreementOption =
                            GPCNorlaRoOption()
                    agreementOption.label = agreementOptionJO.getString("label")
                    // required is stored as the raw integer from the server, not converted to a
                    // boolean.
                    agreementOption.required = agreementOptionJO.getInt("required")
                    val agreementOptionVariablesJO =
                            agreementOptionJO.getJSONObject("policyIds")
                    val variables = HashMap<String, GPCAgreement>()
                    // Each key of policyIds names a variable whose integer value is an agreement
                    // id. The id is looked up among the agreements parsed above, and ids with no
                    // match are dropped. For example, policies with ids 7 and 8 and policyIds
                    // {"a":7,"b":9} give variables {a to agreement 7}, and b is left out.
                    val keys = agreementOptionVariablesJO.keys()
                    while (keys.hasNext()) {
                        val key = keys.next()
                        val agreementId = agreementOptionVariablesJO.getInt(key)
                        // find returns the first agreement with that id, so a duplicated id in
                        // policies resolves to its earliest entry.
                        val agreement =
                                agreementsOfSigningFile.find { agreement -> agreement.id == agreementId }
                        agreement?.let {
                            variables[key] = it
                        }
                    }

                    agreementOption.variables = variables
                    agreementOptions.add(agreementOption)
                }
            }
            // Both setters run only for type 2, after the options list is complete. A type-2
            // response without policyCheckboxes throws on the getJSONArray call above, so it never
            // gets here.
            norlaRoStatus.setAgreementOptions(agreementOptions)
            norlaRoStatus.setGuardianVerification(guardianVerification)
        }
        norlaRoStatus.norlaRoStatusValue = GPCNorlaRoStatusValue.GPCNorlaRoStatusShouldRenew
        norlaRoStatus.setNorlaRoFile(norlaRoFile)
        // Any popup type the server sends is stored unchanged, even one that is neither 1 nor 2.
        norlaRoStatus.type = popupType
        return norlaRoStatus
    }

    fun getServiceClient(): IServiceClient? {
        return serviceClient
    }

    /**
     * Replaces the client that every later request method uses. Passing null makes those methods
     * return without sending anything or calling their listeners.
     */
    fun setServiceClient(serviceClient: IServiceClient?) {
        this.serviceClient = serviceClient
    }

    /**
     * id, title, type, typeLabel and url are required and throw JSONException when absent or of
     * the wrong type. version, showInSettingPage and innerVersion are optional. Callers rely on
     * this throw to reject the whole response.
     */
    fun parseAgreement(agreementJSONObject: JSONObject): GPCAgreement{
        val agreement = GPCAgreement()
        // parse id;
        agreement.id = agreementJSONObject.getInt("id")

        // parse title;
        agreement.title = agreementJSONObject.getString("title")

        // parse type;
        agreement.type = agreementJSONObject.getInt("type")

        // parse localized name;
        agreement.localizedName = agreementJSONObject.getString("typeLabel")

        // parse version;
        if(agreementJSONObject.has("version")){
            // has checks only that the key is present. An explicit JSON null version is read by
            // getString rather than skipped.
            agreement.version = agreementJSONObject.getString("version")
        }

        // isNull is true both for a missing key and for an explicit JSON null, so either case
        // leaves showInSettingPage untouched. Any present integer other than 1, such as 0 or 2,
        // becomes false.
        if(!agreementJSONObject.isNull("showInSettingPage")){
            agreement.showInSettingPage =
                    (agreementJSONObject.getInt("showInSettingPage") == 1)
        }

        if(agreementJSONObject.has("innerVersion")){
            // has does not filter out an explicit JSON null here, so a null innerVersion makes
            // getInt throw and fails the whole agreement.
            agreement.innerVersion = agreementJSONObject.getInt("innerVersion")
        }

        // parse url;
        agreement.url = agreementJSONObject.getString("url")

        return agreement
    }

    /**
     * Joins agreementToJson results into one array string. An empty list gives [] and a single
     * agreement gives its object wrapped in brackets with no comma.
     */
    fun agreementsToJson(agreements: List<GPCAgreement>): String {
        val jsonBuilder = StringBuilder("")
        jsonBuilder.append("[")
        val size = agreements.size
        agreements.forEachIndexed { index, agreement ->
            jsonBuilder.append(agreementToJson(agreement))
            // Commas go only between elements. With three agreements, indices 0 and 1 get a comma
            // and index 2 does not.
            if (index < size - 1) {
                jsonBuilder.append(",")
            }
        }
        jsonBuilder.append("]")
        return jsonBuilder.toString()
    }

    /**
     * Only id, version and innerVersion are sent back; title, type, url and the other fields are
     * left out. Version is wrapped in quotes while id and innerVersion are written as bare
     * numbers. For example, id 3, version 1.2 and innerVersion 5 give
     * {"id":3,"version":"1.2","innerVersion":5}.
     */
    fun agreementToJson(agreement: GPCAgreement): String {
        return "{" +
                "\"id\"" + ":" + agreement.id + "," +
                "\"version\"" + ":" + "\"" + agreement.version + "\"" + "," +
                "\"innerVersion\"" + ":" + agreement.innerVersion +
                "}"
    }

}
