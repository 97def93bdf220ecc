/*
 * Drives NorlaRoServiceImpl and GPCNorlaRo with fakes and checks the codes their listeners get,
 * plus what parseNorlaRoStatus reads from a status answer. Answer replaces the IServiceClient and
 * answers each get or post inside the call itself, so codes can read its list right after making
 * all seven service calls against one answer. One list assertion therefore covers a whole row of
 * codes. The last two tests need no client: one fails the web token in the compat proxy, and the
 * other hands JSON straight to parseNorlaRoStatus.
 */
package norlaro.service.impl

import com.garbelix.sdk.account.ssotoken.GPCSSOTokenCompatProxy
import com.garbelix.sdk.error.GPCException
import com.garbelix.sdk.norlaro.GPCNorlaRo
import com.garbelix.sdk.norlaro.GPCNorlaRoCompatProxy
import com.garbelix.sdk.norlaro.bean.GPCAgreementSignedFile
import com.garbelix.sdk.norlaro.bean.GPCAgreementTerminationAlert
import com.garbelix.sdk.norlaro.bean.GPCAssignedAgreements
import com.garbelix.sdk.norlaro.bean.GPCNorlaRoFile
import com.garbelix.sdk.norlaro.bean.GPCNorlaRoGuardianVerification
import com.garbelix.sdk.norlaro.bean.GPCNorlaRoStatus
import com.garbelix.sdk.norlaro.listener.GPCAssignedAgreementsRequestForTerminationListener
import com.garbelix.sdk.norlaro.listener.GPCAssignedAgreementsRequestListener
import com.garbelix.sdk.norlaro.listener.GPCGuardianVerificationRequestListener
import com.garbelix.sdk.norlaro.listener.GPCSigningListener
import com.garbelix.sdk.norlaro.listener.GPCStatusRequestListener
import com.garbelix.sdk.norlaro.listener.GPCTerminateRequestListener
import com.garbelix.sdk.service.request.client.IServiceClient
import com.garbelix.sdk.service.request.client.ServiceClientResponseListener
import com.syvitia.android.clashoflords2it.TestGame
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class NorlaRoServiceImplTest {

    /** Answers every request with a success, a transport failure, a business error or nothing at all. */
    private class Answer(val fail: Int? = null, val business: Int? = null, val success: String? = null) : IServiceClient {
        /**
         * Success is checked first, then fail; with neither set the business code is used, so an
         * Answer built with no arguments would throw at business!! if it were ever asked.
         */
        override fun get(path: String?, params: Map<String, String>?, headers: Map<String, String>?, listener: ServiceClientResponseListener) {
            if (success != null) listener.onSuccess(JSONObject(success))
            else if (fail != null) listener.onFail(fail) else listener.onBusinessError(business!!, null)
        }

        /**
         * post answers exactly as get does, so no outcome here depends on the HTTP method a call
         * uses.
         */
        override fun post(path: String?, params: Map<String, String>?, headers: Map<String, String>?, listener: ServiceClientResponseListener) =
            get(path, params, headers, listener)
    }

    @Before
    fun setUp() {
        TestGame.start()
    }

    private fun service(answer: IServiceClient) = NorlaRoServiceImpl("g", "k").apply { setServiceClient(answer) }

    /** The codes that each of the service's calls reports for one answer, in the interface's order. */
    private fun codes(answer: IServiceClient): List<String> {
        val codes = mutableListOf<String>()
        val s = service(answer)
        s.requestAssignedAgreementsForSetting(object : GPCAssignedAgreementsRequestListener {
            override fun onResponse(ex: GPCException, assignedAgreements: GPCAssignedAgreements?) {
                codes.add(ex.code)
            }
        })
        s.requestAssignedAgreementsForSigned(object : GPCAssignedAgreementsRequestForTerminationListener {
            override fun onResponse(ex: GPCException, agreementSignedFile: GPCAgreementSignedFile?, agreementTerminationAlert: GPCAgreementTerminationAlert?) {
                codes.add(ex.code)
            }
        })
        s.requestStatus("t", object : GPCStatusRequestListener {
            override fun onResponse(ex: GPCException, status: GPCNorlaRoStatus?) {
                // Appends ":" and the status value only when a status comes back, as in 320104:1;
                // without one the code stands alone.
                codes.add(ex.code + (status?.let { ":" + it.norlaRoStatusValue } ?: ""))
            }
        })
        s.requestGuardianVerificationState("t", object : GPCGuardianVerificationRequestListener {
            override fun onResponse(ex: GPCException, guardianVerification: GPCNorlaRoGuardianVerification?) {
                codes.add(ex.code)
            }
        })
        val signing = object : GPCSigningListener {
            override fun onSigned(ex: GPCException) {
                codes.add(ex.code)
            }
        }
        // Both sign calls share this listener, so each adds a 3202xx code, in call order.
        s.sign("t", listOf(), signing)
        s.signKRSpecialConditions("t", listOf(), 1, signing)
        s.terminate("t", object : GPCTerminateRequestListener {
            override fun onResponse(ex: GPCException) {
                codes.add(ex.code)
            }
        })
        return codes
    }

    @Test
    fun transportAndBusinessErrorsMapToEachCallsCodes() {
        // Each code is a prefix for the call plus a suffix for the outcome: with fail = 3000 the
        // setting call gives 320302, that is 3203 for setting and 02 for this failure. The other
        // prefixes are 3204 signed, 3201 status, 3206 guardian, 3202 for both sign calls and 3205
        // terminate.
        assertEquals(listOf("320302", "320402", "320102", "320602", "320202", "320202", "320502"), codes(Answer(fail = 3000)))
        assertEquals(listOf("320302", "320402", "320102", "320602", "320202", "320202", "320502"), codes(Answer(fail = 4000)))
        // Failures 5000, 5001 and 6000 all give suffix 03, the same suffix that a success lacking
        // data gets in the next test.
        for (fail in listOf(5000, 5001, 6000)) {
            assertEquals(listOf("320303", "320403", "320103", "320603", "320203", "320203", "320503"), codes(Answer(fail = fail)))
        }
        // Failure 1 matches neither group above and gives suffix 01.
        assertEquals(listOf("320301", "320401", "320101", "320601", "320201", "320201", "320501"), codes(Answer(fail = 1)))
        // Only the status call hands a status with a business error: 202 means all is signed.
        assertEquals(listOf("320304", "320404", "320104", "320604", "320204", "320204", "320504"), codes(Answer(business = 7)))
        // Index 2 is the status call: with business code 202 it still reports 320104, and the
        // status it hands carries value 1.
        assertEquals("320104:1", codes(Answer(business = 202))[2])
    }

    @Test
    fun successWithoutTheExpectedDataFailsLikeAnUnreadableAnswer() {
        // A success whose data object is empty gets suffix 03 on the four request calls; take(4)
        // leaves both sign calls and terminate unchecked.
        assertEquals(listOf("320303", "320403", "320103", "320603"), codes(Answer(success = """{"data":{}}""")).take(4))
    }

    @Test
    fun missingWebTokenEndsEachCallWithItsCode() {
        val norlaRo = GPCNorlaRo(GPCNorlaRo.INFORM_TYPE_ASAP)
        norlaRo.setCompatProxy(object : GPCNorlaRoCompatProxy {
            // The web token request fails at once with 110605, yet the listeners below never see
            // that code; each gets its own call's suffix 05 instead, such as 320105 for status.
            override fun getSSOTokenForWeb(listener: GPCSSOTokenCompatProxy.GPCGetWebSSOTokenListener) =
                listener.onComplete(GPCException.exception("110605"), null)

            override fun getGameId() = "g"
            override fun getSecretKey() = "k"
            override fun getUserID() = "u"
        })
        val codes = mutableListOf<String>()
        norlaRo.requestStatus(object : GPCStatusRequestListener {
            override fun onResponse(ex: GPCException, status: GPCNorlaRoStatus?) {
                codes.add(ex.code)
            }
        })
        norlaRo.sign(GPCNorlaRoFile().apply { agreements = listOf() }, object : GPCSigningListener {
            override fun onSigned(ex: GPCException) {
                codes.add(ex.code)
            }
        })
        norlaRo.requestGuardianVerificationState(object : GPCGuardianVerificationRequestListener {
            override fun onResponse(ex: GPCException, guardianVerification: GPCNorlaRoGuardianVerification?) {
                codes.add(ex.code)
            }
        })
        norlaRo.termination().terminate(object : GPCTerminateRequestListener {
            override fun onResponse(ex: GPCException) {
                codes.add(ex.code)
            }
        })
        // The order is that of the calls (status, sign, guardian, terminate), since the failing
        // proxy answers within each call.
        assertEquals(listOf("320105", "320205", "320605", "320505"), codes)
    }

    @Test
    fun statusOfPopupType2CarriesTheCheckboxesAndTheGuardianData() {
        // A policy template: format(7, 7, 1, 7) gives id 7, title T7, type 1 and url u7.
        val policy = """{"id":%d,"title":"T%d","type":%d,"typeLabel":"L","url":"u%d"}"""
        val labels = """"displayLabels":{"popupTitle":"Title","popupMessage":"Message","labelOfAgreeButton":"Agree"}"""
        val status = service(Answer()).parseNorlaRoStatus(JSONObject("""{"data":{"popupType":2,
            "policies":[${policy.format(7, 7, 1, 7)},${policy.format(8, 8, 2, 8)}], $labels,
            "policyCheckboxes":[{"label":"{a} and {b}","required":1,"policyIds":{"a":7,"b":99}}],
            "guardianVerification":{"aboveAdolescence":{"label":"old","value":1},
                "childhood":{"label":"young","value":2,"url":"http://guardian.example/","status":1}}}}"""))
        // popupType 2 shows up both as the status value and as the type.
        assertEquals(2, status.norlaRoStatusValue)
        assertEquals(2, status.type)
        val option = status.getAgreementOptions()!!.single()
        assertEquals(1, option.required)
        // The checkbox names policies 7 and 99, but only 7 is among the policies, so only "a" is
        // left in the variables.
        assertEquals(mapOf("a" to 7), option.variables.mapValues { it.value.id })
        val childhood = status.getGuardianVerification()!!.childhood
        // The childhood entry keeps its url, status 1 and value 2 as given in the JSON.
        assertEquals(listOf("http://guardian.example/", "1", "2"), listOf(childhood.url, "" + childhood.status, "" + childhood.value))
        // With an empty list the file still holds both policies, 7 and 8, in JSON order, and takes
        // popupTitle as its localized title.
        val file = status.prepareFileToBeSigned(listOf())!!
        assertEquals(listOf(7, 8), file.agreements!!.map { it.id })
        assertEquals("Title", file.localizedTitle)

        val general = service(Answer()).parseNorlaRoStatus(JSONObject("""{"data":{"popupType":1,"policies":[], $labels}}"""))
        assertEquals(1, general.type)
        // With popupType 1 and no checkbox or guardian data, both getters give null rather than
        // empty values.
        assertNull(general.getAgreementOptions())
        assertNull(general.getGuardianVerification())
    }
}
