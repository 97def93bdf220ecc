/*
 * Exercises GPCNorlaRo agreement flows from a signed-in game. setUp gets the instance for
 * INFORM_TYPE_ASAP, and each test drives requests for agreements, status, guardian state, signing,
 * termination and the guardian panel. Callbacks are turned into return values by await. The last
 * signing time lives in LocalStorage under SIGNING_STATUS_PROFILE at the key from
 * lastSigningTimestampKey, and the tests read and rewrite it to move the client across its 24-hour
 * window. tearDown calls dispatchDestroy after every test.
 */
package com.garbelix.sdk.norlaro

import android.app.Dialog
import android.view.ViewGroup
import com.garbelix.sdk.error.GPCException
import com.garbelix.sdk.norlaro.auth.GPCGuardianVerification
import com.garbelix.sdk.norlaro.auth.GPCGuardianVerificationPanelListener
import com.garbelix.sdk.norlaro.bean.GPCAgreementSignedFile
import com.garbelix.sdk.norlaro.bean.GPCAgreementTerminationAlert
import com.garbelix.sdk.norlaro.bean.GPCAssignedAgreements
import com.garbelix.sdk.norlaro.bean.GPCNorlaRoGuardianVerification
import com.garbelix.sdk.norlaro.bean.GPCNorlaRoStatus
import com.garbelix.sdk.norlaro.listener.GPCAssignedAgreementsRequestForTerminationListener
import com.garbelix.sdk.norlaro.listener.GPCAssignedAgreementsRequestListener
import com.garbelix.sdk.norlaro.listener.GPCGuardianVerificationRequestListener
import com.garbelix.sdk.norlaro.listener.GPCSigningListener
import com.garbelix.sdk.norlaro.listener.GPCStatusRequestListener
import com.garbelix.sdk.norlaro.listener.GPCTerminateRequestListener
import com.garbelix.sdk.utils.common.webview.CommonWebViewLayout
import com.garbelix.sdk.utils.common.webview.JavaScriptHandler
import com.garbelix.util.LocalStorage
import com.syvitia.android.clashoflords2it.PassportSignIn
import com.syvitia.android.clashoflords2it.TestGame
import com.syvitia.android.clashoflords2it.col
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/**
 * The agreement jobs as the game calls them: from col started and logged in, through
 * InstanceStub.getNorlaRo, against the backend stand-in.
 */
@RunWith(RobolectricTestRunner::class)
class GPCNorlaRoTest {
    private lateinit var game: col
    private lateinit var norlaRo: GPCNorlaRo

    @Before
    fun setUp() {
        game = TestGame.start()
        // The nanoTime suffix gives each test its own account name.
        PassportSignIn.useFacebookSession(game, "norlaro" + System.nanoTime())
        norlaRo = col.m_mainStub.instanceStub.getNorlaRo(GPCNorlaRo.INFORM_TYPE_ASAP)
    }

    @After
    fun tearDown() {
        col.m_mainStub.dispatchDestroy()
    }

    /**
     * Turns a callback call into a blocking one. start gets a setter, the game loop idles until
     * the setter has stored a non-null value, and that value is returned. A callback that delivers
     * null would never end the wait, which is why the callers wrap results in Pair or Triple or
     * deliver a non-null GPCException.
     */
    private fun <T> await(start: ((T) -> Unit) -> Unit): T {
        var result: T? = null
        start { result = it }
        TestGame.idleUntil { result != null }
        return result!!
    }

    private fun status(request: (GPCStatusRequestListener) -> Unit) = await<Pair<GPCException, GPCNorlaRoStatus?>> { done ->
        request(object : GPCStatusRequestListener {
            override fun onResponse(ex: GPCException, status: GPCNorlaRoStatus?) = done(ex to status)
        })
    }

    /**
     * Exposes result so the caller can wait on it with idleUntil directly.
     */
    private fun signing() = object : GPCSigningListener {
        var result: GPCException? = null
        override fun onSigned(ex: GPCException) {
            result = ex
        }
    }

    /**
     * Both getters build their value on every access, so each read sees the current stored signing
     * time.
     */
    private val signingTimes get() = LocalStorage(game, GPCNorlaRo.SIGNING_STATUS_PROFILE)
    private val timeKey get() = GPCNorlaRo.lastSigningTimestampKey(GPCNorlaRoDefaultCompatProxy())

    @Test
    fun settingsAgreementsComeFromTheServerThenFromTheCache() {
        val request = {
            await<Pair<GPCException, GPCAssignedAgreements?>> { done ->
                norlaRo.requestAssignedAgreements(object : GPCAssignedAgreementsRequestListener {
                    override fun onResponse(ex: GPCException, assignedAgreements: GPCAssignedAgreements?) = done(ex to assignedAgreements)
                })
            }
        }
        val (ex, agreements) = request()
        assertTrue(ex.isNone)
        // The server returns agreement types 1, 2 and 100 in that order.
        assertEquals(listOf(1, 2, 100), agreements!!.agreements!!.map { it.type })
        assertEquals("Privacy Policy", agreements[GPCAgreementType.GPCAgreementPrivacyPolicy]!!.title)
        // A second request returns the very same object, which shows it was answered from the
        // cache.
        assertSame(agreements, request().second)
    }

    @Test
    fun statusSignAndTheTwentyFourHourRule() {
        // Before any signing, the stored time reads as 0.
        assertTrue(signingTimes.readLong(timeKey) == 0L)
        val (ex, status) = status(norlaRo::requestStatus)
        assertTrue(ex.isNone)
        assertEquals(GPCNorlaRoStatusValue.GPCNorlaRoStatusShouldRenew, status!!.norlaRoStatusValue)
        assertEquals(2, status.getAgreementOptions()!!.size)
        val childhood = status.getGuardianVerification()!!.childhood
        assertTrue(childhood.guardianVerification is GPCGuardianVerification)
        val file = status.prepareFileToBeSigned(listOf(GPCAgreementType.GPCAgreementPrivacyPolicy))!!
        // The prepared file lists the types as 2, 1, 100, an order different from the assigned
        // list.
        assertEquals(listOf(2, 1, 100), file.agreements!!.map { it.type })
        assertEquals("Agree", file.localizedActionSign)

        val signed = signing()
        norlaRo.sign(file, signed)
        TestGame.idleUntil { signed.result != null }
        assertTrue(signed.result!!.isNone)
        val signedAt = signingTimes.readLong(timeKey)
        // Signing stores the current time, so it must lie within a minute of now.
        assertTrue(System.currentTimeMillis() - signedAt < 60000)

        // Within 24 hours the status is answered here; past them the server says all is agreed.
        signingTimes.writeLong(timeKey, System.currentTimeMillis() - 24 * 3600 * 1000 + 60000)
        assertEquals(GPCNorlaRoStatusValue.GPCNorlaRoStatusShouldRenewButPostponed, status(norlaRo::requestStatus).second!!.norlaRoStatusValue)
        signingTimes.writeLong(timeKey, System.currentTimeMillis() - 24 * 3600 * 1000 - 60000)
        val (agreedEx, agreed) = status(norlaRo::requestStatus)
        // Outside the window the status comes with code 320104 and the Signed value, and the
        // stored time is refreshed to now.
        assertEquals("320104", agreedEx.code)
        assertEquals(GPCNorlaRoStatusValue.GPCNorlaRoStatusSigned, agreed!!.norlaRoStatusValue)
        assertTrue(System.currentTimeMillis() - signingTimes.readLong(timeKey) < 60000)
    }

    @Test
    fun signingControllerAnswersOnlyItsInformType() {
        val controller = norlaRo.signing()
        // The controller belongs to an instance made for INFORM_TYPE_ASAP, so informKindly gets
        // NotNeedRequest. informAsap and informMatches with "asap" get ShouldRenew.
        assertEquals(GPCNorlaRoStatusValue.GPCNorlaRoStatusNotNeedRequest, status(controller::informKindly).second!!.norlaRoStatusValue)
        assertEquals(GPCNorlaRoStatusValue.GPCNorlaRoStatusShouldRenew, status(controller::informAsap).second!!.norlaRoStatusValue)
        assertEquals(GPCNorlaRoStatusValue.GPCNorlaRoStatusShouldRenew, status { controller.informMatches("asap", it) }.second!!.norlaRoStatusValue)
    }

    @Test
    fun krSigningWithGuardianStateThenTermination() {
        val (_, guardian) = await<Pair<GPCException, GPCNorlaRoGuardianVerification?>> { done ->
            norlaRo.requestGuardianVerificationState(object : GPCGuardianVerificationRequestListener {
                override fun onResponse(ex: GPCException, guardianVerification: GPCNorlaRoGuardianVerification?) = done(ex to guardianVerification)
            })
        }
        // Childhood status 0 and aboveAdolescence value 1; that value is what
        // signKRSpecialConditions receives below.
        assertEquals(0, guardian!!.childhood.status)
        assertEquals(1, guardian.aboveAdolescence.value)

        // A null type list still yields a file to sign.
        val file = status(norlaRo::requestStatus).second!!.prepareFileToBeSigned(null)!!
        val signed = signing()
        norlaRo.signKRSpecialConditions(file, guardian.aboveAdolescence.value, signed)
        TestGame.idleUntil { signed.result != null }
        assertTrue(signed.result!!.isNone)

        val (ex, signedFile, alert) = await<Triple<GPCException, GPCAgreementSignedFile?, GPCAgreementTerminationAlert?>> { done ->
            norlaRo.termination().requestAssignedAgreements(object : GPCAssignedAgreementsRequestForTerminationListener {
                override fun onResponse(ex: GPCException, agreementSignedFile: GPCAgreementSignedFile?, agreementTerminationAlert: GPCAgreementTerminationAlert?) =
                    done(Triple(ex, agreementSignedFile, agreementTerminationAlert))
            })
        }
        assertTrue(ex.isNone)
        // After signing, the termination request returns the signed agreements with ids 1 and 2,
        // together with an alert.
        assertEquals(listOf(1, 2), signedFile!!.agreements!!.map { it.id })
        assertEquals("Disagree", signedFile.localizedActionRefuse)
        assertEquals("Withdraw", alert!!.localizedActionTerminate)

        val terminated = await<GPCException> { done ->
            norlaRo.termination().terminate(object : GPCTerminateRequestListener {
                override fun onResponse(ex: GPCException) = done(ex)
            })
        }
        assertTrue(terminated.isNone)
        // Termination resets the stored signing time to 0, so the next status is ShouldRenew
        // again.
        assertEquals(0L, signingTimes.readLong(timeKey))
        assertEquals(GPCNorlaRoStatusValue.GPCNorlaRoStatusShouldRenew, status(norlaRo::requestStatus).second!!.norlaRoStatusValue)
    }

    @Test
    fun guardianPanelLoadsThePageWithTokenAndClosesFromIt() {
        val events = mutableListOf<String>()
        val listener = object : GPCGuardianVerificationPanelListener {
            override fun onShow() {
                events.add("show")
            }

            override fun onClosed() {
                events.add("closed")
            }
        }
        val childhood = status(norlaRo::requestStatus).second!!.getGuardianVerification()!!.childhood
        childhood.showGuardianVerificationPanel(game, listener)
        val dialog: Dialog = ShadowDialog.getLatestDialog()
        // The web view is the first child of the dialog's rl_content container, wrapped in a
        // CommonWebViewLayout.
        val web = (dialog.findViewById<ViewGroup>(com.garbelix.sdk.misc.R.id.rl_content)!!.getChildAt(0) as CommonWebViewLayout).webView
        // The page loads asynchronously, so the test idles until a URL has been recorded.
        TestGame.idleUntil { shadowOf(web).lastLoadedUrl != null }
        // The URL is childhood.url, then an sso_token query parameter, and ends with the game id
        // from GPCNorlaRoDefaultCompatProxy.
        assertTrue(shadowOf(web).lastLoadedUrl.startsWith(childhood.url + "?sso_token="))
        assertTrue(shadowOf(web).lastLoadedUrl.endsWith("&game_id=" + GPCNorlaRoDefaultCompatProxy().gameId))
        assertEquals(listOf("show"), events)

        (shadowOf(web).getJavascriptInterface("gpc") as JavaScriptHandler).closeView()
        // Idling lets the close run before the dialog and listener events are checked.
        TestGame.idle()
        assertTrue(!dialog.isShowing)
        assertEquals(listOf("show", "closed"), events)

        // The static entry point with a null listener still opens a new, showing dialog distinct
        // from the closed one.
        GPCGuardianVerification.showGuardianVerificationPanel(game, childhood.url, null)
        assertNotNull(ShadowDialog.getLatestDialog().takeIf { it !== dialog && it.isShowing })
    }
}
